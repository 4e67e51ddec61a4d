/*
 * Carries a question and answer pair plus display data for a list row: message text, notification
 * time, user name, an integer type, a list of name and id entries and a prebuilt styled text. Gson
 * fills only the two exposed fields, and the rest are set through the accessors. writeToParcel and
 * the CREATOR's parseParcel move seven fields in one fixed order; the styled text is not among
 * them, so an unparceled copy has it null.
 */
package com.jalvidor.base.ui.lg.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.jalvidor.base.base.BaseEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ProblemAndAnswerEn extends BaseEntity implements Parcelable,Serializable{
	private static final long serialVersionUID = 1L;
	@Expose
	@SerializedName("question")
	public  LGProblemEn problemEn;
	@Expose
	@SerializedName("answer")
	public  LGAnswerEn answerEn;
	public String message;//文本内容
	public String notificationTime;
	public String userName;
	/**
	 * Package-private type code; this class defines no values for it and only stores and parcels
	 * it.
	 */
	int type;
	SpannableStringBuilder spannableStringBuilder;
	ArrayList<LGNameIdEn>nameIdList;
	public static final Creator<ProblemAndAnswerEn> CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {

			return parseParcel(source);
		}

		@Override
		public Object[] newArray(int size) {

			return createArray(size);
		}

		public ProblemAndAnswerEn parseParcel(Parcel source) {
			ProblemAndAnswerEn problemAndAnswerEn = new ProblemAndAnswerEn();
			problemAndAnswerEn.problemEn =(LGProblemEn) source.readParcelable(LGProblemEn.class.getClassLoader());
			problemAndAnswerEn.answerEn = (LGAnswerEn)source.readParcelable(LGAnswerEn.class.getClassLoader());
			// The three strings are read in the order message, notificationTime, userName,
			// matching writeToParcel; because all three are strings, a mismatch on either side
			// would swap their values without any error.
			problemAndAnswerEn.message = source.readString();
			problemAndAnswerEn.notificationTime = source.readString();
			problemAndAnswerEn.userName = source.readString();
			problemAndAnswerEn.type = source.readInt();
			// readArrayList pairs with writeList in writeToParcel; the LGNameIdEn class loader
			// lets the elements be rebuilt, and a null list written there comes back as null.
			problemAndAnswerEn.nameIdList = source.readArrayList(LGNameIdEn.class.getClassLoader());
			return problemAndAnswerEn;
		}

		public ProblemAndAnswerEn[] createArray(int size) {
			return new ProblemAndAnswerEn[size];
		}
	};

	/**
	 * 描述内容
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 将数据写入外部提供的Parcel中--与parseParcel配合使用 *
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(problemEn, 0);
		dest.writeParcelable(answerEn, 0);
		dest.writeString(message);
		dest.writeString(notificationTime);
		dest.writeString(userName);
		dest.writeInt(type);
		dest.writeList(nameIdList);
	}

	public LGProblemEn getProblemEn() {
		return problemEn;
	}

	public void setProblemEn(LGProblemEn problemEn) {
		this.problemEn = problemEn;
	}

	public LGAnswerEn getAnswerEn() {
		return answerEn;
	}

	public void setAnswerEn(LGAnswerEn answerEn) {
		this.answerEn = answerEn;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getNotificationTime() {
		return notificationTime;
	}

	public void setNotificationTime(String notificationTime) {
		this.notificationTime = notificationTime;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public ArrayList<LGNameIdEn> getNameIdList() {
		return nameIdList;
	}

	public void setNameIdList(ArrayList<LGNameIdEn> nameIdList) {
		this.nameIdList = nameIdList;
	}

	public SpannableStringBuilder getSpannableStringBuilder() {
		return spannableStringBuilder;
	}

	public void setSpannableStringBuilder(SpannableStringBuilder spannableStringBuilder) {
		this.spannableStringBuilder = spannableStringBuilder;
	}
}
