/*
 * Shows a product intro screen whose manual and FAQ rows each open OperationAndQuestionActivity.
 */
package com.jalvidor.base.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.rn.OperationAndQuestionActivity;

@Deprecated
public class ProductIntroActivity extends TitlebarActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_intro);

        setTitle(R.string.product_intro);

        findViewById(R.id.rl_product_manual).setOnClickListener(this);
        findViewById(R.id.rl_product_faq).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Both rows open the same screen, told apart only by the "operation" or "question" string;
        // any other id does nothing.
        if (viewId == R.id.rl_product_manual) {
            OperationAndQuestionActivity.start(self, "operation");
        } else if (viewId == R.id.rl_product_faq) {
            OperationAndQuestionActivity.start(self, "question");
        }
    }
}
