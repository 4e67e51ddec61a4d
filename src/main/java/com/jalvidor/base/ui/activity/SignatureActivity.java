/*
 * Edits the user's personal signature, capped at 30 characters. The caller passes the current text
 * as the "content" extra through startForResult, and a live counter under the box shows how many
 * characters are left. The title bar's save button calls save, which hands the text to
 * AccountManager and sets the saving flag. saveListener, registered in onCreate and removed in
 * onDestroy, receives the result. On success it returns the result as the "result" extra with
 * RESULT_OK, stores it in UserSession and finishes.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.lib.util.ToastUtil;

public class SignatureActivity extends TitlebarActivity {
    private final int maxLength = 30;
    private EditText signatureEdit;
    private TextView countText;
    private CheckedTextView syncMomentCheck;
    private String originalSignature;
    /**
     * True from sending a save until saveListener answers. While it is set, further save clicks
     * are absorbed and the edit box is disabled.
     */
    private boolean saving = false;
    private LinearLayout checkLayout = null;

    public static void startForResult(Activity activity,String content,int requestCode ){
        // A null activity makes this a no-op.
        if(activity != null) {
            Intent intent = new Intent(activity, SignatureActivity.class);
            intent.putExtra("content", content);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        appRuntime.addObserver(saveListener);
        originalSignature = getIntent().getStringExtra("content");
        initViews();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(saveListener);
    }

    private void initViews() {
        setTitle(R.string.signature_content);
        setTitlebarShowTextOrDrawable(1, 1);
        setTitlebarText(1, R.string.back);
        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(2, R.string.signature_save);
        setTitlebarClickListener(2, new ViewFilter() {

            @Override
            public boolean acceptView(View v) {
                // The filter returns save's result: false only when the trimmed text is unchanged,
                // true on every other path.
                return save();
            }
        });
        signatureEdit = (EditText) findViewById(R.id.et_signature);
        countText = (TextView) findViewById(R.id.text_count_left);
        syncMomentCheck = (CheckedTextView) findViewById(R.id.cb_sync_moment);
        checkLayout = (LinearLayout) findViewById(R.id.ll_check);
        checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The whole row toggles the check mark, not just the CheckedTextView itself.
                syncMomentCheck.setChecked(!syncMomentCheck.isChecked());
            }
        });
        signatureEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // left goes negative once the text is longer than 30 characters. For example, 33
                // characters gives -3, and "-3" is then found in the plural string and colored
                // with signature_content_left. 25 characters gives 5, colored with z_3_c.
                int left = maxLength - s.length();
                String string = getResources().getQuantityString(R.plurals.signature_content_count_left, left, left);
                int startIndex = string.indexOf(String.valueOf(left));
                int endIndex = startIndex + String.valueOf(left).length();
                SpannableString sString = new SpannableString(string);
                // The span is applied only when the number text is found in the formatted string;
                // otherwise the string is shown uncolored.
                if (startIndex >= 0 && endIndex <= string.length()) {
                    if (left < 0) {
                        sString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.signature_content_left)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        sString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.z_3_c)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                countText.setText(sString);
            }
        });
        String showSignature = originalSignature;
        // When the incoming text equals either built-in signature message, the box starts empty
        // instead of showing that message.
        if (originalSignature.equals(getString(R.string.sign_msg_owner))
                || originalSignature.equals(getString(R.string.sign_msg_other))) {
            showSignature = "";
        }
        signatureEdit.setText(showSignature);
        // Places the cursor at the end of the initial text.
        signatureEdit.setSelection(showSignature.length());
    }

    private boolean save() {
        // A click during a pending save returns true without sending anything again.
        if (saving) {
            return true;
        }
        // The trimmed text is compared with the original, so adding only leading or trailing
        // spaces counts as no change.
        String signature = signatureEdit.getText().toString().trim();
        if (signature.equals(originalSignature)) {// 签名没变化时，不拦截
            return false;
        }
        // Text over 30 characters only shows a toast and returns true, so nothing is sent and the
        // screen stays open.
        if (signature.length() > maxLength) {
            ToastUtil.showToast(this, getResources().getQuantityString(R.plurals.signature_too_long, maxLength, maxLength));
        } else {
            boolean syncToMoments = syncMomentCheck.isChecked();
            if (TextUtils.isEmpty(signature)) {
                syncToMoments = false;// 签名为空时，不允许同步到动态
            }
            // Progress, the flag and the disabled box are set before the request, so the save
            // cannot be repeated or the text edited while it is pending.
            showProgress("");
            saving = true;
            signatureEdit.setEnabled(false);
            ((AccountManager) appRuntime.getManager(1)).saveSignature(signature, syncToMoments);
        }

        return true;
    }

    private ApiResponseObserver saveListener = new ApiResponseObserver() {
        @Override
        public void onSignatureAdded(boolean success, String result) {
            // Progress is dismissed on both outcomes. On failure the flag is cleared and editing
            // re-enabled, so the user can try again.
            dismissProgress();
            if (success) {
                ToastUtil.showToast(SignatureActivity.this, getString(R.string.signature_success));
                Intent intent = new Intent();
                intent.putExtra("result", result);
                setResult(RESULT_OK, intent);
                UserSession userSession = UserSession.getInstance(SignatureActivity.this);
                // The session's signature is set to the result string from this callback, not to
                // the text typed locally.
                userSession.personal_signature = result;
                UserSession.updateUserBean(userSession);
                saving = false;
                signatureEdit.setEnabled(true);
                finish();
            } else {
                saving = false;
                signatureEdit.setEnabled(true);
            }
        }
    };
}
