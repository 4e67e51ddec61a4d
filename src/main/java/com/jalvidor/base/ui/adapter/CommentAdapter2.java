/*
 * Binds each FeedItem row of the comment message list. The top of the row shows the commenting
 * user's avatar, name and department, then the comment text, and below that either the comment
 * being replied to or the moment that was commented on. bindView puts empty entities in place of
 * missing ones and tags each profile view with the entity whose author it shows. It also stores a
 * map of the moment and the comment on the row, the comment text and the related text. Taps on
 * profile views open the author's home page through contentClickListener; taps on the row or its
 * texts go to replyClickListener, which passes the pair to the CommentActionListener given to
 * setActionListener.
 */
package com.jalvidor.base.ui.adapter;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.thirdpart.EllipsizingTextView;
import com.jalvidor.base.ui.activity.HomePageActivity;
import com.jalvidor.base.ui.moment.entity.CommentEntity;
import com.jalvidor.base.ui.moment.entity.FeedItem;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentAdapter2 extends BaseListAdapter<FeedItem> {
    /**
     * Opens the profile of the entity tagged on the view, whichever of the MomentEn and
     * CommentEntity casts succeeds (for the related name of a reply, the replied comment's
     * author). MomentEn takes precedence, and with neither the profile page starts with empty
     * fields.
     */
    private View.OnClickListener contentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.moment_thumb:
                case R.id.moment_title:
                case R.id.moment_department:
                case R.id.moment_relname: // 相关微博名称点击
                    MomentEn momentEntity = null;
                    try {
                        // A tag of the other type makes this cast throw ClassCastException, which
                        // is swallowed so the next cast can be tried; a null tag leaves both
                        // variables null.
                        momentEntity = (MomentEn) v.getTag();
                    } catch (Exception e) {
                    }

                    CommentEntity entity = null;
                    try {
                        entity = (CommentEntity) v.getTag();
                    } catch (Exception e) {
                    }

                    // These empty defaults are used when neither cast gives an entity; headerUrl
                    // also stays empty for the replied author, whose avatar URL is not read.
                    String userId = "";
                    String userName = "";
                    String headerUrl = "";
                    if (momentEntity != null) {
                        userId = momentEntity.getAuthorId();
                        userName = momentEntity.getAuthorName();
                        headerUrl = momentEntity.getHeaderUrl();
                    } else if (entity != null && v.getId() == R.id.moment_relname) {
                        // on a reply the related name is the replied comment's author
                        userId = entity.getReply_comment_author_id();
                        userName = entity.getReplay_comment_author_name();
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

    /**
     * Receives taps on the row and its texts; it is null until setActionListener is called, and
     * while it is null those taps do nothing.
     */
    private CommentActionListener actionListener;

    public CommentAdapter2(List<FeedItem> data) {
        super(data);
    }

    @Override
    protected void bindView(ViewHolder holder, FeedItem feedItem, int position) {
        SimpleDraweeView imgThumb = (SimpleDraweeView) holder.findView(R.id.moment_thumb);
        TextView txtTitle = holder.findTextView(R.id.moment_title);
        TextView txtTime = holder.findTextView(R.id.moment_time);
        TextView txtDepartment = holder.findTextView(R.id.moment_department);
        EllipsizingTextView txtContent = (EllipsizingTextView) holder.findView(R.id.moment_content);

        TextView txtRelname = holder.findTextView(R.id.moment_relname);
        EllipsizingTextView txtRelcontent = (EllipsizingTextView) holder.findView(R.id.moment_relcontent);
        NineGridlayout rvRelImageList = (NineGridlayout) holder.findView(R.id.moment_relimages);

        TextView txtRelLocation = holder.findTextView(R.id.location_reltext);
        // Hidden by default and shown only when the moment has a position, so a reused row does
        // not keep an earlier item's location.
        txtRelLocation.setVisibility(View.GONE);

        txtContent.setIsQaContent(false);
        txtRelcontent.setIsQaContent(false);

        // The related image grid stays hidden for replies; only the non-reply branch can show it.
        rvRelImageList.setVisibility(View.GONE);

        txtTime.setText(DateUtil2.formatRelativeTime(feedItem.getReleaseTime()));

        MomentEn momentEntity = feedItem.getMomentEntity();
        // Empty entities replace missing ones so the getters below can be called; these new
        // objects are then also tagged on views and put into the click map.
        if (momentEntity == null) {
            momentEntity = new MomentEn();
        }

        if (!TextUtils.isEmpty(momentEntity.getPosition())) {
            txtRelLocation.setVisibility(View.VISIBLE);
            txtRelLocation.setText(momentEntity.getPosition());
        }

        CommentEntity commentEntity = feedItem.getCommentEntity();
        if (commentEntity == null) {
            commentEntity = new CommentEntity();
        }

        txtTitle.setText(commentEntity.getUserName());
        txtDepartment.setText(commentEntity.comment_author_department);

        if (!TextUtils.isEmpty(commentEntity.getUserHeaderUrl())) {
            imgThumb.setImageURI(Uri.parse(commentEntity.getUserHeaderUrl()));
        } else {
            // Clears any avatar left from the item previously bound to this row.
            imgThumb.setImageURI((Uri) null);
        }

        txtTitle.setOnClickListener(contentClickListener);
        txtTitle.setTag(commentEntity);

        txtDepartment.setOnClickListener(contentClickListener);
        txtDepartment.setTag(commentEntity);

        imgThumb.setOnClickListener(contentClickListener);
        imgThumb.setTag(commentEntity);

        // A positive reply id marks a reply to another comment, so the related line shows the
        // replied comment's author and text instead of the moment; zero or a negative id falls to
        // the moment branch.
        if (commentEntity.getReplyCommentId() > 0) {
            txtRelname.setText(commentEntity.getReplay_comment_author_name());
            txtRelname.setOnClickListener(contentClickListener);
            txtRelname.setTag(commentEntity);

            // Formatting runs only when the entity has no formatted reply text yet, so text
            // already formatted is reused.
            if (TextUtils.isEmpty(commentEntity.getRelyCommentFormatContent())) {
                ContentSpanHelper.formatMomentReply(imgThumb.getContext(), commentEntity);
            }
            txtRelcontent.setVisibility(View.VISIBLE);
            txtRelcontent.setText(commentEntity.getRelyCommentFormatContent());
            txtRelcontent.setTag(R.id.moment_relcontent, momentEntity);
        } else {
            // A plain comment is shown with the comment_weibo string and a full-width colon in
            // front; setContent changes the entity itself, and the prefix is added only while its
            // formatted content is empty.
            String strComment = imgThumb.getContext().getString(R.string.comment_weibo) + "：";
            if (TextUtils.isEmpty(commentEntity.getFormatContent())) {
                commentEntity.setContent(strComment + commentEntity.getContent());
                ContentSpanHelper.formatMomentReply(imgThumb.getContext(), commentEntity);
            }

            txtRelname.setText(momentEntity.getAuthorName());
            txtRelname.setOnClickListener(contentClickListener);
            // Tagged with the moment, so contentClickListener opens the moment author's page
            // rather than the commenter's.
            txtRelname.setTag(momentEntity);

            if (!TextUtils.isEmpty(momentEntity.getContent())) {
                txtRelcontent.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(momentEntity.getFormatContent())) {
                    ContentSpanHelper.formatMoment(txtRelname.getContext(), momentEntity, false);
                }
                txtRelcontent.setText(momentEntity.getFormatContent());
                txtRelcontent.setTag(R.id.moment_relcontent, momentEntity);
            } else {
                txtRelcontent.setVisibility(View.GONE);
            }

            // Images appear only when the moment has attachments and its delete flag is not set.
            if (momentEntity.getAttachments().size() != 0 && !momentEntity.isDelFlag()) {
                rvRelImageList.setVisibility(View.VISIBLE);
                rvRelImageList.setResourceList(momentEntity.getAttachments());
            } else {
                rvRelImageList.setVisibility(View.GONE);
            }
        }

        // Visibility follows the raw content, while the text shown is the formatted version
        // prepared above.
        if (!TextUtils.isEmpty(commentEntity.getContent())) {
            txtContent.setVisibility(View.VISIBLE);
            txtContent.setText(commentEntity.getFormatContent());
            txtContent.setTag(R.id.moment_content, commentEntity);
        } else {
            txtContent.setVisibility(View.GONE);
        }

        //绑定相关按钮
        Map<String, Object> relmap = new HashMap<>(2);
        // These keys must match the ones replyClickListener reads back.
        relmap.put("moment", momentEntity);
        relmap.put("comment", commentEntity);

        // This listener replaces any click listener the content views had, so a tap anywhere on
        // the row or on either text reports the same pair.
        bindRelContent(holder.getItemView(), relmap);
        bindRelContent(txtContent, relmap);
        bindRelContent(txtRelcontent, relmap);

    }

    // 绑定相关按钮事件
    private void bindRelContent(View v, Object obj) {
        // Uses the content_layout key, which is separate from the moment_relcontent and
        // moment_content tags set in bindView, so those tags are kept.
        v.setTag(R.id.content_layout, obj);
        v.setOnClickListener(replyClickListener);
    }

    private View.OnClickListener replyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A view with no map under this key, or with an empty map, is ignored; for rows bound
            // by bindView neither value is null, though either may be an empty entity.
            Map pair = (Map) v.getTag(R.id.content_layout);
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

    @Override
    protected int getLayoutId() {
        // The layout must contain every id that bindView looks up, or the casts and calls on the
        // found views fail.
        return R.layout.fragment_weibo_message_comment;
    }

    public void setActionListener(CommentActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public interface CommentActionListener {
        /**
         * 点击了相关内容
         */
        void onAction(View view, MomentEn momentEntity, CommentEntity commentEntity);
    }
}
