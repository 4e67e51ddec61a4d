package com.jalvidor.base.ui.rn;

import android.content.Context;
import android.content.Intent;

/**
 * React screen of the product introduction, using module type "product_intro".
 */
public class ProductIntroActivity extends ElnReactBaseActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, ProductIntroActivity.class));
    }

    @Override
    protected String getModuleType() {
        return "product_intro";
    }
}
