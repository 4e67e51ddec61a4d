/*
 * Shows topics as rows with author, time, title, content, location, image grid and like and
 * comment counts, and handles taps on them itself. Each tappable view carries its TopicEn as a
 * tag, with the row using R.id.layout_content. onClick turns a tap into a like toggle through
 * QaManager, a reply screen, the author's home page or the topic detail. Two adapter-wide flags
 * travel with it: enabled, which setEnabled applies to the like and comment views with a full
 * refresh, and manager, which is copied onto a topic just before its detail opens. updateLikeView
 * lets a caller redraw one row's like state in place without a full rebind.
 */
package com.jalvidor.base.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.TopicEn;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.activity.TopicDetailActivity;
import com.jalvidor.base.ui.activity.WeiboReplyActivity;
import com.jalvidor.lib.util.NumberUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class TopicAdapter extends EmptyStateAdapter<TopicEn> implements View.OnClickListener {

	/**
	 * Copied onto the tapped TopicEn before its detail opens. bindView never reads it, so changing
	 * it needs no refresh.
	 */
	private boolean manager = false;
    /**
     * Applied to the like and comment views on each bind and passed on to TopicDetailActivity.
     */
    private boolean enabled = true;

    public TopicAdapter(Context context, List<TopicEn> list) {
        super(list);
        this.context = context;
    }

    /**
     * Used to load the pin drawable for both the title icon and the inline image span.
     */
    private Context context;

    public void setManager(boolean manager) {
        this.manager = manager;
    }

    @Override
    protected void bindView(com.jalvidor.base.ui.adapter.ViewHolder holder, TopicEn object, int position) {
        //分隔符
        View divider = holder.findView(R.id.iv_divider);
        // The first row hides its divider so the list does not start with a separator line.
        if (position == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        //头像
        SimpleDraweeView iv_author_header = (SimpleDraweeView) holder.findView(R.id.iv_author_header);
        iv_author_header.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(object.getAuthorHeadUrl())));
        iv_author_header.setTag(object);
        iv_author_header.setOnClickListener(this);
        //姓名
        TextView txt_author_name = holder.findTextView(R.id.txt_author_name);
        txt_author_name.setText(object.getAuthorName());
        txt_author_name.setOnClickListener(this);
        txt_author_name.setTag(object);
        //时间
        TextView txt_time = holder.findTextView(R.id.txt_time);
        txt_time.setText(DateUtil2.formatRelativeTime(object.getPublishTime()));
        //话题作为标题
        TextView tv_title = (TextView) holder.findView(R.id.tv_title);
        if (!TextUtils.isEmpty(object.getTopicName())) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(object.getTopicName());
            // Pinned topics get the pin icon to the left of the title. Unpinned ones have it
            // cleared, which matters when a row is reused.
            showTopIcon(tv_title, object.isStickFlag());
        } else {
            tv_title.setVisibility(View.GONE);
        }
        //话题描述作为内容
        TextView txt_content = (TextView) holder.findView(R.id.txt_content);
        if (!TextUtils.isEmpty(object.getTopicContent())) {
            txt_content.setVisibility(View.VISIBLE);
            // When there is no visible title, a pinned topic shows the pin inline instead. A
            // placeholder "a" is prepended and an ImageSpan covers index 0 to 1, so the icon draws
            // in its place. For content "Hi", the text becomes "aHi" and renders as the icon
            // followed by Hi.
            if (tv_title.getVisibility() == View.GONE && object.isStickFlag()) {
                String contentStr = "a" + object.getTopicContent();
                ImageSpan imgSpan = new ImageSpan(context, R.drawable.icon_micro_top);
                SpannableString spanString = new SpannableString(contentStr);
                spanString.setSpan(imgSpan, 0, 1, 0);
                txt_content.setText(spanString);
            } else {
                txt_content.setText(object.getTopicContent());
            }
        } else {
            txt_content.setVisibility(View.GONE);
        }
        //位置
        TextView txt_location = (TextView) holder.findView(R.id.txt_microblog_location);
        if (TextUtils.isEmpty(object.getPositionName())) {
            txt_location.setVisibility(View.GONE);
        } else {
            txt_location.setVisibility(View.VISIBLE);
            txt_location.setText(object.getPositionName());
        }

        //-----------------------图片列表
        NineGridlayout imageLayout = (NineGridlayout) holder.findView(R.id.txt_images);
        // A null or empty attachment list hides the grid; otherwise the URLs are passed to
        // NineGridlayout.
        if (object.getAttachmentUriList() != null && object.getAttachmentUriList().size() != 0) {
            imageLayout.setVisibility(View.VISIBLE);
            imageLayout.setResourceList(object.getAttachmentUriList());
        } else {
            imageLayout.setVisibility(View.GONE);
        }

        //-----------------------点赞与评论
        TextView txt_like = (TextView) holder.findView(R.id.txt_like);
        TextView txt_comment = (TextView) holder.findView(R.id.txt_comment);
        // Enabled state is applied on every bind, so setEnabled only needs a refresh to reach rows
        // that are already drawn.
        txt_like.setEnabled(enabled);
        txt_comment.setEnabled(enabled);
        txt_like.setText(NumberUtils.format(object.getLikeCount()));
        // Liked topics use the done icon and color_f, others the normal icon and color_b.
        // updateLikeView repeats this same mapping, so the two places must be kept in step.
        if (object.isLikeFlag()) { // 点过赞
            holder.findImageView(R.id.iv_like).setImageResource(R.drawable.icon_like_done);
            txt_like.setTextColor(txt_like.getResources().getColor(R.color.color_f));
        } else {
            holder.findImageView(R.id.iv_like).setImageResource(R.drawable.icon_like_normal);
            txt_like.setTextColor(txt_like.getResources().getColor(R.color.color_b));
        }
        txt_comment.setText(NumberUtils.format(object.getCommentCount()));

        View layout_like = holder.findView(R.id.layout_like); //点赞
        layout_like.setTag(object);
        layout_like.setOnClickListener(this);

        View layout_comment = holder.findView(R.id.layout_comment);
        layout_comment.setTag(object);
        layout_comment.setOnClickListener(this);

        // The row's plain tag holds the ViewHolder, so the topic is stored under the
        // layout_content key instead.
        holder.getItemView().setTag(R.id.layout_content, object);
        holder.getItemView().setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_topic_group_adapter;
    }

    @Override
    public void onClick(View view) {
        // Like, comment and author views read their plain tag. The row itself reaches the default
        // case, which reads the keyed tag.
        switch (view.getId()) {
            case R.id.layout_like:
                toggleLike((TopicEn) view.getTag(), view);
                break;
            case R.id.layout_comment:
                openComment((TopicEn) view.getTag(), view);
                break;
            case R.id.iv_author_header:
            case R.id.txt_author_name:
                TopicEn topic = (TopicEn) view.getTag();
                // A null tag is ignored.
                if (topic != null) {
                    HomePageActivity.start(view.getContext(), topic.getUserId() + "", topic.getAuthorName(), topic.getAuthorHeadUrl());
                }
                break;
            default:
                TopicEn topicEn = (TopicEn) view.getTag(R.id.layout_content);
                // The tag is the same TopicEn instance held in items, so the manager flag stays
                // set on the list item after the detail screen opens.
                topicEn.setManager(manager);
                TopicDetailActivity.launchWithTopic(view.getContext(), topicEn, enabled);
                break;
        }
    }

    /**
     * Redraws only the like count, icon and color of an already bound row from the item at
     * position, and plays the like_done animation when the topic is now liked. A position at or
     * past the list size does nothing. Views are found directly on root, not through the
     * ViewHolder.
     */
    public void updateLikeView(View root, int position) {
        if (items.size() > position) {
            TopicEn item_entity = items.get(position);
            TextView txt_like = (TextView) root.findViewById(R.id.txt_like);
            txt_like.setText(NumberUtils.format(item_entity.getLikeCount()));
            ImageView likeView = (ImageView) root.findViewById(R.id.iv_like);
            if (item_entity.isLikeFlag()) {
                likeView.setImageResource(R.drawable.icon_like_done);
                txt_like.setTextColor(root.getResources().getColor(R.color.color_f));
                Animation like_anima = AnimationUtils.loadAnimation(root.getContext(), R.anim.like_done);
                likeView.startAnimation(like_anima);
            } else {
                likeView.setImageResource(R.drawable.icon_like_normal);
                txt_like.setTextColor(root.getResources().getColor(R.color.color_b));
            }
        }
    }

    private void toggleLike(TopicEn entity, View view) {
        // A null topic, or one whose request is already in progress, is skipped so repeated taps
        // do not start another toggle. Otherwise the topic is passed to the QaManager returned by
        // getManager(3).
        if (entity != null && !entity.isRequesting()) {
            QaManager qaManager = (QaManager) ElnApplication.getInstance().getAppRuntime().getManager(3);
            qaManager.toggleTopicLike(entity);
        }
    }

    private void openComment(TopicEn item, View view) {
        // A topic that already has comments opens its detail screen to show them. With zero
        // comments the reply screen opens directly, which casts the view's context to Activity, so
        // this path requires the row to be hosted in an Activity.
        if (item.getCommentCount() > 0) {
            TopicDetailActivity.launchWithTopic(view.getContext(), item, enabled);
        } else {
            WeiboReplyActivity.start((Activity) view.getContext(), item.getTopicId(), item.getAuthorId() + "", 0L, item.getAuthorId() + "", item.getAuthorName(), 5);
        }
    }

    /**
     * Bounds must be set explicitly, because setCompoundDrawables, unlike the WithIntrinsicBounds
     * variant, draws the drawable only within the bounds already set on it.
     */
    private void showTopIcon(TextView txt_name, boolean stick) {
        //置顶
        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_micro_top);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        if (stick) {
            txt_name.setCompoundDrawables(drawable, null, null, null); //设置左图标
        } else {
            txt_name.setCompoundDrawables(null, null, null, null);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Triggers a rebind so rows on screen pick up the new enabled state.
        notifyDataSetChanged();
    }
}
