/*
 * Hosts HomePageTopicFragment for the signed-in user and does the fragment's loading for it. The
 * fragment asks for topics through the MomentsRequester methods, which call loadTopics. The
 * results of the topic requests and of like-status changes reach topicListener, which forwards
 * them to the fragment. The observer is registered in onCreate before the fragment is created and
 * removed in onDestroy.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.TopicEn;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.fragment.HomePageTopicFragment;
import com.jalvidor.base.ui.fragment.HomePageWeiboFragment;

import java.util.List;

public class MyTopicActivity extends TitlebarActivity implements HomePageWeiboFragment.MomentsRequester {
    public static void start(Context context) {
        Intent intent = new Intent(context, MyTopicActivity.class);
        context.startActivity(intent);
    }

    private HomePageTopicFragment topicFragment;
    private long userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_community);
        setTitle(R.string.my_topic);

        appRuntime.addObserver(topicListener);
        initFragment();
    }

    @Override
    protected void onDestroy() {
        // The observer is removed before super.onDestroy, so no forwarded result arrives during
        // teardown.
        appRuntime.removeObserver(topicListener);
        super.onDestroy();
    }

    private void initFragment() {
        // The session's user_id is parsed into a long for requests, and the fragment receives it
        // back as a string.
        userId = Long.valueOf(UserSession.getInstance(this).user_id);
        topicFragment = HomePageTopicFragment.newInstance("" + userId);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_root, topicFragment).commit();
    }

    private void loadTopics(int pageNum) {
        QaManager manager = (QaManager) appRuntime.getManager(3);
        manager.requestUserTopics(userId, pageNum);
    }

    private ResponseDispatcher topicListener = new ResponseDispatcher() {
        @Override
        public void onUserTopicInfo(boolean isSuccess, ApiResponse<List<TopicEn>> userTopicEnApiResponse) {
            // Guards the window between registering the observer and creating the fragment.
            if(null != topicFragment) {
                topicFragment.onTopicsLoaded(isSuccess, userTopicEnApiResponse);
            }
        }

        @Override
        public void onTopicLikeStatusSet(boolean isSuccess, ApiResponse<Boolean> booleanApiResponse) {
            if(null != topicFragment) {
                topicFragment.onLikeResult(isSuccess, booleanApiResponse);
            }
        }
    };

    @Override
    public void requestMoments(Fragment caller) {
        // The calling fragment is ignored; a fresh request always loads page 1.
        loadTopics(1);
    }

    @Override
    public void requestMomentsBefore(Fragment caller, long before) {
        // The before value is used directly as a page number, cast down to int.
        loadTopics((int) before);
    }
}
