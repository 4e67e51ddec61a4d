package com.jalvidor.base.ui.entity;

import android.content.Context;
import android.text.TextUtils;

import com.jalvidor.base.base.BaseEntity;
import com.jalvidor.base.common.util.ContextAction;
import com.jalvidor.lib.util.ToastUtil;

/**
 * Content of a scanned training-sign code. rawText holds the scanned text when it could not be read as one.
 */
public class TrainingSignMessage extends BaseEntity implements ContextAction {
    public String rawText;

    @Override
    public void action(Context context) {
        if (!TextUtils.isEmpty(rawText)) {
            ToastUtil.showLongToast(context, rawText);
        }
    }
}
