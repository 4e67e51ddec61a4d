/*
 * Plays a recorded lecture through a VodPlayerWrapper, with doc, Q&A and chat panes. onCreate
 * builds the player, registers roomListener and asks QaManager.enterLiveRecord for the rooms. The
 * answer fills an InitParam from the first room and joins; after that the player reports through
 * the OnPlayListener methods, most of which post their work to the UI thread. The fragments reach
 * the player, uid and layout controls through the LiveDelegate methods. Three layouts take turns:
 * portrait with tabs, full-screen video and landscape doc, chosen by mode once the screen has
 * rotated.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.entity.LiveCourseEn;
import com.jalvidor.base.ui.fragment.live.LiveBaseFragment;
import com.jalvidor.base.ui.fragment.live.LiveDocFragment;
import com.jalvidor.base.ui.fragment.vod.VodChatFragment;
import com.jalvidor.base.ui.fragment.vod.VodQaFragment;
import com.jalvidor.base.ui.fragment.vod.VodVideoPlayerFragment;
import com.jalvidor.lib.util.ToastUtil;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.player.OnPlayListener;
import com.gensee.wrap.IPlayer;
import com.gensee.wrap.VodPlayerWrapper;

import java.util.List;

/**
 * Recorded lecture: the recording's video over the doc, Q&A and chat tabs. The room comes from
 * QaManager.enterLiveRecord, and the player reports back through OnPlayListener.
 */
public class VodPlayActivity extends BaseActivity implements View.OnClickListener, LiveBaseFragment.LiveDelegate, OnPlayListener {

    private VodPlayerWrapper player;
    /**
     * Null until roomListener accepts an answer; join runs only after it is set, so onJoin can
     * read its times.
     */
    private LiveCourseEn liveInfo;
    private View titleView;
    private View videoContainer;
    private View optView;
    private View contentView;
    private View docButton, qaButton, chatButton;
    private VodVideoPlayerFragment videoFragment;
    private LiveDocFragment docFragment;
    private VodQaFragment qaFragment;
    private VodChatFragment chatFragment;
    /**
     * The pane now shown in the content frame; selectTab hides it before showing another.
     */
    private Fragment currentFragment;
    /**
     * 1: full video, 2: landscape doc; read when the rotation arrives.
     */
    private int mode;
    /**
     * False only while the landscape doc layout is up; switchDoc and toggleControls read it to
     * tell which landscape layout is showing.
     */
    private boolean videoFocused = true;

    /**
     * liveId 0 plays the lecture's latest recorded session.
     */
    public static void start(Context context, String title, long id, long liveId) {
        Intent starter = new Intent(context, VodPlayActivity.class);
        starter.putExtra("title", title);
        starter.putExtra("id", id);
        starter.putExtra("live_id", liveId);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_play);
        titleView = findViewById(R.id.title_rl);
        ((TextView) titleView.findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        titleView.findViewById(R.id.title_right_rl).setVisibility(View.GONE);
        titleView.findViewById(R.id.left_btn).setOnClickListener(this);

        videoContainer = findViewById(R.id.fragment_live_video);
        optView = findViewById(R.id.layout_opt);
        contentView = findViewById(R.id.frame_live_content);
        docButton = findViewById(R.id.btn_doc);
        docButton.setOnClickListener(this);
        qaButton = findViewById(R.id.btn_qa);
        qaButton.setOnClickListener(this);
        chatButton = findViewById(R.id.btn_chat);
        chatButton.setOnClickListener(this);

        // The fragments bind their views to the player as they attach, so it exists first.
        player = new VodPlayerWrapper();
        appRuntime.addObserver(roomListener);

        videoFragment = new VodVideoPlayerFragment();
        docFragment = new LiveDocFragment();
        qaFragment = new VodQaFragment();
        chatFragment = new VodChatFragment();
        // All three panes are added to the same frame and two are hidden, so changing tabs is a
        // hide and a show rather than a rebuild; the doc pane starts visible, matching
        // currentFragment and its disabled button below.
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_live_video, videoFragment)
                .add(R.id.frame_live_content, docFragment)
                .add(R.id.frame_live_content, qaFragment)
                .add(R.id.frame_live_content, chatFragment)
                .hide(qaFragment)
                .hide(chatFragment)
                .commit();
        currentFragment = docFragment;
        docButton.setEnabled(false);

        long liveId = getIntent().getLongExtra("live_id", 0);
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        // A live id of 0 goes out as null; any other value is boxed into a Long.
        qaManager.enterLiveRecord(getIntent().getLongExtra("id", 0), liveId == 0 ? null : liveId);
    }

    @Override
    protected boolean isFixTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(roomListener);
        // The player leaves the room before it is released, using the same application context it
        // joined with.
        player.leave();
        player.release(getApplicationContext());
        super.onDestroy();
    }

    /**
     * Joins the recording's first room. A failed or empty answer closes the screen.
     */
    private ResponseDispatcher roomListener = new ResponseDispatcher() {
        @Override
        public void onLiveUrl(boolean isSuccess, ApiResponse<LiveCourseEn> response) {
            // A response without data gives no rooms, so it closes the screen as a failure does.
            List<LiveCourseEn.RoomInfoEn> rooms = response.data == null ? null : response.data.getRoom_infos();
            if (!isSuccess || rooms == null || rooms.isEmpty()) {
                finish();
                return;
            }
            liveInfo = response.data;
            // Only the first room is joined; any further rooms in the answer go unused.
            LiveCourseEn.RoomInfoEn room = rooms.get(0);
            InitParam initParam = new InitParam();
            initParam.setDomain(liveInfo.getGensee_host());
            initParam.setNumber(room.getRoom_number());
            // The nickname is the signed-in user's name from the session, not a value from the
            // answer.
            initParam.setNickName(UserSession.getInstance(VodPlayActivity.this).getPersonName());
            initParam.setUserId(liveInfo.getUid());
            initParam.setJoinPwd(room.getStudent_client_token());
            initParam.setServiceType(ServiceType.TRAINING);
            initParam.setK(room.getK());
            // This screen is passed as the play listener, so the join result arrives in onJoin.
            player.join(getApplicationContext(), initParam, VodPlayActivity.this);
        }
    };

    @Override
    public IPlayer getPlayer() {
        return player;
    }

    /**
     * 0 until the room has loaded.
     */
    @Override
    public long getUid() {
        return liveInfo != null ? liveInfo.getUid() : 0;
    }

    /**
     * The tab bar is gone only in the two landscape layouts.
     */
    @Override
    public boolean isControlsHidden() {
        return optView.getVisibility() == View.GONE;
    }

    /**
     * Shows or hides the title with the player's seek bar and menu (and, over the landscape doc,
     * the doc's menu).
     */
    @Override
    public void toggleControls() {
        // The new state is taken from the title: with the title visible, this call hides it along
        // with the player's controls, and the next call shows them again.
        boolean hide = titleView.getVisibility() == View.VISIBLE;
        titleView.setVisibility(hide ? View.GONE : View.VISIBLE);
        videoFragment.setControlsHidden(hide);
        if (!videoFocused) {
            docFragment.setRightMenuVisible(hide);
        }
    }

    @Override
    public void switchDoc() {
        // From full-screen video this goes to the doc and from the doc back to the video, without
        // turning the screen.
        if (videoFocused) {
            showLandscapeDoc();
        } else {
            showFullVideo();
        }
    }

    /**
     * The layout for mode follows in onConfigurationChanged once the screen has turned.
     */
    @Override
    public void setFullScreen(boolean fullscreen, int mode) {
        this.mode = mode;
        // Leaving full screen switches the layout at once, while entering it waits for the
        // rotation: e.g. setFullScreen(true, 2) stores 2 here, and onConfigurationChanged then
        // picks the landscape doc.
        if (!fullscreen) {
            showPortraitLayout();
        }
        setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * A recording has no hand-up; the panes hide its button.
     */
    @Override
    public void handUp() {
    }

    /**
     * A recording has no votes.
     */
    @Override
    public void onVoteVisibilityChanged(boolean visible) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait always restores the tabbed layout; in landscape, mode 2 picks the doc and any
        // other value, 1 included, the full video.
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            showPortraitLayout();
        } else if (mode == 2) {
            showLandscapeDoc();
        } else {
            showFullVideo();
        }
    }

    private void showPortraitLayout() {
        videoFocused = true;
        // The doc menu that the landscape doc layout turned off is turned back on.
        docFragment.setRightMenuVisible(true);
        videoFragment.setDocMode(false);
        videoFragment.showVideo();
        // Weight 0 leaves the video at its own height above the tabs and panes; the full video
        // layout sets 1 so it takes the space they give up.
        setVideoWeight(0);
        optView.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void showFullVideo() {
        videoFocused = true;
        videoFragment.showVideo();
        setVideoWeight(1);
        optView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);
    }

    private void showLandscapeDoc() {
        videoFocused = false;
        // The doc tab is selected first, so the content frame shows the doc pane whichever tab was
        // open.
        selectTab(docFragment, docButton);
        docFragment.setRightMenuVisible(false);
        videoFragment.hideVideo();
        optView.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void setVideoWeight(float weight) {
        // The cast holds only while the video container sits in a LinearLayout; the params are set
        // again so the new weight is laid out.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        params.weight = weight;
        videoContainer.setLayoutParams(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            case R.id.btn_doc:
                selectTab(docFragment, docButton);
                break;
            case R.id.btn_qa:
                selectTab(qaFragment, qaButton);
                break;
            case R.id.btn_chat:
                selectTab(chatFragment, chatButton);
                break;
        }
    }

    /**
     * Shows the tab's pane in place of the current one; the chosen tab button is disabled.
     */
    private void selectTab(Fragment fragment, View tab) {
        // Choosing the tab already shown skips the transaction but still resets the buttons.
        if (fragment != currentFragment) {
            fragmentManager.beginTransaction().hide(currentFragment).show(fragment).commit();
            currentFragment = fragment;
        }
        docButton.setEnabled(true);
        qaButton.setEnabled(true);
        chatButton.setEnabled(true);
        tab.setEnabled(false);
    }

    /**
     * Code 6 starts playback over the session's length; other codes only show a toast.
     */
    @Override
    public void onJoin(final int result) {
        // The result is posted to the UI thread before any view is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == 6) {
                    // The progress maximum is the session's length, e.g. begin_time 1000 and
                    // end_time 4600 give 3600, cast to int.
                    videoFragment.setMaxProgress((int) (liveInfo.end_time - liveInfo.begin_time));
                    videoFragment.togglePlayback();
                } else {
                    ToastUtil.showToast(VodPlayActivity.this, getString(R.string.play_error, result));
                }
            }
        });
    }

    /**
     * false is a pause: the next seek resumes playback.
     */
    @Override
    public void onPublish(final boolean isPlaying) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isPlaying) {
                    // A report that playback is on goes through the same togglePlayback call as a
                    // successful join.
                    videoFragment.togglePlayback();
                } else {
                    videoFragment.showPaused();
                    videoFragment.markNeedResume();
                }
            }
        });
    }

    @Override
    public void onCaching(final boolean isCaching) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoFragment.setLoadingVisible(isCaching);
            }
        });
    }

    @Override
    public void onDocSwitch(final int docType, String docName) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A doc type of 0 hides the doc view; any other type shows it.
                docFragment.setDocVisible(docType != 0);
            }
        });
    }

    @Override
    public void onErr(int errCode) {
        // The error code goes into the same play_error message that onJoin uses for a failed join.
        ToastUtil.showToast(this, getString(R.string.play_error, errCode));
    }

    @Override
    public void onLeave(int reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Leaving the room, for any reason, closes the screen; onDestroy then releases the
                // player.
                finish();
            }
        });
    }

    /**
     * The remaining player callbacks do nothing: this screen shows no roster, messages, invites,
     * mic, roll calls, lotteries or file shares.
     */
    @Override
    public void onUserJoin(UserInfo info) {
    }

    @Override
    public void onUserLeave(UserInfo info) {
    }

    @Override
    public void onUserUpdate(UserInfo info) {
    }

    @Override
    public void onRosterTotal(int total) {
    }

    @Override
    public void onReconnecting() {
    }

    @Override
    public void onPageSize(int docId, int width, int height) {
    }

    @Override
    public void onAudioLevel(int level) {
    }

    @Override
    public void onVideoBegin() {
    }

    @Override
    public void onVideoEnd() {
    }

    @Override
    public void onVideoSize(int width, int height, boolean isPortrait) {
    }

    @Override
    public void onSubject(String subject) {
    }

    @Override
    public void onPublicMsg(long sender, String msg) {
    }

    @Override
    public void onInvite(int type, boolean isOpen) {
    }

    @Override
    public void onMicNotify(int result) {
    }

    @Override
    public void onLiveText(String language, String text) {
    }

    @Override
    public void onRollcall(int timeout) {
    }

    @Override
    public void onLottery(int cmd, String info) {
    }

    @Override
    public void onFileShare(int cmd, String fileName, String fileUrl) {
    }

    @Override
    public void onFileShareDl(int ret, String fileUrl, String localPath) {
    }
}
