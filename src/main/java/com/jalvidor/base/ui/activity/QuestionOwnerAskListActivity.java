/*
 * Lists the questions asked by one user, with pull-to-refresh and paging keyed on the question_id
 * of the last item loaded. start passes the user id and display name as extras, and onCreate reads
 * them, registers questionCallback and loads the first page through
 * QaManager.getQuestionsByAuthor. onQuestionsByAuthor replaces the list when since is 0 and
 * appends otherwise, and switches the empty container between its loading, normal, no-data and
 * retry states. Tapping a row opens QaDetailActivity. A result with request code 12345 that
 * carries an LGProblemEn updates the counts of the matching row in place.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.EllipsizingTextView;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.lg.entity.LGLastestSujectEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.NumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the questions asked by one user.
 */
public class QuestionOwnerAskListActivity extends TitlebarActivity implements XListView.IXListViewListener {

    XListView listView;

    SubjectAdapter subjectAdapter;

    /**
     * Handed to SubjectAdapter, then changed directly by the callback and followed by
     * notifyDataSetChanged.
     */
    ArrayList<LGLastestSujectEn> subjects;
    String userId;

    EmptyEmbeddedContainer emptyContainer;

    public static void start(Context context, String userId, String realName) {
        Intent intent = new Intent();
        intent.setClass(context, QuestionOwnerAskListActivity.class);
        // The extra keys must match what onCreate reads, or the user id and title come out null.
        intent.putExtra("INTENT_EXTRA_USERID", userId);
        intent.putExtra("EXTRA_INTENT_UNAME", realName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_owner_ask_list);
        appRuntime.addObserver(questionCallback);
        userId = getIntent().getStringExtra("INTENT_EXTRA_USERID");

        setTitle(getIntent().getStringExtra("EXTRA_INTENT_UNAME"));
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(questionCallback);
    }

    private void initViews() {

        listView = (XListView) findViewById(R.id.subject_list);
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {

            @Override
            public void onRetry() {
                loadFirstPage();

            }
        });
        initList();
    }


    private void initList() {

        subjects = new ArrayList<LGLastestSujectEn>();
        subjectAdapter = new SubjectAdapter(subjects);
        listView.setPullRefreshEnable(true);
        // Load-more starts off; the callback passes each page's result to onLoadComplete.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        listView.setAdapter(subjectAdapter);
        loadFirstPage();

    }

    /**
     * The loading state appears only when nothing is listed yet, so refreshing over existing rows
     * keeps them visible.
     */
    private void loadFirstPage() {
        if (subjects.size() == 0)
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        ((QaManager) appRuntime.getManager(3)).getQuestionsByAuthor(userId, 0L);
    }

    /**
     * The last item's question_id is the paging cursor; with an empty list no request is made.
     */
    private void loadNextPage() {
        if (subjects.size() > 0)
            ((QaManager) appRuntime.getManager(3)).getQuestionsByAuthor(userId, subjects.get(subjects.size() - 1).question_id);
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
        // Only stops the pull indicator; the actual reload goes through onRefresh.
        listView.stopRefresh();
    }

    private ResponseDispatcher questionCallback = new ResponseDispatcher() {

        @Override
        public void onQuestionsByAuthor(boolean result, String code, long since,
                                        ArrayList<LGLastestSujectEn> questions) {
            // Reset to normal first; the branches below switch to no-data or retry only when the
            // list stays empty.
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            if (result) {
                if (questions != null) {
                    // since is 0 only for the first page, so a refresh replaces the rows instead
                    // of adding duplicates.
                    if (since == 0) {
                        subjects.clear();
                    }
                    subjects.addAll(questions);

                    subjectAdapter.notifyDataSetChanged();

                    if (subjects.isEmpty()) {
                        //show empty data
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    }
                    // The flag is true when a page has fewer than 20 items, for example 12, and
                    // false for a full page of 20.
                    listView.onLoadComplete(questions.size() < 20);
                } else {
                    // A true result with a null list is handled like a failure.
                    listView.onLoadComplete(false);
                    if (subjects.isEmpty()) {
                        //show retry
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    }
                }
            } else {
                listView.onLoadComplete(false);
                if (subjects.isEmpty()) {
                    //show retry
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
            }

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 12345) {
            if (data != null) {
                LGProblemEn problemEn = data.getParcelableExtra("data_result");
                if (problemEn != null) {
                    // Maps the list position to an on-screen child with a one-child offset; for
                    // example item 5 with first visible position 3 gives child 3. getChildAt
                    // returns null for a row that is off screen, and refreshCounts then does
                    // nothing.
                    int firstVisiblePosition = listView.getFirstVisiblePosition();
                    for (int i = 0; i < subjects.size(); i++) {
                        if (subjects.get(i).question_id == problemEn.id) {
                            LGLastestSujectEn subject = subjects.get(i);
                            // Only the view and answer counts are copied; refreshCounts redraws
                            // follow_cnt from the value already stored.
                            subject.view_cnt = problemEn.view_cnt;
                            subject.answer_cnt = problemEn.answer_cnt;
                            int type = i + 1 - firstVisiblePosition;
                            View view = listView.getChildAt(type);
                            subjectAdapter.refreshCounts(view, i);
                            break;
                        }
                    }
                }
            }
        }
    }

    public class SubjectAdapter extends BaseListAdapter<LGLastestSujectEn> {

        public SubjectAdapter(List<LGLastestSujectEn> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.lg_usersubject_item;
        }

        @Override
        protected void bindView(ViewHolder holder, LGLastestSujectEn item, int position) {

            // The QA, hot and top flags are set on the view before setText builds the tagged text.
            final EllipsizingTextView contentView = (EllipsizingTextView) holder.findView(R.id.subject_content);
            contentView.setIsQaContent(true);
            contentView.setIsHot(item.isHot());
            contentView.setIsTop(item.isTop());
            contentView.setText(ContentSpanHelper.buildTaggedText(contentView.getContext(), item.getContent(),true,item.isTop(),item.isHot(),false));
            // The raw count picks the plural form and the formatted number fills it.
            String answerText = contentView.getContext().getResources().getQuantityString(R.plurals.answer_the_question, item.answer_cnt, NumberUtils.format(item.answer_cnt));
            holder.findTextView(R.id.subject_answer).setText(answerText);
            String followText = contentView.getContext().getResources().getQuantityString(R.plurals.follow_the_question, item.follow_cnt, NumberUtils.format(item.follow_cnt));
            holder.findTextView(R.id.subject_follow).setText(followText);

            // One shared listener serves every row; the item is stored as the root's tag under
            // R.id.layout_root.
            holder.getItemView().setOnClickListener(itemClickListener);
            holder.getItemView().setTag(R.id.layout_root, item);
            contentView.setTag(R.id.subject_content, item);
        }

        /**
         * Redraws the answer and follow text of one visible row without rebinding the whole list;
         * errors are only logged.
         */
        public void refreshCounts(View view, int position) {
            if (view != null) {
                try {
                    TextView answer = (TextView) view.findViewById(R.id.subject_answer);
                    answer.setText(view.getResources().
                            getQuantityString(R.plurals.answer_the_question, items.get(position).answer_cnt, NumberUtils.format("" + items.get(position).answer_cnt)));

                    TextView follow = (TextView) view.findViewById(R.id.subject_follow);
                    follow.setText(view.getResources().
                            getQuantityString(R.plurals.follow_the_question, items.get(position).follow_cnt, NumberUtils.format(items.get(position).follow_cnt + "")));
                } catch (Exception e) {
                    FLog.e("SubjectAdapter.java", "notifyDataSetChangedAt error:" + e.getMessage());
                }
            }
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {

                    // The tag is looked up by the clicked view's own id, so the root finds the
                    // item only when its id is layout_root.
                    LGLastestSujectEn subject = (LGLastestSujectEn) v
                            .getTag(v.getId());
                    if (subject != null) {
                        // Only the id and content are copied into the LGProblemEn passed to the
                        // detail screen.
                        LGProblemEn problemEn = new LGProblemEn();
                        problemEn.setId(subject.question_id);
                        problemEn.setContent(subject.getContent());
                        QaDetailActivity.start(QuestionOwnerAskListActivity.this, problemEn);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

    }

}
