/*
 * Shows one discussion topic: a list header with the author, text, images, location and names of
 * users who liked it, a paged comment list, and bottom buttons for liking and replying. The topic
 * arrives either as a parcelable extra or is fetched by id, and until it is present the header,
 * the like and comment loads and all clicks do nothing. Every request goes through the QaManager
 * taken from appRuntime, and every answer returns to the callback dispatcher registered in
 * onCreate and removed in onDestroy. The callback and the UI share the fields topic, comments,
 * likes, page and likeOverflow, and the callback rewrites them as each page or status change comes
 * in.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.TopicCommentEn;
import com.jalvidor.base.common.entity.TopicEn;
import com.jalvidor.base.common.entity.TopicGroupDetailEn;
import com.jalvidor.base.common.entity.TopicLikeUserEn;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.view.NineGridlayout;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.quickaction.ActionItem;
import com.jalvidor.base.thirdpart.quickaction.QuickAction;
import com.jalvidor.base.ui.adapter.CommentAdapter;
import com.jalvidor.base.ui.moment.AuthorClickSpan;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.lib.util.NumberUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailActivity extends TitlebarActivity implements View.OnClickListener, XListView.IXListViewListener {
    /**
     * Keys for the launch extras; EXTRA_DATA and EXTRA_ID are also reused as keys in the
     * saved-state bundle.
     */
    private static final String EXTRA_DATA = "EXTRA_DATA";
    private static final String EXTRA_BUTTON_STATUS = "button_status";
    private static final String EXTRA_ID = "ID";

    /**
     * Only sets the enabled state of the comment and like icons; it defaults to true when the
     * extra is absent, as with launchWithId.
     */
    private boolean buttonEnabled;
    private XListView listView;
    private View headerView;
    private CommentAdapter adapter;
    private TopicEn topic;
    /**
     * Zero means no id was given; loadTopicIfNeeded fetches only when this is nonzero and topic is
     * null.
     */
    private long topicId;
    /**
     * This same list object is handed to CommentAdapter, and the callback clears and appends to it
     * instead of replacing it.
     */
    private List<TopicCommentEn> comments = new ArrayList<>();

    // Header controls
    private TextView likeNamesView;
    private TextView loadMoreLikeText;
    private View spaceView;
    private View dividerView;
    private TextView commentTabView;
    private View commentDivider;

    /**
     * Last like-users page the server answered for; onRefresh resets it to 1 and the load-more
     * link asks for page + 1.
     */
    private int page = 1;

    /**
     * Passing the whole topic lets bindHeader fill the header at once, without the topic-detail
     * round trip.
     */
    public static void launchWithTopic(Context context, TopicEn topic, boolean buttonEnabled) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra(EXTRA_DATA, topic);
        intent.putExtra(EXTRA_BUTTON_STATUS, buttonEnabled);
        context.startActivity(intent);
    }

    /**
     * Only the id travels here, so topic stays null until onTopicInfo delivers it and the buttons
     * keep the default enabled state.
     */
    public static void launchWithId(Context context, long topicId) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra(EXTRA_ID, topicId);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_detail_activity);
        setTitle(getString(R.string.title_topic_detail));
        // The observer is registered before initViews issues its first requests, so their answers
        // reach callback.
        appRuntime.addObserver(callback);

        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removing the observer before the base teardown keeps later answers from touching this
        // activity's views.
        appRuntime.removeObserver(callback);
        super.onDestroy();
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        topic = intent.getParcelableExtra(EXTRA_DATA);
        // A missing id reads as 0, which loadTopicIfNeeded treats as no id.
        topicId = intent.getLongExtra(EXTRA_ID, 0);
        buttonEnabled = intent.getBooleanExtra(EXTRA_BUTTON_STATUS, true);
    }

    @Override
    protected void onSaveData(Bundle outState) {
        // Only the topic and its id are kept across recreation; comments, likes and the page
        // counter are reloaded.
        outState.putParcelable(EXTRA_DATA, topic);
        outState.putLong(EXTRA_ID, topicId);
    }

    @Override
    protected void onRestoreData(Bundle savedInState) {
        topic = savedInState.getParcelable(EXTRA_DATA);
        topicId = savedInState.getLong(EXTRA_ID, 0);
    }

    /**
     * Wires the bottom bar and the list, attaches the header, shows progress and fires the three
     * loads. The progress is dismissed by the first comments answer, or by a failed topic fetch.
     */
    private void initViews() {
        findViewById(R.id.layout_comment).setOnClickListener(this);
        findViewById(R.id.layout_like).setOnClickListener(this);
        commentText = (TextView) findViewById(R.id.tv_comment);
        commentIcon = (ImageView) findViewById(R.id.iv_comment);
        likeText = (TextView) findViewById(R.id.tv_agree);
        likeIcon = (ImageView) findViewById(R.id.iv_like);
        listView = (XListView) findViewById(R.id.detail_list);
        listView.setPullRefreshEnable(false);
        listView.setPullRefreshEnable(true);
        // Comment paging starts switched off; after each comments answer the callback reports to
        // the list through onLoadComplete.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new CommentAdapter(comments);
        listView.setAdapter(adapter);


        // Inflating with the list as parent but without attaching gives the header list layout
        // params; addHeaderView then places it above the comments.
        headerView = LayoutInflater.from(this).inflate(R.layout.topic_detail_header, listView, false);
        listView.addHeaderView(headerView);
        bindHeader(headerView);
        showProgress();

        // When only an id was given, topic is still null, so loadLikes and loadComments do nothing
        // here; onTopicInfo issues them again once the topic exists.
        loadTopicIfNeeded();
        loadLikes(1);
        loadComments(0);
    }

    private void loadTopicIfNeeded() {
        if(topic == null && topicId != 0) {
            QaManager qaManager = (QaManager) appRuntime.getManager(3);
            qaManager.getTopicDetail(topicId);
        }
    }

    /**
     * Does nothing without a topic, so the like-name, load-more, divider and comment-tab fields
     * stay null until a topic is bound. onTopicInfo calls this again with the fetched topic.
     */
    private void bindHeader(View header) {
        if (topic != null) {
            // Manager mode starts from the topic's flag; onTopicGroup later overwrites it from the
            // group's admin list.
            setManagerMode(topic.isManager());

            View iv_arrow = header.findViewById(R.id.iv_arrow_down);
            iv_arrow.setOnClickListener(this);
            SimpleDraweeView simpImage = (SimpleDraweeView) header
                    .findViewById(R.id.moment_detail_header);
            simpImage.setOnClickListener(this);
            TextView name = (TextView) header.findViewById(R.id.moment_detail_name);
            name.setOnClickListener(this);
            TextView time = (TextView) header
                    .findViewById(R.id.txt_time);
            TextView department = (TextView) header
                    .findViewById(R.id.moment_detail_department);
            TextView topicName = (TextView) header
                    .findViewById(R.id.moment_detail_title);
            TextView content = (TextView) header
                    .findViewById(R.id.moment_detail_content);
            NineGridlayout images = (NineGridlayout) header
                    .findViewById(R.id.moment_detail_images);
            TextView locationText = (TextView) header.findViewById(R.id.location_text);

            simpImage.setImageURI(FrescoHelper.appendSizeSuffix(topic.getAuthorHeadUrl()));

            name.setText(topic.getAuthorName());
            time.setText(DateUtil2.formatRelativeTime(topic.getPublishTime()));
            department.setText(topic.getDepartmentName());
            // An empty or null topic name hides the title row rather than leaving a blank line.
            if (!TextUtils.isEmpty(topic.getTopicName())) {
                topicName.setVisibility(View.VISIBLE);
                topicName.setText(topic.getTopicName());
            } else {
                topicName.setVisibility(View.GONE);
            }


            // Content.
            content.setText(topic.getTopicContent());

            // Location
            if (TextUtils.isEmpty(topic.getPositionName())) {
                locationText.setVisibility(View.GONE);
            } else {
                locationText.setVisibility(View.VISIBLE);
                locationText.setText(topic.getPositionName());
            }

            // Images.
            if (topic.getAttachmentUriList() != null && topic.getAttachmentUriList().size() != 0) {
                images.setVisibility(View.VISIBLE);
                images.setResourceList(topic.getAttachmentUriList());
            } else {
                images.setVisibility(View.GONE);
            }

            likeNamesView = (TextView) header.findViewById(R.id.like_name_array);
            // LinkMovementMethod is required for the AuthorClickSpan entries added in
            // renderLikeNames to receive taps.
            likeNamesView.setMovementMethod(LinkMovementMethod.getInstance());
            loadMoreLikeText = (TextView) header.findViewById(R.id.load_more_like);
            loadMoreLikeText.setOnClickListener(this);
            spaceView = header.findViewById(R.id.v_space);
            dividerView = header.findViewById(R.id.iv_divider);
            commentTabView = (TextView) header.findViewById(R.id.moment_detail_comment_tab);
            commentDivider = header.findViewById(R.id.iv_divider2);
            View moreArrow = header.findViewById(R.id.iv_arrow_down);
            moreArrow.setOnClickListener(this);

            // Header counts start from the topic; the comment count is replaced by the loaded list
            // size once the first comments answer arrives.
            updateCommentCount(topic.getCommentCount());
            updateLikeState(false);

            // Like names and the load-more link stay hidden until the first like-users answer
            // calls renderLikeNames.
            setLikeNamesVisible(false);
            setLoadMoreVisible(false);
        }
    }

    /**
     * Sets the adapter's manager flag and redraws the rows so the flag takes effect.
     */
    private void setManagerMode(boolean isManager) {
        adapter.setManager(isManager);
        adapter.notifyDataSetChanged();
    }

    /**
     * Bottom-bar views, assigned in initViews and updated by updateCommentCount and
     * updateLikeButton.
     */
    private TextView commentText;
    private ImageView commentIcon;
    private TextView likeText;
    private ImageView likeIcon;
    /**
     * A count of zero or less switches to the empty state, which hides the comment tab and its
     * divider. The plural resource uses the number both to pick the form and, formatted, as its
     * argument, while the bottom text gets the raw number.
     */
    private void updateCommentCount(int number) {
        if (number <= 0) {
            setEmptyState(true);
        } else {
            setEmptyState(false);
        }

        commentTabView.setText(getResources().getQuantityString(
                R.plurals.comment_number, number, NumberUtils.format(number)));
        commentText.setText(getString(R.string.comment_text, number));
        commentIcon.setEnabled(buttonEnabled);
    }

    /**
     * Needs a non-null topic; it reads both the like count and the like flag from it.
     */
    private void updateLikeState(boolean animate) {
        int likeCount = topic.getLikeCount();
        likeText.setText(getString(R.string.like_text, likeCount));
        updateLikeButton(topic.isLikeFlag(), animate);
    }

    /**
     * Pages start at 1; nothing is sent while topic is null.
     */
    private void loadLikes(int page) {
        if (topic != null) {
            QaManager qaManager = (QaManager) appRuntime.getManager(3);
            qaManager.getTopicLikeUsers(topic.getTopicId(), page);
        }
    }

    /**
     * A commentId of 0 asks for the first page, and the callback clears the list when the answer's
     * value is 0; otherwise the id of the last loaded comment serves as the cursor.
     */
    private void loadComments(long commentId) {
        if (topic != null) {
            QaManager qaManager = (QaManager) appRuntime.getManager(3);
            qaManager.getTopicComments(topic.getTopicId(), commentId);
        }
    }

    /**
     * Set by the measuring pass when not all names fit; once true, later renders list every loaded
     * name without measuring.
     */
    private boolean likeOverflow = false;
    /**
     * Like users gathered across pages; a page-1 answer clears it before its users are added.
     */
    ArrayList<TopicLikeUserEn> likes = new ArrayList<>();
    /**
     * Rebuilds the like line from likes. In overflow mode it writes every name at once; otherwise
     * it waits for layout and fits names into about three lines, marking overflow when some are
     * left out.
     */
    private void renderLikeNames(boolean isLast) {
        setLikeNamesVisible(true);
        likeNamesView.setText("");

        // The trailing count text always uses the topic's like count, not the number of loaded
        // names.
        final String countText = likeNamesView.getResources()
                .getString(R.string.et_people, topic.getLikeCount());

        // Once the names overflowed, show all loaded names; otherwise fit them after the view is measured.
        if(likeOverflow) {
            Drawable dr = getResources().getDrawable(R.drawable.icon_like_done);
            dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
            // The image span draws the like icon in place of the four placeholder characters, so
            // the line opens with the icon.
            ImageSpan span = new ImageSpan(dr, ImageSpan.ALIGN_BOTTOM);
            SpannableString spannable = new SpannableString(
                    "kimg");
            spannable.setSpan(span, 0, "kimg".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            likeNamesView.append(spannable);

            int count = likes.size();
            for (int i = 0; i < count; i++) {
                TopicLikeUserEn likeUser = likes.get(i);
                // The spaces around each name lie inside the click span, so they widen the
                // tappable area.
                String name = " " + likeUser.name + " ";
                String id = likeUser.userId + "";
                AuthorClickSpan clickSpan = new AuthorClickSpan(name, id);
                SpannableString namesSpn = new SpannableString(name);
                namesSpn.setSpan(clickSpan, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                likeNamesView.append(namesSpn);

                // The separator goes only between names, never after the last one.
                if ((i + 1) < count) {
                    likeNamesView.append("、");
                }
            }

            // In overflow mode the load-more link stays visible until the last page has arrived.
            if(isLast) {
                setLoadMoreVisible(false);
            } else {
                setLoadMoreVisible(true);
            }

            likeNamesView.append(countText);
        } else {
            // Before layout the view's width is 0, so the fitting runs in a pre-draw listener that
            // keeps returning true and waits until a width is known, then removes itself after one
            // pass.
            likeNamesView.getViewTreeObserver().addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Wait until the view has been measured.
                            if (likeNamesView.getWidth() > 0) {
                                // Reset so each pass decides overflow afresh from the current
                                // names.
                                likeOverflow = false;
                                TextPaint paint = likeNamesView.getPaint();
                                int padding = likeNamesView.getPaddingLeft()
                                        + likeNamesView.getPaddingRight();
                                final int textSize = (int) paint.getTextSize();
                                // Widths are estimated as character count times text size. For
                                // example, a 10-character count text at text size 40 is taken as
                                // 400 pixels.
                                final int countWidth = countText.length() * textSize;

                                Drawable dr = getResources().getDrawable(R.drawable.icon_like_done);
                                dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
                                ImageSpan span = new ImageSpan(dr, ImageSpan.ALIGN_BASELINE);
                                SpannableString spannable = new SpannableString(
                                        "kimg");
                                spannable.setSpan(span, 0, "kimg".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                                likeNamesView.append(spannable);

                                // Budget is three lines of inner width less the count text and
                                // icon. For example, width 720 with padding 40 gives 680 * 3 =
                                // 2040, minus 400 for the count and a 48-pixel icon leaves 1592.
                                int remainingWidth =
                                (likeNamesView.getWidth() - padding) * 3
                                        - countWidth - dr.getIntrinsicWidth();
                                int availableWidth = remainingWidth;
                                int count = likes.size();

                                for (int i = 0; i < count; i++) {
                                    // A name is appended whenever the budget before it is still
                                    // non-negative, so the last name appended may take it below
                                    // zero.
                                    if (availableWidth >= 0) {
                                        if (i > 0) {
                                            likeNamesView.append("、");
                                        }
                                        TopicLikeUserEn likeUser = likes.get(i);
                                        String name = " " + likeUser.name + " ";
                                        int nameWidth = name.length() * textSize;
                                        String id = likeUser.userId + "";
                                        AuthorClickSpan clickSpan = new AuthorClickSpan(name, id);
                                        SpannableString namesSpn = new SpannableString(
                                                name);
                                        namesSpn.setSpan(
                                                clickSpan,
                                                0,
                                                name.length(),
                                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                        likeNamesView.append(namesSpn);
                                        // A name followed by another also pays for the separator.
                                        // For example, " Ann " is 5 * 40 = 200 plus 40 for the
                                        // separator, 240 in all.
                                        availableWidth -= ((i + 1) < count) ?
                                                nameWidth + "、".length() * textSize : nameWidth;
                                    } else {
                                        // Overflow is flagged only when the loop stops before the
                                        // last index; stopping at the last index leaves
                                        // likeOverflow false.
                                        if (i != count - 1) {
                                            likeOverflow = true;
                                        }
                                        break;
                                    }
                                }

                                // The count text is shown only when names were cut off.
                                if (likeOverflow) {
                                    likeNamesView.append(countText);
                                }


                                setLoadMoreVisible(likeOverflow);

                                // Removing the listener makes the fitting run once per render;
                                // returning true lets this frame draw.
                                likeNamesView.getViewTreeObserver().removeOnPreDrawListener(this);

                                return true;
                            }
                            return true;
                        }
                    });
        }
    }

    /**
     * Shows or hides the names together with the space and divider above them, judging the group's
     * current state by likeNamesView alone.
     */
    private void setLikeNamesVisible(boolean visible) {
        if(visible) {
            if(likeNamesView.getVisibility() != View.VISIBLE) {
                likeNamesView.setVisibility(View.VISIBLE);
                spaceView.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
            }
        } else {
            if(likeNamesView.getVisibility() != View.GONE){
                likeNamesView.setVisibility(View.GONE);
                spaceView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Skips setVisibility when the link is already in the requested state.
     */
    private void setLoadMoreVisible(boolean visible) {
        if(visible) {
            if (loadMoreLikeText.getVisibility() != View.VISIBLE) {
                loadMoreLikeText.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadMoreLikeText.getVisibility() != View.GONE) {
                loadMoreLikeText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empty mode hides the comment tab and its divider and puts the adapter into its empty mode.
     */
    private void setEmptyState(boolean empty) {
        commentTabView.setVisibility(empty ? View.GONE : View.VISIBLE);
        commentDivider.setVisibility(empty ? View.GONE : View.VISIBLE);
        adapter.setEmptyMode(empty);
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored until a topic is bound, as after launchWithId before onTopicInfo.
        if (topic == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.layout_comment:
                WeiboReplyActivity.start(this, topic.getTopicId(), topic.getAuthorId()+"", 0, topic.getAuthorId()+"", topic.getAuthorName(), 5);
                break;
            case R.id.layout_like:
                QaManager qaManager = (QaManager)appRuntime.getManager(3);
                // The answer arrives in onTopicLikeStatusSet, which stores the new flag, animates
                // the icon and reloads likes from page 1.
                qaManager.toggleTopicLike(topic);
                break;
            case R.id.moment_detail_header:
            case R.id.moment_detail_name:
                // The home page is opened with the topic's userId, while the name and avatar come
                // from the author fields.
                HomePageActivity.start(this, topic.getUserId()+"", topic.getAuthorName(), topic.getAuthorHeadUrl());
                break;
            case R.id.iv_arrow_down:
                 showMoreMenu(v);
               break;
            case R.id.load_more_like:
                // The next page is requested. The response then sets page from the server's echo.
                loadLikes(page + 1);
                break;
        }

    }

    /**
     * Builds the overflow menu by role: others get report, admins viewing someone else's topic
     * also get shield, any admin gets stick or unstick, and the owner gets delete. An owner who is
     * an admin thus sees stick and delete.
     */
    private void showMoreMenu(View anchor) {
        // Ownership compares the session user_id with the topic's userId converted to text.
        boolean isOwn = UserSession.getInstance(this).user_id.equals(topic.getUserId() + "");
        boolean admin = topic.isManager();
        // Captured when the menu is built, so the stick item acts on the state shown at that
        // moment.
        final boolean isTop = topic.isStickFlag();
        final QuickAction quickAction = new QuickAction(this, anchor);
        quickAction.setAnimationType(QuickAction.ANIM_MENU_REFLECT);
        quickAction.setYOffset(5);
        quickAction.setScrollBackground(R.drawable.icon_bg_dropdown);
        if(!isOwn) {
            ActionItem itemReport = new ActionItem();
            itemReport.setTitle(getString(R.string.tip_off));
            itemReport.setTextColor(getResources().getColor(R.color.color_g));
            itemReport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quickAction.dismiss();
                    confirmAction(1);
                }
            });
            quickAction.addActionItem(itemReport);
        }
        if (admin) {
            if(!isOwn) {
                ActionItem itemShield = new ActionItem();
                itemShield.setTitle(getString(R.string.shield));
                itemShield.setTextColor(getResources().getColor(R.color.color_g));
                itemShield.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quickAction.dismiss();
                        confirmAction(2);
                    }
                });
                quickAction.addActionItem(itemShield);
            }

            ActionItem itemTop = new ActionItem();
            itemTop.setTitle(isTop ? getString(R.string.cancel_top) : getString(R.string.top));
            itemTop.setTextColor(getResources().getColor(R.color.color_g));
            itemTop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quickAction.dismiss();
                    if (!isTop) {
                        confirmAction(3);
                    } else {
                        confirmAction(4);
                    }
                }
            });
            quickAction.addActionItem(itemTop);
        }

        if (isOwn) {
            ActionItem itemDelete = new ActionItem();
            itemDelete.setTitle(getString(R.string.delete));
            itemDelete.setTextColor(getResources().getColor(R.color.color_g));
            itemDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    quickAction.dismiss();
                    confirmAction(5);
                }
            });
            quickAction.addActionItem(itemDelete);
        }

        quickAction.show();
    }

    /**
     * Action codes are 1 report, 2 shield, 3 stick, 4 unstick and 5 delete. The same code picks
     * the prompt text and, after the user confirms, the request; any other code gives an empty
     * prompt and no request.
     */
    private void confirmAction(final int action) {
        String opt = "";
        switch (action) {
            case 1:
                opt = getString(R.string.is_opt, getString(R.string.tip_off));
                break;
            case 2:
                opt = getString(R.string.is_opt, getString(R.string.shield));
                break;
            case 3:
                opt = getString(R.string.is_opt, getString(R.string.top));
                break;
            case 4:
                opt = getString(R.string.is_opt, getString(R.string.cancel_top));
                break;
            case 5:
                opt = getString(R.string.is_opt, getString(R.string.delete));
                break;
        }

        CommonDialog.showTwoButtonDialog(this, getString(R.string.dlg_title), opt,
                getString(R.string.okay), new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public void onClick(CommonDialog dialog, View view) {
                        // Results come back through onTopicReported, onTopicShielded,
                        // onTopicStickChanged and onTopicDeleted.
                        QaManager qaManager = (QaManager)appRuntime.getManager(3);
                        switch (action) {
                            case 1:
                                qaManager.reportTopic(topic.getTopicId());
                                break;
                            case 2:
                                qaManager.shieldTopic(topic.getTopicId());
                                break;
                            case 3:
                                qaManager.setTopicStick(topic.getTopicId(), true);
                                break;
                            case 4:
                                qaManager.setTopicStick(topic.getTopicId(), false);
                                break;
                            case 5:
                                qaManager.deleteTopic(topic.getTopicId());
                                break;
                        }
                    }
                }, getString(R.string.cancel), null);
    }

    /**
     * Update like button state based on like flag.
     */
    private void updateLikeButton(boolean flag, boolean animate) {
        // update "like" displayed status
        likeIcon.setImageResource(flag ? R.drawable.icon_like_done : R.drawable.icon_like_normal);
        // Only the like-status callback passes true; bindHeader and refreshes update the icon
        // without animating.
        if (animate) {
            likeIcon.startAnimation(AnimationUtils.loadAnimation(
                    likeIcon.getContext(), R.anim.like_done));
        }
        // Enabled state follows buttonEnabled, while the text's selected state follows the like
        // flag.
        likeIcon.setEnabled(buttonEnabled);
        likeText.setSelected(flag);
    }

    @Override
    public void onRefresh() {
        // Starts over: likes from page 1, comments from the first page, and the topic again if it
        // has not arrived yet.
        page = 1;
        loadTopicIfNeeded();
        loadLikes(page);
        loadComments(0);
    }

    @Override
    public void onLoadMore() {
        // Needs at least one loaded comment, because the last comment's id becomes the cursor for
        // the next page.
        int count = comments.size();
        long cid = comments.get(count - 1).getCommentId();
        loadComments(cid);
    }

    @Override
    public void onStartPullDown() {
        listView.calculateTime();
    }

    /**
     * Receives every QaManager answer for this screen; each handler gets a success flag and an
     * ApiResponse whose value carries the requested page, cursor or id where one is used.
     */
    private ResponseDispatcher callback = new ResponseDispatcher() {
        @Override
        public void onTopicLikeUsers(boolean success, ApiResponse<List<TopicLikeUserEn>> response) {
            // The data is read before the success check but is used only when the call succeeded
            // and the list is non-null.
            List<TopicLikeUserEn> likes = response.data;
            if(success) {
                // The page counter follows the page the server answered for, so the next load-more
                // asks for the page after it.
                page = (int) response.value;
                if(likes != null) {
                    boolean loadDone = false;
                    int sizeCurrent = likes.size();
                    // Assumes 20 like users per page, so the total is derived rather than read
                    // from the topic. For example, page 3 returning 7 users gives (3 - 1) * 20 + 7
                    // = 47. It is only exact on the last page; on a full page it is a lower bound,
                    // so the topic's count is kept when larger.
                    final int derivedCount = (int) ((response.value - 1) * 20 + likes.size());
                    final int likeCount = sizeCurrent < 20 ? derivedCount
                            : Math.max(derivedCount, topic.getLikeCount());
                    topic.setLikeCount(likeCount);
                    likeText.setText(getString(R.string.like_text, likeCount));
                    // A page-1 answer replaces the gathered users instead of adding to them.
                    if(page == 1) {
                        TopicDetailActivity.this.likes.clear();
                    }

                    // A page of fewer than 20 users is taken as the last one.
                    if(sizeCurrent < 20) {
                        loadDone = true;
                    } else {
                        loadDone = false;
                    }

                    // An empty last page hides the names only when the derived count is zero. For
                    // example, page 2 coming back empty gives 20, so the names stay and only the
                    // load-more link goes.
                    if(loadDone && sizeCurrent <= 0){
                        if(likeCount == 0) {
                            setLikeNamesVisible(false);
                        }
                        setLoadMoreVisible(false);
                    } else {
                        TopicDetailActivity.this.likes.addAll(likes);
                        renderLikeNames(loadDone);
                    }
                }
            }
        }

        @Override
        public void onTopicCommentsByPage(boolean success, ApiResponse<List<TopicCommentEn>> response) {
            // Progress is dismissed on any comments answer, success or failure.
            dismissProgress();
            List<TopicCommentEn> data = response.data;
            if (success && data != null) {
                // The list is told whether this page was short, that is, held fewer than 20
                // comments.
                listView.onLoadComplete(data.size() < 20);
                // A value of 0 marks a first-page answer, so the old comments are replaced rather
                // than extended.
                if(response.value == 0) {
                    comments.clear();
                }
                comments.addAll(data);
            } else {
                // On failure the list gets true when no comments are loaded and false when some
                // are.
                if(comments.isEmpty()) {
                    listView.onLoadComplete(true);
                } else {
                    listView.onLoadComplete(false);
                }
            }
            // The shown count is the number of loaded comments, not the topic's comment count;
            // with 25 comments loaded it shows 25.
            updateCommentCount(comments.size());
        }

        @Override
        public void onTopicLikeStatusSet(boolean success, ApiResponse<Boolean> response) {
            if (success) {
                boolean set = response.data;
                int likeCount = topic.getLikeCount();
                topic.setLikeFlag(set);
                // The icon and flag update now with animation, and the count is recomputed once
                // the page-1 like answer arrives.
                updateLikeState(true);
                loadLikes(1);
            }
        }

        @Override
        public void onTopicCommentPublished(boolean success, ApiResponse<Void> response) {
            if (success) {
                // The count is raised locally and the first comments page is reloaded to show the
                // new reply.
                topic.setCommentCount(topic.getCommentCount()+1);
                updateCommentCount(topic.getCommentCount());
                loadComments(0);
            }
        }

        @Override
        public void onTopicCommentDeleted(boolean success, ApiResponse<Void> response) {
            if (success) {
                ToastUtil.showToast(TopicDetailActivity.this, R.string.delete_success);
                // The count is lowered locally and the adapter removes the comment identified by
                // the answer's value.
                topic.setCommentCount(topic.getCommentCount()-1);
                updateCommentCount(topic.getCommentCount());
                adapter.removeComment(response.value);
            }
        }

        @Override
        public void onTopicCommentShielded(boolean success, ApiResponse<Void> response) {
            if (success) {
                ToastUtil.showToast(TopicDetailActivity.this, getString(R.string.shield_success));
                topic.setCommentCount(topic.getCommentCount()-1);
                updateCommentCount(topic.getCommentCount());
                adapter.removeComment(response.value);
            }
        }

        @Override
        public void onTopicInfo(boolean success, ApiResponse<TopicEn> response) {
            TopicEn data = response.data;
            if (success && data != null) {
                // The fetched topic replaces the current one, and the like and comment loads
                // skipped earlier are issued now; the group fetch then decides manager mode.
                topic = data;
                bindHeader(headerView);
                loadLikes(1);
                loadComments(0);
                QaManager qaManager = (QaManager) appRuntime.getManager(3);
                qaManager.fetchTopicGroup(topic.getTopicGroupId());
            } else {
                // On failure no comments request will follow, so progress is dismissed here.
                dismissProgress();
            }
        }

        @Override
        public void onTopicGroup(boolean success, ApiResponse<TopicGroupDetailEn> response) {
            if (success) {
                boolean isAdmin = false;
                String myId = UserSession.getInstance(TopicDetailActivity.this).user_id;

                // The user counts as admin when any admin entry's userId, as text, equals the
                // session user_id; a successful answer is expected to carry non-null data.
                List<TopicGroupDetailEn.AdminEntry> entries = response.data.getAdminList();
                if (entries != null) {
                    for (int i = 0, size = entries.size(); i < size; i++) {
                        TopicGroupDetailEn.AdminEntry entry = entries.get(i);
                        if (String.valueOf(entry.userId).equals(myId)) {
                            isAdmin = true;
                            break;
                        }
                    }
                }

                topic.setManager(isAdmin);
                setManagerMode(isAdmin);
            }
        }

        @Override
        public void onTopicDeleted(boolean success, ApiResponse<Void> response) {
            if (success) {
                ToastUtil.showToast(TopicDetailActivity.this, R.string.commit_success);
                // Deleting or shielding the topic closes the screen on success; reporting leaves
                // it open.
                finish();
            } else {
                ToastUtil.showToast(TopicDetailActivity.this, R.string.commit_fail);
            }
        }

        @Override
        public void onTopicReported(boolean success, ApiResponse<Void> response) {
            if (success) {
                ToastUtil.showToast(TopicDetailActivity.this, R.string.commit_success);
            } else {
                ToastUtil.showToast(TopicDetailActivity.this, R.string.commit_fail);
            }
        }

        @Override
        public void onTopicShielded(boolean success, ApiResponse<Void> response) {
            if (success) {
                ToastUtil.showToast(TopicDetailActivity.this, R.string.commit_success);
                finish();
            } else {
                ToastUtil.showToast(TopicDetailActivity.this, R.string.commit_fail);
            }
        }

        @Override
        public void onTopicStickChanged(boolean success, ApiResponse<Boolean> response) {
            if (success) {
                ToastUtil.showToast(TopicDetailActivity.this, R.string.commit_success);
                // The new stick state is stored so the next menu offers the opposite action.
                if (topic != null){
                    topic.setStickFlag(response.data);
                }
            } else {
                // The failure toast is skipped when the extras hold true under doneToast.
                if(response.extras.getBoolean("doneToast") == false){
                    ToastUtil.showToast(TopicDetailActivity.this, R.string.commit_fail);
                }
            }
        }
    };
}
