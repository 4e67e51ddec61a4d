/*
 * Shows one question with its answers and comments, and sends updated counts back to the screen
 * that opened it when the user goes back. onCreate builds the list and its header, reads the
 * question from the intent, requests the question and page 1 of answers through QaManager, and
 * registers listener; onDestroy removes it. Callbacks on listener update problem, the answers list
 * shared with QaAnswerAdapter, and the header widget, then notify the adapter. An empty answer
 * list is represented by a single LGAnswerEn tagged -1, which several callbacks insert or strip.
 * finishWithResult packs the question into the result intent as "data_result" together with the
 * "ShouldRereshAnswer" flag.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.AnswerDraftEn;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.entity.event.EventBusMessage;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.adapter.QaAnswerAdapter;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.lg.entity.AnswerCommentEn;
import com.jalvidor.base.ui.lg.entity.CommentDraftEn;
import com.jalvidor.base.ui.lg.entity.LGAnswerEn;
import com.jalvidor.base.ui.lg.entity.LGCommentEn;
import com.jalvidor.base.ui.lg.entity.LGProblemEn;
import com.jalvidor.base.ui.lg.entity.LGQuestionAddEn;
import com.jalvidor.base.ui.lg.ui.QaDetailHeadWidget;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.lib.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class QaDetailActivity extends TitlebarActivity implements View.OnClickListener, XListView.IXListViewListener {
    private XListView listView;
    private BaseAdapter adapter;
    private QaDetailHeadWidget headWidget;
    /**
     * Shared with QaAnswerAdapter. It may hold a single entry tagged -1, meaning the question has
     * no answers.
     */
    private List<LGAnswerEn> answers;
    private RelativeLayout inviteLayout, addAnswerLayout;
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Set by bindProblem from the author id and the session user id. It switches the bottom button
     * between adding to the question and answering it.
     */
    private boolean isAuthor = false;
    /**
     * Replaced by handleIntent and bindProblem. Callbacks change its counts, and finishWithResult
     * returns it to the caller.
     */
    private LGProblemEn problem = new LGProblemEn();
    private long problemId = 0;
    /**
     * Last answer page loaded successfully. onLoadMore asks for the next page, and onAnswerList
     * stores the page number it receives.
     */
    private int pageIndex = 1;
    private View rootLayout;

    public static void start(Activity activity, LGProblemEn problem) {
        Intent intent = new Intent(activity, QaDetailActivity.class);
        intent.putExtra("problemEn", problem);
        // QaActivity.onActivityResult checks for this same request code, 12345.
        activity.startActivityForResult(intent, 12345);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qa_detail_layout);
        setTitle(R.string.qa_detail);
        inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        activity = this;
        // initViews must run before handleIntent, because bindProblem reads addAnswerLayout and
        // headWidget, which are created there.
        initViews();
        handleIntent(getIntent());
        loadFirstPage();
        appRuntime.addObserver(listener);
    }

    void handleIntent(Intent intent) {
        if (intent != null) {
            problem = intent.getParcelableExtra("problemEn");
            // A missing question or one with id 0 falls through to finish().
            if (problem != null && problem.getId() != 0) {
                problemId = problem.getId();
                bindProblem(problem);
                if (problemId == 0)
                    FLog.d("QaDetailActivity", "issue id not be 0");
                return;
            }
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(listener);
        super.onDestroy();
    }

    private void initViews() {
        rootLayout = findViewById(R.id.layout_root);
        // The content stays hidden until onQuestionLoaded delivers data for the first time.
        rootLayout.setVisibility(View.GONE);
        listView = (XListView)findViewById(R.id.module_lg_discuss_list_main_layout_myListView);
        listView.setPullRefreshEnable(true);
        // Marks loading as finished before any page arrives; onAnswerList sets it again for each
        // page.
        listView.onLoadComplete(true);
        listView.setXListViewListener(this);

        answers = new ArrayList<>();
        adapter = new QaAnswerAdapter(this, answers);

        View mWebviewHeader = inflater.inflate(R.layout.qa_detail_head_layout, null);
        // The header is added before setAdapter, as older ListView versions require.
        listView.addHeaderView(mWebviewHeader);
        listView.setAdapter(adapter);

        headWidget = (QaDetailHeadWidget) mWebviewHeader.findViewById(R.id.issue_head_layout);

        inviteLayout = (RelativeLayout) findViewById(R.id.layoutInviteAnswer);
        inviteLayout.setOnClickListener(this);
        addAnswerLayout = (RelativeLayout) findViewById(R.id.layoutAddAnswer);
        addAnswerLayout.setOnClickListener(this);
    }

    private void loadFirstPage() {
        // The progress indicator is dismissed by onQuestionLoaded or onAnswerList, whichever reply
        // comes first.
        showProgress(getString(R.string.data_loading));
        requestPage(problemId, 1);
    }

    private void bindProblem(LGProblemEn data) {
        if (data != null) {
            this.problem = data;
            if (headWidget != null)
                headWidget.bindProblem(data);
            String userId = UserSession.getInstance(activity).user_id;
            if (userId != null) {
                // Compares both ids after trimming. If the session has no user id, isAuthor keeps
                // its previous value.
                isAuthor = this.problem.getAuthorId().trim().equals(userId.trim());
            }
            TextView tvLable = (TextView) addAnswerLayout.findViewById(R.id.tv_add_issue);
            ImageView ivImage = (ImageView) addAnswerLayout.findViewById(R.id.imgAddAnswer);
            if (isAuthor) {
                tvLable.setText(R.string.question_replenish);
                tvLable.setTextColor(this.getResources().getColor(R.color.color_k));
                ivImage.setImageResource(R.drawable.qa_question_replenish);
            } else {
                tvLable.setText(R.string.add_answer);
                tvLable.setTextColor(this.getResources().getColor(R.color.color_f));
                ivImage.setImageResource(R.drawable.qa_add_answer);
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layoutInviteAnswer:
                MobclickAgent.onEvent(this, "50009");
                InvitePersonActivity.launch(activity, 0, 2, null, problem);
                break;
            case R.id.layoutAddAnswer:
                if (isAuthor) {
                    // The author may add at most three supplements. With three or more already
                    // added, a hint toast appears and nothing opens.
                    if (problem.getQuestionAppends().size() >= 3) {
                        ToastUtil.showToast(activity, getString(R.string.hint_replenish_question));
                        return;
                    }
                    AdditionalIssueActivity.start(activity, problemId);
                } else {
                    MobclickAgent.onEvent(this, "50008");
                    AddAnswerActivity.start(this, problem);
                }
                break;
        }
    }

    private ResponseDispatcher listener = new ResponseDispatcher() {

        @Override
        public void onQuestionLoaded(boolean success, long questionId, LGProblemEn data, boolean isFromCache) {
            dismissProgress();
            // With data, the page is revealed and rebound. With no data from the cache, the screen
            // closes after one second. With no data otherwise, the screen stays as it is.
            if (data != null) {
                if (rootLayout.getVisibility() != View.VISIBLE)
                    rootLayout.setVisibility(View.VISIBLE);
                bindProblem(data);
            } else if (isFromCache) {
                ThreadPool.getUIHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        }

        @Override
        public void onQuestionAppended(boolean success, long questionId, LGQuestionAddEn question_add, ActionResult response) {
            if (success) {
                // Applies only to the question on screen. The supplement is appended, and then
                // bindProblem refreshes the header.
                if (question_add != null && questionId == problem.getId()) {
                    problem.getQuestionAppends().add(question_add);
                    bindProblem(problem);
                }
            }
        }

        @Override
        public void onQuestionDeleted(boolean success, long questionId) {
            if (success) {
                if (questionId == problem.getId())
                    QaDetailActivity.this.finish();
            }
        }

        @Override
        public void onQuestionReported(boolean success, long quesionId) {
            headWidget.onReported(success, quesionId);
        }

        @Override
        public void onInviteeAdded(boolean success, int code) {
            if (success) {
                // A successful invite reloads the question from QaManager.
                requestProblem(problemId);
            }
        }

        @Override
        public void onAnswerAdded(boolean success, LGAnswerEn answerEn, AnswerDraftEn resubmit) {
            // Runs whenever an answer object is present, even if success is false. If the -1
            // placeholder is the only entry, it is dropped, and the new answer is placed first.
            if (answerEn != null) {
                if (answers.size() == 1 && answers.get(0).getTag() == -1) {
                    answers.clear();
                }
                answers.add(0, answerEn);
                headWidget.increasePostCount();
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onAnswerDeleted(boolean success, long answerId, long questionId, int delcomment_cnt) {
            if (success) {
                for (int i = 0; i < answers.size(); i++) {
                    LGAnswerEn answer = answers.get(i);
                    // Answers are matched on pid. Removing the last real answer puts the -1
                    // placeholder back.
                    if (answer.getPid() == answerId) {
                        answers.remove(i);
                        if (answers.size() == 0) {
                            LGAnswerEn empty = new LGAnswerEn();
                            empty.setTag(-1);
                            answers.add(empty);
                        }
                        if (headWidget != null) {
                            // comment_cnt drops by the number of comments deleted along with the
                            // answer; decreasePostCount lowers answer_cnt.
                            problem.comment_cnt = problem.comment_cnt - delcomment_cnt;
                            headWidget.decreasePostCount();
                        }
                        break;
                    }
                }
            }
            // The adapter is notified even when the delete failed.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCommentAdded(boolean success, CommentDraftEn comment, ActionResult response) {
            if (success && comment != null) {
                int length = answers.size();
                for (int i = 0; i < length; i++) {
                    LGAnswerEn answerEn = answers.get(i);
                    if (answerEn.getPid() == comment.getQa_answer_id()) {
                        AnswerCommentEn holderEn = answerEn.getComment();
                        if (holderEn == null)
                            holderEn = new AnswerCommentEn();
                        // commentCnt is the total before this comment. For example, a total of 5
                        // with 5 loaded appends the new comment locally. A total of 8 with 3
                        // loaded only raises the total to 9.
                        int commentCnt = holderEn.getTotal_count();
                        holderEn.setTotal_count(commentCnt + 1);
                        List<LGCommentEn> datas = holderEn.getCommentList();
                        if (datas == null)
                            datas = new ArrayList<>();
                        // only append locally when all earlier comments are already loaded
                        if ((commentCnt - datas.size()) <= 0) {
                            UserSession session = UserSession.getInstance(QaDetailActivity.this);
                            LGCommentEn add = new LGCommentEn();
                            add.answer_id = comment.getQa_answer_id();
                            add.content = comment.getContent();
                            add.comment_author_name = session.getPersonName();
                            add.comment_author_id = session.getPersonId();
                            add.comment_id = comment.getId();
                            // The reply fields are copied only when the comment answers another
                            // comment, that is, when its id is positive.
                            if (comment.getReply_comment_id() > 0) {
                                add.setReply_comment_id(comment.getReply_comment_id());
                                add.setReply_user_id(comment.getReply_user_id());
                                add.setReply_user_name(comment.getComment_name());
                            }

                            datas.add(add);
                            holderEn.setComment_overview(datas);
                            answerEn.setComment(holderEn);
                        }
                        adapter.notifyDataSetChanged();
                        // Stops after the first answer that matches.
                        return;
                    }
                }
            }
        }

        @Override
        public void onCommentList(boolean success, long answerId, List<LGCommentEn> result) {
            if (success && result != null) {
                int length = answers.size();
                for (int i = 0; i < length; i++) {
                    LGAnswerEn answerEn = answers.get(i);
                    // Appends the fetched comments to the first answer whose pid matches.
                    if (answerEn.getPid() == answerId) {
                        answerEn.getComment().getCommentList().addAll(result);
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCommentDeleted(boolean success, long answerId, long commentId, long commentCount) {
            if (success) {
                int length = answers.size();
                for (int i = 0; i < length; i++) {
                    LGAnswerEn answerEn = answers.get(i);
                    if (answerEn.getPid() == answerId) {
                        AnswerCommentEn holderEn = answerEn.getComment();
                        // The total always drops by one. problem.comment_cnt drops only if the
                        // comment is found in the loaded list.
                        holderEn.setTotal_count(holderEn.getTotal_count() - 1);
                        List<LGCommentEn> datas = holderEn.getCommentList();
                        int length2 = datas.size();
                        for (int j = 0; j < length2; j++) {
                            if (datas.get(j).comment_id == commentId) {
                                datas.remove(j);
                                problem.comment_cnt = problem.comment_cnt - 1;
                                break;
                            }
                        }
                        break;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onQuestionFollowAdded(boolean success, long questionId) {
            headWidget.onFollowed(success, questionId);
        }

        @Override
        public void onQuestionFollowDeleted(boolean success, long questionId) {
            headWidget.onUnfollowed(success, questionId);
        }

        @Override
        public void onAnswerList(boolean success, long questionId, int pageIndex, ArrayList<LGAnswerEn> result) {
            dismissProgress();
            if (success) {
                // Only a successful reply moves pageIndex. Page 1 replaces the list, and answers
                // whose pid is already present are skipped and not counted in cnt.
                QaDetailActivity.this.pageIndex = pageIndex;
                int cnt = 0;
                if (pageIndex == 1)
                    answers.clear();
                if (result != null && result.size() > 0) {
                    for (LGAnswerEn an : result) {
                        if (!containsAnswer(an, answers)) {
                            answers.add(an);
                            cnt++;
                        }
                    }
                    // A page with fewer than 20 results passes true. For example, a second page of
                    // 20 duplicates adds nothing, passes false and gets no placeholder.
                    listView.onLoadComplete(result.size() < 20);
                }
                // an entry tagged -1 stands for the empty answer list
                if (cnt == 0 && pageIndex == 1) {
                    LGAnswerEn an = new LGAnswerEn();
                    an.setTag(-1);
                    answers.add(an);
                    listView.onLoadComplete(true);
                }
            } else {
                // A failed page 1 shows the placeholder. A failed later page leaves the loaded
                // answers untouched.
                if (pageIndex == 1) {
                    answers.clear();
                    LGAnswerEn an = new LGAnswerEn();
                    an.setTag(-1);
                    answers.add(an);
                    listView.onLoadComplete(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    private void requestProblem(long questionId) {
        ((QaManager) appRuntime.getManager(3)).loadQuestion(questionId);
    }

    private void requestAnswers(long questionId, int pageIndex) {
        ((QaManager) appRuntime.getManager(3)).loadAnswers(questionId, pageIndex);
    }

    /**
     * Used for the first load and for pull-to-refresh. It reloads the question and page 1 of
     * answers together.
     */
    private void requestPage(long questionId, int pageIndex) {
        requestProblem(questionId);
        requestAnswers(questionId, pageIndex);
    }

    /**
     * Adds one to view_cnt. If the list holds exactly one real answer, that answer becomes
     * best_answer, an EventBus message of type 2 is posted, and the flag is set to true. For
     * example, [A] sets the flag, while [A, B] or a lone placeholder leave it false.
     */
    private void finishWithResult() {
        if (problem != null) {
            problem.view_cnt = problem.view_cnt + 1;
            int size = answers.size();
            boolean refresh = false;
            if (size > 0) {
                LGAnswerEn answer = answers.get(0);
                if (answer.getTag() != -1) {
                    if (size == 1) {
                        problem.best_answer = answer;
                        problem.hasOneAnswer = true;
                        EventBus.getDefault().post(new EventBusMessage<>(2, problem));
                        refresh = true;
                    }
                }
            }
            Intent it = new Intent();
            it.putExtra("data_result", problem);
            it.putExtra("ShouldRereshAnswer", refresh);
            setResult(RESULT_OK, it);
        }
        finish();
    }

    /**
     * Linear search comparing pid values. The cost grows with the number of answers already
     * loaded.
     */
    private boolean containsAnswer(LGAnswerEn answer, List<LGAnswerEn> answers) {
        for (LGAnswerEn en : answers) {
            if (answer.getPid() == en.getPid()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    @Override
    public void onRefresh() {
        requestPage(problemId, 1);
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one loaded successfully. For example, after page 2,
        // this asks for page 3.
        requestAnswers(problemId, pageIndex + 1);
    }

    @Override
    public void onStartPullDown() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Rebinds to the new question and reloads page 1. The old answers stay on screen until
        // onAnswerList clears them.
        handleIntent(intent);
        loadFirstPage();
    }
}
