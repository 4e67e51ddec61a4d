/*
 * Sends the text the user typed as feedback and lists the user's earlier feedback with any
 * replies. loadFeedbacks shows the loading state and asks the account manager for the list. The
 * submit button sends the trimmed text, then disables itself and shows a progress dialog until the
 * observer's onFeedbackAdded reply. A successful submit clears the input and reloads the list, and
 * onFeedbackList replaces the shared feedbacks list that the adapter reads.
 */
package com.jalvidor.base.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.FeedbackEn;
import com.jalvidor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 意见箱: sends a feedback and lists the user's earlier ones with the replies.
 */
public class FeedbackActivity extends TitlebarActivity implements View.OnClickListener {

    private EditText contentEdit;
    private EmptyEmbeddedContainer emptyContainer;
    /**
     * Final and shared with the adapter, so each reply refills this object instead of replacing
     * it.
     */
    private final List<FeedbackEn> feedbacks = new ArrayList<>();
    private FeedbackAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(R.string.suggestion_box);
        contentEdit = (EditText) findViewById(R.id.et_feedback);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        adapter = new FeedbackAdapter(feedbacks);
        ((ListView) findViewById(R.id.lv_feedback)).setAdapter(adapter);
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setNoDataDefault(getString(R.string.feedback_none));
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadFeedbacks();
            }
        });
        // Registered before the first load, so its reply has a listener.
        appRuntime.addObserver(feedbackListener);
        loadFeedbacks();
    }

    /**
     * Its reply arrives in onFeedbackList, which sets the container to retry, no-data or normal.
     */
    private void loadFeedbacks() {
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        ((AccountManager) appRuntime.getManager(1)).loadFeedbacks(0);
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(feedbackListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The text is trimmed first, so text made only of whitespace counts as empty and sends
        // nothing.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(this, R.string.feedback_empty);
            return;
        }
        // The button stays disabled until onFeedbackAdded enables it again, so repeated taps
        // cannot send the same text twice while a submit is pending.
        v.setEnabled(false);
        showProgress(getString(R.string.committing_wait));
        ((AccountManager) appRuntime.getManager(1)).addFeedback(content);
    }

    private ApiResponseObserver feedbackListener = new ApiResponseObserver() {
        @Override
        public void onFeedbackAdded(boolean success, String msg) {
            dismissProgress();
            // The progress dialog is dismissed and the button enabled again on both outcomes; on
            // failure the typed text stays so the user can try again.
            findViewById(R.id.btn_submit).setEnabled(true);
            if (success) {
                // Shows the server's message when there is one, otherwise the default success
                // text.
                ToastUtil.showToast(FeedbackActivity.this, TextUtils.isEmpty(msg) ? getString(R.string.feedback_success) : msg);
                contentEdit.setText("");
                loadFeedbacks();
            }
        }

        @Override
        public void onFeedbackList(boolean success, long lastId, List<FeedbackEn> list) {
            // A failure or a null list shows the retry state without changing the current rows.
            if (!success || list == null) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                return;
            }
            feedbacks.clear();
            feedbacks.addAll(list);
            adapter.notifyDataSetChanged();
            emptyContainer.setType(feedbacks.isEmpty() ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA
                    : EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        }
    };

    private static class FeedbackAdapter extends BaseListAdapter<FeedbackEn> {

        FeedbackAdapter(List<FeedbackEn> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.item_feedback;
        }

        @Override
        protected void bindView(ViewHolder holder, FeedbackEn feedback, int position) {
            holder.findTextView(R.id.tv_content).setText(feedback.user_feedback_content);
            holder.findTextView(R.id.tv_time).setText(feedback.user_feedback_time);
            // A reply line appears only when the reply text is non-empty. Visibility is set on
            // every bind, so a recycled row does not keep an earlier reply.
            boolean replied = !TextUtils.isEmpty(feedback.user_feedback_reply);
            holder.findTextView(R.id.tv_reply).setVisibility(replied ? View.VISIBLE : View.GONE);
            if (replied) {
                // The line fills the feedback_reply format string with the replier first and the
                // reply text second.
                holder.findTextView(R.id.tv_reply).setText(holder.getItemView().getContext().getString(R.string.feedback_reply,
                        feedback.user_feedback_reply_man, feedback.user_feedback_reply));
            }
        }
    }
}
