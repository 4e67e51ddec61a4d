/*
 * Lets the user append extra text to an existing question, identified by the long id in the
 * intent. acceptView starts appendQuestion and sets submitting. questionListener's
 * onQuestionAppended clears submitting, then closes the screen on success or masks rejected words
 * on failure. The listener is registered in onCreate and removed in onDestroy.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.LimitLengthTextWatcher;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.lg.entity.LGQuestionAddEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.ToastUtil;

public class AdditionalIssueActivity extends TitlebarActivity implements ViewFilter {
    private EditText messageEditText;
    private long questionId;
    private boolean submitting = false;

    public static void start(Context context, long id) {
        Intent intent = new Intent(context, AdditionalIssueActivity.class);
        intent.putExtra("question_id", id);
        // With FLAG_ACTIVITY_CLEAR_TOP, if this activity already runs in the task, the activities
        // above it are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.additional_issue_activity);
        setTitle(R.string.question_replenish);
        self = this;
        readIntent(getIntent());
        initViews();
        appRuntime.addObserver(questionListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(questionListener);
    }

    /**
     * A missing intent or an id of 0 closes the screen; finish() only schedules that, so onCreate
     * still goes on to initViews and registers the listener.
     */
    void readIntent(Intent intent) {
        if (intent != null) {
            questionId = intent.getLongExtra("question_id", 0);
        } else {
            finish();
        }
        if (questionId == 0) {
            FLog.d("AdditionalIssue", ">>>>>>>>> onCreate() -- id不能为0  <<<<<<<<<");
            finish();
        }
    }

    private void initViews() {
        setTitlebarShowTextOrDrawable(1, 1);
        setTitlebarText(1, R.string.cancel);
        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(2, R.string.send);
        setTitlebarTextColorStateList(2, R.color.title_right_blue_color);
        setTitlebarClickListener(2, this);
        messageEditText = (EditText) findViewById(R.id.module_lg_discuss_question_add_messageET);
        messageEditText.addTextChangedListener(new LimitLengthTextWatcher(this, messageEditText, 1024));
        showSoftInput(this);
    }

    private ResponseDispatcher questionListener = new ResponseDispatcher() {
        @Override
        public void onQuestionAppended(boolean success, long id, LGQuestionAddEn questionAdd, ActionResult errorData) {
            dismissProgress();
            // On failure, each word in errorData.data is replaced by asterisks of equal length,
            // e.g. "abc" becomes "***". With no word list, a fail toast appears only when
            // errorData.message is empty, and a null errorData shows nothing.
            submitting = false;
            if (success) {
                ToastUtil.showToast(self, getString(R.string.additional_question_success));
                finish();
            } else {
                if (errorData != null) {
                    if (errorData.data != null && errorData.data.size() > 0) {
                        String msg = messageEditText.getText().toString();
                        int size = errorData.data.size();
                        for (int i = 0; i < size; i++) {
                            String word = errorData.data.get(i);
                            int length = word.length();
                            String text = "";
                            for (int k = 0; k < length; k++) {
                                text += "*";
                            }
                            msg = msg.replace(word, text);
                        }
                        messageEditText.setText(msg);
                    } else {
                        if (TextUtils.isEmpty(errorData.message)) {
                            ToastUtil.showToast(self, getString(R.string.additional_question_fail));
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean acceptView(View v) {
        // Returns true on every path; a send already in progress or a closing screen is ignored
        // silently, and only an empty field gets a toast.
        if (isFinishing() || submitting) {
            return true;
        }

        // The check is on the raw text, and the content sent is not trimmed.
        if (TextUtils.isEmpty(messageEditText.getText())) {
            ToastUtil.showToast(self, R.string.content_not_empty);
            return true;
        }
        submitting = true;
        showProgress(getString(R.string.committing_wait));
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.appendQuestion(questionId, messageEditText.getText().toString());
        return true;
    }
}
