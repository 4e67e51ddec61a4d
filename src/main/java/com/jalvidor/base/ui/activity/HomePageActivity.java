/*
 * Builds a three-tab page for one user on top of TabPageBaseActivity. initData reads the user id,
 * registers three observers and creates the moments, Q&A and topic fragments, which
 * createFragments returns in the same order as getTabTitles. Each fragment asks for data through
 * requestMoments or requestMomentsBefore, and the fragment's class picks the manager call. Replies
 * come back through the observers, which pass them to the matching fragment and drop most of those
 * meant for another user. The observers are removed in onDestroy.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.HomePageInfo;
import com.jalvidor.base.common.entity.TopicEn;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.manager.MomentObserver;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.fragment.HomePageQaFragment;
import com.jalvidor.base.ui.fragment.HomePageTopicFragment;
import com.jalvidor.base.ui.fragment.HomePageWeiboFragment;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.MomentOwnerEn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A user's space: the user's moments, Q&A counts and topics in three tabs. The fragments ask
 * through MomentsRequester; this activity sends the request of the asking fragment's kind and
 * hands the result back to it.
 */
public class HomePageActivity extends TabPageBaseActivity implements HomePageWeiboFragment.MomentsRequester {

    /**
     * Kept as the string from the intent; the topic requests and the topic filter parse it with
     * Long.parseLong, so it has to be numeric there.
     */
    private String userId;
    private HomePageWeiboFragment weiboFragment;
    private HomePageQaFragment qaFragment;
    private HomePageTopicFragment topicFragment;

    /**
     * name becomes the title bar text in initData.
     */
    public static void start(Context context, String userId, String name, String headUrl) {
        Intent intent = new Intent(context, HomePageActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("name", name);
        intent.putExtra("headUrl", headUrl);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        userId = getIntent().getStringExtra("userId");
        setTitle(getIntent().getStringExtra("name"));
        appRuntime.addObserver(momentListener);
        appRuntime.addObserver(accountListener);
        appRuntime.addObserver(topicListener);
        // Kept in fields so the observers deliver results to the same instances that
        // createFragments handed over.
        weiboFragment = HomePageWeiboFragment.newInstance(userId);
        qaFragment = HomePageQaFragment.newInstance(userId);
        topicFragment = HomePageTopicFragment.newInstance(userId);
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(momentListener);
        appRuntime.removeObserver(accountListener);
        appRuntime.removeObserver(topicListener);
        super.onDestroy();
    }

    @Override
    protected String[] getTabTitles() {
        // Titles follow the order of createFragments: moments, Q&A, topics.
        return new String[]{getString(R.string.home_page_moments), getString(R.string.home_page_qa), getString(R.string.home_page_topics)};
    }

    @Override
    protected List<? extends Fragment> createFragments() {
        return Arrays.asList(weiboFragment, qaFragment, topicFragment);
    }

    @Override
    public void requestMoments(Fragment fragment) {
        // First loads: the owner's moments page, the home page info that holds the Q&A counts, and
        // page 1 of the topics.
        if (fragment instanceof HomePageWeiboFragment) {
            ((FocusManager) appRuntime.getManager(2)).requestBlogHomePage(userId);
        } else if (fragment instanceof HomePageQaFragment) {
            ((AccountManager) appRuntime.getManager(1)).requestHomePageInfo(userId);
        } else if (fragment instanceof HomePageTopicFragment) {
            ((QaManager) appRuntime.getManager(3)).requestUserTopics(Long.parseLong(userId), 1);
        }
    }

    /**
     * before is the last moment's id for the moments, and the page number for the topics.
     */
    @Override
    public void requestMomentsBefore(Fragment fragment, long before) {
        // A request from the Q&A fragment matches no branch and sends nothing.
        if (fragment instanceof HomePageWeiboFragment) {
            ((FocusManager) appRuntime.getManager(2)).requestMoreBlogsByAuthor(userId, before);
        } else if (fragment instanceof HomePageTopicFragment) {
            ((QaManager) appRuntime.getManager(3)).requestUserTopics(Long.parseLong(userId), (int) before);
        }
    }

    private MomentObserver momentListener = new MomentObserver() {
        @Override
        public void onBlogHomePage(boolean isSuccess, String ownerId, MomentOwnerEn owner) {
            // The reply's owner id must equal this page's user, because every registered observer
            // gets the same callback.
            if (userId.equals(ownerId)) {
                weiboFragment.onMomentsLoaded(isSuccess, null, owner);
            }
        }

        @Override
        public void onMoreBlogsByAuthor(boolean isSuccess, String ownerId, long lastItemId, ArrayList<MomentEn> blogs) {
            // Later pages are filtered the same way and carry lastItemId back so the fragment can
            // place them.
            if (userId.equals(ownerId)) {
                weiboFragment.onMoreMomentsLoaded(isSuccess, null, lastItemId, blogs);
            }
        }
    };

    private ApiResponseObserver accountListener = new ApiResponseObserver() {
        @Override
        public void onHomePageInfo(boolean success, HomePageInfo homePageInfo) {
            // A null info is ignored; otherwise only this user's info updates the Q&A counts.
            if (homePageInfo != null && userId.equals(homePageInfo.user_id)) {
                qaFragment.updateCounts(success, homePageInfo);
            }
        }
    };

    private ResponseDispatcher topicListener = new ResponseDispatcher() {
        @Override
        public void onUserTopicInfo(boolean isSuccess, ApiResponse<List<TopicEn>> response) {
            // MyTopicActivity asks for the same answers for its own user.
            if (response.id == Long.parseLong(userId)) {
                topicFragment.onTopicsLoaded(isSuccess, response);
            }
        }

        @Override
        public void onTopicLikeStatusSet(boolean isSuccess, ApiResponse<Boolean> response) {
            // Like results go to the topic fragment without a user check.
            topicFragment.onLikeResult(isSuccess, response);
        }
    };
}
