/*
 * Feeds a ListView of answers to a question using two row types chosen by each answer's getTag().
 * Tag 0 gives a reusable QaAnswerListItem, and any other value gives a centred hint built in code.
 * The answer list is the caller's, held by reference.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.ui.QaAnswerListItem;

import java.util.ArrayList;
import java.util.List;

public class QaAnswerAdapter extends BaseAdapter {
	private List<LGAnswerEn> answers = new ArrayList<LGAnswerEn>();
	private Context context;

	@Override
	public Object getItem(int position) {
		return getAnswer(position);
	}

	public QaAnswerAdapter(Context context, List<LGAnswerEn> answers) {
		this.context = context;
		this.answers = answers;
	}

	@Override
	public int getCount() {
		return answers.size();
	}

	public LGAnswerEn getAnswer(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * ListView expects a type from 0 to getViewTypeCount() - 1, so tags must be 0 or 1. Keeping
	 * the types apart means a recycled convertView for tag 0 is a QaAnswerListItem.
	 */
	@Override
	public int getItemViewType(int position) {
		return answers.get(position).getTag();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LGAnswerEn answerEn = answers.get(position);
		if (answerEn.getTag() == 0) {
			if (convertView == null) {
				convertView = new QaAnswerListItem(context, this);
			}
			((QaAnswerListItem)convertView).setTag(answerEn);
		} else {
			// The hint view is built afresh on every call, and any convertView is ignored.
			TextView emptyView = new TextView(context);
			emptyView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty, 0, 0);
			emptyView.setText(R.string.hint_not_answer);
			emptyView.setTextColor(context.getResources().getColor(R.color.z_3_b));
			emptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			emptyView.setCompoundDrawablePadding(15);
			emptyView.setGravity(Gravity.CENTER);
			int padding = context.getResources().getDimensionPixelOffset(R.dimen.module_lg_empty_padding);
			emptyView.setPadding(0, padding, 0, padding);
			emptyView.setBackgroundResource(R.drawable.transparent);
			convertView = emptyView;
		}
		return convertView;
	}
}
