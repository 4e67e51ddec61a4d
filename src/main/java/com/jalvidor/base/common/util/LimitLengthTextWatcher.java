/*
 * Keeps an EditText at most maxLength characters by cutting the tail of the latest insertion and
 * showing a plural toast with the limit. onTextChanged records the new length and the changed
 * range, and afterTextChanged, which runs next, uses them.
 */
package com.jalvidor.base.common.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.jalvidor.base.R;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.ToastUtil;

public class LimitLengthTextWatcher implements TextWatcher {

    /**
     * EditText编辑框
     */
    private EditText editText;
    /**
     * 最大长度 限制
     */
    private int maxLength = 1024;

    private Context context;

    private int newLength = 0;
    private int changeStart = 0;
    private int changeCount = 0;

    /**
     * @param maxLength 限制的长度
     */
    public LimitLengthTextWatcher(Context context, EditText editText, int maxLength) {
        this.editText = editText;
        this.context = context;
        this.maxLength = maxLength;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        newLength = editText.length();
        changeStart = start;
        changeCount = count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            if (newLength > maxLength) {
                // For example, with maxLength 10, 8 existing chars and 5 pasted at 8: newLength
                // 13, selectionStart = 8+5-3 = 10, so [10,13) is deleted, 2 pasted chars are kept,
                // and the cursor ends at 10.
                int selectionStart = changeStart + changeCount - (newLength - maxLength);//获取光标前一位置
                s.delete(selectionStart, changeStart + changeCount);
                // setText fires the watcher again, but newLength then equals maxLength, so nothing
                // is trimmed a second time.
                editText.setText(s.toString());
                editText.setSelection(selectionStart);
                //提示
                ToastUtil.showToast(context, context.getResources().getQuantityString(R.plurals.tip_input_limit_count, maxLength, maxLength));
            }
        } catch (Exception ex) {
            FLog.e("LimitLengthTextWatcher.java", ex, ">>>>>>>>>>> afterTextChanged() <<<<<<<<<<<");
        }
    }
}
