/*
 * Collects what is needed to post a new moment: text, location, uploaded attachment ids, the users
 * to notify and local paths of the attachment files. The Gson annotations map thumbList and
 * notifyPersonList to the attachments and receivers keys. attachmentsPath is transient, which Gson
 * skips by default, yet it still travels through the Parcel. writeToParcel and the protected
 * Parcel constructor must read and write in the same order.
 */
package com.jalvidor.base.ui.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MomentRequestEn extends BaseEntity implements Parcelable {

    @Expose
    @SerializedName("attachments")
    private List<Long> thumbList;
    @Expose
    @SerializedName("receivers")
    private List<String> notifyPersonList;//通知人列表

    private String content;
    private String position;

    private String longitude;
    private String latitude;
    private transient ArrayList<String> attachmentsPath;

    public ArrayList<String> getAttachmentsPath() {
        return attachmentsPath;
    }

    public void setAttachmentsPath(ArrayList<String> attachmentsPath) {
        this.attachmentsPath = attachmentsPath;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Long> getThumbList() {
        return thumbList;
    }

    public void setThumbList(List<Long> thumbList) {
        this.thumbList = thumbList;
    }

    public List<String> getNotifyPersonList() {
        return notifyPersonList;
    }

    public void setNotifyPersonList(List<String> NotifyPersonList) {
        this.notifyPersonList = NotifyPersonList;
    }

    public String getContent() {
        return content;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getPosition() {
        return position;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The four strings come first, then the id list, the receivers and the local paths; the
        // Parcel constructor reads this exact order.
        dest.writeString(content);
        dest.writeString(position);
        dest.writeString(longitude);
        dest.writeString(latitude);

        dest.writeList(thumbList);
        dest.writeStringList(notifyPersonList);

        dest.writeStringList(attachmentsPath);

    }

    //定义解构函数，亦为其CREATOR变量赋值
    public static final Parcelable.Creator<MomentRequestEn> CREATOR = new Parcelable.Creator<MomentRequestEn>() {

        //声明解构函数
        @Override
        public MomentRequestEn createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        //新建一组MomentRequestEn对象，size表示此组变量数目
        @Override
        public MomentRequestEn[] newArray(int size) {
            return newRequestArray(size);
        }

        //解构函数的具体实现
        public MomentRequestEn parseParcel(Parcel source) {
            return new MomentRequestEn(source);
        }

        //创建MomentRequestEn对象的数组
        public MomentRequestEn[] newRequestArray(int size) {
            return new MomentRequestEn[size];
        }
    };


    /**
     * Used when building a request in code; every field stays null until its setter is called.
     */
    public MomentRequestEn() {
    }

    //具体解构函数实现
    protected MomentRequestEn(Parcel source) {
        // Reads fields in the order writeToParcel writes them.
        content = source.readString();
        position = source.readString();
        longitude = source.readString();
        latitude = source.readString();

        // The list is created before readList because readList fills an existing list rather than
        // returning one.
        thumbList = new ArrayList<>();
        source.readList(thumbList, List.class.getClassLoader());
        // createStringArrayList returns a new list, or null when the matching writeStringList was
        // given null.
        notifyPersonList = source.createStringArrayList();
        attachmentsPath = source.createStringArrayList();


    }
}
