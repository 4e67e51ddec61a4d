/*
 * Opens WeiboDetailActivity on a MomentEn built in the test (blog 501 by author 2002), then waits
 * for the comment list, likes the moment, and comments on it through WeiboReplyActivity started
 * for a result. The like and comment request bodies are checked, and so are the like and comment
 * counters that the detail shows afterwards.
 */
package com.jalvidor.base.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.StandInTest;
import com.jalvidor.base.ui.moment.entity.MomentEn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * One moment: its comments and likers, liking it, and commenting on it through the reply screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WeiboDetailActivityTest extends StandInTest {

    @Test
    public void likeAndCommentAMoment() throws Exception {
        logIn();
        answer("microblog/comment/list/newest.json", "{\"body\": [{\"commentId\": 9, \"userId\": \"2002\", \"userName\": \"Sam Lee\", \"content\": \"Nice view\"}]}");
        answer("microblog/like/list/newest.json", "{\"body\": [{\"like_id\": 4, \"like_user_id\": \"3003\", \"like_user_name\": \"Kim\"}]}");
        answer("microblog/like/add.POST.json", "{\"status\": 200}");
        answer("microblog/comment/add.POST.json", "{\"status\": 200}");
        // These fields feed the requests: blog_id 501, and blog_author_id "2002", which is sent as
        // a string even though it is set as a number.
        MomentEn blog = new MomentEn();
        blog.setBlogId(501);
        blog.setAuthorId(2002);
        blog.setAuthorName("Sam Lee");
        blog.setContent("Sunrise at the lake");
        // The comment count starts at 1, so after one reply the counter is expected to read
        // comment_text formatted with 2.
        blog.setCommentCount(1);
        // An empty list of attachments, not null, so the moment shows no pictures.
        blog.setAttachments(new ArrayList<String>());
        Intent open = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), WeiboDetailActivity.class)
                .putExtra("moment", blog);
        final WeiboDetailActivity detail = Robolectric.buildActivity(WeiboDetailActivity.class, open).setup().get();

        final ListView comments = (ListView) detail.findViewById(R.id.detail_list);
        // The count check comes first, so that position 2, where the first comment "Nice view"
        // appears, exists before text() builds it.
        await(() -> comments.getAdapter().getCount() > 2 && "Nice view".equals(text(comments, 2)));

        detail.findViewById(R.id.layout_like).performClick();
        // After the like, the counter reads like_text formatted with 1.
        await(() -> detail.getString(R.string.like_text, 1).equals(((TextView) detail.findViewById(R.id.tv_agree)).getText().toString()));
        assertEquals("{\"blog_id\":501,\"blog_author_id\":\"2002\"}", server.lastTo("microblog/like/add").body);

        detail.findViewById(R.id.layout_comment).performClick();
        // The comment row starts the reply screen for a result; its intent is used to build the
        // reply screen here.
        Intent reply = shadowOf(detail).getNextStartedActivityForResult().intent;
        WeiboReplyActivity replyScreen = Robolectric.buildActivity(WeiboReplyActivity.class, reply).setup().get();
        ((EditText) replyScreen.findViewById(R.id.reply_edt)).setText("Where is it?");
        replyScreen.findViewById(R.id.title_right_rl).performClick();
        // The reply screen finishes after a successful send.
        await(() -> replyScreen.isFinishing());
        String sent = server.lastTo("microblog/comment/add").body;
        // The reply goes to the moment's author, 2002.
        assertTrue(sent, sent.contains("\"blog_id\":501") && sent.contains("\"content\":\"Where is it?\"")
                && sent.contains("\"reply_to_user_id\":\"2002\""));
        // the detail counts the new comment and reads the comments again
        await(() -> detail.getString(R.string.comment_text, 2).equals(((TextView) detail.findViewById(R.id.tv_comment)).getText().toString()));
    }

    /**
     * Builds the row at position with a null convertView and reads its txt_content text.
     */
    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_content)).getText().toString();
    }
}
