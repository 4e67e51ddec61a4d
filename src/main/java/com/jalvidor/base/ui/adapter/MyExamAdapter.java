/*
 * Backs a ListView of the user's exams, drawing either one full-height placeholder row or one row
 * per MyExamEn. A row shows the exam image and name. Below that it shows either a styled score for
 * a finished exam or the remaining attempts for an unfinished one. Validity badges are handed to
 * ValidStatusViewHolder. emptyMode picks the branch in getCount and getView, and clearExams and
 * setExams set it.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.util.ScoreFormatter;
import com.jalvidor.base.ui.binder.ValidStatusViewHolder;
import com.jalvidor.base.ui.entity.MyExamEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class MyExamAdapter extends BaseAdapter {
	private ArrayList<MyExamEn> mExams = new ArrayList<MyExamEn>();
	private boolean emptyMode = true;
	private Context context = null;

	public MyExamAdapter(Context context) {
		this.context = context;
	}

	/**
	 * A RelativeLayout with a single child holding empty_no_data is a recycled placeholder, so it
	 * is never bound as an exam row.
	 */
	private boolean isEmptyView(View view) {
		if (view != null && view instanceof RelativeLayout && ((ViewGroup) view).getChildCount() == 1 && view.findViewById(R.id.empty_no_data) != null) {
			return true;
		}
		return false;
	}

	private View getEmptyView(int position, View convertView, ViewGroup parent) {
		if (!isEmptyView(convertView)) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_list_item, parent, false);
			TextView textView = (TextView) convertView.findViewById(R.id.empty_no_data);
			textView.setText(R.string.no_data);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty, 0, 0);
		}
		// The placeholder fills the list's current height, for example 600 px. Layout params of
		// any kind other than AbsListView are replaced.
		if (convertView.getLayoutParams() == null) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getHeight()));
		} else if (convertView.getLayoutParams() instanceof AbsListView.LayoutParams) {
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = parent.getHeight();
		} else {
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getHeight()));
		}
		return convertView;
	}

	/**
	 * setExams keeps the caller's list rather than a copy, so this also empties that list.
	 */
	public void clearExams() {
		emptyMode = true;
		mExams.clear();
	}

	/**
	 * Stores the reference as given and leaves placeholder mode even for an empty list, in which
	 * case getCount returns 0.
	 */
	public void setExams(ArrayList<MyExamEn> examEns) {
		mExams = examEns;
		emptyMode = false;
	}

	@Override
	public int getCount() {
		return emptyMode ? 1 : mExams.size();
	}

	@Override
	public Object getItem(int position) {
		return mExams == null ? null : mExams.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return emptyMode ? getEmptyView(position, convertView, parent) : getExamView(position, convertView, parent);
	}

	public View getExamView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || isEmptyView(convertView)) {
			convertView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.my_examination_list_item, parent, false);
		}

		int colorRed = parent.getResources().getColor(R.color.failure_color);
		int colorLevel = parent.getResources().getColor(R.color.level_explain);

		MyExamEn examEn = (MyExamEn) getItem(position);
		convertView.setTag(examEn);
		SimpleDraweeView frescoExamImg = (SimpleDraweeView) convertView.findViewById(R.id.exam_img);
		TextView txtExamName = (TextView) convertView.findViewById(R.id.exam_name);
		TextView txtExamInfo = (TextView) convertView.findViewById(R.id.exam_info);
		TextView txtExamScore = (TextView) convertView.findViewById(R.id.score_text);

		frescoExamImg.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(examEn.img)));
		TextView timeStatusText = (TextView) convertView.findViewById(R.id.tv_time_status);
		ImageView timeStatusIcon = (ImageView) convertView.findViewById(R.id.iv_time_status);
		ImageView ivStatus = (ImageView) convertView.findViewById(R.id.iv_study_status);
		SpannableString ss = null;
		txtExamName.setText(examEn.name);
		if (examEn.finish_status == 1) {
			txtExamInfo.setText("");
			if(txtExamScore.getVisibility() != View.VISIBLE) {
				txtExamScore.setVisibility(View.VISIBLE);
			}
			// Passed exams get the level colour and all others the failure colour.
			int levelColor = examEn.pass_status == 1 ?  colorLevel : colorRed;
			String scoreText = ScoreFormatter.formatScore(examEn.score, examEn.score_type);

			// For score_type 0, the whole formatted score is coloured and enlarged 2.5 times, then
			// the unit string is appended unstyled.
			if(examEn.score_type == 0) {
				ss = new SpannableString(scoreText);
				ss.setSpan(new ForegroundColorSpan(levelColor), 0, scoreText.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new RelativeSizeSpan(2.5f), 0, scoreText.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtExamScore.setText(ss);
				txtExamScore.append(context.getString(R.string.score_unit));
			} else {
				txtExamScore.setText(context.getString(R.string.right_rate));
				// Otherwise the right-rate label comes first, and the spans stop one character
				// short of the end. For a 3-character score text, only characters 0 and 1 are
				// styled and the last keeps the normal size and colour.
				int right_ratePoint = scoreText.length() - 1;
				ss = new SpannableString(scoreText);
				ss.setSpan(new RelativeSizeSpan(2.5f), 0, right_ratePoint,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(levelColor), 0, right_ratePoint,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtExamScore.append(ss);
			}
		} else {
			int remainChance = examEn.rest_chance;
			// INVISIBLE keeps the score's space, so unfinished rows keep the same layout.
			if(txtExamScore.getVisibility() != View.INVISIBLE) {
				txtExamScore.setVisibility(View.INVISIBLE);
			}
			txtExamInfo.setText(context.getString(R.string.left));
			String text = null;
			// -1 means unlimited: the unlimited text is shown, and the count becomes
			// Integer.MAX_VALUE so the plural lookup still gets a quantity. A count of 3 shows
			// "3", followed by the plural form for 3.
			if(remainChance == -1) {
				text = context.getResources().getString(R.string.text_unlimited);	
				remainChance = Integer.MAX_VALUE;
			} else {
				text = Integer.toString(remainChance);
			}
			ss = new SpannableString(text);
			ss.setSpan(new ForegroundColorSpan(colorRed), 0, text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new RelativeSizeSpan(1.25f), 0, text.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			txtExamInfo.append(ss);
			txtExamInfo.append(context.getResources().getQuantityString(R.plurals.time_chance, remainChance));
		}

		// A new holder is built on every bind. It gets the exam and four status icons, then the
		// expiry update.
		ValidStatusViewHolder validStatusViewHolder = new ValidStatusViewHolder(convertView);
		validStatusViewHolder.bindStatus(context, examEn, true);
		validStatusViewHolder.setStatusIcons(examEn, R.drawable.icon_have_to_learn_pass, R.drawable.icon_have_to_learn_not_pass, R.drawable.icon_not_studying_not_pass, R.drawable.icon_to_read);
		validStatusViewHolder.updateExpired();

		return convertView;
	}
}
