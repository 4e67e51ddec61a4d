/*
 * Lists the names of the people invited to one question. launch passes the question id. onCreate
 * binds an ArrayAdapter to names, registers inviteeListener and asks QaManager for the invitees,
 * and onDestroy removes the listener. Each usable reply replaces the whole list.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.lg.entity.LGInvitedPeopleEn;
import com.jalvidor.base.ui.lg.entity.LGInviteeEn;

import java.util.ArrayList;
import java.util.List;

/**
 * The people invited to answer one question.
 */
public class InviteListActivity extends TitlebarActivity {

    /**
     * Backs the adapter directly, so changes appear only after notifyDataSetChanged.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    public static void launch(Context context, long questionId) {
        Intent intent = new Intent(context, InviteListActivity.class);
        intent.putExtra("question_id", questionId);
        context.startActivity(intent);
    }

    private final ResponseDispatcher inviteeListener = new ResponseDispatcher() {
        @Override
        public void onInviteesListed(boolean hasInternet, LGInviteeEn inviteeEn) {
            // A reply without internet, or without items, leaves the current list unchanged.
            if (hasInternet && inviteeEn != null && inviteeEn.items != null) {
                // Cleared first, so a repeated reply replaces the names instead of doubling them.
                names.clear();
                for (LGInvitedPeopleEn people : inviteeEn.items) {
                    names.add(people.getInvitee_name());
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitle(R.string.have_invited);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        ((ListView) findViewById(R.id.lv_simple)).setAdapter(adapter);
        // Registered before the load call so the listener is in place when the reply comes.
        appRuntime.addObserver(inviteeListener);
        ((QaManager) appRuntime.getManager(3)).loadInvitees(getIntent().getLongExtra("question_id", 0));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener keeps later replies from touching this destroyed screen's adapter.
        appRuntime.removeObserver(inviteeListener);
    }
}
