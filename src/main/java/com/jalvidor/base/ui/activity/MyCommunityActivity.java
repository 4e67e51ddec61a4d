/*
 * Hosts a CommunityListFragment filtered to the signed-in user's id, read from UserSession, under
 * a titled bar.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.ui.fragment.CommunityListFragment;

/**
 * The user's own part of the community: the blogs and questions the user posted.
 */
public class MyCommunityActivity extends TitlebarActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyCommunityActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_community);
        setTitle(R.string.my_community);
        // Added only on first creation. After a recreation the fragment manager restores the
        // existing fragment, so adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_root,
                    CommunityListFragment.newInstance(UserSession.getInstance(this).user_id)).commit();
        }
    }
}
