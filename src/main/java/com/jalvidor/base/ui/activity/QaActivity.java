/*
 * Shows a pull-to-refresh list of questions and keeps it in step with results delivered through
 * appRuntime observers. initViews registers two observers, wires the list and the empty-state
 * container, and starts the first load through loadProblems, which asks QaManager for questions
 * before or after a cursor id. Replies arrive in problemListener.onQuestionList, which replaces or
 * appends to the shared problems list and then updates the empty view and the list's load-more
 * state. Other callbacks patch the same list in place after questions are added or deleted and
 * after answers are added. The title-bar message icon shows a dot when unread Q&A messages are
 * reported, and that state is re-requested on every resume.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.AnswerDraftEn;
import com.jalvidor.base.common.entity.FilterResult;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.QaListAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.MsgRemindEn;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;

import java.util.ArrayList;
import java.util.List;

public class QaActivity extends TitlebarActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Backing list passed to QaListAdapter by reference. Every callback mutates it in place and
     * then notifies the adapter, so it must never be reassigned.
     */
    private ArrayList<LGProblemEn> problems = new ArrayList<>();

    private QaListAdapter adapter;
    private EmptyEmbeddedContainer emptyContainer;
    private XListView listView;
    /**
     * Time of the previous title-bar tap in milliseconds. onClick compares the next tap against it
     * with a 500 ms window.
     */
    private long lastClickTime = 0;

    public static void start(Context ct) {
        Intent it = new Intent(ct, QaActivity.class);
        ct.startActivity(it);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qa);

        setTitle(R.string.question_answer);
        // Title-bar slot 2 holds the message icon. messageListener later swaps its drawable
        // between the normal and dot versions.
        setTitlebarDrawable(2, R.drawable.icon_message_normal_selector, 0);
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View v) {
                QaMessageActivity.start(QaActivity.this);
                return true;
            }
        });
        // Title-bar taps go to onClick, where the double-tap check runs.
        titlebarLayout.setOnClickListener(this);
        initViews();
    }

    private void initViews() {
        // Both observers are removed in onDestroy. They are registered before loadProblems so the
        // reply to the first request has a receiver.
        appRuntime.addObserver(messageListener);
        appRuntime.addObserver(problemListener);
        findViewById(R.id.qa_header_search).setOnClickListener(this);
        emptyContainer = (EmptyEmbeddedContainer) this.findViewById(R.id.empty_container);
        listView = (XListView) this.findViewById(R.id.listview);
        // Load-more stays off here. onQuestionList turns it on only after a failed request while
        // items are already shown.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        // Retry shows the loading state again and reissues the same request as the first load.
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
                loadProblems(false);
            }
        });


        adapter = new QaListAdapter(problems);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);

        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);

        View pushView = this.findViewById(R.id.bottom_push_issue);
        TextView pushText = (TextView) pushView.findViewById(R.id.imgPush);
        pushText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.qa_push, 0, 0, 0);
        pushText.setText(R.string.create_question);
        pushView.setOnClickListener(this);

        // The list is still empty here, so this request goes out with id 0.
        loadProblems(false);
    }

    /**
     * The cursor is 0 for a refresh (up is true) or when the list is empty. Otherwise it is the id
     * of the last item shown. For example, items whose last id is 57 give loadQuestions(57,
     * false), while a pull-down always sends loadQuestions(0, true).
     */
    private void loadProblems(boolean up) {
        int size = problems.size();
        long id = 0;
        if (!up && size > 0) {
            id = problems.get(size - 1).id;
        }
        ((QaManager) appRuntime.getManager(3)).loadQuestions(id, up);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12345 is the request code QaDetailActivity.start uses, so this branch receives the
        // counts the detail screen sends back when the user leaves it.
        if (resultCode == RESULT_OK && requestCode == 12345) {
            if (data != null) {
                LGProblemEn problemEn = data.getParcelableExtra("data_result");
                boolean shouldRefreshAnswer = data.getBooleanExtra("ShouldRereshAnswer", false);
                if (problemEn != null) {
                    // Finds the question with the same id and copies only its view and answer
                    // counts. best_answer is replaced only when the detail screen set
                    // "ShouldRereshAnswer", and the loop stops at the first match.
                    for (int i = 0; i < problems.size(); i++) {
                        LGProblemEn problem = problems.get(i);
                        if (problem.id == problemEn.id) {
                            problem.view_cnt = problemEn.view_cnt;
                            problem.answer_cnt = problemEn.answer_cnt;
                            if (shouldRefreshAnswer)
                                problem.best_answer = problemEn.best_answer;
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The reply arrives later in messageListener.onAnnouncementStatus.
     */
    private void refreshMessageCount() {
        ((AccountManager) appRuntime.getManager(1)).requestMsgRemind();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshMessageCount();
    }

    /**
     * onQuestionList clears the list before adding this response, because isToRefresh is set.
     */
    @Override
    public void onRefresh() {
        loadProblems(true);
    }

    @Override
    public void onLoadMore() {
        loadProblems(false);
    }

    @Override
    public void onStartPullDown() {
        listView.stopRefresh();
    }

    private ApiResponseObserver messageListener = new ApiResponseObserver() {

        @Override
        public void onAnnouncementStatus(boolean success, MsgRemindEn result) {
            // A failed status request leaves the icon as it was.
            if (success) {
                if (result != null && (result.to_answer_msg || result.qa_msg)) {
                    setTitlebarDrawable(2, R.drawable.icon_message_dot_selector, 0);
                } else {
                    setTitlebarDrawable(2, R.drawable.icon_message_normal_selector, 0);
                }
            }
        }

    };

    private ResponseDispatcher problemListener = new ResponseDispatcher() {

        @Override
        public void onQuestionAdded(boolean success, FilterResult result, LGProblemEn problemEn) {
            // On success a returned question triggers a full refresh rather than being inserted
            // locally.
            if (success) {
                if (problemEn != null)
                    loadProblems(true);
            }
        }

        @Override
        public void onQuestionList(boolean isSuccess, long lastId, boolean isToRefresh, List<LGProblemEn> lgProblemEnList) {
            if (isSuccess) {
                // A refresh replaces the list; otherwise the new page goes after the existing
                // items.
                if (isToRefresh)
                    problems.clear();
                int size = 0;
                if (lgProblemEnList != null) {
                    problems.addAll(lgProblemEnList);
                    size = lgProblemEnList.size();
                }

                if (problems.size() == 0) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                }
                adapter.notifyDataSetChanged();
                // onLoadComplete gets true for an empty page or a page with fewer than 20 items,
                // and false otherwise. For example, 7 items pass true and 20 items pass false.
                if (size == 0) {
                    listView.onLoadComplete(true);
                } else {
                    listView.onLoadComplete(size < 20);
                }
            } else {
                // On failure, a request sent with cursor 0 passes true and one sent with a real
                // cursor passes false. With items on screen, load-more is switched on so the user
                // can try again.
                if (lastId == 0) {
                    listView.onLoadComplete(true);
                } else {
                    listView.onLoadComplete(false);
                }
                if (problems.size() == 0) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                    listView.setPullLoadEnable(true);
                }
            }
        }

        @Override
        public void onQuestionDeleted(boolean success, long questionId) {
            if (success) {
                // Removes only the first question whose id matches. If the list becomes empty, the
                // no-data view is shown.
                for (int i = 0; i < problems.size(); i++) {
                    LGProblemEn problemEn = problems.get(i);
                    if (problemEn.getId() == questionId) {
                        problems.remove(problemEn);
                        break;
                    }
                }
                if (problems.size() == 0) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                }
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAnswerAdded(boolean success, LGAnswerEn answerEn, AnswerDraftEn resubmit) {
            // Resubmitted drafts are not counted. A new answer raises the matching question's
            // answer_cnt by exactly one.
            if (success && resubmit == null && answerEn != null) {
                for (int i = 0; i < problems.size(); i++) {
                    LGProblemEn problemEn = problems.get(i);
                    if (problemEn.getId() == answerEn.getQuestion_id()) {
                        problemEn.answer_cnt += 1;
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

    };

    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(messageListener);
        appRuntime.removeObserver(problemListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_push_issue:
                QuestionCreateActivity.start(this);
                break;
            case R.id.qa_header_search:
                QuestionSearchActivity.start(this);
                break;
            case R.id.title_rl:
                // double tap on the title bar scrolls the list back to the top
                if (System.currentTimeMillis() - lastClickTime < 500) {
                    // Jumps to the top only when scrolled past the sixth row. For example, a first
                    // visible position of 3 leaves the list where it is.
                    if (listView != null && listView.getFirstVisiblePosition() > 5) {
                        listView.setSelection(0);
                    }
                }
                // Updated on every tap, so three quick taps count as two double taps.
                lastClickTime = System.currentTimeMillis();
                break;
        }
    }
}
