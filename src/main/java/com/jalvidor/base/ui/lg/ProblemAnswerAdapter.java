package com.jalvidor.base.ui.lg;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.activity.QaDetailActivity;
import com.jalvidor.base.ui.fragment.SearchResultBaseFragment;
import com.jalvidor.base.ui.lg.entity.ProblemAndAnswerEn;

import java.util.List;

/**
 * Answers found by a search, each under its question, with the keyword highlighted.
 */
public class ProblemAnswerAdapter extends BaseAdapter {

    private final Context context;
    private final List<ProblemAndAnswerEn> answers;
    private String keyword = "";

    public ProblemAnswerAdapter(Context context, List<ProblemAndAnswerEn> answers) {
        this.context = context;
        this.answers = answers;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public int getCount() {
        return answers.size();
    }

    @Override
    public Object getItem(int position) {
        return answers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.search_answer_result_item, parent, false);
        }
        final ProblemAndAnswerEn item = answers.get(position);
        TextView question = (TextView) convertView.findViewById(R.id.tvTitle);
        TextView answer = (TextView) convertView.findViewById(R.id.tv_answer);
        question.setText(item.getProblemEn() == null ? "" : SearchResultBaseFragment.highlightKeyword(context, item.getProblemEn().getContent(), keyword));
        answer.setText(item.getAnswerEn() == null ? "" : SearchResultBaseFragment.highlightKeyword(context, item.getAnswerEn().getPostMessage(), keyword));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getProblemEn() != null) {
                    QaDetailActivity.start((Activity) context, item.getProblemEn());
                }
            }
        });
        return convertView;
    }
}
