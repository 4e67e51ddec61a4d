/*
 * Shows the Q&A profile of the user passed as user_id: avatar, name, level, answer and like
 * counts, three count rows that open that user's question, answer and follow lists, and a
 * signature. onCreate reads the extras and sets isSelf by comparing the id with the session user.
 * It then builds the views with placeholder text and asks AccountManager for the home page info.
 * profileListener fills the views from the reply, ignoring replies for other users. On the user's
 * own profile the signature opens SignatureActivity, and the edited text comes back through
 * onActivityResult via the HomePageInfo stored as the view tag.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.HomePageInfo;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.thirdpart.list.XScrollView.IXScrollViewListener;
import com.jalvidor.base.thirdpart.scrollview.NotifyingScrollView;
import com.jalvidor.base.thirdpart.scrollview.NotifyingScrollView.OnAlphaChangeListener;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer.EmptyListener;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer.EmptyStyle;
import com.jalvidor.lib.util.StatusbarColorUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class QaPersonInfoActivity extends TitlebarActivity implements
		OnClickListener, IXScrollViewListener, EmptyListener {

	UserSession currentUser;
	/**
	 * When true, this switches labels to "my" wording, makes the signature editable, and copies
	 * the returned avatar URL into the session.
	 */
	private boolean isSelf = false;
	private String userId;
	private String userName;
	private String headerUrl;
	EmptyEmbeddedContainer emptyContainer;
	private NotifyingScrollView scrollView;
	private SimpleDraweeView avatarView;
	private TextView nameView;
	private TextView levelView;
	private TextView answerCountView;
	private TextView likeView;

	private TextView myQuestionCountView;

	private TextView myAnswerCountView;

	private TextView myAttentionCountView;

	private TextView signView;

	public static void start(Context context, String userId) {
		Intent intent = new Intent(context, QaPersonInfoActivity.class);
		intent.putExtra("user_id", userId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewNoTitlebar(R.layout.activity_qa_person_info);

		currentUser = UserSession.getInstance(this);
		userId = getIntent().getStringExtra("user_id");
		userName = getIntent().getStringExtra("user_name");
		headerUrl = getIntent().getStringExtra("header_url");

		// isSelf must be set before initViews, which picks the my/his labels from it.
		isSelf = userId.equals(currentUser.user_id);
		initViews();
		loadProfile();
		appRuntime.addObserver(profileListener);
	}

	@Override
	protected void fixTransparentStatusBar(View parent) {
		// Picks the title background by StatusbarColorUtils.isFixWhiteTextColor and pads the title
		// by the status bar height so its content sits below the status bar. The background starts
		// fully transparent and is handed to the scroll view as its overlay drawable.
		View titleLayout = parent.findViewById(R.id.title_rl);
		if (StatusbarColorUtils.isFixWhiteTextColor()) {
			titleLayout.setBackgroundResource(R.drawable.bg_title_layout_status_bar);
		} else {
			titleLayout.setBackgroundResource(R.color.titlebar_bg);
		}
		titleLayout.setPadding(0, (int) getResources().getDimension(R.dimen.status_bar_height), 0, 0);
		titleLayout.getBackground().setAlpha(0);
		scrollView = (NotifyingScrollView) findViewById(R.id.scroll_view);
		scrollView.setOverlayDrawable(titleLayout.getBackground());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		appRuntime.removeObserver(profileListener);
	}

	private void initViews() {
		scrollView = (NotifyingScrollView) findViewById(R.id.scroll_view);
		View layout_header = findViewById(R.id.layout_person_info_header);
		View title_rl = findViewById(R.id.title_rl);
		TextView title_tv = (TextView) title_rl.findViewById(R.id.title);
		title_tv.setText(R.string.title_qa_personal);
		title_rl.setOnClickListener(this);
		final ImageView leftIcon = (ImageView) title_rl
				.findViewById(R.id.title_left_iv);
		leftIcon.setImageResource(R.drawable.icon_personal_back_normal);
		// The title background and text start invisible; the scroll view, notified by the header
		// layout, changes the title alpha as the user scrolls.
		title_rl.getBackground().setAlpha(0);
		title_tv.setAlpha(0);

		scrollView.setNotifyingByView(layout_header);
		scrollView.setTitleView(title_tv);
		scrollView.setOverlayDrawable(title_rl.getBackground());
		// 设置透明度变化监听器
		scrollView.setOnAlphaChangeListener(new OnAlphaChangeListener() {
			@Override
			public void onAlphaChanged(float alphaValue) {
				// The back icon is swapped only at the exact end values 0 and 1; values in between
				// keep whichever icon was last set.
				if (alphaValue == 0) {
					leftIcon.setImageResource(R.drawable.icon_personal_back_normal);
				} else if (alphaValue == 1) {
					leftIcon.setImageResource(R.drawable.top_bar_left_btn_nor);
				}
			}
		});

		emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
		emptyContainer.setEmptyInterface(this);
		// The loading state stays until profileListener switches it to normal or to retry.
		emptyContainer.setType(EmptyStyle.EmptyStyle_LOADING);

		avatarView = (SimpleDraweeView) findViewById(R.id.civ_user);
		nameView = (TextView) findViewById(R.id.tv_name);
		levelView = (TextView) findViewById(R.id.tv_level_name);
		answerCountView = (TextView) findViewById(R.id.tv_answer);
		likeView = (TextView) findViewById(R.id.tv_like);
		signView = (TextView) findViewById(R.id.tv_sign_text);
		avatarView.setOnClickListener(this);
		LinearLayout ll_my_question = (LinearLayout) findViewById(R.id.ll_my_question);
		LinearLayout ll_my_answer = (LinearLayout) findViewById(R.id.ll_my_answer);
		LinearLayout ll_my_attention = (LinearLayout) findViewById(R.id.ll_my_attention);
		ll_my_question.setOnClickListener(this);
		ll_my_answer.setOnClickListener(this);
		ll_my_attention.setOnClickListener(this);
		TextView tv_my_question = (TextView) ll_my_question
				.findViewById(R.id.tv_my_question);
		TextView tv_my_answer = (TextView) ll_my_answer
				.findViewById(R.id.tv_my_answer);
		TextView tv_my_attention = (TextView) ll_my_attention
				.findViewById(R.id.tv_my_attention);
		tv_my_question
				.setText(isSelf ? getString(R.string.my_question) : getString(R.string.his_question));
		tv_my_answer
				.setText(isSelf ? getString(R.string.my_answer) : getString(R.string.his_answer));
		tv_my_attention.setText(isSelf ? getString(R.string.my_attention)
				: getString(R.string.his_attention));

		myQuestionCountView = (TextView) ll_my_question
				.findViewById(R.id.tv_my_question_count);
		myAnswerCountView = (TextView) ll_my_answer
				.findViewById(R.id.tv_my_answer_count);
		myAttentionCountView = (TextView) ll_my_attention
				.findViewById(R.id.tv_my_attention_count);

		// The user_name and header_url extras are only placeholders until the reply arrives.
		// start() puts only user_id, so both are null on that path, and the isEmpty check skips
		// the avatar.
		nameView.setText(userName);
		if (!TextUtils.isEmpty(headerUrl))
			avatarView.setImageURI(Uri.parse(headerUrl));
		// For the user's own profile, the level is shown from the session before the server reply.
		if (isSelf) {
			levelView.setText(UserSession.getInstance(this).level_name);
		}
	}

	@Override
	public void onRetry() {
		// Retry and refresh both resend the same profile request; the reply again goes through
		// profileListener.
		loadProfile();
	}

	@Override
	public void onRefreshData() {
		loadProfile();
	}

	@Override
	public void loadData() {

	}

	private ApiResponseObserver profileListener = new ApiResponseObserver() {
		@Override
		public void onHomePageInfo(boolean result, final HomePageInfo homePageInfo) {
			// another screen's answer for another user
			if (homePageInfo != null && !TextUtils.equals(userId, homePageInfo.user_id)) {
				return;
			}
			// Any non-null homePageInfo of this user is displayed whatever result says. Only null
			// switches to the retry state.
			if (homePageInfo != null) {
				emptyContainer.setType(EmptyStyle.EmptyStyle_NORMAL);

				nameView.setText(homePageInfo.person_name);
				levelView.setText(homePageInfo.level_name);
				// Answers and comments are counted together, for example 3 answers and 2 comments
				// give 5. That sum drives both the plural answer text and the answer row count.
				int total_answer_cnt = homePageInfo.answer_count
						+ homePageInfo.comment_count;
				answerCountView
						.setText(getResources().getQuantityString(
								R.plurals.hint_answer, total_answer_cnt,
								(total_answer_cnt)));

				likeView.setText(getResources().getQuantityString(
						R.plurals.hint_zan, homePageInfo.liked_count,
						(homePageInfo.liked_count)));

				// Other users get the visitor placeholder; for the user's own profile the next
				// block overwrites it with the owner placeholder.
				signView.setText(TextUtils
						.isEmpty(homePageInfo.personal_signature) ? getString(R.string.sign_msg_other)
						: homePageInfo.personal_signature);
				if (isSelf) {
					signView.setText(TextUtils
							.isEmpty(homePageInfo.personal_signature) ? getString(R.string.sign_msg_owner)
							: homePageInfo.personal_signature);
					signView.setOnClickListener(QaPersonInfoActivity.this);
					// The tag keeps the HomePageInfo object so the signature click and
					// onActivityResult can read and update the same signature.
					signView.setTag(homePageInfo);
				}

				avatarView.setImageURI(Uri.parse(FrescoHelper
						.appendSizeSuffix(homePageInfo.header_url)));

				myQuestionCountView.setText(homePageInfo.my_question_count);
				myAnswerCountView
						.setText(String.valueOf((total_answer_cnt)));
				myAttentionCountView.setText(homePageInfo.my_focus_count);
				if (isSelf) {
					// The returned avatar URL is written into the session user and saved with
					// updateUserBean.
					currentUser.setHeaderUrl(homePageInfo.header_url);
					UserSession.updateUserBean(currentUser);
				}
			} else {
				emptyContainer.setType(EmptyStyle.EmptyStyle_RETRY);
			}
		}
	};

	private void loadProfile() {
		AccountManager manager = (AccountManager) appRuntime
				.getManager(1);
		manager.requestHomePageInfo(userId);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the signature saved on SignatureActivity, shown as the profile shows it
		if (requestCode == 2184 && resultCode == RESULT_OK && data != null) {
			// The tag is set only on the user's own profile after a reply, which is also the only
			// case where the signature has a click listener that starts request 2184. Updating the
			// tagged object means a later tap opens the editor with the new text.
			HomePageInfo info = (HomePageInfo) signView.getTag();
			info.personal_signature = data.getStringExtra("result");
			signView.setText(TextUtils.isEmpty(info.personal_signature) ? getString(R.string.sign_msg_owner)
					: info.personal_signature);
		}
	}

	@Override
	public void onClick(View v) {
		// Each count row opens the matching list for userId, with a title worded for the user's
		// own or another user's profile.
		if (v.getId() == R.id.ll_my_question) {
			QuestionOwnerAskListActivity.start(this, userId,
					isSelf ? getString(R.string.my_question)
							: getString(R.string.his_question));
		} else if (v.getId() == R.id.ll_my_answer) {
			AnswerOwnerListActivity.start(
					this,
					userId,
					isSelf ? getString(R.string.my_answer)
							: getString(R.string.his_answer));
		} else if (v.getId() == R.id.ll_my_attention) {
			FollowOwnerListActivity.start(this, userId, isSelf ? getString(R.string.my_attention) : getString(R.string.his_attention));
		} else if (v.getId() == R.id.tv_sign_text) {
			HomePageInfo info = (HomePageInfo) v.getTag();
			// An empty signature is passed as "", and request code 2184 lets onActivityResult
			// recognise the editor's result.
			SignatureActivity.startForResult(this, TextUtils.isEmpty(info
					.personal_signature) ? "" : info
					.personal_signature, 2184);
		} else if (v.getId() == R.id.civ_user) {
			PersonInfoActivity.start(this, userId);
		} else if (v.getId() == R.id.left_btn) {
			finish();
		}
	}
}
