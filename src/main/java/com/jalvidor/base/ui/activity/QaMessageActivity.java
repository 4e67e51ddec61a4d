/*
 * Shows a two-tab message screen: tab 0 and tab 1 each hold a QaMessageFragment built with that
 * type. initData registers two observers on appRuntime, fills the fragment list, then asks
 * AccountManager for the reminder state. The reminder reply sets the tab flags, and each
 * personal-message list reply goes to the fragment whose type it carries. Both observers are
 * removed in onDestroy.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.entity.MsgRemindEn;
import com.jalvidor.base.ui.fragment.QaMessageFragment;
import com.jalvidor.base.ui.lg.entity.PersonalMessageEn;

import java.util.ArrayList;
import java.util.List;

public class QaMessageActivity extends TabPageBaseActivity {
	QaMessageFragment questionFragment, answerFragment;

	public static void start(Context context) {
		Intent intent = new Intent(context, QaMessageActivity.class);
		context.startActivity(intent);
	}

	private ApiResponseObserver messageListener = new ApiResponseObserver() {
		@Override
		public void onAnnouncementStatus(boolean result, MsgRemindEn msgRemind) {
			// On success, tab 0 is always cleared and tab 1 is set only when the reminder says
			// to_answer_msg; on failure neither tab changes.
			if (result) {
				setTabSelected(0, false);
				if ((msgRemind != null) && (msgRemind.to_answer_msg)) {
					setTabSelected(1, true);
				}
			}
		}

	};
	private ResponseDispatcher listListener = new ResponseDispatcher() {
		@Override
		public void onPersonalMessages(boolean result, int type, long lastId,
				List<PersonalMessageEn> list) {
			// The type is the same value the fragment was built with, so 0 goes to the question
			// tab and 1 to the answer tab. Any other type is dropped. The null checks cover a
			// reply that arrives before initData has created the fragments.
			if (type == 0) {
				if (questionFragment != null) {
					questionFragment.onResult(result, lastId, list);
				}
			} else if (type == 1) {
				if (answerFragment != null) {
					answerFragment.onResult(result, lastId, list);
				}
			}
		}
	};

	// Requests the message reminder state; the result arrives in messageListener
	private void setupPager() {
		AccountManager manager = (AccountManager) appRuntime
				.getManager(1);
		manager.requestMsgRemind();
	}

	/**
	 * Capacity 2 matches the two tabs. createFragments hands back this same list, so its order
	 * must match getTabTitles.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>(2);

	@Override
	protected String[] getTabTitles() {
		return new String[] { getString(R.string.qa_message),
				getString(R.string.wait_answer) };
	}

	@Override
	protected List<? extends Fragment> createFragments() {
		return fragments;
	}

	/**
	 * This override does the screen setup: it registers both observers, creates the fragments and
	 * fills fragments in tab-title order. The observers are added before setupPager so the
	 * reminder reply has a listener.
	 */
	@Override
	protected void initData() {
		setTitle(R.string.msg_list);
		appRuntime.addObserver(messageListener);
		appRuntime.addObserver(listListener);
		// Existing instances are kept, so a later call reuses the same fragments instead of
		// creating new ones.
		if (questionFragment == null)
			questionFragment = QaMessageFragment.newInstance(0);
		if (answerFragment == null)
			answerFragment = QaMessageFragment.newInstance(1);
		fragments.add(questionFragment);
		fragments.add(answerFragment);
		setupPager();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes exactly the two observers added in initData.
		appRuntime.removeObserver(messageListener);
		appRuntime.removeObserver(listListener);
	}
}
