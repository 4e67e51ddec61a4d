/*
 * Drives the two message screens under Robolectric against canned server replies and checks what
 * their tab pages show. Each test logs in, registers the JSON that each notice list should return,
 * builds the activity, and then waits on its views, because the lists fill after setup returns.
 * listOf finds a tab's list through the tag that the pager's fragment adapter gives its pages, so
 * both tests need the fragment for that tab to exist after setup.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.common.entity.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Reading my messages: the moment notices (comments, @me, likes) and the topic notices.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityMessagesTest extends StandInTest {

    @Test
    public void momentMessages() throws Exception {
        logIn();
        // Two comment notices on the same moment. The second is a reply: it carries the id of the
        // comment it answers and that comment author's id and name, which the last assertions
        // follow.
        answer("microblog/notices/comment/list/newest.json", "{\"body\": [{\"noticeId\": 1, \"releaseTime\": \"2024-03-02 09:00:00\","
                + " \"momentEntity\": {\"blog_id\": 501, \"author_name\": \"Alex Morgan\", \"content\": \"Sunrise\", \"attachments\": []},"
                + " \"commentEntity\": {\"commentId\": 9, \"userName\": \"Sam Lee\", \"content\": \"Nice view\"}},"
                + " {\"noticeId\": 2, \"releaseTime\": \"2024-03-02 10:00:00\", \"momentEntity\": {\"blog_id\": 501, \"attachments\": []},"
                + " \"commentEntity\": {\"commentId\": 10, \"userId\": \"1004\", \"userName\": \"Robin Park\", \"content\": \"Agreed\","
                + " \"replyCommentId\": 9, \"reply_comment_author_id\": \"1003\", \"replay_comment_author_name\": \"Sam Lee\"}}]}");
        answer("microblog/notices/at/list/newest.json", "{\"body\": []}");
        answer("microblog/notices/like/list/newest.json", "{\"body\": []}");
        // Only the like count is nonzero, so this screen is expected to open on the like tab,
        // index 2, rather than on the comment tab.
        answer("microblog/notices/hasUnRead.json", "{\"body\": {\"has_at_notice\": 0, \"has_like_notice\": 2}}");

        WeiboMessageActivity messages = Robolectric.buildActivity(WeiboMessageActivity.class).setup().get();
        final ViewPager pager = (ViewPager) messages.findViewById(R.id.tab_pager);
        // unread likes bring their tab forward
        await(() -> pager.getCurrentItem() == 2);
        final ListView comments = listOf(messages, 0);
        // The wait is for more than two rows rather than exactly two, because the rows read below
        // are positions 1 and 2, so the adapter must hold at least three.
        await(() -> comments.getAdapter().getCount() > 2);
        View row = comments.getAdapter().getView(1, null, comments);
        assertEquals("Sam Lee", ((TextView) row.findViewById(R.id.moment_title)).getText().toString());

        // the replied-to name opens that author's space
        TextView repliedTo = (TextView) comments.getAdapter().getView(2, null, comments).findViewById(R.id.moment_relname);
        assertEquals("Sam Lee", repliedTo.getText().toString());
        repliedTo.performClick();
        // The click starts an activity whose userId extra is the reply's reply_comment_author_id
        // (1003), not the userId of the person who replied (1004).
        assertEquals("1003", shadowOf(messages).getNextStartedActivity().getStringExtra("userId"));
    }

    @Test
    public void topicMessages() throws Exception {
        logIn();
        // A pending unread like count, which opening the like tab is expected to reset to zero.
        UserSession.getInstance(null).un_read_like_notice_count = 1;
        answer("topic-notice/comment/list/newest.json", "{\"body\": []}");
        answer("topic-notice/like/list/newest.json", "{\"body\": [{\"topic_notice_id\": 3, \"notice_type\": \"like\","
                + " \"sender_name\": \"Kim\", \"topic_id\": 31, \"topic_title\": \"Office plants\"}]}");

        TopicGroupMessageActivity messages = Robolectric.buildActivity(TopicGroupMessageActivity.class).setup().get();
        final ListView likes = listOf(messages, 1);
        await(() -> likes.getAdapter().getCount() > 2);
        assertEquals(0, UserSession.getInstance(null).un_read_like_notice_count);
        // On this screen the like tab is index 1, and it must be the current page, so an unread
        // like count also selects its tab here.
        assertEquals(1, ((ViewPager) messages.findViewById(R.id.tab_pager)).getCurrentItem());
    }

    /**
     * The list of the tab's page.
     */
    private static ListView listOf(TabPageBaseActivity activity, int tab) {
        // FragmentPagerAdapter tags each page as android:switcher:<pager id>:<position>. If that
        // page's fragment was never created, the lookup returns null and the next line throws.
        String tag = "android:switcher:" + R.id.tab_pager + ":" + tab;
        return (ListView) activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.moments_list);
    }
}
