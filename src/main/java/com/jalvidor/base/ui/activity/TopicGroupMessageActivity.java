/*
 * Hosts two message tabs, comments and likes, on TabPageBaseActivity. initData creates both
 * fragments and registers noticeListener, which sends QaManager notice responses to the matching
 * fragment. Newest responses go to onFirstLoad and, on success, zero the session's unread counter
 * for that kind. Paged responses go to onMoreLoaded. onPagerReady flags the like tab when the
 * session has unread likes, and activity results are forwarded to both fragments.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.MessageNotice;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.fragment.TopicMessageCommentFragment;
import com.jalvidor.base.ui.fragment.TopicMessageLikeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Message screen with a comment tab and a like tab. fragments must stay in the same order as
 * getTabTitles.
 */
public class TopicGroupMessageActivity extends TabPageBaseActivity {
    public static void start(Context context) {
        Intent i = new Intent();
        i.setClass(context, TopicGroupMessageActivity.class);
        context.startActivity(i);
    }

    private TopicMessageLikeFragment likeFragment;
    private TopicMessageCommentFragment commentFragment;

    /**
     * Holds the comment fragment first and the like fragment second; index 1 is the like tab that
     * onPagerReady flags.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>(2);

    /**
     * Fills fragments before createFragments returns it, and registers the listener that
     * onDestroy unregisters.
     */
    @Override
    protected void initData() {
        setTitle(R.string.msg_list);
        appRuntime.addObserver(noticeListener);
        likeFragment = TopicMessageLikeFragment.newInstance();
        commentFragment = TopicMessageCommentFragment.newInstance();
        fragments.add(commentFragment);
        fragments.add(likeFragment);
    }

    @Override
    protected void onPagerReady() {
        QaManager subTopicManager = (QaManager) appRuntime.getManager(3);
        // A null session counts as 0 unread, giving false. For example, 3 unread likes give true.
        setTabSelected(1, (subTopicManager.getUserSession() == null ? 0
                : subTopicManager.getUserSession().un_read_like_notice_count) > 0);
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(noticeListener);
        super.onDestroy();
    }

    private ResponseDispatcher noticeListener = new ResponseDispatcher() {
        @Override
        public void onTopicCommentNewest(boolean success,
                ApiResponse<List<MessageNotice>> result) {
            // The unread counter is reset only on success, but the fragment is called either way
            // with the success flag and the data.
            if (success) {
                QaManager mgr = (QaManager) appRuntime.getManager(3);
                if (mgr.getUserSession() != null) {
                    mgr.getUserSession().un_read_comment_notice_count = 0;
                }
            }
            if (commentFragment != null) {
                commentFragment.onFirstLoad(success, result.data);
            }
        }

        @Override
        public void onTopicCommentNotices(boolean success, ApiResponse<List<MessageNotice>> result) {
            if (commentFragment != null) {
                commentFragment.onMoreLoaded(success, result.data);
            }
        }

        @Override
        public void onTopicLikeNewest(boolean success, ApiResponse<List<MessageNotice>> result) {
            if (success) {

                QaManager mgr = (QaManager) appRuntime.getManager(3);
                if (mgr.getUserSession() != null) {
                    mgr.getUserSession().un_read_like_notice_count = 0;
                }
            }
            if (likeFragment != null) {
                likeFragment.onFirstLoad(success, result.data);
            }
        }

        @Override
        public void onTopicLikeNotices(boolean success, ApiResponse<List<MessageNotice>> result) {
            if (likeFragment != null) {
                likeFragment.onMoreLoaded(success, result.data);
            }
        }
    };

    @Override
    protected String[] getTabTitles() {
        return new String[] {getString(R.string.comment), getString(R.string.zan)};
    }

    @Override
    protected List<? extends Fragment> createFragments() {
        return fragments;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both fragments receive every result. The null checks cover calls made before initData
        // has created them.
        super.onActivityResult(requestCode, resultCode, data);
        if (likeFragment != null) {
            likeFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (commentFragment != null) {
            commentFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
