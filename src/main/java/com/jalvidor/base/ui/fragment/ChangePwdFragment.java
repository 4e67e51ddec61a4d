/*
 * Reads a new password twice, checks that it is present and entered the same way both times, and
 * then asks the LoginManager to change the password through the bound phone number. Nothing
 * happens when the check fails, apart from a toast.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.LoginManager;
import com.jalvidor.lib.util.ToastUtil;

public class ChangePwdFragment extends BaseFragment implements View.OnClickListener {
    private EditText newPwdEdit = null;
    private EditText repeatPwdEdit = null;
    private Button confirmBtn = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_change_pwd, container, false);
        bindViews(mainView);
        return mainView;
    }

    private void bindViews(View mainView) {
        newPwdEdit = (EditText) mainView.findViewById(R.id.et_new_pwd);
        repeatPwdEdit = (EditText) mainView.findViewById(R.id.et_new_pwd_repeat);
        confirmBtn = (Button) mainView.findViewById(R.id.btn_confirm_change);
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (confirmBtn == view) {
            String newPwd = newPwdEdit.getText().toString();
            String pwdRepeat = repeatPwdEdit.getText().toString();
            if (validateNewPassword(newPwd, pwdRepeat)) {
                // The manager at index 0 is cast to LoginManager. If a different type is
                // registered there, the cast throws ClassCastException.
                LoginManager loginManager = (LoginManager) appRuntime.getManager(0);
                loginManager.changePassByBindedPhone(newPwd);
            }
        }
    }

    /**
     * Checks in order and stops at the first failure: an empty new password, then an empty repeat,
     * then a mismatch. For "abc" against "abd" only the mismatch toast appears, and focus is not
     * moved.
     */
    private boolean validateNewPassword(String newPwd, String repeatPwd) {
        boolean result = false;
        if (newPwd == null || newPwd.equals("")) {
            ToastUtil.showToast(getActivity(), R.string.input_new_pwd);
            newPwdEdit.requestFocus();
        } else if (repeatPwd == null || repeatPwd.equals("")) {
            ToastUtil.showToast(getActivity(), R.string.input_new_pwd_repeat);
            repeatPwdEdit.requestFocus();
        } else if (!newPwd.equals(repeatPwd)) {
            ToastUtil.showToast(getActivity(), R.string.twice_pwd_difference);
        } else {
            result = true;
        }
        return result;
    }
}
