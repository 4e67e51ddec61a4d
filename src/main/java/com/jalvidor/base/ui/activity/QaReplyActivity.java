/*
 * Lets the user write a reply to a comment on an answer. launch packs the question, answer and
 * comment ids and the replied-to user into extras, which onResolveIntent reads back into fields.
 * The Send button trims and checks the text, builds a CommentDraftEn from those fields and posts
 * it through QaManager. replyListener handles the reply: it closes the screen on success or masks
 * the returned words on failure. The committing flag blocks a second send from the first tap until
 * the reply arrives.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.LimitLengthTextWatcher;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.lg.entity.CommentDraftEn;
import com.jalvidor.lib.util.ToastUtil;

public class QaReplyActivity extends TitlebarActivity {

	private Context context;
	private EditText contentEdit;
	long questionId, answerId, commentId;
	String replyUserId, commentUserName;
	/**
	 * Set on a Send tap and cleared on a validation failure or in onCommentAdded. While it is set,
	 * further taps only show a wait toast.
	 */
	boolean committing = false;

	public static void launch(Context context, long questionId, long answerId,
			long commentId, String replyUserId, String commentUserName) {
		Intent intent = new Intent(context, QaReplyActivity.class);
		Bundle bundle = new Bundle();
		bundle.putLong("EXTRA_DATA_ANSWER_ID", answerId);
		bundle.putLong("EXTRA_DATA_COMMENT_ID", commentId);
		bundle.putLong("EXTRA_DATA_QUESTION_ID", questionId);
		bundle.putString("EXTRA_COMMENT_USER_ID", replyUserId);
		bundle.putString("EXTRA_COMMENT_USER_NAME", commentUserName);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_reply);
		appRuntime.addObserver(replyListener);
		context = this;
		initTitlebar();
		initHint();
	}

	@Override
	public void onResume() {
		super.onResume();
		PushWeiboActivity.showKeyboard(contentEdit);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		appRuntime.removeObserver(replyListener);
		super.onDestroy();
	}

	@Override
	protected void onResolveIntent(Intent intent) {
		super.onResolveIntent(intent);
		Bundle bundle = intent.getExtras();
		answerId = bundle.getLong("EXTRA_DATA_ANSWER_ID");
		commentId = bundle.getLong("EXTRA_DATA_COMMENT_ID");
		questionId = bundle.getLong("EXTRA_DATA_QUESTION_ID");
		replyUserId = bundle.getString("EXTRA_COMMENT_USER_ID");
		commentUserName = bundle.getString("EXTRA_COMMENT_USER_NAME");
	}

	private void initTitlebar() {
		setTitle(R.string.add_qa_comment);
		setTitlebarShowTextOrDrawable(1, 1);
		setTitlebarShowTextOrDrawable(2, 1);
		setTitlebarText(1, R.string.cancel);
		setTitlebarText(2, R.string.send);
		setTitlebarTextColorStateList(2, R.color.title_right_blue_color);

		setTitlebarClickListener(2, new ViewFilter() {
			@Override
			public boolean acceptView(View v) {
				if (committing) {
					ToastUtil.showToast(context, R.string.committing_wait);
				} else {
					committing = true;
					final String content = contentEdit.getText().toString()
							.trim();
					if (TextUtils.isEmpty(content)) {
						ToastUtil.showToast(context, R.string.content_not_empty);
						committing = false;
					} else if (content.length() > 1000) {
						ToastUtil
								.showToast(
										context,
										context.getResources()
												.getQuantityString(
														R.plurals.tip_input_limit_count,
														1000, 1000));
						committing = false;

					} else {
						showProgress();
						CommentDraftEn commentDraft = new CommentDraftEn();
						commentDraft.setContent(content);
						commentDraft.setQa_answer_id(answerId);
						commentDraft.setReply_user_id(replyUserId);
						commentDraft.setReply_comment_id(commentId);
						commentDraft.setComment_name(commentUserName);
						commentDraft.setQuestion_id(questionId);
						QaManager qaManager = (QaManager) appRuntime
								.getManager(3);
						qaManager.addComment(commentDraft);
					}
				}

				// Returns true for every outcome.
				return true;
			}
		});

		// contentEdit is looked up here, so initTitlebar must run before initHint, which sets its
		// hint and watcher.
		contentEdit = (EditText) findViewById(R.id.reply_edt);

	}

	private void initHint() {
		contentEdit.setHint(getString(R.string.reply_to, commentUserName));
		contentEdit.addTextChangedListener(new LimitLengthTextWatcher(this,
				contentEdit, 1000));
		contentEdit.requestFocus();
	}

	public static void hideKeyboard(Context context, View et) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard only when the view exists and is attached to a window.
		if (null != et && et.getWindowToken() != null)
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
	}

	// Handles the result of posting a reply; on failure, masks the returned sensitive words with '*'
	ResponseDispatcher replyListener = new ResponseDispatcher() {

		@Override
		public void onCommentAdded(boolean result, CommentDraftEn draft,
				ActionResult data) {
			// Called on every reply, matching the showProgress done before addComment.
			dismissProgress();
			if (result) {
				hideKeyboard(context, contentEdit);
				ToastUtil.showToast(QaReplyActivity.this, R.string.commit_success);
				finish();
			} else {
				if (data != null) {
					// Each returned word is replaced everywhere in the current text by the same
					// number of asterisks, for example "abc" becomes "***". The masked text is
					// then written back so the user can edit and resend.
					if (data.data != null && data.data.size() > 0) {
						String d = contentEdit.getText().toString();
						int size = data.data.size();
						for (int i = 0; i < size; i++) {
							String da = data.data.get(i);
							int len = da.length();
							String star = "";
							for (int i1 = 0; i1 < len; i1++) {
								star = star + "*";
							}
							d = d.replace(da, star);
						}
						contentEdit.setText(d);
					} else if (TextUtils.isEmpty(data.message)) {
						ToastUtil.showToast(context, R.string.commit_fail);
					}
				}
			}

			// Cleared on every outcome so another send is allowed.
			committing = false;
		}
	};
}
