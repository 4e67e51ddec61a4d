/*
 * Shows the detail screen for one lecture. The id from the launching intent goes to
 * QaManager.getLiveDetail, and the answer comes back through resultListener, which onCreate
 * registers with appRuntime and onDestroy removes. A good response fills the banner, labels,
 * status badge, HTML description and lecturer card through showLive and bindLecturer, and fills
 * the session catalog through showLives. A 400 status closes the screen, and any other failure
 * shows a retry view that asks again. Two tab labels switch between the intro panel and the
 * catalog list, and the play button opens the replay player or the live player depending on the
 * isHistory extra.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.adapter.LiveCatalogAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.LiveDetailEn;
import com.jalvidor.base.ui.entity.LiveIndustry;
import com.jalvidor.base.view.CollapseWebView;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.ui.widget.taggroup.TagGroup;
import com.jalvidor.lib.util.StringUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so the activity itself can be the play button's listener, which
 * onClick removes and puts back to throttle taps.
 */
public class LiveDetailActivity extends TitlebarActivity implements View.OnClickListener {
    private GridView targetGrid;
    private TextView introText, catalogText;
    private LinearLayout introLayout;
    private ListView catalogList;
    private LiveCatalogAdapter liveAdapter;

    private EmptyEmbeddedContainer emptyContainer;
    private SimpleDraweeView picImage;//banner图片
    private ImageView labelImage;//角标
    private TextView nameText, lecturerText, timeText, onLiveNumText, periodIntroText;

    private TagGroup labelGroup;//讲座标签
    private TextView descText;//讲座描述
    private CollapseWebView descWebView;//讲座描述
    private Button playButton;//播放按钮
    private RelativeLayout buttonLayout;


    private SimpleDraweeView lecturerHeadImage;//讲师头像
    private TextView lecturerNameText;//讲师姓名
    private TagGroup industryGroup;//行业
    private GridView industryGrid;
    private TextView signatureText;//讲师签名
    private TextView foldText;//引文收起
    private TextView unfoldText;//引文展开
    private FrameLayout signatureLayout;//讲师签名
    /**
     * Full line count of the lecturer signature, measured after layout; the unfold link restores
     * this height after the text is clipped to two lines.
     */
    private int lineCount;

    private QaManager qaManager;//讲座管理类
    private long liveId;
    /**
     * Only read in onClick: while true, a play tap shows a toast instead of opening a player.
     */
    private boolean noSeat = false;
    /**
     * Starts empty and is only set by showLive from the lecture type; it is passed as the title to
     * whichever player onClick opens.
     */
    private String liveTitle = "";

    /**
     * Runs once per detail response. Both showLive and showLives get the same data object, and the
     * retry style lets the user reach requestLive again through onRetry.
     */
    private ResponseDispatcher resultListener = new ResponseDispatcher() {
        @Override
        public void onLiveDetail(boolean success, ApiResponse<LiveDetailEn> result) {
            LiveDetailEn data = result.data;
            if (success && data != null) {
                showLive(data);
                showLives(data);
            } else if (result.statusCode == 400) {
                finish();
            } else {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }
    };

    /**
     * The extra keys must match the readers: "id" is read in onResolveIntent, "title" in onCreate
     * and "isHistory" in onClick.
     */
    public static void start(Context context, String title, long liveId, boolean isHistory) {
        Intent intent = new Intent(context, LiveDetailActivity.class);
        intent.putExtra("id", liveId);
        intent.putExtra("isHistory", isHistory);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_detail);
        // This is only the title shown while loading; showLive replaces it with a title based on
        // the lecture type.
        setTitle(getIntent().getStringExtra("title"));
        // The observer is registered before requestLive so the first response has a listener to
        // reach.
        appRuntime.addObserver(resultListener);
        qaManager = (QaManager) appRuntime.getManager(3);
        initViews();

        // The response is handled asynchronously by resultListener, so the views must already be
        // bound by initViews before this call.
        requestLive();
    }

    private void initViews() {
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        // Retry asks for the same liveId again; success then switches the container to the normal
        // style inside showLive.
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                requestLive();
            }
        });
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);

        introText = (TextView) findViewById(R.id.tv_intro);
        catalogText = (TextView) findViewById(R.id.tv_catalog);
        introLayout = (LinearLayout) findViewById(R.id.rl_intro);
        catalogList = (ListView) findViewById(R.id.lv_catalog);

        picImage = (SimpleDraweeView) findViewById(R.id.iv_pic);
        labelImage = (ImageView) findViewById(R.id.iv_label);
        // The corner label is hidden from the start and is not shown again anywhere in this class.
        labelImage.setVisibility(View.GONE);
        nameText = (TextView) findViewById(R.id.tv_name);
        lecturerText = (TextView) findViewById(R.id.tv_lecturer);
        timeText = (TextView) findViewById(R.id.tv_time);
        onLiveNumText = (TextView) findViewById(R.id.tv_on_live_num);
        periodIntroText = (TextView) findViewById(R.id.tv_period_intro);
        labelGroup = (TagGroup) findViewById(R.id.label_list);

        //讲座目标
        targetGrid = (GridView) findViewById(R.id.grid_target);

        descText = (TextView) findViewById(R.id.tv_desc);
        descWebView = (CollapseWebView) findViewById(R.id.clw_desc);
        playButton = (Button) findViewById(R.id.btn_play);
        buttonLayout = (RelativeLayout) findViewById(R.id.layout_btn);

        lecturerHeadImage = (SimpleDraweeView) findViewById(R.id.iv_lecturer_head);
        lecturerNameText = (TextView) findViewById(R.id.tv_lecturer_name);
        industryGroup = (TagGroup) findViewById(R.id.tag_industries);
        industryGrid = (GridView) findViewById(R.id.grid_industries);
        signatureText = (TextView) findViewById(R.id.tv_lecturer_signature);
        signatureLayout = (FrameLayout) findViewById(R.id.fl_lecturer_signature);
        foldText = (TextView) findViewById(R.id.tv_fold);
        unfoldText = (TextView) findViewById(R.id.tv_unfold);

        // Tab and play-button listeners are attached once here; showLive may later replace the
        // play listener for lectures that have not started.
        bindTabs();
    }

    private void bindTabs() {
        playButton.setOnClickListener(this);
        // Disabling the tapped label marks it as the current tab; each handler re-enables the
        // other label and swaps which panel is visible, so exactly one panel shows after a tap.
        introText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                introText.setEnabled(false);
                catalogText.setEnabled(true);
                introLayout.setVisibility(View.VISIBLE);
                catalogList.setVisibility(View.GONE);
            }
        });
        catalogText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                catalogText.setEnabled(false);
                introText.setEnabled(true);
                introLayout.setVisibility(View.GONE);
                catalogList.setVisibility(View.VISIBLE);
            }
        });
    }

    private void showLive(LiveDetailEn detailEn) {
        // The lecturer card is bound before the loading view is cleared, so it already holds its
        // data when it becomes visible.
        bindLecturer(detailEn);
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);

        picImage.setImageURI(Uri.parse(detailEn.getImg()));
        String type = detailEn.getType();
        // "open" and "live" share the open-lecture title. Any other type leaves liveTitle
        // unchanged, which is the empty string on the first load.
        if ("meeting".equals(type)) {
            liveTitle = getString(R.string.live_title_meeting);
        } else if ("open".equals(type)) {
            liveTitle = getString(R.string.live_title_open);
        } else if ("live".equals(type)) {
            liveTitle = getString(R.string.live_title_open);
        }

        setTitle(liveTitle);

        nameText.setText(detailEn.getName());
        lecturerText.setText(detailEn.lecturer);
        List<LiveDetailEn.LiveLabel> data = detailEn.getLabels();
        // Null label entries are skipped. When the list is null or empty, both the label heading
        // and the tag group are hidden instead of showing an empty group.
        if (data != null && !data.isEmpty()) {
            int len = data.size();
            List<String> labels = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                LiveDetailEn.LiveLabel obj = data.get(i);
                if (obj != null) {
                    labels.add(obj.getName());
                }
            }
            labelGroup.setTags(labels);
        } else {
            findViewById(R.id.tv_title_label).setVisibility(View.GONE);
            labelGroup.setVisibility(View.GONE);
        }


        loadDescription(detailEn);

        String beginTime = TimeUtil.formatMillis(detailEn.begin_time, "yyyy-MM-dd");
        String endTime = TimeUtil.formatMillis(detailEn.end_time, "yyyy-MM-dd");
        // Both ends are formatted as dates only, e.g. "2020-01-05 到 2020-01-09".
        timeText.setText(beginTime + " 到 " + endTime);
        // A lecture that has not started, has a session list and has more than one session shows a
        // period number instead of a status, e.g. on_live_num 3 gives "第3期".
        if (detailEn.lives != null && detailEn.on_live_num > 1 && detailEn.status.equals("not_start")) {
            onLiveNumText.setText("第" + detailEn.on_live_num + "期");
            onLiveNumText.setVisibility(View.VISIBLE);
        } else {
            String statusText;
            int drawable;
            int color;
            // Each status picks a text, a left icon and a colour resource. "over" becomes a replay
            // badge only when has_record is 1, and unknown statuses fall back to the
            // about-to-start look.
            switch (detailEn.status) {
                case "not_start":
                    statusText = "未开始";
                    drawable = R.drawable.icon_start;
                    color = R.color.color_j;
                    break;
                case "on_live":
                    statusText = "正在进行";
                    drawable = R.drawable.icon_on_live;
                    color = R.color.color_f;
                    break;
                case "over":
                    if (detailEn.getHas_record() == 1) {
                        statusText = "精彩回放";
                        drawable = R.drawable.icon_recap;
                        color = R.color.recap_orange;
                    } else {
                        statusText = "已结束";
                        drawable = R.drawable.icon_live_stop;
                        color = R.color.color_c;
                    }
                    break;
                case "about_to_start":
                    statusText = "即将开始";
                    drawable = R.drawable.icon_start;
                    color = R.color.color_j;
                    break;
                default:
                    statusText = "即将开始";
                    drawable = R.drawable.icon_start;
                    color = R.color.color_j;
                    break;
            }

            onLiveNumText.setText(statusText);
            // The switch stores a colour resource id, so it is resolved to an actual colour before
            // it is applied.
            onLiveNumText.setTextColor(self.getResources().getColor(color));
            onLiveNumText.setCompoundDrawablesWithIntrinsicBounds(drawable, 0, 0, 0);
        }
        if (StringUtils.isEmpty(detailEn.period_intro)) {
            periodIntroText.setVisibility(View.GONE);
        } else {
            periodIntroText.setVisibility(View.VISIBLE);
            periodIntroText.setText(detailEn.period_intro);
        }
        String status = detailEn.getStatus();
        // A lecture that has not started swaps the activity listener for one that only shows a
        // toast, so no player opens. "on_live" keeps the listener from bindTabs, "over" hides the
        // button, and any other status leaves the button layout as it was.
        if ("not_start".equals(status)) {
            buttonLayout.setVisibility(View.VISIBLE);
            playButton.setText(getString(R.string.live_on));
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ToastUtil.showToast(LiveDetailActivity.this, R.string.live_no_start);
                }
            });
        } else if ("on_live".equals(status)) {
            buttonLayout.setVisibility(View.VISIBLE);
            playButton.setText(getString(R.string.live_on));
        } else if ("over".equals(status)) {
            buttonLayout.setVisibility(View.GONE);
        }
    }

    private void loadDescription(LiveDetailEn detailEn) {
        // A new WebView is built and handed to descWebView on every load. The charset is passed
        // as the encoding argument.
        WebView webView = new WebView(this);
        descWebView.setWebView(webView);
        // No base URL is given, so relative links in the description have nothing to resolve
        // against; the final null leaves the history URL unset.
        webView.loadDataWithBaseURL(null, detailEn.description_html, "text/html", "UTF-8", null);
    }

    private void bindLecturer(LiveDetailEn data) {
        // Failures while setting the avatar are printed and ignored, so the rest of the card is
        // still filled. An empty URL falls back to the bundled round default avatar.
        try {
            if (StringUtils.isEmpty(data.header_url)) {
                lecturerHeadImage.setActualImageResource(R.drawable.default_avator_round);
            } else {
                lecturerHeadImage.setImageURI(Uri.parse(data.header_url));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        lecturerNameText.setText(data.lecturer);
        signatureText.setText(data.signature);
        // getLineCount is only meaningful after the text has been laid out, so the check is posted
        // to run after the current layout pass instead of running right after setText.
        signatureText.post(new com.jalvidor.lib.thread.Runnable() {
            @Override
            public void run() {
                lineCount = signatureText.getLineCount();
                if (lineCount > 2) {//只有行数大于2时才显示折叠展开的TextView
                    signatureLayout.setVisibility(View.VISIBLE);
                    // Long signatures start collapsed to two lines with the unfold link showing;
                    // short ones are sized to their real line count and the fold controls are
                    // hidden.
                    signatureText.setLines(2);
                    unfoldText.setVisibility(View.VISIBLE);
                    foldText.setVisibility(View.GONE);
                } else {
                    signatureLayout.setVisibility(View.GONE);
                    signatureText.setLines(lineCount);
                }
            }
        });
        foldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureText.setLines(2);
                unfoldText.setVisibility(View.VISIBLE);
                foldText.setVisibility(View.GONE);
            }
        });
        unfoldText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureText.setLines(lineCount);
                unfoldText.setVisibility(View.GONE);
                foldText.setVisibility(View.VISIBLE);
            }
        });

        // Null industry entries are skipped. If the list itself is null, the tag group keeps
        // whatever tags it already had.
        if (data.industries != null) {
            int len = data.industries.size();
            List<String> industries = new ArrayList<>(len);
            for (int i = 0; i < len; i++) {
                LiveIndustry obj = data.industries.get(i);
                if (obj != null) {
                    industries.add(obj.name);
                }
            }
            industryGroup.setTags(industries);
        }
    }

    private void showLives(LiveDetailEn detailEn) {
        // Without a session list the catalog list gets no adapter and stays empty.
        if (detailEn == null || detailEn.lives == null) {
            return;
        }
        // The adapter also gets the lecture type and id, besides the session list.
        liveAdapter = new LiveCatalogAdapter(this, detailEn.lives, detailEn.getType(), detailEn.getId());
        catalogList.setAdapter(liveAdapter);
    }

    //请求获取讲座信息
    private void requestLive() {
        qaManager.getLiveDetail(liveId);
    }

    @Override
    protected void onDestroy() {
        // Removing the observer stops later detail responses from reaching this destroyed
        // activity's views.
        appRuntime.removeObserver(resultListener);
        super.onDestroy();
    }

    /**
     * Supplies liveId from the "id" extra. A missing extra gives 0, which requestLive would then
     * send as the id.
     */
    @Override
    protected void onResolveIntent(Intent intent) {
        if (intent != null) {
            liveId = intent.getLongExtra("id", 0);
        }
    }

    @Override
    protected void onSaveData(Bundle saveData) {
        // liveId is saved under the same "id" key the launching intent uses, and onRestoreData
        // reads it back.
        saveData.putLong("id", liveId);
    }

    @Override
    protected void onRestoreData(Bundle savedData) {
        liveId = savedData.getLong("id");
    }

    @Override
    public void onClick(View v) {
        if(noSeat) {
            ToastUtil.showToast(this, R.string.live_not_seat);
        } else {
            // isHistory chooses between the on-demand player and the live player; both get the
            // title that showLive set.
            boolean isHistory = getIntent().getBooleanExtra("isHistory", false);
            if (isHistory) {
                VodPlayActivity.start(LiveDetailActivity.this, liveTitle, liveId, 0);
            } else {
                LivePlayActivity.start(LiveDetailActivity.this, liveTitle, liveId);
            }
            // The listener is removed and restored on the UI handler after 5000 ms, so further
            // taps in those five seconds cannot open a second player.
            playButton.setOnClickListener(null);
            ThreadPool.getUIHandler().postDelayed(new com.jalvidor.lib.thread.Runnable() {
                @Override
                public void run() {
                    playButton.setOnClickListener(LiveDetailActivity.this);
                }
            }, 5000);
        }
    }
}
