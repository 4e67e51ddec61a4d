/*
 * Holds one course's challenge status for a user: how it is passed, its read and pass states,
 * chapter and learning counts, begin and expire times, dates, rewards and an optional quiz. The
 * hasPassConfig, hasExamConfig, hasFinishStudy and hasFinishTrain checks turn the raw codes into
 * yes/no answers for callers. Instances can be handed between Android components as a Parcelable.
 * The Parcel constructor reads the ValidEn fields through super(in), then its own fields in
 * exactly the order writeToParcel writes them.
 */
package com.jalvidor.base.ui.course.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.ui.entity.ValidEn;

public class CourseChallengeEn extends ValidEn implements Parcelable {
    /**
     * Public, unlike the other fields, and with no accessor here; it is parceled as one byte, 1
     * for true.
     */
    public boolean finish_state;
    private int pass_type;
    private int learning_type;
    private int pass_state;
    private int read_state;
    private int chapter_count;
    private int chapter_read_count;
    private int finish_learn_num;
    private int today_learn_num;
    private int today_finish_num;
    private long to_begin;
    private long to_expire;
    private String finish_learn_date;
    private String fail_learn_date;
    private int total_learn_num;
    private int last_point;
    private int reward_coin;
    private int reward_exp;
    private double reward_credit;
    /**
     * Null means no exam is configured, which hasExamConfig reports.
     */
    private Quiz quiz;

    /**
     * Serializable so that it travels inside the Parcel through writeSerializable and
     * readSerializable rather than as a Parcelable of its own.
     */
    public static class Quiz extends BaseEntity implements java.io.Serializable {
        public long id;
        public String name;
    }

    /**
     * A pass way is configured when pass_type is set (1 to 3 train, 4 memory).
     */
    public boolean hasPassConfig() {
        return pass_type > 0;
    }

    /**
     * True only when a quiz object is present; its id and name are not checked, so a quiz with id
     * 0 still counts.
     */
    public boolean hasExamConfig() {
        return quiz != null;
    }

    /**
     * Study is finished once the course's read state has reached all read (2) or beyond; 0 and 8
     * start over.
     */
    public boolean hasFinishStudy() {
        // For example, read_state 1 gives false and 2 or 3 give true, while 8 passes the first
        // test but fails the second and gives false.
        return read_state >= 2 && read_state != 8;
    }

    /**
     * Training is finished once the course is passed (pass_state 2).
     */
    public boolean hasFinishTrain() {
        // Any other pass_state, including 0, counts as not finished.
        return pass_state == 2;
    }

    public int getPass_type() {
        return pass_type;
    }

    public void setPass_type(int pass_type) {
        this.pass_type = pass_type;
    }

    public int getLearning_type() {
        return learning_type;
    }

    public void setLearning_type(int learning_type) {
        this.learning_type = learning_type;
    }

    public int getPass_state() {
        return pass_state;
    }

    public void setPass_state(int pass_state) {
        this.pass_state = pass_state;
    }

    public int getRead_state() {
        return read_state;
    }

    public void setRead_state(int read_state) {
        this.read_state = read_state;
    }

    /**
     * chapter_count, today_learn_num, today_finish_num, the two dates, total_learn_num, last_point
     * and the rewards have getters but no setters, so inside this class they are set only by the
     * Parcel constructor.
     */
    public int getChapter_count() {
        return chapter_count;
    }

    public int getChapter_read_count() {
        return chapter_read_count;
    }

    public void setChapter_read_count(int chapter_read_count) {
        this.chapter_read_count = chapter_read_count;
    }

    public int getFinish_learn_num() {
        return finish_learn_num;
    }

    public void setFinish_learn_num(int finish_learn_num) {
        this.finish_learn_num = finish_learn_num;
    }

    public int getToday_learn_num() {
        return today_learn_num;
    }

    public int getToday_finish_num() {
        return today_finish_num;
    }

    public long getTo_begin() {
        return to_begin;
    }

    public void setTo_begin(long to_begin) {
        this.to_begin = to_begin;
    }

    public long getTo_expire() {
        return to_expire;
    }

    public void setTo_expire(long to_expire) {
        this.to_expire = to_expire;
    }

    public String getFinish_learn_date() {
        return finish_learn_date;
    }

    public String getFail_learn_date() {
        return fail_learn_date;
    }

    public int getTotal_learn_num() {
        return total_learn_num;
    }

    public int getLast_point() {
        return last_point;
    }

    public int getReward_coin() {
        return reward_coin;
    }

    public int getReward_exp() {
        return reward_exp;
    }

    public double getReward_credit() {
        return reward_credit;
    }

    public Quiz getQuiz() {
        return quiz;
    }

    public CourseChallengeEn() {
    }

    /**
     * The read order must match writeToParcel field for field, with super(in) first; adding,
     * removing or moving a field on one side only shifts every later value and misreads it.
     */
    protected CourseChallengeEn(Parcel in) {
        super(in);
        this.finish_state = in.readByte() != 0;
        this.pass_type = in.readInt();
        this.learning_type = in.readInt();
        this.pass_state = in.readInt();
        this.read_state = in.readInt();
        this.chapter_count = in.readInt();
        this.chapter_read_count = in.readInt();
        this.finish_learn_num = in.readInt();
        this.today_learn_num = in.readInt();
        this.today_finish_num = in.readInt();
        this.to_begin = in.readLong();
        this.to_expire = in.readLong();
        this.finish_learn_date = in.readString();
        this.fail_learn_date = in.readString();
        this.total_learn_num = in.readInt();
        this.last_point = in.readInt();
        this.reward_coin = in.readInt();
        this.reward_exp = in.readInt();
        this.reward_credit = in.readDouble();
        // A null quiz is written as null and read back as null, so hasExamConfig stays false after
        // the round trip.
        this.quiz = (Quiz) in.readSerializable();
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The ValidEn part goes first, matching super(in) in the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeByte(this.finish_state ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pass_type);
        dest.writeInt(this.learning_type);
        dest.writeInt(this.pass_state);
        dest.writeInt(this.read_state);
        dest.writeInt(this.chapter_count);
        dest.writeInt(this.chapter_read_count);
        dest.writeInt(this.finish_learn_num);
        dest.writeInt(this.today_learn_num);
        dest.writeInt(this.today_finish_num);
        dest.writeLong(this.to_begin);
        dest.writeLong(this.to_expire);
        dest.writeString(this.finish_learn_date);
        dest.writeString(this.fail_learn_date);
        dest.writeInt(this.total_learn_num);
        dest.writeInt(this.last_point);
        dest.writeInt(this.reward_coin);
        dest.writeInt(this.reward_exp);
        dest.writeDouble(this.reward_credit);
        dest.writeSerializable(this.quiz);
    }

    /**
     * Lets Android rebuild instances, and arrays of them, from a Parcel; it only forwards to the
     * Parcel constructor.
     */
    public static final Creator<CourseChallengeEn> CREATOR = new Creator<CourseChallengeEn>() {
        @Override
        public CourseChallengeEn createFromParcel(Parcel source) {
            return new CourseChallengeEn(source);
        }

        @Override
        public CourseChallengeEn[] newArray(int size) {
            return new CourseChallengeEn[size];
        }
    };
}
