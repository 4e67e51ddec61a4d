/*
 * Holds one moment post as parsed from JSON and passed between Android components in a Parcel.
 * Besides author, content, like and comment counts, it carries attachment ids, a location,
 * notified receivers, a linked question and a sort type that isTop and isHot read. writeToParcel
 * and the private Parcel constructor must handle the same fields in the same order, since a Parcel
 * is read back by position. formatContent holds display text whose spans are built elsewhere, and
 * only its plain text goes through the Parcel.
 */
package com.jalvidor.base.ui.moment.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.jalvidor.base.base.BaseEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MomentEn extends BaseEntity implements Parcelable {

    public long blog_id;
    public long author_id;
    public String author_name;
    public String author_header_url;
    public String author_department;
    private String content;
    public String post_time;
    public int like_count;
    public boolean is_like;
    public int comment_count;
    public boolean DelFlag;//是否被删除
    //附件ID
    public ArrayList<String> attachments;
    //定位点信息
    public String position;
    public String longitude;
    public String latitude;
    /**
     * Maps the JSON key receivers onto NotifyList for Gson.
     */
    @Expose
    @SerializedName("receivers")
    //被通知人
    public ArrayList<MomentNotifyUser> NotifyList;
    //提问
    public long question_id;
    public String question_content;
    public int question_answer_count;
    //1 置顶 2 热门
    public int sort_type;
    //自定义的格式化后的前端显示内容
    public SpannableStringBuilder formatContent = new SpannableStringBuilder("");


    /**
     * Starts both lists empty so code adding to them on a fresh object needs no null check.
     */
    public MomentEn() {
        attachments = new ArrayList<>();
        NotifyList = new ArrayList<>();
    }

    /**
     * Rebuilds instances through the private Parcel constructor; the two helper methods only wrap
     * the required Creator calls.
     */
    public static final Creator<MomentEn> CREATOR = new Creator<MomentEn>() {

        @Override
        public MomentEn createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        @Override
        public MomentEn[] newArray(int size) {
            return newMomentArray(size);
        }

        public MomentEn parseParcel(Parcel source) {
            return new MomentEn(source);
        }

        public MomentEn[] newMomentArray(int size) {
            return new MomentEn[size];
        }
    };

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a new field must be added at
     * the same position in both. Each boolean travels as one byte, and any nonzero byte reads as
     * true.
     */
    private MomentEn(Parcel source) {
        blog_id = source.readLong();
        author_id = source.readLong();
        author_name = source.readString();
        author_header_url = source.readString();
        author_department = source.readString();
        content = source.readString();
        attachments = (ArrayList<String>) source.readSerializable();
        post_time = source.readString();
        like_count = source.readInt();
        is_like = source.readByte() != 0;
        comment_count = source.readInt();
        DelFlag = source.readByte() != 0;
        NotifyList = (ArrayList<MomentNotifyUser>) source.readSerializable();
        question_id = source.readLong();
        question_content = source.readString();
        question_answer_count = source.readInt();
        // Only the text is restored; spans the builder held before parceling do not come back and
        // have to be built again if needed.
        formatContent = new SpannableStringBuilder(source.readString());
        position = source.readString();
        longitude = source.readString();
        latitude = source.readString();
        sort_type = source.readInt();
    }


    public String getAuthor_department() {
        return author_department;
    }

    public void setAuthor_department(String author_department) {
        this.author_department = author_department;
    }

    public long getBlogId() {
        return blog_id;
    }

    public void setBlogId(long id) {
        this.blog_id = id;
    }

    /**
     * Returns the numeric id as text, e.g. 42 becomes "42".
     */
    public String getAuthorId() {
        return author_id + "";
    }

    public void setAuthorId(long author_id) {
        this.author_id = author_id;
    }

    public String getAuthorName() {
        return author_name;
    }

    public void setAuthorName(String author_name) {
        this.author_name = author_name;
    }

    public String getHeaderUrl() {
        return author_header_url;
    }

    public void setHeaderUrl(String header_url) {
        this.author_header_url = header_url;
    }

    /**
     * Strips leading and trailing newlines, then trims other whitespace, and stores the result
     * back into content, so the first call changes the field. For "\n\n hi \n" the first loop
     * leaves " hi \n", the second leaves " hi ", and trim gives "hi". Empty or null content is
     * returned unchanged.
     */
    public String getContent() {
        if (!TextUtils.isEmpty(content)) {
            while (content.startsWith("\n")) {
                content = content.substring(1, content.length());
            }
            while (content.endsWith("\n")) {
                content = content.substring(0, content.length() - 1);
            }
            content = content.trim();
        }
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRelaseTime() {
        return post_time;
    }

    public void setRelaseTime(String release_time) {
        this.post_time = release_time;
    }

    public int getLikeCount() {
        return like_count;
    }

    public void setLikeCount(int like_count) {
        this.like_count = like_count;
    }

    public int getCommentCount() {
        return comment_count;
    }

    public void setCommentCount(int comment_count) {
        this.comment_count = comment_count;
    }

    public boolean isDelFlag() {
        return DelFlag;
    }

    public void setDelFlag(boolean flag) {
        this.DelFlag = flag;
    }

    public boolean isIsLiked() {
        return is_like;
    }

    public void setIsLiked(boolean is_like) {
        this.is_like = is_like;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setPosition(String position) {
        this.position = position;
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

    public ArrayList<String> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<String> attachments) {
        this.attachments = attachments;
    }

    public ArrayList<MomentNotifyUser> getNotifyList() {
        return NotifyList;
    }

    public void setNotifyList(ArrayList<MomentNotifyUser> notifyList) {
        NotifyList = notifyList;
    }

    public SpannableStringBuilder getFormatContent() {
        return formatContent;
    }

    public void setFormatContent(SpannableStringBuilder formatContent) {
        this.formatContent = formatContent;
    }

    public long getQuestion_id() {
        return question_id;
    }

    public void setQuestion_id(long question_id) {
        this.question_id = question_id;
    }

    public String getQuestion_content() {
        return question_content;
    }

    public void setQuestion_content(String question_content) {
        this.question_content = question_content;
    }

    public int getQuestion_answer_count() {
        return question_answer_count;
    }

    public void setQuestion_answer_count(int question_answer_count) {
        this.question_answer_count = question_answer_count;
    }

    /**
     * sort_type 1 marks a pinned post and 2 a hot one, per the field's comment; any other value
     * makes both isTop and isHot false.
     */
    public boolean isTop() {
        return sort_type == 1;
    }

    public boolean isHot() {
        return sort_type == 2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the contract with the Parcel constructor; lists go through
     * writeSerializable and formatContent as its plain string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(blog_id);
        dest.writeLong(author_id);
        dest.writeString(author_name);
        dest.writeString(author_header_url);
        dest.writeString(author_department);
        dest.writeString(content);
        dest.writeSerializable(attachments);
        dest.writeString(post_time);
        dest.writeInt(like_count);
        dest.writeByte((byte) (is_like ? 1 : 0));
        dest.writeInt(comment_count);
        dest.writeByte((byte) (DelFlag ? 1 : 0));
        dest.writeSerializable(NotifyList);
        dest.writeLong(question_id);
        dest.writeString(question_content);
        dest.writeInt(question_answer_count);
        dest.writeString(formatContent.toString());
        dest.writeString(position);
        dest.writeString(longitude);
        dest.writeString(latitude);
        dest.writeInt(sort_type);
    }
}
