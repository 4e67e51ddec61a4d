/*
 * Hosts a live-class player screen: it asks QaManager for the course's live room, then joins that
 * room through a PlayerWrapper once the room info arrives. It arranges a video fragment and tabbed
 * content fragments (intro, doc, Q&A, chat) for portrait, full-video and landscape-doc layouts.
 * The activity is the player's OnPlayListener: player callbacks are turned into codes on a
 * Handler, which updates the fragments. The fragments reach the player and the layout switches
 * through the LiveDelegate and ChatInputDelegate methods. onDestroy unregisters the live-info
 * observer and leaves and releases the player.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.entity.LiveCourseEn;
import com.jalvidor.base.ui.fragment.BaseFragment;
import com.jalvidor.base.ui.fragment.live.LiveBaseFragment;
import com.jalvidor.base.ui.fragment.live.LiveChatFragment;
import com.jalvidor.base.ui.fragment.live.LiveDocFragment;
import com.jalvidor.base.ui.fragment.live.LiveInputSendFragment;
import com.jalvidor.base.ui.fragment.live.LiveIntroductionFragment;
import com.jalvidor.base.ui.fragment.live.LiveQaFragment;
import com.jalvidor.base.ui.fragment.live.LiveVideoPlayerFragment;
import com.jalvidor.base.ui.fragment.live.LiveVoteFragment;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.network.NetworkUtil;
import com.gensee.common.ServiceType;
import com.gensee.entity.InitParam;
import com.gensee.entity.UserInfo;
import com.gensee.player.OnPlayListener;
import com.gensee.taskret.OnTaskRet;
import com.gensee.wrap.IPlayer;
import com.gensee.wrap.PlayerWrapper;

import java.util.List;

public class LivePlayActivity extends BaseActivity implements View.OnClickListener,LiveBaseFragment.LiveDelegate,LiveInputSendFragment.ChatInputDelegate,OnPlayListener {

    private final static String TAG = "LivePlayActivity";
    private PlayerWrapper player;
    private View titleView;
    private BaseFragment currentFragment;
    private View videoContainer;  //PlayerWrapper的唯一ViewContainer
    private View contentView;
    private View optView;   //主界面下的Doc tab和其他tab（可切换）
    private View docButton, qaButton, chatButton, introButton;
    private CommonDialog inviteDialog;
    private int mode;
    private int inviteType;
    /**
     * True while the video side is in front. showLandscapeDoc clears it and showFullVideo sets it.
     * It decides which right menu the control toggles touch and which way switchDoc goes.
     */
    private boolean videoFocused = true;
    /**
     * Tracks whether a hand-up is active, so handUp alternates between raising and lowering. The
     * countdown's onFinish clears it.
     */
    private boolean handRaised = false;
    /**
     * Counts failed hand-up requests in the current raise. It stays above zero only while a retry
     * sequence is running, and handUp's offline guard reads it.
     */
    private int handUpRetries = 0;
    /**
     * Set only when onJoin reports success (code 6). sendChatMessage refuses to send until then.
     */
    private boolean joined = false;
    private LiveCourseEn liveInfo;  //直播房间信息
    private CountDownTimer countDownTimer;

    /**
     * The Handler is created without a Looper argument, so it runs on the thread that constructs
     * the activity. Player callbacks send it codes so that fragment updates happen there. Code
     * 2000 comes from three places: onJoin success, onVideoBegin and onPublish(true).
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 2000: // playback started
                    if (videoFragment != null) {
                        videoFragment.togglePlayback();
                    }
                    break;
                case 2001: // document shown
                    if (docFragment != null) {
                        docFragment.setDocVisible(true);
                    }
                    break;
                case 2002: // document hidden
                    if (docFragment != null) {
                        docFragment.setDocVisible(false);
                    }
                    break;
                // Shows a dialog whose confirm button closes the activity, and resets the video
                // fragment so it doesn't stay in a loading state.
                case 2003: // live not started yet
                    CommonDialog.showDialog(LivePlayActivity.this,
                            getString(R.string.dlg_title),
                            getString(R.string.live_not_start_alert),
                            getString(R.string.confirm), new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public void onClick(CommonDialog dialog, View button) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });

                    if (videoFragment != null) {
                        videoFragment.resetState();
                    }
                    break;
                case 2004: // invite accepted
                    if (videoFragment != null) {
                        videoFragment.setInviteVisible(true, inviteType);
                    }
                    break;
                case 2005: // invite closed
                    if (videoFragment != null) {
                        videoFragment.setInviteVisible(false, inviteType);
                    }
                    break;
                case 2006: // publishing paused
                    if (videoFragment != null) {
                        videoFragment.showPaused();
                    }
                    break;
                // Only setBufferingState sends 2007, and it always puts a boxed Boolean in obj, so
                // the unboxing cast has a value to read.
                case 2007: // buffering state changed
                    boolean isBuffering = (boolean) msg.obj;
                    if (videoFragment != null) {
                        videoFragment.setLoadingVisible(isBuffering);
                    }
                    break;
                // Sent once the room info has been stored. getLiveInfo fills in its type and state
                // before the intro tab shows it.
                case 3000: // live info loaded
                    if (introFragment != null) {
                        introFragment.showIntroduction(getLiveInfo());
                    }
                    break;
                case 1001: // auto-hide controls
                    hideControls();
                    break;
            }
            return true;
        }
    });

    /**
     * Removes any pending hide before posting a new one, so only one 3000 ms timer is ever queued.
     * Each call restarts the 3-second countdown to hideControls.
     */
    private void scheduleHideControls() {
        cancelHideControls();
        handler.sendEmptyMessageDelayed(1001, 1000 * 3);
    }

    private void cancelHideControls() {
        handler.removeMessages(1001);
    }

    private LiveVideoPlayerFragment videoFragment;
    private LiveDocFragment docFragment;
    private LiveQaFragment qaFragment;
    private LiveChatFragment chatFragment;
    private LiveVoteFragment voteFragment;
    private LiveIntroductionFragment introFragment;
    private LiveInputSendFragment inputFragment;

    /**
     * Puts only the "title" and "id" extras in the intent. Intents built here carry no "live_id",
     * so onCreate reads 0 and passes null to enterLive.
     */
    public static void start(Context context, String type, long id) {
        Intent starter = new Intent(context, LivePlayActivity.class);
        starter.putExtra("title", type);
        starter.putExtra("id", id);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_play);
        titleView = findViewById(R.id.title_rl);
        initTitleBar(titleView);

        videoContainer = findViewById(R.id.fragment_live_video);
        optView = findViewById(R.id.layout_opt);
        contentView = findViewById(R.id.frame_live_content);

        docButton = findViewById(R.id.btn_doc);
        docButton.setOnClickListener(this);
        qaButton = findViewById(R.id.btn_qa);
        qaButton.setOnClickListener(this);
        chatButton = findViewById(R.id.btn_chat);
        chatButton.setOnClickListener(this);
        introButton = findViewById(R.id.btn_intro);
        introButton.setOnClickListener(this);

        player = new PlayerWrapper();

        // The observer is registered before enterLive starts the request, so onLiveUrl is already
        // listening when the room info comes back.
        appRuntime.addObserver(liveInfoListener);
        initFragments();
        scheduleHideControls();

        long courseId = getIntent().getLongExtra("id", 0);
        long liveId = getIntent().getLongExtra("live_id", 0);
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        // A live_id of 0 means none was supplied, and it is passed as null rather than 0.
        qaManager.enterLive(courseId, liveId == 0 ? null : liveId);
    }

    @Override
    protected boolean isFixTransparentStatusBar() {
        return false;
    }

    private void initTitleBar(View titleView) {
        TextView titleTV;
        RelativeLayout backRL;

        titleTV = (TextView) titleView.findViewById(R.id.title);
        titleTV.setText(R.string.live_title_detail);
        backRL = (RelativeLayout) titleView.findViewById(R.id.left_btn);
        ((RelativeLayout) titleView.findViewById(R.id.title_right_rl)).setVisibility(View.GONE);
        backRL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Joins only when the room list has an entry at index 0. With no info or an empty list, it
     * quietly does nothing. getRoomInfo reads the liveInfo field rather than this parameter, so
     * the field must be assigned first.
     */
    private void joinLive(LiveCourseEn liveInfo) {
        if (liveInfo != null) {
            LiveCourseEn.RoomInfoEn roomInfo = getRoomInfo(0);

            if (roomInfo != null) {
                joinRoom(liveInfo.getGensee_host(),
                        roomInfo.getRoom_number(),
                        roomInfo.getStudent_client_token(),
                        UserSession.getInstance(this).getPersonName(),
                        liveInfo.getUid(),
                        roomInfo.getK());
            }
        }
    }

    /**
     * Fills the SDK's InitParam with the site domain, room number, nickname, user id, join
     * password and key, as a training-type service. Passing this as the listener routes every
     * join, media and room callback to this activity. The application context is used so the
     * player doesn't hold on to the activity's context.
     */
    private void joinRoom(String host, String number, String token, String username, long uid, String key) {
        InitParam initParam = new InitParam();
        initParam.setDomain(host);//站点域
        initParam.setNumber(number);//帐号/直播号
        initParam.setNickName(username);//用户昵称
        initParam.setUserId(uid);//用户id
        initParam.setJoinPwd(token);//口令
        initParam.setServiceType(ServiceType.TRAINING);
        initParam.setK(key);//key
        player.join(this.getApplicationContext(), initParam, this);
    }

    /**
     * Returns room i only when liveInfo is loaded, its list is non-null and the list has more than
     * i entries. For example, a list of size 0 with i = 0 gives null.
     */
    private LiveCourseEn.RoomInfoEn getRoomInfo(int i) {
        if (liveInfo != null) {
            List<LiveCourseEn.RoomInfoEn> roomInfoList = liveInfo.getRoom_infos();

            if (roomInfoList != null && roomInfoList.size() > i) {
                return roomInfoList.get(i);
            }
        }

        return null;
    }

    /**
     * The input bar comes from the layout rather than being created here. The video fragment
     * replaces whatever is in its container. Intro, doc, Q&A and chat are all added to the same
     * content frame, and every one except intro is hidden in the same transaction, so the screen
     * opens on the intro tab. The vote fragment gets the FragmentManager and is never added here.
     * It shows itself through showDialog.
     */
    private void initFragments() {
        inputFragment = (LiveInputSendFragment) fragmentManager.findFragmentById(R.id.layout_input);
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        videoFragment = new LiveVideoPlayerFragment();
        qaFragment = new LiveQaFragment();
        chatFragment = new LiveChatFragment();
        voteFragment = new LiveVoteFragment(fragmentManager);
        docFragment = new LiveDocFragment();

        transaction.replace(R.id.fragment_live_video, videoFragment);
        introFragment = new LiveIntroductionFragment();
        transaction.add(R.id.frame_live_content, introFragment);
        transaction.add(R.id.frame_live_content, docFragment);
        transaction.add(R.id.frame_live_content, qaFragment);
        transaction.add(R.id.frame_live_content, chatFragment);
        transaction.hide(inputFragment);
        transaction.hide(docFragment);
        transaction.hide(qaFragment);
        transaction.hide(chatFragment);

        transaction.commit();
        currentFragment = introFragment;
    }

    /**
     * 提供LivePlayer给子fragment
     *
     * @return PlayerWrapper
     */
    @Override
    public IPlayer getPlayer() {
        return player;
    }

    @Override
    public long getUid() {
        // Returns 0 until the room info has loaded.
        return (liveInfo != null) ? liveInfo.getUid() : 0;
    }

    /**
     * Overwrites the stored info's type and state on every call: the type from the intent's
     * "title" extra and the state from a fixed string resource. It returns null before the room
     * info arrives.
     */
    public LiveCourseEn getLiveInfo() {
        if (liveInfo != null) {
            liveInfo.setType(getIntent().getStringExtra("title"));
            liveInfo.setState(getString(R.string.be_going));
        }
        return liveInfo;
    }

    /**
     * Picks the landscape layout from the mode that setFullScreen last recorded: 2 gives the
     * landscape doc and 1 gives full-screen video. Any other mode leaves the layout unchanged.
     * Every non-landscape orientation returns to the portrait layout.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (mode == 2) {
                showLandscapeDoc();
            } else if (mode == 1) {
                showFullVideo();
            }
        } else {
            showPortraitLayout();
        }
    }

    @Override
    public void setFullScreen(boolean fullscreen, int mode) {
        int orientation = getResources().getConfiguration().orientation;
        // The mode is stored before the orientation request, because the resulting configuration
        // change reads it to choose the landscape layout. When the screen is already landscape,
        // this call only records the mode.
        this.mode = mode;
        if (fullscreen) {
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }//已经在横屏状态不会再执行SCREEN_ORIENTATION_LANDSCAPE
        } else {
            //do some layout stuff first
            showPortraitLayout();
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * 正常显示视频和其他tab的切换界面
     */
    private void showPortraitLayout() {
        docFragment.setRightMenuVisible(true);
        videoFragment.setDocMode(false);
        videoFragment.showVideo();
        showCurrentFragment();

        //恢复布局
        optView.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        // Weight 0 lets the video container take only its own height, leaving room for the tab bar
        // and content below.
        layoutParams.weight = 0;
        videoContainer.setLayoutParams(layoutParams);
    }

    /**
     * 横屏时显示Doc
     */
    private void showLandscapeDoc() {
        // Hides the video container entirely and shows the doc fragment in the content area with
        // its right menu turned off, whichever tab is current. currentFragment is left unchanged,
        // so showPortraitLayout can return to the chosen tab.
        videoFocused = false;
        if (docFragment != null) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            docFragment.showDoc();
            docFragment.setRightMenuVisible(false);
            transaction.show(docFragment).commit();
        }
        videoFragment.hideVideo();
        contentView.setVisibility(View.VISIBLE);
        optView.setVisibility(View.GONE);
        videoContainer.setVisibility(View.GONE);
    }

    private void showFullVideo() {
        videoFocused = true;
        hideAllFragments();
        videoFragment.showVideo();

        //横屏
        optView.setVisibility(View.GONE);
        videoContainer.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoContainer.getLayoutParams();
        // Weight 1 makes the video container fill the space the hidden tab bar and content leave
        // in the LinearLayout.
        layoutParams.weight = 1;
        videoContainer.setLayoutParams(layoutParams);
    }

    /**
     * 隐藏所有需要隐藏的区域
     */
    private void hideAllFragments() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (docFragment != null) {
            docFragment.hideDoc();
            transaction.hide(docFragment);
        }
        if (chatFragment != null) {
            transaction.hide(chatFragment);
        }
        if (qaFragment != null) {
            transaction.hide(qaFragment);
        }
        if (introFragment != null) {
            transaction.hide(introFragment);
        }
        if (inputFragment != null) {
            transaction.hide(inputFragment);
        }

        //remember to commit
        transaction.commit();
        contentView.setVisibility(View.GONE);
    }

    /**
     * 由不同Tab导致的视图切换
     */
    private void showCurrentFragment() {
        // Of the others only the doc is hidden here (the landscape doc shows it whatever the tab),
        // and the input bar is shown only for qa and chat.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (currentFragment != null) {
            transaction.show(currentFragment);
        }
        if (currentFragment == qaFragment || currentFragment == chatFragment) {
            transaction.show(inputFragment);
        }
        if (docFragment != currentFragment) {
            docFragment.hideDoc();
            transaction.hide(docFragment);
        }

        transaction.commit();
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the title bar and updates a right menu. With the tab bar gone (both landscape
     * layouts), videoFocused decides whether the video or doc menu is updated. In portrait, only
     * the video fragment's menu changes.
     */
    private void hideControls() {
        if (!isTitleHidden()) {
            titleView.setVisibility(View.GONE);
        }
        if (isControlsHidden()) {
            if (videoFocused) {
                videoFragment.setRightMenuHidden(true);
            } else {
                docFragment.setRightMenuVisible(true);
            }
        } else {
            videoFragment.setRightMenuHidden(true);
        }
    }

    private void showControls() {
        if (isTitleHidden()) {
            titleView.setVisibility(View.VISIBLE);
        }
        if (isControlsHidden()) {
            if (videoFocused) {
                videoFragment.setRightMenuHidden(false);
            } else {
                docFragment.setRightMenuVisible(false);
            }
        } else {
            videoFragment.setRightMenuHidden(false);
        }
    }

    @Override
    public boolean isControlsHidden() {
        // The tab bar is GONE in both landscape layouts and VISIBLE in portrait, so this amounts
        // to "is a full-screen layout showing".
        return optView.getVisibility() == View.GONE;
    }

    @Override
    public void toggleControls() {
        // Every toggle restarts the 3-second auto-hide, so shown controls stay up for 3 s after
        // the last tap. Title visibility decides whether this tap hides or shows.
        scheduleHideControls();
        if (!isTitleHidden()) {
            hideControls();
        } else {
            showControls();
        }
    }

    private boolean isTitleHidden() {
        return titleView.getVisibility() == View.GONE;
    }

    @Override
    public void switchChatTarget(int chatType) {
        // Only types 3 (Q&A) and 4 (chat) have a limit to toggle. Any other value does nothing.
        if (chatType == 3 && qaFragment != null) {
            qaFragment.toggleLimit();
        } else if (chatType == 4 && chatFragment != null) {
            chatFragment.toggleLimit();
        }
    }

    // 2: doc, 3: qa, 4: chat, 5: intro, 0: none
    @Override
    public int getChatType() {
        if (currentFragment == docFragment) {
            return 2;
        } else if (currentFragment == qaFragment) {
            return 3;
        } else if (currentFragment == chatFragment) {
            return 4;
        } else if (currentFragment == introFragment) {
            return 5;
        }

        return 0;
    }


    @Override
    public void sendChatMessage(int chatType, String message) {
        // Before a successful join, the user sees a toast and the message is dropped.
        if (!joined) {
            ToastUtil.showToast(LivePlayActivity.this, R.string.live_not_start_tip);
            return;
        }

        // Closes the soft keyboard before handing the text to the Q&A or chat fragment. Types
        // other than 3 and 4 send nothing.
        closeInputMethod(LivePlayActivity.this);
        if (chatType == 3 && qaFragment != null) {
            qaFragment.sendQuestion(message);
        } else if (chatType == 4 && chatFragment != null) {
            chatFragment.sendMessage(message);
        }
    }

    @Override
    public boolean isLookTalking() {
        // Reports the limit flag of the Q&A or chat tab when one of them is current. The intro and
        // doc tabs always report false.
        if (currentFragment == qaFragment) {
            return qaFragment.isLimited();
        } else if (currentFragment == chatFragment) {
            return chatFragment.isLimited();
        }
        return false;
    }

    @Override
    public void switchDoc() {
        // Flips between the two landscape layouts: when video is in front, the doc takes over, and
        // otherwise full video returns.
        if (videoFocused) {
            showLandscapeDoc();
        } else {
            showFullVideo();
        }

    }

    @Override
    public void handUp() {
        // Ignores presses made offline while a retry sequence is still running.
        if (!NetworkUtil.isNetworkConnected(this) && handUpRetries > 0) {
            return;
        }

        if (countDownTimer == null) {
            // Created once and reused for later raises. It runs for 99000 ms with a tick every
            // 1000 ms, passing the remaining time to the countdown views, and lowers the hand when
            // it runs out.
            countDownTimer = new CountDownTimer(99000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    updateProgress(millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    handRaised = false;
                    player.handUp(false, null);
                    updateProgress(0);
                }
            };
        }

        if (!handRaised) {
            handRaised = true;
            // A failed request is resent with this same callback, so up to three retries follow
            // the first attempt. For example: fail (count 1), fail (2), fail (3), fail, and then
            // the count is reset to 0 with no fifth request. A success also resets the count to 0.
            player.handUp(true, new OnTaskRet() {
                @Override
                public void onTaskRet(boolean b, int i, String s) {
                    FLog.d(TAG,"result=" + b + ",code=" + i + ",action=" + s);
                    if (!b && handUpRetries < 3) {
                        handUpRetries++;
                        player.handUp(true, this);
                    } else {
                        handUpRetries = 0;
                    }
                }
            });
            countDownTimer.start();
        } else {
            // A second press while the hand is up lowers it at once, clears the countdown display
            // and stops the timer.
            handRaised = false;
            player.handUp(false, null);
            updateProgress(0);
            countDownTimer.cancel();
        }
    }

    @Override
    public void onVoteVisibilityChanged(boolean isShow) {
        FLog.d(TAG,"onVote isShow=" + isShow);
        if (isShow) {
            voteFragment.showDialog();
        } else {
            voteFragment.hideDialog();
        }
    }

    /**
     * Sends the remaining milliseconds to both the video and doc fragments, so the hand-up
     * countdown matches in every layout. 0 clears it.
     */
    private void updateProgress(long millis) {
        if (videoFragment != null) {
            videoFragment.setHandUpCountdown(millis);
        }
        if (docFragment != null) {
            docFragment.updateHandUpTime(millis);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_intro:
                showIntroTab();
                break;
            case R.id.btn_doc:
                showDocTab();
                break;
            case R.id.btn_qa:
                showQaTab();
                break;
            case R.id.btn_chat:
                showChatTab();
                break;
        }
    }

    /**
     * Enables all four tab buttons and then disables the chosen one. The selected tab is marked by
     * its disabled state, and a disabled view ignores further clicks.
     */
    private void selectTab(View tab) {
        docButton.setEnabled(true);
        qaButton.setEnabled(true);
        chatButton.setEnabled(true);
        introButton.setEnabled(true);
        tab.setEnabled(false);
    }

    private void showIntroTab() {
        if (introFragment == null) {
            introFragment = new LiveIntroductionFragment();
        }

        switchFragment(introFragment);
        selectTab(introButton);
    }

    private void showChatTab() {
        if (chatFragment == null) {
            chatFragment = new LiveChatFragment();
        }

        switchFragment(chatFragment);
        selectTab(chatButton);
        // Only the chat tab shows the expression button on the shared input bar. The Q&A tab hides
        // it.
        inputFragment.setExpressionButtonVisible(true);
    }

    private void showQaTab() {
        if (qaFragment == null) {
            qaFragment = new LiveQaFragment();
        }

        switchFragment(qaFragment);
        selectTab(qaButton);
        inputFragment.setExpressionButtonVisible(false);
    }

    private void showDocTab() {
        if (docFragment == null) {
            docFragment = new LiveDocFragment();
        }

        switchFragment(docFragment);
        selectTab(docButton);
    }

    /**
     * Hides the current fragment and then shows the target, or adds the target if it isn't in the
     * frame yet. Switching away from or to the doc also calls hideDoc or showDoc on it. If the
     * target is already current, only the input bar's visibility is updated. The input bar is
     * shown for the Q&A and chat tabs and hidden for the others.
     */
    private void switchFragment(BaseFragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != currentFragment) {
            if (currentFragment == docFragment) {
                docFragment.hideDoc();
            }
            if (fragment == docFragment) {
                docFragment.showDoc();
            }
            transaction.hide(currentFragment);
            if (fragment.isAdded()) {
                transaction.show(fragment);
            } else {
                transaction.add(R.id.frame_live_content, fragment);
            }
            currentFragment = fragment;
        }

        if ((fragment != qaFragment && fragment != chatFragment)
                || (currentFragment == qaFragment && currentFragment == chatFragment)) {
            transaction.hide(inputFragment);
        } else {
            transaction.show(inputFragment);
        }

        transaction.commit();
    }

    /**
     * Cancels the pending auto-hide and the hand-up countdown so neither fires on a destroyed
     * activity. It also unregisters the live-info observer so no late response tries to join, then
     * leaves and releases the player before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        cancelHideControls();

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        appRuntime.removeObserver(liveInfoListener);
        player.leave();
        player.release(this.getApplicationContext());
        super.onDestroy();
    }

    @Override
    public void onJoin(int ret) {
        FLog.d(TAG,"onJoin code = " + ret);
        String hintMsg = "";
        // Every result produces a toast. Only 6 marks the user as joined and starts playback, and
        // only 11 opens the dialog that closes the screen. Unlisted codes show the raw number.
        switch (ret) {
            case 7:
                hintMsg = getString(R.string.live_join_connecting);
                break;
            case 6:
                hintMsg = getString(R.string.live_join_ok);
                joined = true;
                handler.sendEmptyMessage(2000);
                break;
            case 11:
                hintMsg = getString(R.string.live_join_too_early);
                handler.sendEmptyMessage(2003);
                break;
            case 8:
                hintMsg = getString(R.string.live_join_connect_fail);
                break;
            case 12:
                hintMsg = getString(R.string.live_join_license);
                break;
            case 10:
                hintMsg = getString(R.string.live_join_rtmp_fail);
                break;
            default:
                hintMsg = "onJoin error code " + ret;
                break;
        }
        ToastUtil.showToast(LivePlayActivity.this, hintMsg);
    }

    @Override
    public void onUserJoin(UserInfo info) {
        FLog.d(TAG,"onUserJoin");
    }

    @Override
    public void onUserLeave(UserInfo info) {
        FLog.d(TAG,"onUserLeave");
    }

    @Override
    public void onUserUpdate(UserInfo info) {
        FLog.d(TAG,"onUserUpdate");
    }

    @Override
    public void onRosterTotal(int counter) {
        FLog.d(TAG,"onRosterTotal total = " + counter);
    }

    @Override
    public void onReconnecting() {
        FLog.d(TAG,"onReconnecting");
        // Turns the buffering indicator on while the player reconnects. onCaching or onErr turns
        // it off again.
        setBufferingState(true);
    }

    @Override
    public void onLeave(int reason) {
        FLog.d(TAG,"onLeave reason = " + reason);

        String resultMsg = "";
        // Reasons outside 1 to 5 give an empty toast text. In every case the activity then closes.
        switch (reason) {
            case 1:
                resultMsg = getString(R.string.live_leave_normal);
                break;
            case 2:
                resultMsg = getString(R.string.live_leave_kickout);
                break;
            case 3:
                resultMsg = getString(R.string.live_leave_timeout);
                break;
            case 4:
                resultMsg = getString(R.string.live_leave_close);
                break;
            case 5:
                resultMsg = getString(R.string.live_leave_unknown);
                break;
            default:
                resultMsg = "";
                break;
        }
        ToastUtil.showToast(this, resultMsg);
        LivePlayActivity.this.runOnUiThread(new com.jalvidor.lib.thread.Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onCaching(boolean isBeginCaching) {
        FLog.d(TAG,"onCaching");
        setBufferingState(isBeginCaching);
    }

    private void setBufferingState(boolean isBuffer) {
        // Message.obtain takes a message from the shared pool. The boolean is boxed into obj for
        // the 2007 case of the handler.
        Message message = Message.obtain();
        message.what = 2007;
        message.obj = isBuffer;
        handler.sendMessage(message);
    }

    @Override
    public void onErr(int errorCode) {
        FLog.d(TAG,"onErr errCode = " + errorCode);
        // The buffering indicator is cleared first, so no error leaves the loading view showing.
        setBufferingState(false);

        // Error 0x6 shows the live-ended text and closes the screen. Every other code shows the
        // generic playback error with the code filled in, and the screen stays open.
        if (errorCode == 0x6) {
            ToastUtil.showToast(this, getString(R.string.live_end));
            LivePlayActivity.this.runOnUiThread(new com.jalvidor.lib.thread.Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
            return;
        }
        ToastUtil.showToast(this, getString(R.string.play_error, errorCode));
    }

    @Override
    public void onDocSwitch(int docType, String docName) {
        FLog.d(TAG,"onDocSwitch docType = " + docType + " docName = " + docName);
        // Doc type 0 hides the doc view, and any other type shows it.
        if (docType == 0) {
            handler.sendEmptyMessage(2002);
        } else {
            handler.sendEmptyMessage(2001);
        }
    }

    @Override
    public void onPageSize(int docId, final int pageWidth, final int pageHeight) {
        FLog.d(TAG,"onPageSize 文档分辨率 w = " + pageWidth + " h = " + pageHeight);
    }

    @Override
    public void onAudioLevel(int level) {

    }

    @Override
    public void onVideoBegin() {
        FLog.d(TAG,"onVideoBegin");
        handler.sendEmptyMessage(2000);
    }

    @Override
    public void onVideoEnd() {
        FLog.d(TAG,"onVideoEnd");
    }

    @Override
    public void onVideoSize(int width, int height, boolean isPortrait) {
        FLog.d(TAG,"onVideoSize");
    }

    @Override
    public void onPublish(boolean isplay) {
        FLog.d(TAG,"onPublish isPlaying = " + isplay);
        // The publish state drives the video fragment: true is handled like playback start (2000)
        // and false shows the paused state (2006).
        if (isplay) {
            handler.sendEmptyMessage(2000);
        } else {
            handler.sendEmptyMessage(2006);
        }
    }

    @Override
    public void onSubject(String subject) {
        FLog.d(TAG,"onSubject subject = " + subject);
    }

    @Override
    public void onPublicMsg(long sender, String msg) {
        FLog.d(TAG,"onPublicMsg message = " + msg);
    }

    @Override
    public void onInvite(final int inviteType, final boolean invite) {
        FLog.d(TAG,"onInvite");
        // Posts to the UI handler so that handleInvite builds and shows its dialog on the main
        // thread.
        ThreadPool.getUIHandler().post(new com.jalvidor.lib.thread.Runnable() {
            @Override
            public void run() {
                handleInvite(inviteType, invite);
            }
        });
    }

    private void handleInvite(final int type, final boolean invite) {
        if (invite) {
            // The type is kept because onMicNotify later acknowledges the invite with this same
            // type.
            inviteType = type;
            // 1: audio, 2: video, otherwise audio and video
            String media = type == 1 ? getString(R.string.audio)
                    : type == 2 ? getString(R.string.video) : getString(R.string.audio_video);

            // The dialog is built on the first invite and reused after that. Accepting opens the
            // mic and rejecting closes it. The result then comes back through onMicNotify.
            if (inviteDialog == null) {
                inviteDialog = CommonDialog.buildTwoButtonDialog(LivePlayActivity.this,
                        getString(R.string.dlg_title),
                        getString(R.string.live_invite_tip) + media,
                        getString(R.string.accept),
                        new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public void onClick(CommonDialog dialog, View button) {
                                dialog.cancel();
                                openMic(true);
                            }
                        },
                        getString(R.string.reject),
                        new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public void onClick(CommonDialog dialog, View button) {
                                dialog.cancel();
                                openMic(false);
                            }
                        });
            }
            inviteDialog.setCanceledOnTouchOutside(false);
            inviteDialog.show();
        } else {
            // A withdrawn invite dismisses the dialog if it is still showing and always closes the
            // mic.
            if (null != inviteDialog && inviteDialog.isShowing()) {
                inviteDialog.dismiss();
            }
            openMic(false);
        }
    }

    private void openMic(boolean openView) {
        player.openMic(this, openView, null);
    }

    @Override
    public void onMicNotify(int ret) {
        FLog.d(TAG,"onMicNotify");
        // The invite is acknowledged only after the mic result is known. Opened accepts it and
        // shows the invite view, closed declines it and hides the view, and a denied permission
        // closes the mic and declines. Other values are ignored.
        switch (ret) {
            case 1: // mic opened
                player.inviteAck(inviteType, true, null);
                handler.sendEmptyMessage(2004);
                break;
            case 2: // mic closed
                player.inviteAck(inviteType, false, null);
                handler.sendEmptyMessage(2005);
                break;
            case 3: // mic permission denied
                ToastUtil.showToast(this, getString(R.string.audio_open_fail_tip));
                player.openMic(this, false, null);
                player.inviteAck(inviteType, false, null);
                break;
        }
    }


    @Override
    public void onLiveText(String language, String text) {
        FLog.d(TAG,"onLiveText language = " + language + " text = " + text);
    }

    @Override
    public void onRollcall(int timeout) {
        FLog.d(TAG,"onRollcall");
    }

    @Override
    public void onLottery(int cmd, String info) {
        FLog.d(TAG,"onLottery");
    }

    @Override
    public void onFileShare(int cmd, String fileName, String fileUrl) {
        FLog.d(TAG,"onFileShare");
    }


    @Override
    public void onFileShareDl(int ret, String fileUrl, String localPath) {
        FLog.d(TAG,"onFileShareDl");
    }

    /**
     * Receives the room-info result that enterLive started.
     */
    private ResponseDispatcher liveInfoListener = new ResponseDispatcher() {
        @Override
        public void onLiveUrl(boolean isSuccess, ApiResponse<LiveCourseEn> response) {
            LiveCourseEn liveInfoR = response.data;
            if (isSuccess && liveInfoR != null) {
                // The field is assigned before joinLive because getRoomInfo reads the field, not
                // the argument.
                liveInfo = liveInfoR;
                handler.sendEmptyMessage(3000);
                joinLive(liveInfo);
            } else {
                // Without room info there is nothing to join, so the screen closes after a 1000 ms
                // delay.
                handler.postDelayed(new com.jalvidor.lib.thread.Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }
        }
    };
}
