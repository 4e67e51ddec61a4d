/*
 * Shows a paged list of one user's answers, each shown under the question it answers. It follows
 * the same flow as the comment list: the id from the arguments, a first request to
 * QaManager.loadUserAnswers when the view is created, and results merged into answers by the
 * public onLoadResult, which also sets the empty-state style. Load-more sends the pid of the last
 * answer as its cursor. The adapter is an inner class, so it uses the fragment's getString and
 * getActivity directly, and a tap on a row opens the question's detail screen.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.common.util.TagClickListener;
import com.jalvidor.base.common.util.TextSpanHelper;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.thirdpart.EllipsizingTextView;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.activity.QaDetailActivity;
import com.jalvidor.base.ui.activity.QaTopicActivity;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;

import java.util.ArrayList;
import java.util.List;

public class TaReplyQuestionFragment extends BaseFragment implements XListView.IXListViewListener{
    private XListView listView;
    private ArrayList<LGAnswerEn> answers;
    private QuestionReplyAdapter adapter;
    private EmptyEmbeddedContainer emptyContainer;
    private String userId;
    public static TaReplyQuestionFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        TaReplyQuestionFragment fragment = new TaReplyQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_answer_owner_list, container, false);
        Bundle bundle = getArguments();
        // userId is read before initViews because initList sends the first request with it.
        userId = bundle.getString("USER_ID");
        initViews(layout);
        return layout;
    }
    private void initViews(View layout) {
        listView = (XListView) layout.findViewById(R.id.post_list);
        emptyContainer = (EmptyEmbeddedContainer) layout.findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadFirstPage();
            }
        });
        initList();
    }
    private void initList() {
        answers = new ArrayList<>();
        adapter = new QuestionReplyAdapter(answers);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        loadFirstPage();
    }

    /**
     * reqId 0 marks the answer to the 0L cursor that loadFirstPage sends and replaces the list;
     * other values append. For example, 20 results give onLoadComplete(false) and 7 give true.
     */
    public void onLoadResult(boolean isSucc, String userId, long reqId, ArrayList<LGAnswerEn> result) {
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        if (isSucc) {
            if (result != null) {
                if (reqId == 0) {
                    answers.clear();
                }
                answers.addAll(result);
                adapter.notifyDataSetChanged();
                listView.onLoadComplete(result.size() < 20);
                if (answers.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                }
            } else {
                // A successful reply with a null list is handled like a failure, and retry appears
                // only if nothing is shown yet.
                listView.onLoadComplete(false);
                if (answers.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
            }
        } else {
            listView.onLoadComplete(false);
            if (answers.isEmpty()) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }
    }
    private void loadFirstPage() {
        if(answers.size()==0){
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        }
        ((QaManager) appRuntime.getManager(3)).loadUserAnswers(userId, 0L);
    }
    private void loadNextPage() {
        if(answers.size()>0) {
            ((QaManager) appRuntime.getManager(3)).loadUserAnswers(userId, answers.get(answers.size() - 1).getPid());
        }
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void onLoadMore() {
        loadNextPage();
    }

    @Override
    public void onStartPullDown() {
        listView.stopRefresh();
    }

    /**
     * This is a non-static inner class, so getString and getActivity below resolve against the
     * enclosing fragment.
     */
    private class QuestionReplyAdapter extends BaseListAdapter<LGAnswerEn> {
        public QuestionReplyAdapter(List<LGAnswerEn> v) {
            super(v);
        }
        @Override
        protected int getLayoutId() {
            return R.layout.lg_userpost_item;
        }

        @Override
        protected void bindView(ViewHolder holder, LGAnswerEn t, int position) {
            final TextView qa_username = holder.findTextView(R.id.post_name);
            qa_username.setText(t.getStaff_name());
            TextView qa_posttag = holder.findTextView(R.id.post_tag);
            qa_posttag.setText(getString(R.string.answer_the_question));
            // A new tag listener is built on each bind, capturing this row's name view so it can
            // use that view's Context to start the topic screen.
            TagClickListener.OnTagClickListener tagListener = new TagClickListener.OnTagClickListener() {
                @Override
                public void onTagClick(String tag) {
                    QaTopicActivity.start(qa_username.getContext(), tag, "qa");
                }
            };
            EllipsizingTextView questionContent = (EllipsizingTextView) holder.findView(R.id.post_question);
            questionContent.setIsQaContent(true);
            // The top and hot flags go both to the view and to buildTaggedText, so the marks and
            // the spanned text come from the same answer.
            questionContent.setIsTop(t.isTop());
            questionContent.setIsHot(t.isHot());
            questionContent.setText(ContentSpanHelper.buildTaggedText(questionContent.getContext(), t.getQuestion_content(), true, t.isTop(), t.isHot(), false));
            TextView qa_answercontent = holder.findTextView(R.id.post_answer);
            // Hashtags in the answer body become clickable spans that open their topic through
            // tagListener.
            qa_answercontent.setText(TextSpanHelper.addHashTagSpans(t.getPostMessage(), tagListener));
            bindItemClick(holder, R.id.layout_root, t);
        }
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The answer is read under the view's own id, which equals R.id.layout_root, the
                // key bindItemClick stores it under.
                LGAnswerEn answer = (LGAnswerEn)v.getTag(v.getId());
                if(answer!=null){
                    LGProblemEn problem = new LGProblemEn();
                    problem.setId(answer.getQuestion_id());
                    // Unlike the comment list, the question text is also passed to the detail
                    // screen, together with its id.
                    problem.setContent(answer.getQuestion_content());
                    QaDetailActivity.start(getActivity(), problem);
                }
            }
        };
        private void bindItemClick(ViewHolder holder,int viewId,LGAnswerEn t){
            holder.findView(viewId).setOnClickListener(itemClickListener);
            holder.findView(viewId).setTag(viewId,t);
        }
    }
}
