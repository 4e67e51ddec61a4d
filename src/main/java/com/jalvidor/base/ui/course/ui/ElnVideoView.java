/*
 * Wraps a VideoView in a LinearLayout and adds its own play state machine, touch gestures, network
 * checks and progress reporting, all passed to a VideoViewCallback supplied by the host. The host
 * sets the callback first, because playMode is read from it, then calls setVideoURI and start, and
 * forwards its onPause, onResume and onDestroy. The MediaPlayer listener methods move the state
 * between STOP, PREPARING, PLAYING and PAUSE. ProgressHandler polls the player once a second:
 * message 1 reports position and duration, and message 3 records lastPosition and reports play
 * progress. Horizontal drags seek within the limits set by setHasWatchPosition and
 * setProgressDrag, and vertical drags change the music stream volume.
 */
package com.jalvidor.base.ui.course.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.AppConfig;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.network.NetworkUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ElnVideoView extends LinearLayout implements MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnPreparedListener, View.OnClickListener, View.OnTouchListener {

    private final String TAG = getClass().getSimpleName();

    private Context mContext = null;
    private VideoView videoView = null;
    private LinearLayout controlContainer = null;
    private TextView currentTimeText = null;
    private TextView totalTimeText = null;
    /**
     * Volume snapshot taken at the first vertical scroll of a gesture; -1 means none has been
     * taken yet, and endGesture puts it back to -1.
     */
    private int savedVolume = -1;
    private View volumeBrightnessView = null;
    private VolumeView volumeView = null;
    private AudioManager audioManager = null;
    private int maxVolume;
    private float brightness = -1;
    private LinearLayout loadingLayout = null;
    private RelativeLayout netErrorLayout = null;
    private ImageView retryButton = null;

    /**
     * Current state, changed only through setState so the callback sees every transition;
     * togglePlayPause, switchPlayState and savePlayStateOnLeave branch on it.
     */
    private PlayState state = PlayState.STOP;
    public boolean isSeeking = false;
    /**
     * Position sampled by message 3 while playing. onPrepared seeks back to it after a start made
     * while preparing, onResume seeks to it after a pause, and resetState sets it to 0.
     */
    private int lastPosition = 0;
    /**
     * State captured by onPause so that onResume can choose between asking the callback to replay
     * and just seeking back.
     */
    private PlayState preStatus = PlayState.STOP;
    private GestureDetector gestureDetector = null;
    private Uri uri = null;
    private String videoUrl = null;
    /**
     * Computed during a horizontal drag and applied to the player only when the finger lifts, in
     * endGesture.
     */
    private int seekPosition = 0; // 拖动到的位置
    private VideoViewCallback callback = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Value 1 makes setURI send extra request headers and makes start check the network; the value
     * is replaced by callback.getPlayMode() in setVideoViewCallback and resetInitData.
     */
    private int playMode = 1; // 默认网络播放
    /**
     * Upper bound for drag seeks while progressDragEnabled is false.
     */
    private int watchPosition = 0; // 用户当前已看到的位置
    private boolean progressDragEnabled = true; // 进度条是否可以拖动
    /**
     * Bit mask: bit 1 allows a horizontal progress drag and bit 2 a vertical volume drag, so 7
     * leaves both open. The first matching scroll narrows it to 1 or 2, so one gesture cannot
     * change direction midway, and endGesture restores 7.
     */
    private int gestureType = 7; //手势类型，拖动仅进度，仅音量，全部等
    private boolean cannotSkipToastShown = false; // 不能跳过的提示每次手势只弹一次
    private ProgressHandler progressHandler = new ProgressHandler();
    /**
     * Set when the user confirms the mobile data dialog; cleared by onDestroy and resetInitData,
     * so the dialog returns for the next video.
     */
    private boolean mobileNetAllowed = false; // 允许非WIFI网络播放
    /**
     * Set in onCompletion and cleared in onPrepared; handleCompletedReplay, updatePlayState and
     * onError each read it.
     */
    private boolean isCompleted = false; // 视频播放完成
    private RelativeLayout audioContainer = null; // 音频模式界面区域

    public enum PlayState{
        STOP, // 重置初始化状态
        PLAYING, // 播放中
        PAUSE, // 暂停
        PREPARING // 准备中
    }

    /**
     * Each constructor inflates the layout first, because initListeners needs the views that
     * initView looks up.
     */
    public ElnVideoView(Context context) {
        super(context);
        initView(context);
        initListeners();
    }

    public ElnVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initListeners();
    }

    public ElnVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initListeners();
    }

   /**
    * Registered in initListeners and unregistered only in onDestroy, so network changes are
    * watched for the whole life of the view.
    */
   private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
               handleNetworkChange();
            }
        }
    };

    /**
     * While the player is running and playMode is not 2, a switch to mobile data that the user has
     * not approved pauses playback and shows a dialog. Confirming sets mobileNetAllowed and
     * resumes through start, while cancelling leaves the video paused.
     */
    private void handleNetworkChange() {
        if (playMode != 2 && videoView != null && videoView.isPlaying()) {
            if (NetworkUtil.isMobileConnected(mContext) && !mobileNetAllowed) {
                togglePlayPause();
                CommonDialog.showTwoButtonDialog(mContext, mContext.getString(R.string.tips_network_connect_tip),
                        mContext.getString(R.string.tips_network_use_3g),
                        mContext.getString(R.string.go_on_play),
                        new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public void onClick(CommonDialog dialog, View v) {
                                FLog.d(TAG, "play on mobile net");
                                mobileNetAllowed = true;
                                start();
                            }
                        },
                        getContext().getString(R.string.cancel),
                        new CommonDialog.OnDialogButtonClick() {
                            @Override
                            public void onClick(CommonDialog dialog, View v) {
                            }
                        });
            }
        }
    }

    /**
     * Inflates R.layout.videoview with no parent, adds it to this layout and caches the sub-views;
     * every other method assumes these lookups found their views.
     */
    private void initView(Context context) {
        mContext = context;
        View view = LayoutInflater.from(mContext).inflate(R.layout.videoview, null);
        addView(view);

        controlContainer = (LinearLayout)view.findViewById(R.id.control_tshow_contain);
        currentTimeText = (TextView)view.findViewById(R.id.control_tshow_current);
        totalTimeText = (TextView)view.findViewById(R.id.control_tshow_total);
        volumeBrightnessView = view.findViewById(R.id.operation_volume_brightness);
        volumeView = (VolumeView)view.findViewById(R.id.volume_view);
        videoView = (VideoView)view.findViewById(R.id.video_view);
        loadingLayout = (LinearLayout)view.findViewById(R.id.player_loading_layout);
        netErrorLayout = (RelativeLayout)view.findViewById(R.id.rl_net_error);
        retryButton = (ImageView)view.findViewById(R.id.iv_error_retry);
        audioContainer = (RelativeLayout) view.findViewById(R.id.audio_contain);
    }

    /**
     * Info and buffering listeners are not attached here; onPrepared adds them to the MediaPlayer.
     * The wake lock is only created here, and onResume acquires it.
     */
    private void initListeners() {
        // 监听播放器事件
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        retryButton.setOnClickListener(this);
        gestureDetector = new GestureDetector(mContext, new GestureListener());
        setOnTouchListener(this);
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // The stream maximum sets the scale for adjustVolume, so a full-screen-height drag spans
        // the whole volume range.
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeView.setMaxVolume(maxVolume);
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE |
                PowerManager.FULL_WAKE_LOCK, "ElnVIdeoView");
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(networkReceiver, filter);
    }

    /**
     * The URL is kept so that restart, retry and resetInitData can reload it later.
     */
    public void setVideoURI(String videoUrl) {
        this.videoUrl = videoUrl;
        setURI(this.videoUrl);
    }

    /**
     * In playMode 1 the two configured header pairs are sent through the VideoView
     * setVideoURI(Uri, Map) overload, which is looked up by reflection. If the lookup or the call
     * fails, the exception is only printed and no URI is set; other modes use the plain setter.
     */
    private void setURI(String videoUrl) {
        uri = Uri.parse(videoUrl);
        // 远程url视频要加上userAgent 和 referer
        if (playMode == 1) {
            try {
                Method method = videoView.getClass().getMethod("setVideoURI", Uri.class, Map.class);
                Map<String, String> headers = new HashMap<>(1);
                headers.put(AppConfig.getFirstHeaderName(), AppConfig.getFirstHeaderValue());
                headers.put(AppConfig.getSecondHeaderName(), AppConfig.getSecondHeaderValue());
                method.invoke(videoView, uri, headers);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } else {
            videoView.setVideoURI(uri);
        }
    }

    /**
     * Returns false, which blocks start, when a playMode 1 video has no network (a toast is shown)
     * or only mobile data the user has not approved. In that case the dialog's confirm button sets
     * mobileNetAllowed and calls start again. Any other playMode returns true.
     */
    private boolean canPlayOnNetwork() {
        // 网络视频，3g状态再次警告
        boolean canPlayOnNet = true;
        if (playMode == 1) {
            if (NetworkUtil.isNetworkConnected(mContext)) {
                if (!NetworkUtil.isWifiConnected(mContext) && NetworkUtil.isMobileConnected(mContext) && !mobileNetAllowed) {
                    CommonDialog.showTwoButtonDialog(mContext, mContext.getString(R.string.tips_network_connect_tip),
                            mContext.getString(R.string.tips_network_use_3g),
                            mContext.getString(R.string.go_on_play),
                            new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public void onClick(CommonDialog dialog, View v) {
                                    FLog.d(TAG, "play on mobile net");
                                    mobileNetAllowed = true;
                                    start();
                                }
                            },
                            getContext().getString(R.string.cancel),
                            new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public void onClick(CommonDialog dialog, View v) {
                                }
                            });
                    canPlayOnNet = false;
                }
            } else {
                canPlayOnNet = false;
                ToastUtil.showToast(mContext, mContext.getString(R.string.tips_network_error));
            }
        }
        return canPlayOnNet;
    }

    /**
     * 设置播放状态
     */
    private void setState(PlayState playState) {
        state = playState;
        if (callback != null) {
            callback.onPlayStateChanged(state);
        }
    }

    /*******************
     * 播放控制 stop：设置恢复播放状态等 start,seekTo,pause：直接播放相关
     * PlayState：主要用来设置恢复播放状态，存在可以重播 *****************
     */

    /**
     * 开始播放
     */
    public void start() {
        // Order matters: a finished video is first handed to the callback's onReplay, which skips
        // the network check. Only then is the network checked, and only a player that is not
        // already running is started.
        if (!handleCompletedReplay() && canPlayOnNetwork() && !videoView.isPlaying()) {
            videoView.start();
            updatePlayState();
        }
    }

    /**
     * A completed video whose player reports a negative duration, as VideoView does before a
     * reloaded source is prepared, is treated as a replay request for the callback. Without a
     * callback it falls through to a normal start.
     */
    private boolean handleCompletedReplay() {
        int duration = videoView.getDuration();
        boolean replayHandled = false;
        if (isCompleted && duration < 0 && callback != null) {
            // 播放完毕之后的重播
            callback.onReplay();
            replayHandled = true;
        }
        return replayHandled;
    }

    /**
     * In playMode 1, a negative duration while not completed means the source is still loading.
     * The state becomes PREPARING with the spinner shown, and onPrepared later moves it to
     * PLAYING. Otherwise the state is PLAYING at once and message 3 starts sampling. Message 1 is
     * scheduled in both cases.
     */
    private void updatePlayState() {
        if (videoView.getDuration() < 0 && playMode == 1 && !isCompleted) {
            // 播放准备
            setState(ElnVideoView.PlayState.PREPARING);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            // 播放中
            setState(ElnVideoView.PlayState.PLAYING);
            FLog.d(TAG, "setPlayState send time progress");
            progressHandler.sendEmptyMessageDelayed(3, 1000);
        }
        progressHandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * 暂停或继续播放
     */
    public void togglePlayPause() {
        // A running player is paused. While PREPARING, loading restarts from the beginning and the
        // state ends as STOP. In any other state nothing happens, which is why switchPlayState
        // calls start for PAUSE and STOP.
        if (videoView.isPlaying()) {
            videoView.pause();
            pausePlayback();
        } else if (state == PlayState.PREPARING) {
            // 准备中的重启播放
            restart();
            loadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only message 1 is removed here; message 3 stops rescheduling itself once the player is no
     * longer playing.
     */
    private void pausePlayback() {
        setState(PlayState.PAUSE);
        progressHandler.removeMessages(1);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * 停止播放
     */
    public void restart() {
        // Stops the player, reloads the saved URL without starting it and resets to STOP at
        // position 0; a later start is needed to play again.
        videoView.stopPlayback();

        if (!TextUtils.isEmpty(videoUrl)) {
            setVideoURI(videoUrl);
        }
        resetState();
    }

    /**
     * Position 0 is pushed to the callback, including onPlayProgress with the current duration,
     * before the state becomes STOP.
     */
    private void resetState() {
        progressHandler.removeMessages(1);
        lastPosition = 0;
        seekTo(lastPosition);
        if (callback != null) {
            callback.onPositionUpdate(lastPosition);
            callback.onPlayProgress(videoUrl, lastPosition, videoView.getDuration());
        }
        setState(PlayState.STOP); // 置可播放状态
    }

    /**
     * Used by onError to drop the periodic updates and mark the player as stopped.
     */
    private void stopProgressUpdates() {
        progressHandler.removeMessages(1);
        setState(PlayState.STOP);
    }

    /**
     * 设置时间
     */
    public void seekTo(int time) {
        FLog.d(TAG, "seekTo:" + time);
        videoView.seekTo(time);
    }

    private void setTimeText(TextView view, int time) {
        view.setText(TimeUtil.formatDuration(time));
    }

    /*******************
     * 界面触屏控制 onClick,onTouch主要通过手势控制，GestureListener
     *************************/
    @Override
    public void onClick(View v) {
        // Retry needs a connection and a loaded URL: the callback decides how to reload, and the
        // error overlay is hidden. Without a network only a toast is shown.
        if (v == retryButton) {
            if (NetworkUtil.isNetworkConnected(mContext)) {
                if (!TextUtils.isEmpty(videoUrl)) {
                    if (callback != null) {
                        callback.onRetry();
                    }
                    netErrorLayout.setVisibility(View.GONE);
                }
            } else {
                ToastUtil.showToast(mContext, mContext.getString(R.string.tips_network_error));
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event goes to the gesture detector first. Because GestureListener.onDown returns
        // true, the down is consumed and the rest of the gesture keeps arriving here. A finger
        // lift that the detector does not consume commits the drag and re-arms the toast flag.
        boolean isGestureOn = gestureDetector.onTouchEvent(event);
        boolean touchHandled = false;
        if (isGestureOn) {
            // 如果手势触发，执行手势
            touchHandled = true;
        } else {
            // 手势未触发，执行下列操作
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    cannotSkipToastShown = false;
                    endGesture();
                    break;
            }
        }

        return touchHandled;
    }

    private void endGesture() {
        if (isSeeking) {
            // The drag is applied only if it moves more than 10 ms away from the player's
            // position. Message 1 was removed during the drag, so it is rescheduled when the video
            // is still playing.
            if (Math.abs(seekPosition - videoView.getCurrentPosition()) > 10) {
                seekTo(seekPosition);
                FLog.d(TAG, "end gesture seekTo mScrollPosition:" + seekPosition);
                if (state == PlayState.PLAYING) {
                    // 如果视频还在播放，滑动完即时更新进度条
                    progressHandler.sendEmptyMessageDelayed(1, 1000);
                }
            }
            isSeeking = false;
        }

        // Resets the direction lock, the volume snapshot and both overlays so the next touch
        // starts fresh.
        gestureType = 7;
        controlContainer.setVisibility(View.GONE);
        savedVolume = -1;
        brightness = -1f;
        volumeBrightnessView.setVisibility(View.GONE);
    }

    /**
     * 上下滑动调节音量
     */
    private void adjustVolume(float percent) {
        // The stream volume read at the first vertical scroll becomes the base for the whole
        // gesture, because each percent is measured from the touch start.
        if (savedVolume == -1) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (savedVolume < 0) {
                savedVolume = 0;
            }
            volumeBrightnessView.setVisibility(View.VISIBLE);
        }
        // Example: maxVolume 15, base 5, a drag up 40% of the screen gives (int)(0.4*15)=6, so the
        // index is 11; results beyond the range are clamped to 0..maxVolume.
        int index = (int) (percent * maxVolume) + savedVolume;
        if (index > maxVolume) {
            index = maxVolume;
        } else if (index < 0) {
            index = 0;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);
        volumeView.setVolume(index);
    }

    /**
     * 左右滑动调节进度
     */
    private void adjustProgress(float percent) {
        // Marks a pending seek so that endGesture applies seekPosition on finger lift.
        isSeeking = true;
        int duration = videoView.getDuration();
        // Half the drag fraction is applied to the full duration, starting from the current
        // position. Example: duration 600000 ms, position 100000, a 30% drag to the right gives
        // 100000 + 0.15*600000 = 190000.
        seekPosition = (int) (videoView.getCurrentPosition() + percent / 2 * duration);
        // 如果拖动到未学习的位置，限制在已学习的位置
        if (!progressDragEnabled && seekPosition > watchPosition) {
            seekPosition = watchPosition;
            showCannotSkipToast();
        } else if (seekPosition < 0) {
            seekPosition = 0;
        }
        if (callback != null) {
            callback.onPositionUpdate(seekPosition);
            callback.onDurationUpdate(duration);
        }
        setTimeText(currentTimeText, seekPosition);
        setTimeText(totalTimeText, duration);
        // Message 1 is stopped so that its periodic onPositionUpdate does not overwrite the
        // dragged position mid-gesture.
        progressHandler.removeMessages(1);
        volumeBrightnessView.setVisibility(View.GONE);
    }

    private void showCannotSkipToast() {
        // The toast appears at most once per touch; onTouch clears the flag on finger lift.
        if (!cannotSkipToastShown) {
            cannotSkipToastShown = true;
            ToastUtil.showToast(mContext, R.string.can_not_skip_not_learn);
        }
    }

    private boolean isHorizontalScroll(float mOldX, float mOldY, float eventX, float eventY) {
        // The movement must be mostly horizontal and exceed 1% of the screen width;
        // isVerticalScroll mirrors this test with the screen height.
        return Math.abs((eventX-mOldX))>Math.abs(eventY-mOldY)
                && Math.abs((eventX-mOldX))/EnvironmentUtils.getScreenWidth()>0.01;
    }

    private boolean isVerticalScroll(float mOldX, float mOldY, float eventX, float eventY) {
        return Math.abs((eventX-mOldX))<Math.abs(eventY-mOldY)
                && Math.abs((eventY-mOldY))/EnvironmentUtils.getScreenHeight()>0.01;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true lets the detector go on to report scrolls and taps for this gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // 开始和结束触摸的坐标
            float mOldX = e1.getX();
            // e1 is the gesture's down event, so distances are cumulative from the touch start,
            // not from the previous scroll.
            float mOldY = e1.getY();
            float x = e2.getX();
            float y = e2.getY();
            if (isHorizontalScroll(mOldX, mOldY, x, y)) {
                // The first direction that qualifies locks gestureType; after that, the other
                // direction's bit test fails until endGesture.
                if ((gestureType&1)==1) {
                    gestureType = 1;
                    controlContainer.setVisibility(VISIBLE);
                    adjustProgress((x - mOldX) / EnvironmentUtils.getScreenWidth());
                }
            } else if (isVerticalScroll(mOldX, mOldY, x, y)){
                if ((gestureType&2)==2) {
                    gestureType = 2;
                    // Screen y grows downward, so an upward drag gives a positive fraction and
                    // raises the volume.
                    adjustVolume((mOldY - y) / EnvironmentUtils.getScreenHeight());
                }
            }

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // What a tap does, such as toggling controls, is left to the callback.
            if (callback != null) {
                callback.onSingleTap();
            }
            return super.onSingleTapUp(e);
        }
    }

    /*******************
     * 对外提供接口
     **************************/
    /**
     * 设置回调
     */
    public void setVideoViewCallback(VideoViewCallback videoViewCallback) {
        // Also reads playMode from the callback, so it should be set before setVideoURI for the
        // headers and network checks to follow the right mode.
        callback = videoViewCallback;
        setInterfaceState(callback);
    }

    private void setInterfaceState(VideoViewCallback callback) {
        if (callback != null) {
            // 播放模式由控制器决定
            playMode = callback.getPlayMode();
        }
    }

    /**
     * 缓冲进度更新
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Converts the buffered percentage to milliseconds; for example, 40% of a 300000 ms video
        // gives 120000.
        int bufferTime = (videoView.getDuration() * percent) / 100;
        if (null != callback) {
            callback.onBufferUpdate(bufferTime);
        }
    }

    /**
     * 播放完成
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        FLog.d(TAG, "onCompletion");
        // isCompleted is set before restart so that the replay path in start and the ignored error
        // case in onError recognise the finished state. restart reloads the URL because the player
        // is stopped.
        isCompleted = true;
        progressHandler.removeMessages(1); // 播放完毕后移除进度通知
        restart(); // 播放完后重置播放状态，需要重新设置初始地址
        if (callback != null) {
            callback.onPlayCompleted(videoUrl);
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        FLog.d(TAG, "onError " + what + " " + extra);
        // After completion this one code pair is ignored. Any other error stops the updates, shows
        // the network error overlay and informs the callback. Returning true tells VideoView the
        // error was handled.
        if (isCompleted && what == MediaPlayer.MEDIA_ERROR_UNKNOWN && -1004 == extra) {
            // 播放完成后的这种错误忽略
        } else {
            stopProgressUpdates();
            progressHandler.removeMessages(1); // 移除进度通知
            loadingLayout.setVisibility(View.GONE);
            netErrorLayout.setVisibility(View.VISIBLE);
            if (callback != null) {
                callback.onPlayError(videoUrl, what, extra);
            }
        }
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        FLog.d(TAG, "onInfo:" + what + " " + extra);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                // 视频开始渲染时将loading隐藏
                loadingLayout.setVisibility(View.GONE);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                FLog.d("media", " onInfo1");
                loadingLayout.setVisibility(View.VISIBLE);
                // 当缓冲开始时将loading显示
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                FLog.d("media", " onInfo2");
                loadingLayout.setVisibility(View.GONE);
                // 当缓冲结束时将loading隐藏
                break;
        }
        // Returning false only reports that this listener did not fully handle the event; the
        // spinner has already been updated.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        FLog.d(TAG, "onPrepared");
        // Clearing isCompleted lets a reloaded source play normally. Only a start made while
        // preparing is promoted to PLAYING and resumes at lastPosition; a source prepared after
        // restart stays STOP.
        isCompleted = false;

        if (state == PlayState.PREPARING) {
            setState(PlayState.PLAYING);
            if (lastPosition > 0) {
                seekTo(lastPosition);
            }
        }

        FLog.d(TAG, "onPrepared send time progress");
        // Message 3 is sent even when the player is not running, so the callback gets one progress
        // report with the new duration.
        progressHandler.sendEmptyMessage(3); // 更新当前进度
        loadingLayout.setVisibility(View.GONE);
        if (callback != null) {
            callback.onDurationUpdate(mp.getDuration());
        }

        // These listeners are set on the MediaPlayer, which is only available here once the source
        // is prepared.
        mp.setOnInfoListener(this);
        mp.setOnBufferingUpdateListener(this);
    }

    /**
     * 进度条刷新Handler
     *
     */
    private class ProgressHandler extends Handler {

        /**
         * Built with no Looper argument, so both messages run on the thread that created the view.
         * Message 1 reschedules itself every second until removed, whether or not the player is
         * running. Message 3 reschedules only while playing, and removes pending copies first so
         * that several senders cannot stack parallel loops.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    if (videoView.isPlaying()) {
                        int currentTime = videoView.getCurrentPosition();
                        int totalTime = videoView.getDuration();
                        if (callback != null) {
                            callback.onPositionUpdate(currentTime);
                            callback.onDurationUpdate(totalTime);
                        }
                    }

                    progressHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
                case 3:
                    if (videoView.isPlaying()) {
                        lastPosition = videoView.getCurrentPosition();
                        FLog.d(TAG, "progress pos:" + videoView.getCurrentPosition());
                        progressHandler.removeMessages(3); // 先清除，再发，避免重复
                        progressHandler.sendEmptyMessageDelayed(3, 1000);
                    }
                    if (null != callback) {
                        // 不管播放中还是暂停，都要发送状态
                        int currentTime = videoView.getCurrentPosition();
                        int totalTime = videoView.getDuration();
                        callback.onPlayProgress(videoUrl, currentTime, totalTime);
                    }

                    break;
            }
        }
    }

    /**
     * Stops periodic position updates while the controls are shown; seekToProgress restarts them
     * when playing.
     */
    public void showControls() {
        progressHandler.removeMessages(1);
        controlContainer.setVisibility(VISIBLE);
    }

    public void updateCurrentTime(int time) {
        setTimeText(currentTimeText, time);
    }

    public void seekToProgress(int progress) {
        controlContainer.setVisibility(View.GONE);
        // With no known duration, the callback's position is reset to 0. Otherwise targets at or
        // past the duration minus 1 ms are ignored, and a playing video resumes its once-a-second
        // updates.
        if ((videoView == null || videoView.getDuration() <= 0) && callback != null) {
            // 无法定位时将进度回调为0
            callback.onPositionUpdate(0);
        } else if (videoView != null && progress < videoView.getDuration() - 1) {
            seekTo(progress);
            if (state == PlayState.PLAYING) {
                progressHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    }

    public void switchPlayState() {
        // 播放暂停切换
        switch (state) {
            case PLAYING:
                togglePlayPause();
                break;
            case PAUSE:
                FLog.d(TAG, "pause play");
                start();
                break;
            case STOP:
                FLog.d(TAG, "stop play");
                start();
                break;
        }
    }

    private void savePlayStateOnLeave() {
        // Remembers the state for onResume: playback is paused, and a load in progress is reset to
        // STOP.
        preStatus = state;
        if (state == PlayState.PLAYING) {
            togglePlayPause();
            FLog.d(TAG, "leave pos:" + videoView.getCurrentPosition());
        } else if (state == PlayState.PREPARING) {
            FLog.d(TAG, "PREPARING stop");
            restart();
        }
    }

    /**
     * 准备中时停止播放并换成占位地址
     */
    public void releaseWhilePreparing() {
        // The state is left at PREPARING; only the player is stopped and pointed at another URI.
        if (state == PlayState.PREPARING) {
            videoView.stopPlayback();
            videoView.setVideoURI(Uri.parse(Environment.getExternalStorageDirectory() + "/no_use.mp4"));
        }
    }

    public void onResume() {
        FLog.d(TAG, "onResume");
        if (null != wakeLock) {
            // Acquired on every resume; onPause releases it only if it is held.
            wakeLock.acquire();
        }
        // A video that was playing or loading is restarted through the callback's onReplay. A
        // paused one only seeks back to lastPosition and stays paused.
        if (preStatus == PlayState.PLAYING || preStatus == PlayState.PREPARING) {
            if (videoView.getDuration() < 0) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            if (callback != null) {
                callback.onReplay();
            }
        } else if (preStatus == PlayState.PAUSE) {
            if (videoView.getDuration() < 0) {
                loadingLayout.setVisibility(View.VISIBLE);
            }
            seekTo(lastPosition);
        }
    }

    public void onPause() {
        FLog.d(TAG, "onPause");
        // The wake lock is released before the state is saved, so a paused video does not keep the
        // screen on.
        releaseWakeLock();
        savePlayStateOnLeave();
    }

    public void onDestroy() {
        FLog.d(TAG, "onDestroy");
        // Clears the mobile data approval, returns to position 0 and STOP, stops both message
        // types and unregisters the receiver. The wake lock is left to onPause.
        mobileNetAllowed = false;
        resetState();
        FLog.d(TAG, "onDestroy remove time progress");
        progressHandler.removeMessages(3); // 退出移除计算时间的消息
        mContext.unregisterReceiver(networkReceiver);
    }

    public void resetInitData() {
        FLog.d(TAG, "resetInitData preStatus:" + preStatus + " status:" + state);
        // Prepares the view for a new video: the player is stopped and reloaded with the old URL,
        // the remembered state is cleared, the wake lock is released and mobile data approval is
        // revoked.
        restart();
        preStatus = PlayState.STOP;
        loadingLayout.setVisibility(View.GONE);
        releaseWakeLock();
        mobileNetAllowed = false;
        FLog.d(TAG, "resetInitData remove time progress");
        progressHandler.removeMessages(3);
        progressHandler.removeMessages(1);

        if (callback != null) {
            // playMode is read from the callback again, or falls back to 1 when there is none.
            playMode = callback.getPlayMode();
        } else {
            playMode = 1;
        }
    }

    private void releaseWakeLock() {
        if (null != wakeLock && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void setAudioState(boolean isShow) {
        audioContainer.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * 设置进度条最大可以拖动的位置
     */
    public void setHasWatchPosition(int position) {
        // Upper limit for drag seeks while setProgressDrag(false) is in effect; adjustProgress
        // reads it.
        watchPosition = position;
    }

    /**
     * 进度条是否可以拖动
     */
    public void setProgressDrag(boolean enable) {
        progressDragEnabled = enable;
    }
}
