/*
 * Shows one topic group as a header (cover image, icon, admin names, read and topic counts, name,
 * description) above a pull-to-refresh list of its topics. The group id comes from the "id" intent
 * extra or saved state. onRefresh asks QaManager for the group and its first topic page, and the
 * answers arrive through topicEventListener. That listener fills the header through bindTopicGroup
 * and rewrites topicList, the list the adapter shows. Later topic events either patch topicList in
 * place or request the first page again, and the listener stays registered from onCreate to
 * onDestroy.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.image.CornerPostprocessor;
import com.jalvidor.base.image.MaskPostprocessor;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.entity.TopicEn;
import com.jalvidor.base.common.entity.TopicGroupDetailEn;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.adapter.TopicAdapter;
import com.jalvidor.base.ui.moment.AuthorClickSpan;
import com.jalvidor.base.ui.rn.PushTopicActivity;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.base.thirdpart.list.XListView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class TopicGroupDetailActivity extends TitlebarActivity implements View.OnClickListener,
        View.OnLayoutChangeListener, XListView.IXListViewListener {
    /**
     * Group whose header and topics are shown. It is read from the "id" extra or saved state, with
     * 0 when missing, and saved again in onSaveData. onTopicInfoByPage compares it with each page
     * response so that pages for another group are ignored.
     */
    private long topicGroupId;
    private XListView listView;
    private TopicAdapter adapter;

    private SimpleDraweeView headerBgView;
    private SimpleDraweeView authorHeaderView;
    private TextView authorNameView;
    private TextView readCountView;
    private TextView topicCountView;
    private TextView groupDescText;
    private TextView titleView;
    private View authorHeaderBorder;
    private View pushTopicButton;

    /**
     * The adapter was built on this very list object, so handlers change it in place and then
     * notify the adapter rather than handing over a new list.
     */
    private List<TopicEn> topicList = new ArrayList<>();
    /**
     * Set to true in bindTopicGroup when the session user id matches an admin entry, then passed
     * to the adapter through setManager.
     */
    private boolean isAdmin = false;

    /**
     * The id travels under the "id" key that onResolveIntent reads back.
     */
    public static void start(Context context, long topicGroupId) {
        Intent intent = new Intent(context, TopicGroupDetailActivity.class);
        intent.putExtra("id", topicGroupId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_group_detail);
        setTitle(getString(R.string.title_topic_group_detail));
        // Registered before initViews issues the first requests, so their responses reach
        // this screen.
        appRuntime.addObserver(topicEventListener);
        initViews();
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        topicGroupId = intent.getLongExtra("id", 0);
    }

    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        // Restores the id after the activity is recreated, with the same 0 default as
        // onResolveIntent.
        topicGroupId = savedInstanceState.getLong("id", 0);
    }

    @Override
    protected void onSaveData(Bundle outState) {
        outState.putLong("id", topicGroupId);
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(topicEventListener);
        super.onDestroy();
    }

    /**
     * The adapter wraps topicList itself, so the response handlers change that list and then
     * notify the adapter. Pull-to-refresh is on and load-more is off. The header added here sits
     * ahead of the topic rows, which the offset in onTopicLikeStatusSet relies on.
     */
    private void initViews() {
        listView = (XListView) findViewById(R.id.listview);
        pushTopicButton = findViewById(R.id.btn_push_topic);
        adapter = new TopicAdapter(this, topicList);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        View header = View.inflate(this, R.layout.activity_topic_group_detail_header, null);
        initHeaderViews(header);
        listView.addHeaderView(header);

        pushTopicButton.setOnClickListener(this);

        showProgress();
        onRefresh();
    }

    /**
     * The wrapper's layout listener keeps the cover as tall as its wrapper (see onLayoutChange).
     * LinkMovementMethod is what lets the admin name spans appended in bindTopicGroup receive
     * clicks.
     */
    private void initHeaderViews(View header) {
        headerBgView = (SimpleDraweeView) header.findViewById(R.id.iv_header_bg);
        final RelativeLayout headerWrapper = (RelativeLayout) headerBgView.getParent();
        headerWrapper.addOnLayoutChangeListener(this);
        authorHeaderView = (SimpleDraweeView) header.findViewById(R.id.iv_author_header);
        authorHeaderBorder = header.findViewById(R.id.iv_author_header_border);
        authorNameView = (TextView) header.findViewById(R.id.txt_author_name);
        authorNameView.setMovementMethod(LinkMovementMethod.getInstance());
        readCountView = (TextView) header.findViewById(R.id.txt_read_count);
        topicCountView = (TextView) header.findViewById(R.id.txt_topic_count);
        titleView = (TextView) header.findViewById(R.id.txt_topic_title);
        groupDescText = (TextView) header.findViewById(R.id.txt_topic_content);
    }

    /**
     * Runs on every group response, so each refresh rebinds the header. Views are overwritten with
     * setText, and authorNameView is reset by setText before the names are appended again.
     */
    private void bindTopicGroup(TopicGroupDetailEn en) {
        final ImageRequest bgReq = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(en.getTopicGroupCoverUrl()))
                .setPostprocessor(new CornerPostprocessor(this, 2))
                .build();
        // Passing the current controller as the old one lets Fresco reuse it when the header is
        // bound again on refresh.
        PipelineDraweeControllerBuilder pddc = (PipelineDraweeControllerBuilder) Fresco
                .newDraweeControllerBuilder().setOldController(headerBgView.getController())
                .setImageRequest(bgReq);
        AbstractDraweeController dc = pddc.setControllerListener(new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                final ImageRequest failedReq = ImageRequestBuilder
                        .newBuilderWithResourceId(R.drawable.icon_default_topic_bg)
                        .setPostprocessor(new CornerPostprocessor(TopicGroupDetailActivity.this, 2))
                        .build();
                PipelineDraweeControllerBuilder pddc = (PipelineDraweeControllerBuilder) Fresco
                        .newDraweeControllerBuilder()
                        .setOldController(headerBgView.getController())
                        .setImageRequest(failedReq);
                AbstractDraweeController dc = pddc
                        .setControllerListener(new BaseControllerListener<ImageInfo>() {

                            @Override
                            public void onFinalImageSet(String id, ImageInfo imageInfo,
                                    Animatable animatable) {
                                super.onFinalImageSet(id, imageInfo, animatable);
                            }
                        }).build();
                headerBgView.setController(dc);
            }
        }).build();
        headerBgView.setController(dc);

        ImageRequest authorReq = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(en.getTopicGroupIconUrl()))
                .setPostprocessor(new MaskPostprocessor(this, R.drawable.icon_header_mask))
                .build();
        PipelineDraweeControllerBuilder authorDcb = (PipelineDraweeControllerBuilder) Fresco
                .newDraweeControllerBuilder().setOldController(authorHeaderView.getController())
                .setImageRequest(authorReq);
        AbstractDraweeController authorDc = authorDcb
                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo,
                            Animatable animatable) {
                        super.onFinalImageSet(id, imageInfo, animatable);
                        // The icon border is made visible only once an icon image, real or
                        // fallback, has been set. While loading, or if both loads fail, no empty
                        // frame shows.
                        authorHeaderBorder.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                        super.onFailure(id, throwable);
                        final ImageRequest failedReq = ImageRequestBuilder
                                .newBuilderWithResourceId(R.drawable.icon_default_topic_avator)
                                .setPostprocessor(new MaskPostprocessor(
                                        TopicGroupDetailActivity.this,
                                        R.drawable.icon_header_mask))
                                .build();
                        PipelineDraweeControllerBuilder pddc = (PipelineDraweeControllerBuilder) Fresco
                                .newDraweeControllerBuilder()
                                .setOldController(authorHeaderView.getController())
                                .setImageRequest(failedReq);
                        AbstractDraweeController dc = pddc
                                .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                    @Override
                                    public void onFinalImageSet(String id,
                                            ImageInfo imageInfo,
                                            Animatable animatable) {
                                        super.onFinalImageSet(id, imageInfo, animatable);
                                        authorHeaderBorder.setVisibility(View.VISIBLE);
                                    }
                                }).build();
                        authorHeaderView.setController(dc);
                    }
                }).build();
        authorHeaderView.setController(authorDc);

        readCountView.setText(
                getResources().getString(R.string.read_count, en.getViewCount()));
        topicCountView.setText(
                getResources().getString(R.string.topic_group_count, en.getTopicCount()));
        groupDescText.setText(en.getTopicGroupDesc());
        titleView.setText(en.getTopicGroupName());

        // setText drops the names from an earlier bind. Each admin is then appended as a white
        // clickable span, joined by "、". Example: admins X and Y give the label followed by "X、Y".
        authorNameView.setText(getResources().getString(R.string.topic_group_manager));
        String mUserId = UserSession.getInstance(this).user_id;
        List<TopicGroupDetailEn.AdminEntry> adminList = en.getAdminList();
        if (adminList != null) {
            for (int i = 0, len = adminList.size(); i < len; i++) {
                TopicGroupDetailEn.AdminEntry userEn = adminList.get(i);
                String name = userEn.name;
                // The session's user_id is a string, so the numeric admin id is turned into a
                // string before comparing.
                String id = String.valueOf(userEn.userId);
                if (id.equals(mUserId)) {
                    this.isAdmin = true;
                }
                AuthorClickSpan span = new AuthorClickSpan(name, id) {
                    @Override
                    protected int getTextColor() {
                        return ElnApplication.getInstance().getResources().getColor(R.color.white);
                    }
                };
                SpannableString ss = new SpannableString(name);
                ss.setSpan(span, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                authorNameView.append(ss);
                // Skips the separator after the last name only.
                if (i != len - 1) {
                    authorNameView.append("、");
                }
            }
        }
        adapter.setManager(isAdmin);
        // Posting is allowed unless the group restricts it to admins and this user is not one of
        // them. The same flag enables the push button and the adapter.
        boolean enabled = canPushTopic(en);
        pushTopicButton.setEnabled(enabled);
        adapter.setEnabled(enabled);
    }

    /**
     * 是否能呼唤新帖
     */
    private boolean canPushTopic(TopicGroupDetailEn en) {
        // Starts at true, and only an operatorAuth of "admin" turns it off. A session user id
        // equal to any admin's userId turns it back on. Example: "admin" with admins 5 and 9 gives
        // true for user 9 and false for user 7.
        long uid = Long.parseLong(UserSession.getInstance(getApplicationContext()).user_id);
        boolean end = true;
        if (en.getOperatorAuth().equals("admin")) {
            end = false;
            if (en.getAdminList() != null) {
                for (TopicGroupDetailEn.AdminEntry e : en.getAdminList()) {
                    if (uid == e.userId) {
                        end = true;
                        break;
                    }
                }
            }
        }
        return end;
    }

    /**
     * Registered with appRuntime from onCreate to onDestroy. Handlers may receive results about
     * other groups or topics, so each checks success or ids before touching topicList.
     */
    private ResponseDispatcher topicEventListener = new ResponseDispatcher() {
        @Override
        public void onTopicGroup(boolean success, ApiResponse<TopicGroupDetailEn> result) {
            if (success && result.data != null) {
                bindTopicGroup(result.data);
            }
        }

        @Override
        public void onTopicInfoByPage(boolean success, ApiResponse<List<TopicEn>> result) {
            // The progress shown in initViews is dismissed on any page response, even one for
            // another group.
            dismissProgress();
            long id = result.id;
            if (id != topicGroupId) {
                return;
            }
            List<TopicEn> data = result.data;
            if (data != null) {
                // A response at offset 0 replaces the list instead of extending it. onRefresh,
                // onTopicPublished and onTopicStickChanged all request with lastId 0.
                if (result.offset == 0) {
                    topicList.clear();
                }

                topicList.addAll(data);
                adapter.setEmptyMode(topicList.isEmpty());
                // The argument is true when the page has fewer than 20 topics. For example, 12
                // topics gives true and 20 gives false.
                listView.onLoadComplete(data.size() < 20);
            } else {
                // With no data, empty mode is switched on only if nothing was loaded before, so an
                // earlier list stays visible after a failed refresh.
                if (topicList.isEmpty()) {
                    adapter.setEmptyMode(true);
                    listView.onLoadComplete(false);
                } else {
                    listView.onLoadComplete(true);
                }
            }
        }

        @Override
        public void onTopicCommentPublished(boolean success, ApiResponse<Void> result) {
            if (!success) {
                return;
            }
            long topicId = result.id;

            // Only the first topic whose id matches is changed; the return ends the loop there.
            // Example: 4 comments become 5.
            for (TopicEn en : topicList) {
                if (topicId == en.getTopicId()) {
                    int num = en.getCommentCount();
                    num++;
                    en.setCommentCount(num);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }

        @Override
        public void onTopicCommentDeleted(boolean success, ApiResponse<Void> result) {
            if (!success) {
                return;
            }
            long topicId = result.id;

            for (TopicEn en : topicList) {
                if (topicId == en.getTopicId()) {
                    int num = en.getCommentCount();
                    // The count goes down by one, for example from 4 to 3.
                    num--;
                    en.setCommentCount(num);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }

        @Override
        public void onTopicCommentShielded(boolean success, ApiResponse<Void> result) {
            if (!success) {
                return;
            }
            long topicId = result.id;
            // A shielded comment lowers the count the same way a deleted one does.
            for (TopicEn en : topicList) {
                if (topicId == en.getTopicId()) {
                    int num = en.getCommentCount();
                    num--;
                    en.setCommentCount(num);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }

        @Override
        public void onTopicLikeStatusSet(boolean success, ApiResponse<Boolean> result) {
            if (!success) {
                return;
            }
            long topicId = result.targetId;
            // result.data is unboxed here, so a successful response needs a non-null Boolean.
            boolean like = result.data;

            int size = topicList.size();
            TopicEn topic;
            for (int i = 0; i < size; i++) {
                topic = topicList.get(i);
                if (topicId == topic.getTopicId()) {
                    // A like made on this row was counted by toggleTopicLike; one made on the
                    // detail screen's copy is counted here.
                    int count = topic.getLikeCount();
                    if (topic.isLikeFlag() != like) {
                        // Example: flag false, count 7 and like true give 8. If the flag already
                        // equals like, the count is left unchanged.
                        topic.setLikeCount(like ? count + 1 : count - 1);
                    }
                    topic.setLikeFlag(like);
                    // While resumed, only the visible row is redrawn, at child index i + 2 -
                    // first. For example, topic 3 with first visible position 1 is child 4.
                    // Otherwise the whole adapter is notified so that rows rebind later.
                    if (isResume()) {
                        int first = listView.getFirstVisiblePosition();
                        // 更新这个view
                        View v = listView.getChildAt(i + 2 - first);
                        adapter.updateLikeView(v, i);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }

        @Override
        public void onTopicPublished(boolean success, ApiResponse<Void> result) {
            if (success) {
                // A newly published topic triggers a reload from the first page so the list
                // includes it.
                requestTopics(0);
            }
        }

        @Override
        public void onTopicDeleted(boolean success, ApiResponse<Void> result) {
            if (!success) {
                return;
            }
            long topicId = result.id;

            for (TopicEn en : topicList) {
                if (topicId == en.getTopicId()) {
                    // Returning right after remove means the for-each iterator is never advanced
                    // over the changed list, which would throw ConcurrentModificationException.
                    topicList.remove(en);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }

        @Override
        public void onTopicShielded(boolean success, ApiResponse<Void> result) {
            if (!success) {
                return;
            }
            long topicId = result.id;
            for (TopicEn en : topicList) {
                if (topicId == en.getTopicId()) {
                    topicList.remove(en);
                    adapter.notifyDataSetChanged();
                    return;
                }
            }
        }

        @Override
        public void onTopicStickChanged(boolean success, ApiResponse<Boolean> result) {
            if (success) {
                // A stick change reloads from the first page rather than moving the topic locally.
                requestTopics(0);
            }
        }
    };

    private void requestTopicGroup() {
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        // Nothing is returned here; the result comes back through topicEventListener.onTopicGroup.
        qaManager.fetchTopicGroup(topicGroupId);
    }

    private void requestTopics(long lastId) {
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.fetchTopics(topicGroupId, lastId);
    }

    /**
     * Both the initial load from initViews and pull-to-refresh fetch the group header and the
     * first topic page again.
     */
    @Override
    public void onRefresh() {
        requestTopicGroup();
        requestTopics(0);
    }

    @Override
    public void onLoadMore() {
        // The last loaded topic's id is the paging cursor, so at least one topic must be in
        // topicList. Load-more is switched off in initViews.
        int size = topicList.size();
        TopicEn last = topicList.get(size - 1);
        long lastId = last.getTopicId();
        requestTopics(lastId);
    }

    @Override
    public void onStartPullDown() {
        listView.calculateTime();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_push_topic:
                PushTopicActivity.start(this, topicGroupId);
                break;
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
            int oldTop, int oldRight, int oldBottom) {
        // Only the cover wrapper is handled, and the cover gets the wrapper's height. Setting the
        // params only when they differ stops setLayoutParams from requesting a new layout on every
        // pass, which would fire this listener again without end.
        if (v == headerBgView.getParent()) {
            int height = bottom - top;
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) headerBgView.getLayoutParams();
            if (params.height != height) {
                params.height = height;
                headerBgView.setLayoutParams(params);
            }
            FLog.d("Test", "onLayoutChange height=" + height);
        }
    }
}
