/*
 * Binds the at-mention message list, where each FeedItem is drawn in one of two forms depending on
 * whether it carries a comment. Without a comment the row is the moment itself, with its images
 * and a bar for likes and comments. With a comment the row shows the commenter and the comment
 * text above the quoted moment. Profile views open the author's home page and the bar and row taps
 * open the moment detail or reply screens, while in the comment form taps on the row and its texts
 * pass the moment and comment to the MicroblogActionListener. Like taps go through toggleLike,
 * which keeps blog ids in likedBlogIds until onLikeFinished or onUnlikeFinished reports back, and
 * updateCounts then repaints one row's counts.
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
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.thirdpart.EllipsizingTextView;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.activity.WeiboDetailActivity;
import com.jalvidor.base.ui.activity.WeiboReplyActivity;
import com.jalvidor.base.ui.moment.entity.CommentEntity;
import com.jalvidor.base.ui.moment.entity.FeedItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.NumberUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MicroblogAdapter extends BaseListAdapter<FeedItem> {
    /**
     * Finds the author from a MomentEn or CommentEntity tag; a cast that does not match throws and
     * is swallowed so the other type is tried, and if neither matches the home page starts with
     * empty strings.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.moment_thumb:
                case R.id.moment_title:
                case R.id.moment_relname: // 相关微博名点击事件
                    MomentEn momentEntity = null;
                    try {
                        momentEntity = (MomentEn) v.getTag();
                    } catch (Exception e) {
                    }

                    CommentEntity entity = null;
                    try {
                        entity = (CommentEntity) v.getTag();
                    } catch (Exception e) {
                    }

                    String userId = "";
                    String userName = "";
                    String headerUrl = "";
                    if (momentEntity != null) {
                        userId = momentEntity.getAuthorId();
                        userName = momentEntity.getAuthorName();
                        headerUrl = momentEntity.getHeaderUrl();
                    } else if (entity != null) {
                        userId = entity.getUserId();
                        userName = entity.getUserName();
                        headerUrl = entity.getUserHeaderUrl();
                    }

                    HomePageActivity.start(v.getContext(), userId, userName, headerUrl);
                    break;
            }
        }
    };
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // bindView tags the like layout with the moment; a null tag reaches toggleLike, which
            // ignores it.
            toggleLike((MomentEn) view.getTag());
        }
    };

    private View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MomentEn momentEn = (MomentEn) view.getTag();
            if (momentEn != null) {
                // With at least one comment the moment's detail page opens; with none, the reply
                // screen opens directly for the session's user against the moment's author.
                if (momentEn.getCommentCount() > 0) {
                    // The view's context must be an Activity, or this cast throws.
                    WeiboDetailActivity.start((Activity) view.getContext(), momentEn);
                } else {
                    WeiboReplyActivity.start((Activity) view.getContext(), momentEn
                            .blog_id, UserSession.getInstance(view.getContext()).user_id,
                            0L,
                            momentEn.getAuthorId(),
                            momentEn.getAuthorName(),
                            momentEn,
                            4);
                }
            }
        }
    };

    View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the MomentEn stored under the moment_content key, which the moment form sets
            // on the row and on the content text.
            MomentEn momentEn = (MomentEn) v.getTag(R.id.moment_content);
            if (momentEn != null) {
                WeiboDetailActivity.start((Activity) v.getContext(), momentEn);
            }
        }
    };

    private View.OnClickListener relContentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the moment and comment map that bindRelContent stores under the
            // moment_relcontent key; a missing or empty map is ignored.
            Map pair = (Map) v.getTag(R.id.moment_relcontent);
            if (pair != null) {
                if (!pair.isEmpty()) {
                    MomentEn momentEn = (MomentEn) pair.get("moment");
                    CommentEntity entity = (CommentEntity) pair.get("comment");
                    if (actionListener != null) {
                        actionListener.onAction(v, momentEn, entity);
                    }
                }
            }
        }
    };

    private MicroblogActionListener actionListener;
    /**
     * Ids of blogs with a like or unlike request still pending; while an id is present, further
     * taps on that blog are ignored.
     */
    private HashSet<Long> likedBlogIds = new HashSet<>();

    public MicroblogAdapter(List<FeedItem> data) {
        super(data);
    }

    @Override
    protected void bindView(ViewHolder holder, FeedItem feedItem, int position) {
        SimpleDraweeView imgThumb = (SimpleDraweeView) holder.findView(R.id.moment_thumb);
        TextView txtTitle = holder.findTextView(R.id.moment_title);
        TextView txtTime = holder.findTextView(R.id.moment_time);
        TextView txtDepartment = holder.findTextView(R.id.moment_department);
        EllipsizingTextView txtContent = (EllipsizingTextView) holder.findView(R.id.moment_content);

        NineGridlayout rvImageList = (NineGridlayout) holder.findView(R.id.moment_images);

        View relContainer = holder.findView(R.id.moment_relcontain);
        TextView txtRelname = holder.findTextView(R.id.moment_relname);
        EllipsizingTextView txtRelcontent = (EllipsizingTextView) holder.findView(R.id.moment_relcontent);

        NineGridlayout rvRelImageList = (NineGridlayout) holder.findView(R.id.moment_relimages);

        View bottomContiner = holder.findView(R.id.moment_bottomcontain);

        View divider = holder.findView(R.id.divider);
        TextView txtLike = holder.findTextView(R.id.txt_microblog_like);
        ImageView imgLike = holder.findImageView(R.id.iv_microblog_like);
        TextView txtComment = holder.findTextView(R.id.txt_microblog_comment);

        TextView txtLocation = holder.findTextView(R.id.location_text);
        TextView txtRelLocation = holder.findTextView(R.id.location_reltext);
        txtLocation.setVisibility(View.GONE);
        txtRelLocation.setVisibility(View.GONE);

        txtContent.setIsQaContent(false);
        txtRelcontent.setIsQaContent(false);
        // Default tags under these keys: the moment form replaces the content tag with the moment,
        // and the comment form replaces the related-content tag with the map from bindRelContent.
        txtContent.setTag(R.id.moment_content, feedItem.getCommentEntity());
        txtRelcontent.setTag(R.id.moment_relcontent, feedItem.getMomentEntity());

        // Every optional section starts hidden and each form shows only what it uses, so a reused
        // row does not keep views from the other form.
        relContainer.setVisibility(View.GONE);
        rvRelImageList.setVisibility(View.GONE);
        rvImageList.setVisibility(View.GONE);
        bottomContiner.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);

        txtTime.setText(DateUtil2.formatRelativeTime(feedItem.getReleaseTime()));
        // A null comment selects the moment form; both forms call methods on the moment without
        // checking it, so every item must carry a MomentEn.
        if (feedItem.getCommentEntity() == null) {
            MomentEn blogEntity = feedItem.getMomentEntity();
            if (!TextUtils.isEmpty(blogEntity.getPosition())) {
                txtLocation.setVisibility(View.VISIBLE);
                txtLocation.setText(blogEntity.getPosition());

            }
            // An empty header URL clears the avatar instead of keeping the one from the item bound
            // to this row before.
            if (!TextUtils.isEmpty(blogEntity.getHeaderUrl())) {
                imgThumb.setImageURI(Uri.parse(blogEntity.getHeaderUrl()));
            } else {
                imgThumb.setImageURI((Uri) null);
            }

            txtTitle.setText(blogEntity.getAuthorName());
            txtDepartment.setText(blogEntity.getAuthor_department());

            imgThumb.setOnClickListener(profileClickListener);
            imgThumb.setTag(blogEntity);

            txtTitle.setOnClickListener(profileClickListener);
            txtTitle.setTag(blogEntity);

            txtRelname.setOnClickListener(profileClickListener);
            txtRelname.setTag(blogEntity);

            if (!TextUtils.isEmpty(blogEntity.getContent())) {
                txtContent.setVisibility(View.VISIBLE);
                // The moment is formatted only when it has no formatted content yet, and the
                // result stays on the entity for later binds.
                if (TextUtils.isEmpty(blogEntity.getFormatContent())) {
                    ContentSpanHelper.formatMoment(txtTitle.getContext(), blogEntity, false);
                }
                txtContent.setText(blogEntity.getFormatContent());
            } else {
                txtContent.setVisibility(View.GONE);
            }

            // Images appear only when there are attachments and the moment's delete flag is not
            // set.
            if (blogEntity.getAttachments().size() != 0 && !blogEntity.isDelFlag()) {
                rvImageList.setVisibility(View.VISIBLE);
                rvImageList.setResourceList(blogEntity.getAttachments());
            } else {
                rvImageList.setVisibility(View.GONE);
            }

            bottomContiner.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);

            txtTime.setText(DateUtil2.formatRelativeTime(feedItem.getReleaseTime()));
            // The counts come from the moment; after a like request finishes, updateCounts
            // repaints them without a full rebind.
            txtLike.setText(NumberUtils.format(blogEntity.getLikeCount()));
            holder.findView(R.id.layout_microblog_like).setOnClickListener(likeClickListener);
            holder.findView(R.id.layout_microblog_like).setTag(blogEntity);

            // Icon and colour follow the is_like field, while toggleLike chooses like or unlike
            // from isIsLiked().
            if (blogEntity.is_like) {
                imgLike.setImageResource(R.drawable.icon_like_done);
                txtLike.setTextColor(txtLike.getResources().getColor(R.color.color_f));
            } else {
                imgLike.setImageResource(R.drawable.icon_like_normal);
                txtLike.setTextColor(txtLike.getResources().getColor(R.color.color_b));
            }
            txtComment.setText(NumberUtils.format(blogEntity.getCommentCount()));
            holder.findView(R.id.layout_microblog_comment).setOnClickListener(commentClickListener);
            holder.findView(R.id.layout_microblog_comment).setTag(blogEntity);
            // In this form a tap on the row or on the content text opens the detail page of the
            // moment tagged under moment_content.
            holder.getItemView().setOnClickListener(contentClickListener);
            holder.getItemView().setTag(R.id.moment_content, blogEntity);
            txtContent.setOnClickListener(contentClickListener);
            txtContent.setTag(R.id.moment_content, blogEntity);
        } else {
            // 相关内容
            txtTime.setText(DateUtil2.formatRelativeTime(feedItem.getReleaseTime()));

            // Comment form: the commenter fills the header, and the moment appears in the related
            // container below.
            relContainer.setVisibility(View.VISIBLE);

            MomentEn blogEntity = feedItem.getMomentEntity();
            CommentEntity commentEntity = feedItem.getCommentEntity();
            if (!TextUtils.isEmpty(blogEntity.getPosition())) {
                txtRelLocation.setVisibility(View.VISIBLE);
                txtRelLocation.setText(blogEntity.getPosition());
            }

            // The avatar URL goes through FrescoHelper.appendSizeSuffix before parsing, without
            // the empty check that the moment form does.
            imgThumb.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(commentEntity.getUserHeaderUrl())));

            txtRelname.setText(blogEntity.getAuthorName());
            txtRelname.setOnClickListener(profileClickListener);
            txtRelname.setTag(blogEntity);

            // The quoted text is set even when the moment has no content, and the visibility of
            // txtRelcontent is never changed in this adapter.
            if (TextUtils.isEmpty(blogEntity.getFormatContent())) {
                ContentSpanHelper.formatMoment(txtTitle.getContext(), blogEntity, false);
            }
            txtRelcontent.setText(blogEntity.getFormatContent());

            if (blogEntity.getAttachments().size() != 0 && !blogEntity.isDelFlag()) {
                rvRelImageList.setVisibility(View.VISIBLE);
                rvRelImageList.setResourceList(blogEntity.getAttachments());
            } else {
                rvRelImageList.setVisibility(View.GONE);
            }

            txtTitle.setText(commentEntity.getUserName());
            txtDepartment.setText(commentEntity.comment_author_department);

            if (!TextUtils.isEmpty(commentEntity.getContent())) {
                txtContent.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(commentEntity.getFormatContent())) {
                    // The comment is shown with the at_for_comment string and a full-width colon
                    // in front, added only while no formatted content exists; setContent changes
                    // the entity itself.
                    commentEntity.setContent(txtTitle.getContext().getString(R.string.at_for_comment)
                            + "：" + commentEntity.getContent());
                    ContentSpanHelper.formatMomentReply(txtTitle.getContext(), commentEntity);
                }
                txtContent.setText(commentEntity.getFormatContent());
            } else {
                txtContent.setVisibility(View.GONE);
            }

            imgThumb.setOnClickListener(profileClickListener);
            imgThumb.setTag(commentEntity);

            txtTitle.setOnClickListener(profileClickListener);
            txtTitle.setTag(commentEntity);

            // Holds the "moment" and "comment" keys that relContentClickListener reads back.
            Map<String, Object> relmap = new HashMap<>(2);
            relmap.put("moment", blogEntity);
            relmap.put("comment", commentEntity);

            // Replaces the listeners on the row and both texts, so any tap on them reports the
            // pair to the action listener.
            bindRelContent(holder.getItemView(), relmap);
            bindRelContent(txtContent, relmap);
            bindRelContent(txtRelcontent, relmap);
        }
    }

    // 绑定相关按钮事件
    private void bindRelContent(View v, Object obj) {
        // Stored under moment_relcontent, so on txtRelcontent it replaces the MomentEn tag set at
        // the start of bindView; relContentClickListener expects this map there.
        v.setTag(R.id.moment_relcontent, obj);
        v.setOnClickListener(relContentClickListener);
    }

    /**
     * Repaints the like and comment views under root from the item at position without rebinding
     * the row, so root must be that row's view. The like animation plays only when the moment is
     * liked. Any exception, such as a position out of range, a missing view or a null moment, is
     * caught and logged, and the update stops at that point.
     */
    public void updateCounts(View root, int position) {
        try {
            if (root != null) {
                TextView txtLike = (TextView) root.findViewById(R.id.txt_microblog_like);
                txtLike.setText(NumberUtils.format(items.get(position).getMomentEntity().getLikeCount()));
                ImageView imgLike = (ImageView) root.findViewById(R.id.iv_microblog_like);
                if (items.get(position).getMomentEntity().is_like) {
                    imgLike.setImageResource(R.drawable.icon_like_done);
                    txtLike.setTextColor(root.getResources().getColor(R.color.color_f));
                    Animation likeAnim = AnimationUtils.loadAnimation(root.getContext(), R.anim.like_done);
                    imgLike.startAnimation(likeAnim);

                } else {
                    imgLike.setImageResource(R.drawable.icon_like_normal);
                    txtLike.setTextColor(root.getResources().getColor(R.color.color_b));
                }

                TextView txtComment = (TextView) root.findViewById(R.id.txt_microblog_comment);
                txtComment.setText(NumberUtils.format(items.get(position).getMomentEntity().getCommentCount()));
            }
        } catch (Exception e) {
            FLog.e("MicroblogAdapter", "notifyDataSetChangedAt error:" + e.getMessage());
        }
    }

    /**
     * Success with a moment frees that blog's id for new taps, while a failure or a null moment
     * clears the whole set. For example, taps on blogs 7 and 9 leave {7, 9}; a failed like on 7
     * empties the set, so 9 can be tapped again before its own request ends.
     */
    public void onLikeFinished(boolean bSuccess, MomentEn microBlogEntity) {
        if (bSuccess && microBlogEntity != null) {
            likedBlogIds.remove(microBlogEntity.getBlogId());
        } else {
            likedBlogIds.clear();
        }
    }

    /**
     * Same bookkeeping as onLikeFinished, so a finished like or unlike frees the id in the same
     * way.
     */
    public void onUnlikeFinished(boolean bSuccess, MomentEn microBlogEntity) {
        if (bSuccess && microBlogEntity != null) {
            likedBlogIds.remove(microBlogEntity.getBlogId());
        } else {
            likedBlogIds.clear();
        }
    }

    private void toggleLike(MomentEn microBlogEntity) {
        // A null moment, or one with a request already pending, is ignored, so repeated taps send
        // a single request until a finished callback removes the id.
        if (microBlogEntity == null || likedBlogIds.contains(microBlogEntity.getBlogId())) {
            return;
        }

        likedBlogIds.add(microBlogEntity.getBlogId());
        // isIsLiked chooses the direction: a liked moment is unliked and any other is liked. The
        // id is added before the request so that a second tap arriving before the callback is
        // blocked.
        if (microBlogEntity.isIsLiked()) {
            ((FocusManager) ElnApplication.getInstance().getAppRuntime().getManager(2)).unlikeBlog(microBlogEntity);
        } else {
            ((FocusManager) ElnApplication.getInstance().getAppRuntime().getManager(2)).likeBlog(microBlogEntity);
        }
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain every id that bindView and updateCounts look up, including the
        // like and comment bar.
        return R.layout.fragment_weibo_message_at;
    }

    public void setActionListener(MicroblogActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface MicroblogActionListener {
        /**
         * 点击了相关内容
         */
        void onAction(View view, MomentEn momentEntity, CommentEntity commentEntity);
    }
}
