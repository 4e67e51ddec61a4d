package com.jalvidor.base.ui.rn;

import android.content.Context;
import android.content.Intent;

/**
 * React screen of the operation manual or the FAQ: the mode passed to start ("operation" or
 * "question") is the module type.
 */
public class OperationAndQuestionActivity extends ElnReactBaseActivity {
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, OperationAndQuestionActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected String getModuleType() {
        return getIntent().getStringExtra("type");
    }
}
