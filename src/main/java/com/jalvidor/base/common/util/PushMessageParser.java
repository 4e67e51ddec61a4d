/*
 * Turns a scanned barcode result into a ContextAction to run later; the result's text is JSON
 * holding a "type" field and a "content" field.
 */
package com.jalvidor.base.common.util;

import android.text.TextUtils;

import com.jalvidor.base.ui.entity.MessageType;
import com.jalvidor.base.ui.entity.TrainingSignMessage;
import com.jalvidor.lib.util.GsonUtil;

public class PushMessageParser {
    public static ContextAction parse(com.google.zxing.Result message) {
        ContextAction action = null;
        // A null result or empty text returns null.
        if (message != null && !TextUtils.isEmpty(message.getText())) {
            try {
                MessageType messageType = GsonUtil.fromJson(message.getText(), MessageType.class);
                if (messageType != null && !TextUtils.isEmpty(messageType.type)) {
                    String contentJson = GsonUtil.getJsonByKey(message.getText(), "content");
                    // Only "TRAINING_CLASS_SIGN" maps to an action, which is built from the
                    // content JSON; any other non-empty type returns null and skips the raw-text
                    // fallback below.
                    switch (messageType.type) {
                        case "TRAINING_CLASS_SIGN":
                            action = GsonUtil.fromJson(contentJson, TrainingSignMessage.class);
                            break;
                    }
                    return action;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when parsing throws or the type is missing. The whole getText() text is kept as
            // rawText.
            TrainingSignMessage trainingSign = new TrainingSignMessage();
            trainingSign.rawText = message.getText();
            action = trainingSign;
        }
        return action;
    }
}
