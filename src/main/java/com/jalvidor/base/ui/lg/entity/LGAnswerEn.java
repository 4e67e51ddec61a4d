/*
 * Represents an answer to a question, with its author, attachments, like and comment state, and
 * the question it belongs to. Parcelable is implemented by hand. writeToParcel writes the fields
 * in a fixed order, and the Parcel constructor reads them back in exactly that order, so adding or
 * reordering a field means changing both together. The nested AnswerCommentEn goes through Java
 * serialization inside the parcel. The formatted content is transient and never parcelled, so it
 * has to be rebuilt after the object crosses a Parcel.
 */
package com.jalvidor.base.ui.lg.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.common.entity.UploadPhoto;

import java.util.ArrayList;
import java.util.List;

public class LGAnswerEn extends BaseEntity implements Parcelable {
    private long pid;
    private long question_id;
    private String question_content;
    private String postMessage;
    private String postTime;
    private String postAuthorID;
    private String postAuthorName;
    private String staff_name;
    private String headerUrl;
    private String answerAuthorOrg;
    private List<UploadPhoto> postAttachments;
    private int commentCount;
    private int tag;
    private int user_like;
    private boolean like;
    private boolean hot;
    private boolean top;
    private AnswerCommentEn comment;
    /**
     * Transient and left out of both Parcel methods, so it is null on any copy rebuilt by CREATOR.
     */
    private transient SpannableStringBuilder answerFormatContent;

    public long getPid() {
        return pid;
    }

    public long getQuestion_id() {
        return question_id;
    }

    public String getQuestion_content() {
        return question_content;
    }

    public String getPostMessage() {
        return postMessage;
    }

    public String getPostTime() {
        return postTime;
    }

    public String getPostAuthorID() {
        return postAuthorID;
    }

    public String getPostAuthorName() {
        return postAuthorName;
    }

    public String getStaff_name() {
        return staff_name;
    }

    public String getHeaderUrl() {
        return headerUrl;
    }

    public String getAnswerAuthorOrg() {
        return answerAuthorOrg;
    }

    public List<UploadPhoto> getPostAttachments() {
        return postAttachments;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getUser_like() {
        return user_like;
    }

    public void setUser_like(int user_like) {
        this.user_like = user_like;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isTop() {
        return top;
    }

    public AnswerCommentEn getComment() {
        return comment;
    }

    public void setComment(AnswerCommentEn comment) {
        this.comment = comment;
    }

    public SpannableStringBuilder getAnswerFormatContent() {
        return answerFormatContent;
    }

    public void setAnswerFormatContent(SpannableStringBuilder answerFormatContent) {
        this.answerFormatContent = answerFormatContent;
    }

    public LGAnswerEn() {
    }

    protected LGAnswerEn(Parcel in) {
        this.pid = in.readLong();
        this.question_id = in.readLong();
        this.question_content = in.readString();
        this.postMessage = in.readString();
        this.postTime = in.readString();
        this.postAuthorID = in.readString();
        this.postAuthorName = in.readString();
        this.staff_name = in.readString();
        this.headerUrl = in.readString();
        this.answerAuthorOrg = in.readString();
        // The list is created before reading so readList has a target. As a result the field is
        // never null after unparcelling, even when the written list was null.
        this.postAttachments = new ArrayList<UploadPhoto>();
        in.readList(this.postAttachments, UploadPhoto.class.getClassLoader());
        this.commentCount = in.readInt();
        this.tag = in.readInt();
        this.user_like = in.readInt();
        // Booleans travel as single bytes, written as 1 or 0 and read back as true for any
        // non-zero byte. The three are read in the order like, hot, top.
        this.like = in.readByte() != 0;
        this.hot = in.readByte() != 0;
        this.top = in.readByte() != 0;
        // The comment block is read as a Serializable and cast. This depends on AnswerCommentEn
        // being Serializable and on LGCommentEn inheriting Serializable from PersonalMessageEn.
        this.comment = (AnswerCommentEn) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor field for field. A mismatch shifts
        // every later read.
        dest.writeLong(this.pid);
        dest.writeLong(this.question_id);
        dest.writeString(this.question_content);
        dest.writeString(this.postMessage);
        dest.writeString(this.postTime);
        dest.writeString(this.postAuthorID);
        dest.writeString(this.postAuthorName);
        dest.writeString(this.staff_name);
        dest.writeString(this.headerUrl);
        dest.writeString(this.answerAuthorOrg);
        // Each attachment goes through writeList's per-element type handling and is read back with
        // UploadPhoto's class loader.
        dest.writeList(this.postAttachments);
        dest.writeInt(this.commentCount);
        dest.writeInt(this.tag);
        dest.writeInt(this.user_like);
        dest.writeByte(this.like ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.top ? (byte) 1 : (byte) 0);
        dest.writeSerializable(this.comment);
    }

    /**
     * Used by the framework to rebuild instances from a Parcel. newArray only allocates and fills
     * nothing.
     */
    public static final Creator<LGAnswerEn> CREATOR = new Creator<LGAnswerEn>() {
        @Override
        public LGAnswerEn createFromParcel(Parcel source) {
            return new LGAnswerEn(source);
        }

        @Override
        public LGAnswerEn[] newArray(int size) {
            return new LGAnswerEn[size];
        }
    };

    public void setPid(long pid) {
        this.pid = pid;
    }

    public void setQuestion_id(long question_id) {
        this.question_id = question_id;
    }

    public void setPostMessage(String postMessage) {
        this.postMessage = postMessage;
    }

    public void setPostAttachments(List<UploadPhoto> postAttachments) {
        this.postAttachments = postAttachments;
    }
}
