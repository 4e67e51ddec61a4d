/*
 * Binds moment posts into feed rows: author avatar and name, department, image grid, location,
 * release time, formatted content, and like and comment counts. A single MomentClickListener
 * handles every click in a row. It reads the post back from view tags and dispatches by view id to
 * the author's home page, a like or unlike request, the comment flow or the post detail screen.
 * Like requests are de-duplicated per blog id through pendingLikeIds until clearPendingLike
 * removes them. updateCounts refreshes the like and comment widgets of one row in place without a
 * full rebind.
 */
package com.jalvidor.base.ui.adapter;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.thirdpart.EllipsizingTextView;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.activity.WeiboDetailActivity;
import com.jalvidor.base.ui.activity.WeiboReplyActivity;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.NumberUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashSet;
import java.util.List;

public class MicroblogAdapter2 extends BaseListAdapter<MomentEn> {
    /**
     * Blog ids whose like or unlike request has been sent; while an id is in this set, further
     * like taps on that post are ignored.
     */
    private HashSet<Long> pendingLikeIds = new HashSet<>();
    /**
     * One listener instance is shared by every bound view, so all click handling depends on the
     * tags set in bindView.
     */
    private MomentClickListener clickListener = new MomentClickListener();

    public MicroblogAdapter2(List<MomentEn> items) {
        super(items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_micro_blog_adapter;
    }

    @Override
    protected void bindView(ViewHolder holder, MomentEn data, int position) {
        View ivDivider = holder.findView(R.id.iv_divider);
        // The first row has no divider above it; every later row shows one.
        if (position == 0) {
            ivDivider.setVisibility(View.GONE);
        } else {
            ivDivider.setVisibility(View.VISIBLE);
        }

        SimpleDraweeView authorHeader = (SimpleDraweeView) holder.findView(R.id.iv_author_header);
        // The post itself becomes the avatar's plain tag so the shared listener can open the
        // author's home page.
        authorHeader.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(data.getHeaderUrl())));
        authorHeader.setTag(data);
        authorHeader.setOnClickListener(clickListener);

        TextView txtAuthorName = holder.findTextView(R.id.txt_author_name);
        txtAuthorName.setText(data.getAuthorName());
        txtAuthorName.setOnClickListener(clickListener);
        txtAuthorName.setTag(data);

        TextView tvDepartment = holder.findTextView(R.id.txt_microblog_department);
        tvDepartment.setText(data.getAuthor_department());
        NineGridlayout v = (NineGridlayout) holder.findView(R.id.txt_microblog_images);
        // The image grid shows only when the post has at least one attachment and is not flagged
        // deleted; otherwise it collapses.
        if (data.getAttachments() != null && data.getAttachments().size() != 0 && !data.isDelFlag()) {
            v.setVisibility(View.VISIBLE);
            v.setResourceList(data.getAttachments());
        } else {
            v.setVisibility(View.GONE);
        }

        TextView txtPosition = (TextView) holder.findView(R.id.txt_microblog_location);
        if (TextUtils.isEmpty(data.getPosition())) {
            txtPosition.setVisibility(View.GONE);
        } else {
            txtPosition.setVisibility(View.VISIBLE);
            txtPosition.setText(data.getPosition());
        }

        TextView txtRelaseTime = holder.findTextView(R.id.txt_microblog_time);
        // Posts marked hot or top hide the release time; all others show it through
        // DateUtil2.formatRelativeTime.
        if (data.isHot() || data.isTop()) {
            txtRelaseTime.setVisibility(View.GONE);
        } else {
            txtRelaseTime.setVisibility(View.VISIBLE);
            txtRelaseTime.setText(DateUtil2.formatRelativeTime(data.getRelaseTime()));
        }

        TextView txtLikes = (TextView) holder.findView(R.id.txt_microblog_like);
        TextView txtRelays = (TextView) holder.findView(R.id.txt_microblog_comment);

        EllipsizingTextView txtContent = (EllipsizingTextView) holder.findView(R.id.txt_microblog_content);

        if(TextUtils.isEmpty(data.getContent())){
            txtContent.setVisibility(View.GONE);
        }else {
            txtContent.setVisibility(View.VISIBLE);
        }

        txtContent.setIsQaContent(false);

        // formatMoment is called only when the post has no formatted content yet, and always
        // before getFormatContent is read for display.
        if (TextUtils.isEmpty(data.getFormatContent())) {
            ContentSpanHelper.formatMoment(txtContent.getContext(), data, false);
        }
        txtContent.setText(data.getFormatContent());

        txtLikes.setVisibility(View.VISIBLE);
        txtRelays.setVisibility(View.VISIBLE);
        // Counts here go through NumberUtils.format, as they do in updateCounts.
        txtLikes.setText(NumberUtils.format(data.getLikeCount()));

        // The like icon and the count color follow the is_like field; updateCounts applies the
        // same pair of states.
        if (data.is_like) {
            ImageView iv = holder.findImageView(R.id.iv_microblog_like);
            iv.setImageResource(R.drawable.icon_like_done);
            txtLikes.setTextColor(txtLikes.getResources().getColor(R.color.color_f));
        } else {
            ImageView iv = holder.findImageView(R.id.iv_microblog_like);
            iv.setImageResource(R.drawable.icon_like_normal);
            txtLikes.setTextColor(txtLikes.getResources().getColor(R.color.color_b));
        }
        txtRelays.setText(NumberUtils.format(data.getCommentCount()));

        View likeV = holder.findView(R.id.layout_microblog_like);
        likeV.setTag(data);
        likeV.setOnClickListener(clickListener);
        View relayeV = holder.findView(R.id.layout_microblog_comment);
        relayeV.setTag(data);
        relayeV.setOnClickListener(clickListener);
        // The content view and the row root carry the post under their own id keys rather than the
        // plain tag; the listener reads these keys back in the content and default cases.
        txtContent.setTag(R.id.txt_microblog_content, data);
        holder.getItemView().setTag(R.id.layout_content, data);
        holder.getItemView().setOnClickListener(clickListener);
    }

    /**
     * v must be the row view currently showing items.get(pos). Unlike bindView, a liked post here
     * also plays the like_done animation on the icon. Any exception, such as pos outside items, is
     * caught and only logged.
     */
    public void updateCounts(View v, int pos) {
        try {
            if (v != null) {
                TextView txtLikes = (TextView) v.findViewById(R.id.txt_microblog_like);
                txtLikes.setText(NumberUtils.format(items.get(pos).getLikeCount()));
                ImageView iv = (ImageView) v.findViewById(R.id.iv_microblog_like);
                if (items.get(pos).is_like) {
                    iv.setImageResource(R.drawable.icon_like_done);
                    txtLikes.setTextColor(v.getResources().getColor(R.color.color_f));
                    Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.like_done);
                    iv.startAnimation(animation);
                } else {
                    iv.setImageResource(R.drawable.icon_like_normal);
                    txtLikes.setTextColor(v.getResources().getColor(R.color.color_b));
                }
                TextView txtReplays = (TextView) v.findViewById(R.id.txt_microblog_comment);
                txtReplays.setText(NumberUtils.format(items.get(pos).getCommentCount()));
            }
        } catch (Exception e) {
            FLog.e("MicroblogAdapter", "notifyDataSetChangedAt error:" + e.getMessage());
        }
    }

    /**
     * With needDelete true and a non-null entity, only that post's id is released; any other
     * combination, e.g. needDelete false, empties the whole pending set.
     */
    public void clearPendingLike(boolean needDelete, MomentEn entity) {
        if (needDelete && entity != null) {
            pendingLikeIds.remove(entity.getBlogId());
        } else {
            pendingLikeIds.clear();
        }
    }

    /**
     * Follows the same remove-one-or-clear-all rule as clearPendingLike.
     */
    public void clearPendingComment(boolean needDelete, MomentEn entity) {
        if (needDelete && entity != null) {
            pendingLikeIds.remove(entity.getBlogId());
        } else {
            pendingLikeIds.clear();
        }
    }

    private void onLikeClicked(MomentEn entity, View v) {
        // A null entity, or one whose id is still pending, is ignored, so a second tap before
        // clearPendingLike sends no further request.
        if (entity != null && !pendingLikeIds.contains(entity.getBlogId())) {
            pendingLikeIds.add(entity.getBlogId());
            // The liked state sets the direction: a liked post gets unlikeBlog and an unliked one
            // gets likeBlog, both on the FocusManager from the app runtime.
            if (entity.isIsLiked()) {
                ((FocusManager) ElnApplication.getInstance().getAppRuntime().getManager(2))
                        .unlikeBlog(entity);
            } else {
                ((FocusManager) ElnApplication.getInstance().getAppRuntime().getManager(2))
                        .likeBlog(entity);
            }
        }
    }

    private void onCommentClicked(MomentEn entity, View v) {
        // Nothing happens when the view's context is not an Activity. A post with at least one
        // comment opens its detail screen; a post with none opens the reply screen directly,
        // addressed to its author.
        if (v.getContext() instanceof Activity) {
            if (entity.getCommentCount() > 0) {
                WeiboDetailActivity.start((Activity) v.getContext(), entity);
            } else {
                WeiboReplyActivity.start((Activity) v.getContext(), entity.getBlogId(), entity.getAuthorId(), 0L,
                        entity.getAuthorId(), entity.getAuthorName(), entity, 4);
            }
        }
    }

    private class MomentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Author header, name and department ids open the author's home page from the plain
            // tag, and like and comment ids go to their handlers. Any other id, such as the row
            // root, opens the detail screen from the layout_content tag.
            switch (v.getId()) {
                case R.id.iv_author_header:
                case R.id.txt_author_name:
                case R.id.txt_microblog_department:
                    MomentEn entity1 = (MomentEn) v.getTag();
                    if (entity1 != null) {
                        HomePageActivity.start(v.getContext(), entity1.getAuthorId(), entity1.getAuthorName(),
                                entity1.getHeaderUrl());
                        return;
                    }
                    return;
                case R.id.layout_microblog_like:
                    onLikeClicked((MomentEn) v.getTag(), v);
                    return;
                case R.id.layout_microblog_comment:
                    onCommentClicked((MomentEn) v.getTag(), v);
                    return;
                case R.id.txt_microblog_content:
                    MomentEn entity = (MomentEn) v.getTag(R.id.txt_microblog_content);
                    if (entity != null) {
                        // The context is cast to BaseActivity here and in the default case, so
                        // these views must belong to a BaseActivity.
                        WeiboDetailActivity.start((BaseActivity) v.getContext(), entity);
                        return;
                    }
                    return;
                default:
                    MomentEn entity2 = (MomentEn) v.getTag(R.id.layout_content);
                    WeiboDetailActivity.start((BaseActivity) v.getContext(), entity2);
                    return;
            }
        }
    }
}
