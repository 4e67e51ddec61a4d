/*
 * Holds one question together with its answer, filled by Gson from the "question" and "answer"
 * keys and passed between Android components as a Parcelable. writeToParcel writes the two nested
 * objects in order, and the CREATOR's parseParcel reads them back in that same order into a new
 * instance, so the two methods must be changed together.
 */
package com.jalvidor.base.ui.lg.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvidor.base.base.BaseEntity;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ModuleLGProblemAndAnswerByTimeEn extends BaseEntity implements Parcelable,Serializable {
	private static final long serialVersionUID = 1L;
	@Expose
	@SerializedName("question")
	public LGProblemEn problemEn;
	@Expose
	@SerializedName("answer")
	public LGAnswerEn answerEn;

	public static final Creator<ModuleLGProblemAndAnswerByTimeEn> CREATOR = new Creator() {
		@Override
		public Object createFromParcel(Parcel source) {

			return parseParcel(source);
		}

		@Override
		public Object[] newArray(int size) {

			return createArray(size);
		}

		public ModuleLGProblemAndAnswerByTimeEn parseParcel(Parcel source) {
			ModuleLGProblemAndAnswerByTimeEn problemAndAnswerEn = new ModuleLGProblemAndAnswerByTimeEn();
			// Reads must follow the write order in writeToParcel, question first and answer
			// second; the class loaders let the nested Parcelable types be found while reading.
			problemAndAnswerEn.problemEn = (LGProblemEn)source.readParcelable(LGProblemEn.class.getClassLoader());
			problemAndAnswerEn.answerEn = (LGAnswerEn)source.readParcelable(LGAnswerEn.class.getClassLoader());

			return problemAndAnswerEn;
		}

		public ModuleLGProblemAndAnswerByTimeEn[] createArray(int size) {
			return new ModuleLGProblemAndAnswerByTimeEn[size];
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
	}
}
