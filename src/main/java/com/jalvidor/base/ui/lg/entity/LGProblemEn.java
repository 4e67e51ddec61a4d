/*
 * Represents a question with its author, counters, follow state, best answer, attachments,
 * appended text and invitees, mostly held in public fields. Several getters expose fields under
 * other names, and getAnswerAndCommentCount sums two counters. Parcelable is written by hand:
 * writeToParcel and the Parcel constructor must list the fields in the same order. The best answer
 * is nested as its own Parcelable, while the three lists go through writeList. The formatted
 * content is transient and not parcelled, so it is null on a copy rebuilt from a Parcel.
 */
package com.jalvidor.base.ui.lg.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.common.entity.UploadPhoto;

import java.util.ArrayList;
import java.util.List;

public class LGProblemEn extends BaseEntity implements Parcelable {
    public long id;
    public String content;
    public String create_time;
    public long author_id;
    public String author_name;
    public String author_org;
    public String author_header_url;
    public int answer_cnt;
    public int comment_cnt;
    public int follow_cnt;
    public int view_cnt;
    public boolean follow_flag;
    public boolean hasOneAnswer;
    public boolean hot;
    public boolean top;
    public LGAnswerEn best_answer;
    public List<UploadPhoto> attachments;
    public ArrayList<LGQuestionAddEn> questionAppends;
    public int questionInviteeCnt;
    public ArrayList<LGInvitedPeopleEn> questionInvitees;
    private transient SpannableStringBuilder formatContent;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSubjectTime() {
        return create_time;
    }

    public String getAuthor() {
        return author_name;
    }

    /**
     * Converts the numeric id to text, so an unset id yields "0".
     */
    public String getAuthorId() {
        return String.valueOf(author_id);
    }

    public String getAuthorOrg() {
        return author_org;
    }

    public String getAuthor_header_url() {
        return author_header_url;
    }

    public int getViews() {
        return view_cnt;
    }

    public int getPostCount() {
        return answer_cnt;
    }

    /**
     * Writes answer_cnt, so it also changes the result of getAnswerAndCommentCount.
     */
    public void setPostCount(int count) {
        this.answer_cnt = count;
    }

    /**
     * Plain int sum. For example, 3 answers and 5 comments give 8.
     */
    public int getAnswerAndCommentCount() {
        return answer_cnt + comment_cnt;
    }

    public boolean getIsFocus() {
        return follow_flag;
    }

    public void setFollowFlag(boolean follow) {
        this.follow_flag = follow;
    }

    public boolean isHot() {
        return hot;
    }

    public boolean isTop() {
        return top;
    }

    public List<UploadPhoto> getAttachments() {
        return attachments;
    }

    /**
     * The file paths of the attachments, in order; null when there are none.
     */
    public ArrayList<String> getAttachmentsString() {
        // An empty attachment list gives an empty list, not null.
        if (attachments == null) {
            return null;
        }
        ArrayList<String> paths = new ArrayList<String>(attachments.size());
        for (UploadPhoto photo : attachments) {
            // A photo with no path adds a null entry rather than being skipped.
            paths.add(photo.filepath);
        }
        return paths;
    }

    public ArrayList<LGQuestionAddEn> getQuestionAppends() {
        return questionAppends;
    }

    public int getQuestionInviteeCnt() {
        return questionInviteeCnt;
    }

    public ArrayList<LGInvitedPeopleEn> getQuestionInvitees() {
        return questionInvitees;
    }

    public SpannableStringBuilder getFormatContent() {
        return formatContent;
    }

    public void setFormatContent(SpannableStringBuilder formatContent) {
        this.formatContent = formatContent;
    }

    public LGProblemEn() {
    }

    protected LGProblemEn(Parcel in) {
        this.id = in.readLong();
        this.content = in.readString();
        this.create_time = in.readString();
        this.author_id = in.readLong();
        this.author_name = in.readString();
        this.author_org = in.readString();
        this.author_header_url = in.readString();
        this.answer_cnt = in.readInt();
        this.comment_cnt = in.readInt();
        this.follow_cnt = in.readInt();
        this.view_cnt = in.readInt();
        // Flags are read as bytes in the order follow, hasOneAnswer, hot, top, matching
        // writeToParcel.
        this.follow_flag = in.readByte() != 0;
        this.hasOneAnswer = in.readByte() != 0;
        this.hot = in.readByte() != 0;
        this.top = in.readByte() != 0;
        // Comes back null if it was written as null. readParcelable needs LGAnswerEn's class
        // loader to find its CREATOR.
        this.best_answer = in.readParcelable(LGAnswerEn.class.getClassLoader());
        // Each list is created fresh before readList fills it. After unparcelling, all three lists
        // are therefore non-null, even if they were null when written.
        this.attachments = new ArrayList<UploadPhoto>();
        in.readList(this.attachments, UploadPhoto.class.getClassLoader());
        this.questionAppends = new ArrayList<LGQuestionAddEn>();
        in.readList(this.questionAppends, LGQuestionAddEn.class.getClassLoader());
        // The invitee count is parcelled separately from the invitee list, so it need not equal
        // the list's size.
        this.questionInviteeCnt = in.readInt();
        this.questionInvitees = new ArrayList<LGInvitedPeopleEn>();
        in.readList(this.questionInvitees, LGInvitedPeopleEn.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the contract with the Parcel constructor. Inserting a field here
        // without the matching read shifts every field after it.
        dest.writeLong(this.id);
        dest.writeString(this.content);
        dest.writeString(this.create_time);
        dest.writeLong(this.author_id);
        dest.writeString(this.author_name);
        dest.writeString(this.author_org);
        dest.writeString(this.author_header_url);
        dest.writeInt(this.answer_cnt);
        dest.writeInt(this.comment_cnt);
        dest.writeInt(this.follow_cnt);
        dest.writeInt(this.view_cnt);
        dest.writeByte(this.follow_flag ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hasOneAnswer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hot ? (byte) 1 : (byte) 0);
        dest.writeByte(this.top ? (byte) 1 : (byte) 0);
        // Passes flags on so the nested answer is written under the same flags.
        dest.writeParcelable(this.best_answer, flags);
        dest.writeList(this.attachments);
        dest.writeList(this.questionAppends);
        dest.writeInt(this.questionInviteeCnt);
        dest.writeList(this.questionInvitees);
    }

    /**
     * Framework entry point that rebuilds questions from a Parcel through the protected
     * constructor.
     */
    public static final Creator<LGProblemEn> CREATOR = new Creator<LGProblemEn>() {
        @Override
        public LGProblemEn createFromParcel(Parcel source) {
            return new LGProblemEn(source);
        }

        @Override
        public LGProblemEn[] newArray(int size) {
            return new LGProblemEn[size];
        }
    };
}
