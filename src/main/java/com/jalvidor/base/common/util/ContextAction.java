/*
 * Single-method callback run with an Android Context; PushMessageParser returns instances of it.
 */
package com.jalvidor.base.common.util;

import android.content.Context;

public interface ContextAction {
    void action(Context context);
}
