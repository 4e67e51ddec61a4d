/*
 * Shows a paged list of one user's comments, each above the answer or comment it replied to.
 * onCreateView reads the user id, builds the list and at once asks QaManager for the first page.
 * Results arrive through the public onLoadResult, which fills the answers list that the adapter
 * renders and switches the empty-state container between loading, no-data, retry and normal.
 * Pull-to-refresh and retry both reload with cursor 0, and load-more sends the item_id of the last
 * row. Tapping a row opens the detail screen of the comment's question, and tapping a hashtag
 * opens that topic's screen.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ElnApplication;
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
import com.jalvidor.base.ui.lg.entity.CommentEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;

import java.util.ArrayList;
import java.util.List;

public class TaReplyAnswerFragment extends BaseFragment implements XListView.IXListViewListener {
    private XListView listView;
    private ArrayList<CommentEn> answers;
    private AnswerReplyAdapter adapter;
    private EmptyEmbeddedContainer emptyContainer;
    private String userId;
    /**
     * Create the fragment through this factory: onCreateView reads the user id back from the
     * "USER_ID" argument, so a fragment built without these arguments has no bundle to read.
     */
    public static TaReplyAnswerFragment newInstance(String userId) {
        Bundle args = new Bundle();
        args.putString("USER_ID", userId);
        TaReplyAnswerFragment fragment = new TaReplyAnswerFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.activity_answer_owner_list, container, false);
        Bundle bundle = getArguments();
        // userId must be set before initViews, because initViews ends in initList, which calls
        // loadFirstPage, and that request sends userId.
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
        // answers is the list handed to the adapter; onLoadResult changes it in place and then
        // calls notifyDataSetChanged so the rows follow.
        answers = new ArrayList<>();
        adapter = new AnswerReplyAdapter(answers);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // The first request goes out last, once the adapter and the pull listener are already
        // attached to the list.
        loadFirstPage();
    }
    /**
     * A reqId of 0 matches the 0L cursor that loadFirstPage sends, so that page replaces the list;
     * any other reqId is appended after the rows already shown.
     */
    public void onLoadResult(boolean isSucc, String userId, long reqId, ArrayList<CommentEn> result) {
        // The container is reset to normal first, so each branch below only has to set a style
        // other than normal.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        if (isSucc) {
            if (result != null) {
                if (reqId == 0) {
                    answers.clear();
                }
                answers.addAll(result);
                adapter.notifyDataSetChanged();
                // The flag is true only when this page held fewer than 20 items: 12 results pass
                // true and 20 pass false.
                listView.onLoadComplete(result.size() < 20);
                // No-data shows only after a successful load that still leaves the list empty,
                // such as a first page of 0 items.
                if (answers.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                }
            } else {
                // A null result is treated like a failed request: the list stays as it was, and
                // retry shows only when there is nothing to display.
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
        // The loading style shows only when the list is empty, so a pull-to-refresh keeps the
        // current rows on screen while it waits.
        if(answers.size()==0){
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        }
        ((QaManager) appRuntime.getManager(3)).loadUserComments(userId, 0L);
    }
    private void loadNextPage() {
        // With no rows there is no last item_id to use as a cursor, so no request is sent.
        if(answers.size()>0) {
            ((QaManager) appRuntime.getManager(3)).loadUserComments(userId, answers.get(answers.size() - 1).getItem_id());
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
        // Starting a pull-down stops the refresh indicator straight away; the reload itself is
        // started through onRefresh.
        listView.stopRefresh();
    }

    /**
     * The adapter is a static class with no reference to the fragment, so both listeners reach the
     * screen through the application runtime's current activity.
     */
    private static class AnswerReplyAdapter extends BaseListAdapter<CommentEn> {
        TagClickListener.OnTagClickListener topicClickListener = new TagClickListener.OnTagClickListener() {
            @Override
            public void onTagClick(String tag) {
                QaTopicActivity.start(((AppRuntime2) ElnApplication.getInstance().getAppRuntime()).getCurrentActivity(),tag,"qa");

            }
        };

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // bindItemClick stores the row's comment under the R.id.layout_root key, so this
                // lookup uses the same key.
                CommentEn answer = (CommentEn) v.getTag(R.id.layout_root);
                if (answer != null) {
                    // Only the question id is set on the problem passed to the detail screen.
                    LGProblemEn problem = new LGProblemEn();
                    problem.setId(answer.getQuestion_id());
                    QaDetailActivity.start(((AppRuntime2) ElnApplication.getInstance().getAppRuntime()).getCurrentActivity(), problem);
                }
            }
        };

        public AnswerReplyAdapter(List<CommentEn> v) {
            super(v);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.lg_userpost_item;
        }

        @Override
        protected void bindView(final ViewHolder holder, CommentEn t, int position) {
            TextView qa_username = holder.findTextView(R.id.post_name);
            qa_username.setText(t.getStaff_name());
            TextView qa_posttag = holder.findTextView(R.id.post_tag);
            qa_posttag.setText(qa_username.getResources().getString(R.string.comment_the_answer));
            EllipsizingTextView qa_answercontent = (EllipsizingTextView) holder.findView(R.id.post_answer);
            qa_answercontent.setIsQaContent(true);
            qa_answercontent.setText(ContentSpanHelper.buildTaggedText(qa_answercontent.getContext(), t.getContent(), true, false, false, false));

            EllipsizingTextView qa_question = (EllipsizingTextView) holder.findView(R.id.post_question);
            // When a comment has both references, the answer reference wins, and the comment
            // reference is never read.
            if(t.getComment_to_answer()!=null)
            {
                CommentEn.PostAnswerRef answer = t.getComment_to_answer();
                if(!answer.isDelete())
                {
                    qa_question.setTextColor(qa_question.getResources().getColor(R.color.color_a));
                    // Hashtags in the answer text become clickable spans that call
                    // topicClickListener with the tag.
                    qa_question.setText((TextSpanHelper.addHashTagSpans(answer.getAnswer_content(),topicClickListener)));
                }
                else
                {
                    qa_question.setTextColor(qa_question.getResources().getColor(R.color.color_c));
                    // A deleted target keeps its place in the row but shows the deleted hint in
                    // color_c instead of its content.
                    qa_question.setText(R.string.hint_answer_delete);
                }
            }
            else if (t.getComment_to_comment() != null) {
                CommentEn.PostCommentRef comment = t.getComment_to_comment();
                if (!comment.isDelete()) {
                    qa_question.setTextColor(qa_question.getResources().getColor(R.color.color_a));
                    String content = comment.getComment_content();
                    // Concatenating with an empty string turns the target user id into a String,
                    // whatever its type, for buildReplyText.
                    String target_userId =""+comment.getComment_target_userId();
                    String target_username = comment.getComment_target_name();
                    qa_question.setText(ContentSpanHelper.buildReplyText(qa_answercontent.getContext(), content, target_userId, target_username, ""));
                    qa_question.setTag(R.id.post_question, comment);
                } else {
                    qa_question.setTextColor(qa_question.getResources().getColor(R.color.color_c));
                    qa_question.setText(R.string.hint_answer_delete);
                }
            }
            // The row root gets the shared click listener plus this row's comment as its tag, so a
            // recycled view always points at its current item.
            bindItemClick(holder, R.id.layout_root, t);
        }

        private void bindItemClick(ViewHolder holder, int viewId, CommentEn t) {
            holder.findView(viewId).setOnClickListener(itemClickListener);
            holder.findView(viewId).setTag(viewId, t);
        }
    }
}
