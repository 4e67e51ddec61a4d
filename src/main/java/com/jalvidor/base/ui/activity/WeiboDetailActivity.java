/*
 * Shows one blog from the moments feed with its likes and comments, and lets the user like it,
 * reply to it or to a comment, delete an own comment, or open the author's space. onCreate binds
 * the blog into a list header, hands the list to a CommentListPresenter with the inner
 * CommentAdapter, and asks LikeListHolder for the likers. Results arrive later through
 * momentCallback, which is registered with appRuntime in onCreate and removed in onDestroy. The
 * moment field is shared by all of these: the presenter and holder get it at creation, the
 * callbacks write comment counts into it, and showCounts redraws the bar and comment tab from it.
 * The comment and like-change callbacks act only for this blog, matched by id or by identity with
 * moment.
 */
package com.jalvidor.base.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.ContentSpanHelper;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.manager.MomentObserver;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.entity.ActionResult;
import com.jalvidor.base.ui.moment.CommentListPresenter;
import com.jalvidor.base.ui.moment.LikeListHolder;
import com.jalvidor.base.ui.moment.entity.CommentEntity;
import com.jalvidor.base.ui.moment.entity.MomentEn;
import com.jalvidor.base.ui.moment.entity.MomentZanInfo;
import com.jalvidor.lib.util.NumberUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * One moment: the blog as a header over its comments, with the names of those who like it. The
 * bar below likes the blog or comments on it; a tap on a comment answers it, or offers to delete it
 * when it is the user's own.
 */
public class WeiboDetailActivity extends TitlebarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CommentListPresenter.CommentListCallback {
    /**
     * One key serves both the launch intent and the saved state, so onResolveIntent and
     * onRestoreData read the blog back under the same name.
     */
    private static final String EXTRA_MOMENT = "moment";
    /**
     * Request code handed to the reply screen for replies to the blog and to its comments alike.
     */
    private static final int REQUEST_REPLY = 4;

    /**
     * The blog on show; onCreate and every callback read it, so it must be set from the intent or
     * saved state before onCreate runs.
     */
    private MomentEn moment;
    private XListView listView;
    private CommentListPresenter commentPresenter;
    private LikeListHolder likeHolder;
    private TextView commentTabView;
    private View commentDivider;
    private TextView commentText;
    private TextView likeText;
    private ImageView likeIcon;
    /**
     * True while a like or unlike of the blog is on its way.
     */
    private boolean liking = false;

    /**
     * The blog travels as a Parcelable extra, so this screen works on its own copy rather than the
     * caller's instance.
     */
    public static void start(Activity activity, MomentEn moment) {
        Intent intent = new Intent(activity, WeiboDetailActivity.class);
        intent.putExtra(EXTRA_MOMENT, moment);
        activity.startActivity(intent);
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        moment = intent.getParcelableExtra(EXTRA_MOMENT);
    }

    @Override
    protected void onSaveData(Bundle outState) {
        // Saving the blog lets a recreated screen rebuild without its launch intent; onRestoreData
        // reads it back under the same key.
        outState.putParcelable(EXTRA_MOMENT, moment);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        moment = savedInstanceState.getParcelable(EXTRA_MOMENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail_activity);
        setTitle(R.string.title_weibo_detail);
        // Registered before any request goes out, so answers to requestLikes and the presenter's
        // loads are not missed.
        appRuntime.addObserver(momentCallback);

        findViewById(R.id.layout_comment).setOnClickListener(this);
        findViewById(R.id.layout_like).setOnClickListener(this);
        commentText = (TextView) findViewById(R.id.tv_comment);
        likeText = (TextView) findViewById(R.id.tv_agree);
        likeIcon = (ImageView) findViewById(R.id.iv_like);
        listView = (XListView) findViewById(R.id.detail_list);
        listView.setOnItemClickListener(this);

        // Inflated with the list as parent but not attached (false), so the list itself adds it as
        // a header below.
        View header = LayoutInflater.from(this).inflate(R.layout.topic_detail_header, listView, false);
        // bindHeader must run before showCounts, because it sets commentTabView and
        // commentDivider, which showCounts writes to.
        bindHeader(header);
        listView.addHeaderView(header);
        // The like holder works inside the header view and keeps the same moment instance.
        likeHolder = new LikeListHolder(header, moment);

        // The presenter gets the same moment, so comment counts it changes and those set here stay
        // in step.
        commentPresenter = new CommentListPresenter(this, listView, moment);
        commentPresenter.setListener(this);
        commentPresenter.setAdapter(new CommentAdapter());
        commentPresenter.setupListView();
        // Likes are asked for once here; later reloads come from a refresh or a successful like
        // change.
        likeHolder.requestLikes();
        showCounts();
    }

    @Override
    protected void onDestroy() {
        // Removed before the activity goes away so the runtime does not call back into a destroyed
        // screen.
        appRuntime.removeObserver(momentCallback);
        super.onDestroy();
    }

    private void bindHeader(View header) {
        SimpleDraweeView avatar = (SimpleDraweeView) header.findViewById(R.id.moment_detail_header);
        // The avatar and name both open the author's space through onClick.
        avatar.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(moment.getHeaderUrl())));
        avatar.setOnClickListener(this);
        TextView name = (TextView) header.findViewById(R.id.moment_detail_name);
        name.setText(moment.getAuthorName());
        name.setOnClickListener(this);
        ((TextView) header.findViewById(R.id.moment_detail_department)).setText(moment.getAuthor_department());
        ((TextView) header.findViewById(R.id.txt_time)).setText(DateUtil2.formatRelativeTime(moment.getRelaseTime()));
        // The detail header hides the title and the drop-down arrow.
        header.findViewById(R.id.moment_detail_title).setVisibility(View.GONE);
        header.findViewById(R.id.iv_arrow_down).setVisibility(View.GONE);

        TextView content = (TextView) header.findViewById(R.id.moment_detail_content);
        // formatted here: the copy handed on keeps the text of the feed's spans, not the spans
        ContentSpanHelper.formatMoment(this, moment, true);
        content.setText(moment.getFormatContent());
        content.setMovementMethod(LinkMovementMethod.getInstance());

        NineGridlayout images = (NineGridlayout) header.findViewById(R.id.moment_detail_images);
        // A null or empty attachment list hides the image grid instead of leaving an empty block.
        if (moment.getAttachments() == null || moment.getAttachments().isEmpty()) {
            images.setVisibility(View.GONE);
        } else {
            images.setResourceList(moment.getAttachments());
        }
        TextView location = (TextView) header.findViewById(R.id.location_text);
        // No position text, or an empty one, hides the location line.
        if (TextUtils.isEmpty(moment.getPosition())) {
            location.setVisibility(View.GONE);
        } else {
            location.setText(moment.getPosition());
        }
        commentTabView = (TextView) header.findViewById(R.id.moment_detail_comment_tab);
        commentDivider = header.findViewById(R.id.iv_divider2);
    }

    /**
     * The like and comment counts of the blog, on the bar and over the comments.
     */
    private void showCounts() {
        int comments = moment.getCommentCount();
        // With zero comments the tab and divider are hidden; any positive count shows them.
        commentTabView.setVisibility(comments > 0 ? View.VISIBLE : View.GONE);
        commentDivider.setVisibility(comments > 0 ? View.VISIBLE : View.GONE);
        // The plural is chosen by the raw count while the shown number is formatted, so for
        // example 1 picks the singular form with the text from NumberUtils.format(1).
        commentTabView.setText(getResources().getQuantityString(R.plurals.comment_number, comments,
                NumberUtils.format(comments)));
        commentText.setText(getString(R.string.comment_text, comments));
        likeText.setText(getString(R.string.like_text, moment.getLikeCount()));
        // Both the selected state of the text and the icon follow the liked flag, so they flip
        // together when a like change succeeds.
        likeText.setSelected(moment.isIsLiked());
        likeIcon.setImageResource(moment.isIsLiked() ? R.drawable.icon_like_done : R.drawable.icon_like_normal);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_comment:
                // A reply to the blog itself: comment id 0 and the author as the person answered.
                WeiboReplyActivity.start(this, moment.getBlogId(), moment.getAuthorId(), 0L, moment.getAuthorId(),
                        moment.getAuthorName(), moment, REQUEST_REPLY);
                break;
            case R.id.layout_like:
                // Taps are ignored while a like or unlike is pending; onLikeChanged clears the
                // flag when the manager answers for this blog, whether it succeeded or not.
                if (!liking) {
                    liking = true;
                    FocusManager focusManager = (FocusManager) appRuntime.getManager(2);
                    // The current liked flag picks the action, so one button both likes and
                    // unlikes.
                    if (moment.isIsLiked()) {
                        focusManager.unlikeBlog(moment);
                    } else {
                        focusManager.likeBlog(moment);
                    }
                }
                break;
            case R.id.moment_detail_header:
            case R.id.moment_detail_name:
                HomePageActivity.start(this, moment.getAuthorId(), moment.getAuthorName(), moment.getHeaderUrl());
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count the header rows, so with one header the comment at position 3 is
        // index 2.
        int index = position - listView.getHeaderViewsCount();
        List<CommentEntity> comments = commentPresenter.getComments();
        // Header taps give a negative index, and rows with a non-zero flag are loading, empty or
        // failed placeholders; none of them act.
        if (index < 0 || index >= comments.size() || comments.get(index).getFlag() != 0) {
            return;
        }
        CommentEntity comment = comments.get(index);
        // Compared as strings; a match hands the comment to the presenter for deletion, anything
        // else opens a reply to that commenter.
        if (TextUtils.equals(UserSession.getInstance(this).user_id, comment.getUserId())) {
            commentPresenter.deleteComment(comment);
        } else {
            WeiboReplyActivity.start(this, moment.getBlogId(), moment.getAuthorId(), comment.getCommentId(),
                    comment.getUserId(), comment.getUserName(), moment, REQUEST_REPLY);
        }
    }

    @Override
    public void onRefreshRequested() {
        // On a pull to refresh the likers are reloaded along with whatever the presenter reloads.
        likeHolder.requestLikes();
    }

    @Override
    public void setCommentCount(int commentCount) {
        // The count is stored on the shared moment first, since showCounts reads it from there.
        moment.setCommentCount(commentCount);
        showCounts();
    }

    @Override
    public void updateCommentCount(int count) {
        moment.setCommentCount(count);
        showCounts();
    }

    /**
     * Receives the runtime's results; the comment and like-change methods check that the blog is
     * this one before passing anything on.
     */
    private MomentObserver momentCallback = new MomentObserver() {
        @Override
        public void onNewestLikes(boolean success, List<MomentZanInfo> likes) {
            likeHolder.onLikesLoaded(success, likes);
        }

        @Override
        public void onLikes(boolean success, List<MomentZanInfo> likes) {
            likeHolder.onMoreLikesLoaded(success, likes);
        }

        @Override
        public void onNewestComments(boolean success, long blogId, ArrayList<CommentEntity> comments) {
            // Comment pages are matched by blog id, so loads for other blogs are dropped.
            if (blogId == moment.getBlogId()) {
                commentPresenter.onRefreshResult(success, blogId, comments);
            }
        }

        @Override
        public void onComments(boolean success, long blogId, ArrayList<CommentEntity> comments) {
            if (blogId == moment.getBlogId()) {
                commentPresenter.onLoadMoreResult(success, blogId, comments);
            }
        }

        @Override
        public void onCommentDeleted(boolean success, CommentEntity comment, MomentEn blog) {
            // Matched by identity, so only a deletion reported with this exact moment instance is
            // passed on.
            if (blog == moment) {
                commentPresenter.onCommentDeleted(success, comment, blog);
            }
        }

        @Override
        public void onLikeAdded(boolean success, MomentEn blog) {
            onLikeChanged(success, blog);
        }

        @Override
        public void onLikeDeleted(boolean success, MomentEn blog) {
            onLikeChanged(success, blog);
        }

        private void onLikeChanged(boolean success, MomentEn blog) {
            // Identity check: the manager was handed this moment in onClick, so only its own
            // answer clears the pending flag.
            if (blog == moment) {
                liking = false;
                if (success) {
                    // Only a successful change redraws the bar and reloads the likers; a failure
                    // only releases the button.
                    showCounts();
                    likeHolder.requestLikes();
                }
            }
        }

        @Override
        public void onCommentAdded(boolean success, MomentEn blog, ActionResult result) {
            // The reply screen sends its own copy of the blog.
            if (success && blog != null && blog.getBlogId() == moment.getBlogId()) {
                // The count comes from the reply screen's copy of the blog; the comment list is
                // then reloaded with requestComments(false).
                moment.setCommentCount(blog.getCommentCount());
                showCounts();
                commentPresenter.requestComments(false);
            }
        }
    };

    /**
     * The comments that the presenter holds (it swaps its list on a refresh); a row with a flag is
     * the loading (1), empty (2) or failed (3) placeholder.
     */
    public class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reads the presenter's list on every call, so a list swapped on refresh is picked up
            // without handing it to the adapter again.
            return commentPresenter.getComments().size();
        }

        @Override
        public CommentEntity getItem(int position) {
            return commentPresenter.getComments().get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions; the click handler works from the position and the header count,
            // not from this id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every branch below sets or hides each view it could have
            // changed on an earlier use.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_moment_comment, parent, false);
            }
            ViewHolder holder = ViewHolder.getHolder(convertView);
            SimpleDraweeView avatar = holder.findView(R.id.iv_author_header);
            TextView name = holder.findTextView(R.id.txt_author_name);
            TextView content = holder.findTextView(R.id.txt_content);
            CommentEntity comment = getItem(position);
            int flag = comment.getFlag();
            // Placeholder rows show only their text: avatar and name are hidden for any non-zero
            // flag.
            avatar.setVisibility(flag == 0 ? View.VISIBLE : View.GONE);
            name.setVisibility(flag == 0 ? View.VISIBLE : View.GONE);
            // Time is always hidden in this list.
            holder.findView(R.id.txt_time).setVisibility(View.GONE);
            if (flag == 1) {
                content.setText(R.string.data_loading);
            } else if (flag == 2) {
                content.setText(R.string.no_comment);
            } else if (flag == 3) {
                content.setText(R.string.comment_load_fail);
            } else {
                avatar.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(comment.getUserHeaderUrl())));
                name.setText(comment.getUserName());
                // The spanned text is built once and kept on the entity, so later binds of the
                // same comment reuse it.
                if (comment.getFormatContent() == null) {
                    ContentSpanHelper.formatMomentReply(parent.getContext(), comment);
                }
                content.setText(comment.getFormatContent());
            }
            return convertView;
        }
    }
}
