/*
 * Binds a topic's comments into rows and turns taps into actions: a tap on the user's own comment
 * asks before deleting it, a tap on another's opens a reply, and a long press lets a group admin
 * shield another user's comment. Each row carries its comment as a view tag, and this one adapter
 * is the click and long-click listener for every row. Deleting and shielding go through the
 * QaManager fetched from the application runtime; removeComment drops a comment from the list by
 * id.
 */
package com.jalvidor.base.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.TopicCommentEn;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.ui.activity.WeiboReplyActivity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Iterator;
import java.util.List;

/**
 * The comments of a topic. A tap answers a comment, or offers to delete it when it is the user's
 * own; a group admin shields another user's comment with a long press.
 */
public class CommentAdapter extends EmptyStateAdapter<TopicCommentEn> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Whether the user may shield comments; set by the owner through setManager and read on each
     * long press.
     */
    private boolean manager = false;

    public CommentAdapter(List<TopicCommentEn> comments) {
        super(comments);
    }

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    /**
     * Removes the first comment with this id and redraws; with no match the list and view are left
     * untouched.
     */
    public void removeComment(long commentId) {
        for (Iterator<TopicCommentEn> it = items.iterator(); it.hasNext(); ) {
            if (it.next().getCommentId() == commentId) {
                it.remove();
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    protected void bindView(ViewHolder holder, TopicCommentEn comment, int position) {
        SimpleDraweeView avatar = holder.findView(R.id.iv_author_header);
        avatar.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(comment.getAuthorHeadUrl())));
        holder.findTextView(R.id.txt_author_name).setText(comment.getAuthorName());
        holder.findTextView(R.id.txt_time).setText(DateUtil2.formatRelativeTime(comment.getPublishTime()));
        TextView content = holder.findTextView(R.id.txt_content);
        // The spanned text is built once and kept on the comment, so later binds reuse it.
        if (comment.getFormatContent() == null) {
            ContentSpanHelper.formatComment(content.getContext(), comment);
        }
        content.setText(comment.getFormatContent());
        // The comment is stored under R.id.txt_content as a tag key, because the shared listeners
        // below need it to know which row was touched.
        holder.getItemView().setTag(R.id.txt_content, comment);
        holder.getItemView().setOnClickListener(this);
        holder.getItemView().setOnLongClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_moment_comment;
    }

    private static boolean isOwn(Context context, TopicCommentEn comment) {
        // The comment's numeric user id is turned into a string for comparison with the session's
        // id.
        return TextUtils.equals(UserSession.getInstance(context).user_id, String.valueOf(comment.getUserId()));
    }

    @Override
    public void onClick(View v) {
        final TopicCommentEn comment = (TopicCommentEn) v.getTag(R.id.txt_content);
        Context context = v.getContext();
        // An own comment gets a confirm dialog; only the okay button deletes, and cancel has no
        // handler.
        if (isOwn(context, comment)) {
            CommonDialog.showTwoButtonDialog(context, context.getString(R.string.dlg_title),
                    context.getString(R.string.is_delete_comment), context.getString(R.string.okay),
                    new CommonDialog.OnDialogButtonClick() {
                        @Override
                        public void onClick(CommonDialog dialog, View view) {
                            qaManager().deleteTopicComment(comment.getTopicId(), comment.getCommentId());
                        }
                    }, context.getString(R.string.cancel), null);
        } else {
            // A reply to another's comment: the commenter's id, as a string, goes both as the
            // second argument and as the person answered, with request code 5; the row's context
            // is cast to Activity for the launch.
            WeiboReplyActivity.start((Activity) context, comment.getTopicId(), comment.getUserId() + "",
                    comment.getCommentId(), comment.getUserId() + "", comment.getAuthorName(), 5);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        final TopicCommentEn comment = (TopicCommentEn) v.getTag(R.id.txt_content);
        Context context = v.getContext();
        // Returning false leaves the long press unhandled for non-admins and for the user's own
        // comments.
        if (!manager || isOwn(context, comment)) {
            return false;
        }
        CommonDialog.showTwoButtonDialog(context, context.getString(R.string.dlg_title),
                context.getString(R.string.is_opt, context.getString(R.string.shield)), context.getString(R.string.okay),
                new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public void onClick(CommonDialog dialog, View view) {
                        qaManager().shieldTopicComment(comment.getTopicId(), comment.getCommentId());
                    }
                }, context.getString(R.string.cancel), null);
        // Returning true consumes the long press, so the tap handler does not also fire for it.
        return true;
    }

    private static QaManager qaManager() {
        // Looked up on each use from the application singleton, since the adapter holds no
        // reference to the runtime.
        return (QaManager) ElnApplication.getInstance().getAppRuntime().getManager(3);
    }
}
