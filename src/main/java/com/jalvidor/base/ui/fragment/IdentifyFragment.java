/*
 * Collects a name for real-name verification and rejects an empty entry with a toast. Otherwise it
 * passes the name to the host's NameSubmitListener and hides the soft keyboard.
 */
package com.jalvidor.base.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.lib.util.ToastUtil;

/**
 * 用户实名制
 * */
public class IdentifyFragment extends BaseFragment<IdentifyFragment.NameSubmitListener> implements
		View.OnClickListener {
	/**
	 * Implemented by the delegate held in mDelegate; it receives the name exactly as typed,
	 * without trimming.
	 */
	public static interface NameSubmitListener {
		public void onNameSubmitted(String name);
	}

	private EditText nameEdit = null;
	private Button submitButton = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_identify, container, false);
		initViews(contentView);
		return contentView;
	}

	/**
	 * Init views by findViewById() and setOnClickListener()
	 */
	private void initViews(View contentView) {
		nameEdit = (EditText) contentView.findViewById(R.id.input_name_edittext);
		submitButton = (Button) contentView.findViewById(R.id.send_verificationname_btn);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view == submitButton) {
			String name = nameEdit.getText().toString();
			// The keyboard is hidden only after a valid submission, so on an empty name it stays
			// up for correction.
			if (isNameValid(name)) {
				mDelegate.onNameSubmitted(name);
				// 隐藏键盘
				View v = getActivity().getWindow().peekDecorView();
				// peekDecorView returns null when the window's decor view hasn't been created yet,
				// and then there is no window token to hide the keyboard from.
				if (v != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
	}

	/**
	 * TextUtils.isEmpty only checks for null or zero length, so a name made only of spaces passes
	 * this check.
	 */
	private boolean isNameValid(String name) {
		if (TextUtils.isEmpty(name)) {
			ToastUtil.showToast(getActivity(), getString(R.string.please_input_name));
			return false;
		} else {
			return true;
		}
	}
}
