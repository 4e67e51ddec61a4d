/*
 * Tabbed screen that shows comment, @-mention and like notices, each in its own fragment. initData
 * builds the three fragments and registers a MomentObserver with appRuntime, and onDestroy removes
 * it. The observer routes each notice callback to its fragment, and on an unread report it changes
 * the tabs' state. The tab titles, the fragment list and the tab indexes used by setTabSelected
 * all share the same order: comment 0, at 1, like 2.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.manager.MomentObserver;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.fragment.WeiboMessageAtFragment;
import com.jalvidor.base.ui.fragment.WeiboMessageCommentFragment;
import com.jalvidor.base.ui.fragment.WeiboMessageLikeFragment;
import com.jalvidor.base.ui.moment.entity.FeedItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.UnReadNotice;

import java.util.ArrayList;
import java.util.List;

public class WeiboMessageActivity extends TabPageBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, WeiboMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected String[] getTabTitles() {
        // This order must match the order in which initData adds the fragments.
        return new String[]{getString(R.string.comment), getString(R.string.at_me), getString(R.string.zan)};
    }

    /**
     * Empty until initData fills it. createFragments hands out this same list, not a copy.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>(3);
    private WeiboMessageLikeFragment likeFragment;
    private WeiboMessageCommentFragment commentFragment;
    private WeiboMessageAtFragment atFragment;

    @Override
    protected List<? extends Fragment> createFragments() {
        return fragments;
    }

    @Override
    protected void initData() {
        setTitle(R.string.msg_list);

        likeFragment = WeiboMessageLikeFragment.newInstance();
        commentFragment = WeiboMessageCommentFragment.newInstance();
        atFragment = WeiboMessageAtFragment.newInstance();
        fragments.add(commentFragment);
        fragments.add(atFragment);
        fragments.add(likeFragment);

        // Paired with removeObserver in onDestroy.
        appRuntime.addObserver(listener);
        // The manager returned is cast to FocusManager and switched off with
        // setFocusEnabled(false).
        FocusManager focusManager = (FocusManager) appRuntime.getManager(2);
        focusManager.setFocusEnabled(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each of the three fragments receives every result, whatever the requestCode. The null
        // checks cover a result that arrives before initData has created the fragments.
        if (likeFragment != null) {
            likeFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (commentFragment != null) {
            commentFragment.onActivityResult(requestCode, resultCode, data);
        }
        if (atFragment != null) {
            atFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(listener);
    }

    /**
     * "More" callbacks go to onMoreNotices and "newest" callbacks to onNewestNotices of the
     * matching fragment. Like added, like deleted and blog posted go only to atFragment.
     */
    private MomentObserver listener = new MomentObserver() {

        @Override
        public void onLikeNotices(boolean success, ArrayList<FeedItem> feedItens) {
            if (likeFragment != null) {
                likeFragment.onMoreNotices(success, feedItens);
            }
        }

        @Override
        public void onNewestLikeNotices(boolean success, ArrayList<FeedItem> feedItens) {
            if (likeFragment != null) {
                likeFragment.onNewestNotices(success, feedItens);
            }
        }

        @Override
        public void onCommentNotices(boolean success, ArrayList<FeedItem> feedItens) {
            if (commentFragment != null) {
                commentFragment.onMoreNotices(success, feedItens);
            }
        }

        @Override
        public void onNewestCommentNotices(boolean success, ArrayList<FeedItem> feedItens) {
            if (commentFragment != null) {
                commentFragment.onNewestNotices(success, feedItens);
            }
        }

        @Override
        public void onNewestAtNotices(boolean success, ArrayList<FeedItem> feedItens) {
            if (atFragment != null) {
                atFragment.onNewestNotices(success, feedItens);
            }
        }

        @Override
        public void onAtNotices(boolean success, ArrayList<FeedItem> feedItens) {
            if (atFragment != null) {
                atFragment.onMoreNotices(success, feedItens);
            }
        }

        @Override
        public void onLikeAdded(boolean success, MomentEn feedId) {
            if (atFragment != null) {
                atFragment.onLikeAdded(success, feedId);
            }
        }

        @Override
        public void onLikeDeleted(boolean success, MomentEn feedId) {
            if (atFragment != null) {
                atFragment.onLikeDeleted(success, feedId);
            }
        }

        @Override
        public void onBlogPosted(boolean success, MomentEn blog, ActionResult actionResult) {
            if (atFragment != null) {
                atFragment.onBlogPosted(success, blog, actionResult);
            }
        }

        @Override
        public void onHasUnRead(boolean success, UnReadNotice unReadNotice) {
            // On success tab 0 is always passed false. Tabs 1 and 2 are passed true only when
            // their counts are above zero and are never passed false here. For example, at=3 and
            // like=0 marks tab 1 and leaves tab 2 unchanged; a failed report changes nothing.
            if (success) {
                setTabSelected(0, false);
                if (unReadNotice.getHas_at_notice() > 0) {
                    setTabSelected(1, true);
                }
                if (unReadNotice.getHas_like_notice() > 0) {
                    setTabSelected(2, true);
                }
            }
        }
    };
}
