/*
 * Walks through topic groups: the group list opens a group, the group opens a topic, and the topic
 * lists its comments. Further tests reply to a topic, list the user's own topics, and check that
 * the push button follows the group's operatorAuth. TOPIC is one topic in the JSON form the topic
 * endpoints return, which Gson also turns into TopicEn. answerGroup answers both the group info
 * and its topic page. reads counts requests to a path, so a test can wait for one further load
 * rather than any load.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.common.entity.TopicEn;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Topic groups: the list, one group with its topics, one topic with its comments.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicGroupTest extends StandInTest {

    /**
     * One topic, id 31 in group 7, used as a list item and as the extra handed to the detail
     * screen.
     */
    private static final String TOPIC = "{\"topicId\": 31, \"topicGroupId\": 7, \"userId\": 2002, \"authorId\": 2002,"
            + " \"authorName\": \"Sam Lee\", \"topicName\": \"Office plants\", \"topicContent\": \"Which plants survive winter?\","
            + " \"publishTime\": \"2024-03-01 10:00:00\", \"likeCount\": 0, \"commentCount\": 1}";

    /**
     * operatorAuth is the group's push rule. The first test passes all; the last passes admin,
     * whose admin list does not include the logged-in user.
     */
    private void answerGroup(String operatorAuth) throws Exception {
        answer("topic-group/get-topic-group.json", "{\"body\": {\"topicGroupName\": \"Design\", \"topicGroupDesc\": \"About design\","
                + " \"topicGroupCoverUrl\": \"img/cover.png\", \"topicGroupIconUrl\": \"img/icon.png\", \"topicCount\": 1, \"viewCount\": 9, \"operatorAuth\": \"" + operatorAuth + "\","
                + " \"adminList\": [{\"userId\": 2002, \"name\": \"Sam Lee\"}]}}");
        answer("topic/get-topic-info-by-page.json", "{\"body\": [" + TOPIC + "]}");
    }

    @Test
    public void openAGroupAndATopic() throws Exception {
        logIn();
        answer("topic-group/get-simple-topic-group-by-page.json", "{\"body\": [{\"topic_group_id\": 7,"
                + " \"topic_group_name\": \"Design\", \"topic_group_desc\": \"About design\", \"topic_count\": 1}]}");
        answerGroup("all");
        answer("topic/get-like-user.json", "{\"body\": [{\"userId\": 3003, \"name\": \"Kim\"}]}");
        answer("topic-comment/get-comment-by-page.json", "{\"body\": [{\"commentId\": 5, \"topicId\": 31, \"userId\": 3003,"
                + " \"authorName\": \"Kim\", \"commentContent\": \"Cactus, surely\"}]}");

        TopicGroupListActivity groups = Robolectric.buildActivity(TopicGroupListActivity.class).setup().get();
        final ListView groupList = (ListView) groups.findViewById(R.id.listview);
        // Waits until at least one data row exists beyond the header and footer views.
        await(() -> groupList.getAdapter().getCount() > groupList.getHeaderViewsCount() + groupList.getFooterViewsCount());
        // The first row after the headers is the group. Its row view handles the click itself, so
        // the view is clicked rather than the list item.
        groupList.getAdapter().getView(groupList.getHeaderViewsCount(), null, groupList).performClick();
        Intent next = shadowOf(groups).getNextStartedActivity();
        // Group 7 is passed on as a long extra named id.
        assertEquals(7, next.getLongExtra("id", 0));

        TopicGroupDetailActivity group = Robolectric.buildActivity(TopicGroupDetailActivity.class, next).setup().get();
        final ListView topics = (ListView) group.findViewById(R.id.listview);
        // The wait needs the group title and more than two entries besides footers, since the
        // topic sits at position 2.
        await(() -> "Design".equals(((TextView) group.findViewById(R.id.txt_topic_title)).getText().toString())
                && topics.getAdapter().getCount() > 2 + topics.getFooterViewsCount());
        // With operatorAuth set to all, the push button is enabled for this user.
        assertTrue(group.findViewById(R.id.btn_push_topic).isEnabled());
        topics.getAdapter().getView(2, null, topics).performClick();
        next = shadowOf(group).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), next.getComponent().getClassName());

        TopicDetailActivity topic = Robolectric.buildActivity(TopicDetailActivity.class, next).setup().get();
        final ListView comments = (ListView) topic.findViewById(R.id.detail_list);
        // Position 2 of the comment list holds the first comment. The query below shows the first
        // page starts at last_item_id 0 with 20 per page.
        await(() -> comments.getAdapter().getCount() > 2 && shows(comments.getAdapter().getView(2, null, comments), "Cactus, surely"));
        assertEquals("topic_id=31&last_item_id=0&page_size=20", server.lastTo("topic-comment/get-comment-by-page").query);
    }

    @Test
    public void replyToATopic() throws Exception {
        logIn();
        answer("topic/get-like-user.json", "{\"body\": []}");
        answer("topic-comment/get-comment-by-page.json", "{\"body\": []}");
        answer("topic-comment/publish-comment.POST.json", "{\"status\": 200}");
        // Gson turns TOPIC into the TopicEn that the detail screen reads from EXTRA_DATA.
        TopicEn topic = new Gson().fromJson(TOPIC, TopicEn.class);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TopicDetailActivity.class)
                .putExtra("EXTRA_DATA", topic);
        // Counting before the build lets the wait tell this screen's first comment read apart from
        // any earlier read.
        final long before = reads("topic-comment/get-comment-by-page");
        final TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, open).setup().get();
        await(() -> reads("topic-comment/get-comment-by-page") == before + 1);

        detail.findViewById(R.id.layout_comment).performClick();
        // The reply screen is started for a result and built here from that intent.
        WeiboReplyActivity reply = Robolectric.buildActivity(WeiboReplyActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) reply.findViewById(R.id.reply_edt)).setText("Ferns do well too");
        reply.findViewById(R.id.title_right_rl).performClick();
        await(() -> reply.isFinishing());
        // The body must hold topic 31, replyId 0 and the text, in exactly this order and form.
        assertEquals("{\"topicId\":31,\"replyId\":0,\"content\":\"Ferns do well too\"}", server.lastTo("topic-comment/publish-comment").body);
        // the topic reads its comments again
        await(() -> reads("topic-comment/get-comment-by-page") == before + 2);
    }

    @Test
    public void myTopics() throws Exception {
        logIn();
        answer("topic/get-topic-info-by-user.json", "{\"body\": [" + TOPIC + "]}");
        MyTopicActivity mine = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
        final ListView topics = (ListView) mine.findViewById(R.id.moments_list);
        await(() -> topics.getAdapter().getCount() > 2);
        // The page query carries user 1001, the logged-in user, with page 1 and size 20.
        assertEquals("user_id=1001&page_index=1&page_size=20", server.lastTo("topic/get-topic-info-by-user").query);
    }

    private static long reads(String path) {
        // Counts every recorded request whose path matches exactly.
        return server.getReceived().stream().filter(r -> r.path.equals(path)).count();
    }

    @Test
    public void onlyAdminsPushWhereTheGroupSaysSo() throws Exception {
        logIn();
        answerGroup("admin");
        // Only the id extra is set here; the target class is set inline when the activity is
        // built.
        Intent intent = new Intent().putExtra("id", 7L);
        TopicGroupDetailActivity group = Robolectric.buildActivity(TopicGroupDetailActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), TopicGroupDetailActivity.class)).setup().get();
        await(() -> "Design".equals(((TextView) group.findViewById(R.id.txt_topic_title)).getText().toString()));
        // user 1001 is no admin: a tap on the push button opens nothing
        android.view.View push = group.findViewById(R.id.btn_push_topic);
        assertFalse(push.isEnabled());
        // A real down and up touch pair goes through the disabled view's own event handling, which
        // a direct performClick would bypass.
        push.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        push.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        // Idles the main looper so any click posted by the touch has run before checking that
        // nothing was started.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(group).getNextStartedActivity());
    }
}
