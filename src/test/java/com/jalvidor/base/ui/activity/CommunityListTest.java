/*
 * Checks the community feed on the home screen's community tab and in MyCommunityActivity, with a
 * served feed holding one blog and one question. Liking a blog row posts microblog/like/add and
 * raises the row's count. Taking the like back on WeiboDetailActivity, which is opened from the
 * row with its intent passed through a Parcel, lowers the row's count again even though the detail
 * holds its own copy. The tab's buttons each start one community screen, and the user's own list
 * is filtered by user_id.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Parcel;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The community feed: everyone's on the home screen's community tab, the user's own from "me";
 * the tab's entries to the other community screens.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityListTest extends StandInTest {

    /**
     * The blog's blog_id and author_id reappear in the body of the like request.
     */
    private static final String FEED = "{\"body\": [{\"type\": \"blog\", \"blog\": {\"blog_id\": 501, \"author_id\": 2002,"
            + " \"author_name\": \"Sam Lee\", \"content\": \"Sunrise at the lake\", \"like_count\": 3, \"comment_count\": 1, \"attachments\": []}},"
            + " {\"type\": \"question\", \"question\": {\"id\": 12, \"author_id\": 2002, \"author_name\": \"Sam Lee\","
            + " \"content\": \"Where do we park?\", \"answer_cnt\": 0}}]}";

    private static ListView list(View root) {
        return (ListView) root.findViewById(R.id.moments_list);
    }

    @Test
    public void likeABlogOnTheCommunityTab() throws Exception {
        logIn();
        answer("community/list.json", FEED);
        answer("microblog/like/add.POST.json", "{\"status\": 200}");
        HomeActivity.start(RuntimeEnvironment.getApplication(), HomeActivity.TAB_COMMUNITY);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();

        final ListView feed = list(home.findViewById(R.id.fl_community_content));
        // An adapter count above 3 marks the feed as loaded.
        await(() -> feed.getAdapter().getCount() > 3);
        // The feed asks for 20 entries a page.
        assertEquals("page_count=20", server.lastTo("community/list").query);
        // the first row (position 1, after the refresh header) as the list shows it
        final View blog = feed.getChildAt(1 - feed.getFirstVisiblePosition());
        assertEquals("Sam Lee", ((TextView) blog.findViewById(R.id.txt_author_name)).getText().toString());
        // The served 3 likes should become 4 after this click.
        blog.findViewById(R.id.layout_microblog_like).performClick();
        await(() -> "4".equals(((TextView) blog.findViewById(R.id.txt_microblog_like)).getText().toString()));
        // author_id is sent as a string while blog_id stays a number.
        assertEquals("{\"blog_id\":501,\"blog_author_id\":\"2002\"}", server.lastTo("microblog/like/add").body);

        // taken back on the blog's own screen, the like leaves the row too
        answer("microblog/like/delete.json", "{\"status\": 200}");
        // The comment area opens the blog's detail screen.
        blog.findViewById(R.id.layout_microblog_comment).performClick();
        // through a parcel, as the system hands it on: the detail gets its own copy of the blog
        Parcel parcel = Parcel.obtain();
        shadowOf(home).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinding to position 0 lets createFromParcel read back what was written.
        parcel.setDataPosition(0);
        WeiboDetailActivity detail = Robolectric.buildActivity(WeiboDetailActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        // its content formatted as the feed has it: the blog flag is an image, not the letters
        Spanned content = (Spanned) ((TextView) detail.findViewById(R.id.moment_detail_content)).getText();
        assertEquals(1, content.getSpans(0, 2, ImageSpan.class).length);
        // Taking the like back on the detail calls microblog/like/delete, and the feed row must
        // drop from 4 to 3.
        detail.findViewById(R.id.layout_like).performClick();
        await(() -> "3".equals(((TextView) blog.findViewById(R.id.txt_microblog_like)).getText().toString()));
    }

    @Test
    public void theTabOpensTheCommunityScreens() throws Exception {
        logIn();
        answer("community/list.json", FEED);
        // Opened with the tab extra directly instead of through HomeActivity.start.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("tab", HomeActivity.TAB_COMMUNITY)).setup().get();
        final ListView feed = list(home.findViewById(R.id.fl_community_content));
        await(() -> feed.getAdapter().getCount() > 3);
        assertEquals(PushWeiboActivity.class.getName(), next(home, R.id.title_right_rl));
        assertEquals(QaActivity.class.getName(), next(home, R.id.tv_qa));
        assertEquals(TopicGroupListActivity.class.getName(), next(home, R.id.tv_topic_group));
        assertEquals(MyTopicActivity.class.getName(), next(home, R.id.tv_my_topic));
        assertEquals(WeiboMessageActivity.class.getName(), next(home, R.id.tv_weibo_message));
        assertEquals(MyFocusedDepartmentActivity.class.getName(), next(home, R.id.txt_microblog_department));
    }

    /**
     * Clicks the view and returns the class name of the activity the click started.
     */
    private static String next(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void myCommunityShowsMyPosts() throws Exception {
        logIn();
        answer("community/list.json", FEED);
        MyCommunityActivity mine = Robolectric.buildActivity(MyCommunityActivity.class).setup().get();
        final ListView feed = list(mine.findViewById(R.id.layout_root));
        await(() -> feed.getAdapter().getCount() > 3);
        // The query carries user_id=1001, which limits the feed to the user's own posts.
        assertTrue(server.lastTo("community/list").query.contains("user_id=1001"));
    }
}
