/*
 * Binds search results, each a question paired with an answer, into list rows. The question text
 * goes into the title and the answer text below it, both passed through the shared keyword
 * highlighter. Tapping a row opens the question's detail screen. The keyword is read at bind time,
 * so rows bound before setKeyword keep their old highlighting until they are rebound.
 */
package com.jalvidor.base.ui.lg;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.activity.QaDetailActivity;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.fragment.SearchResultBaseFragment;
import com.jalvidor.base.ui.lg.entity.ProblemAndAnswerEn;

import java.util.List;

/**
 * Answers found by a search, each under its question, with the keyword highlighted.
 */
public class ProblemAnswerAdapter extends BaseListAdapter<ProblemAndAnswerEn> {

    private final Context context;
    /**
     * Starts as an empty string rather than null, so bindView has a string to hand the highlighter
     * even before setKeyword is called.
     */
    private String keyword = "";

    public ProblemAnswerAdapter(Context context, List<ProblemAndAnswerEn> answers) {
        super(answers);
        this.context = context;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_answer_result_item;
    }

    @Override
    protected void bindView(ViewHolder holder, final ProblemAndAnswerEn item, int position) {
        // A missing question or answer shows an empty line instead of being highlighted.
        holder.findTextView(R.id.tvTitle).setText(item.getProblemEn() == null ? "" : SearchResultBaseFragment.highlightKeyword(context, item.getProblemEn().getContent(), keyword));
        holder.findTextView(R.id.tv_answer).setText(item.getAnswerEn() == null ? "" : SearchResultBaseFragment.highlightKeyword(context, item.getAnswerEn().getPostMessage(), keyword));
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getProblemEn() != null) {
                    // The cast requires that the adapter was built with an Activity context. Rows
                    // with no question ignore taps.
                    QaDetailActivity.start((Activity) context, item.getProblemEn());
                }
            }
        });
    }
}
