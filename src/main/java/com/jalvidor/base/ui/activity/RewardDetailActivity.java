/*
 * Shows one reward list at a time: the index from the intent, or from a tab tap, marks the
 * matching tab as selected and puts a fresh RewardDetailFragment for that index into the frame.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.fragment.RewardDetailFragment;

/**
 * My rewards: the credit tab (index 0) and the coin tab (index 1), each a RewardDetailFragment.
 */
public class RewardDetailActivity extends TitlebarActivity implements View.OnClickListener {

    public static void start(Context context, int index) {
        Intent intent = new Intent(context, RewardDetailActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_detail);
        setTitle(R.string.reward_detail_title);
        findViewById(R.id.tab_credit).setOnClickListener(this);
        findViewById(R.id.tab_coin).setOnClickListener(this);
        showTab(getIntent().getIntExtra("index", 0));
    }

    @Override
    public void onClick(View v) {
        // Any click that is not on the coin tab maps to index 0.
        showTab(v.getId() == R.id.tab_coin ? 1 : 0);
    }

    private void showTab(int index) {
        findViewById(R.id.tab_credit).setSelected(index == 0);
        findViewById(R.id.tab_coin).setSelected(index == 1);
        // A new fragment is built on every call, including a tap on the tab already shown, so that
        // list is loaded again; commitAllowingStateLoss lets the swap go through even after the
        // state has been saved.
        fragmentManager.beginTransaction().replace(R.id.fl_reward, RewardDetailFragment.newInstance(index)).commitAllowingStateLoss();
    }
}
