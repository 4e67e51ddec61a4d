/*
 * Plays one course video or local media file in a browser host and keeps the control bar, the
 * ElnVideoView and the stored watch position in step. Loading runs onCreateView → bindViews →
 * refreshEvent → loadCourseInfo → saveStudyProgress. That path first reads any downloaded break
 * exercise and then either plays a local file or asks QaManager for the course node. Once a URL is
 * known, setupPlayer restores the saved positions from preferences. Progress callbacks update
 * currentTime, report completion once past 80% and open in-video exercises at break points.
 * onStop, pauseCourse and refreshEvent write positions back under keys built from a global prefix
 * and the plan, solution, course and node ids.
 */
package com.jalvidor.base.ui.fragment.browser;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.manager.EventManager;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.service.download.DownloadController;
import com.jalvidor.base.service.download.DownloadState;
import com.jalvidor.base.service.download.DownloadTask;
import com.jalvidor.base.service.download.db.NodeDownloadInfo;
import com.jalvidor.base.ui.course.entity.BrowserEvent;
import com.jalvidor.base.ui.course.entity.ExerciseDataEn;
import com.jalvidor.base.ui.course.ui.ElnVideoView;
import com.jalvidor.base.ui.course.ui.VideoViewCallback;
import com.jalvidor.base.ui.course.ui.VideoViewControlBarView;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.util.GsonUtil;
import com.jalvidor.lib.util.ToastUtil;
import com.nd.android.pad.player.ndv.NDVDecode;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayFragment extends BaseBrowserFragment<BaseBrowserFragment.BrowserDelegate> implements VideoViewControlBarView.ControlBarCallback, VideoViewCallback {
    private ElnVideoView videoView = null;
    private VideoViewControlBarView controlBar = null;
    /**
     * Last progress reported by onPlayProgress or restored in setupPlayer; this is the value saved
     * on stop or pause and used for the 80% completion test.
     */
    private int currentTime = 0;
    private int totalDuration = 0;
    /**
     * Watched-position marker restored from the "watchTime" key and handed to the control bar;
     * onStop saves the control bar's value back, not this field.
     */
    private int watchPosition = 0;
    private BrowserEvent browserEvent = null;
    /**
     * Set by notifyCourseFinish; it decides whether onStop and refreshEvent save the live position
     * or the finished-state values from saveProgress.
     */
    private boolean courseFinished = false;
    /**
     * Makes sure completeReading is sent at most once per event; refreshEvent and
     * notifyCourseFinish reset it.
     */
    private boolean finishNotified = false;
    /**
     * Mirrors browserEvent.isRead, so seeking is only allowed on already-read content;
     * setControlsEnabled combines it with the enabled flag.
     */
    private boolean progressDraggable = true;
    private ExerciseDataEn breakExercise;
    /**
     * Set by onReplay and consumed by onDurationUpdate once a positive duration shows the source
     * is ready.
     */
    private boolean replayWhenPrepared = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_play, container, false);
    }

    @Override
    protected View onCreateControlBarView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bar is built once and reused, so the callback is registered only a single time even
        // if this runs again.
        if (controlBar == null) {
            controlBar = new VideoViewControlBarView(mActivity);
            controlBar.setIVideoControlBarCallback(this);
        }
        return controlBar;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // bindViews dereferences controlBar, so the control bar must already exist when this runs;
        // refreshEvent then needs videoView bound before any playback can start.
        bindViews(layout);
        refreshEvent();
        return layout;
    }

    /**
     * Switches to the delegate's current event. If the previous event was finished, its final
     * state is saved first, using the old field value before it is overwritten.
     */
    private void refreshEvent() {
        breakExercise = null;
        if (courseFinished && browserEvent != null) {
            saveProgress(browserEvent);
        }
        courseFinished = false;
        finishNotified = false;
        browserEvent = mDelegate.getEvent();
        if (browserEvent != null) {
            setTitle(browserEvent.title);
            loadCourseInfo();
        }
    }

    /**
     * Reads the event from the delegate, not the field, so it also serves onPlayCompleted to
     * reload the current node.
     */
    private void loadCourseInfo() {
        BrowserEvent browserEvent = mDelegate.getEvent();
        if (browserEvent != null) {
            saveStudyProgress(browserEvent.planId, browserEvent.solutionId, browserEvent.courseId, browserEvent.nodeId,
                    browserEvent.courseVersion);
        }
    }

    /**
     * Points the event at the exercise's node_url and sets playType to 1, so later playback uses
     * the exercise data.
     */
    private void syncBreakExercise() {
        BrowserEvent browserEvent = mDelegate.getEvent();
        if (browserEvent != null && breakExercise != null) {
            browserEvent.url = breakExercise.node_url;
            browserEvent.playType = 1;
        }
    }


    /**
     * Only playType 2, whose url is a local path, is handled here. A .mp4 is decoded and returns
     * true so the caller starts the player at once. A .mp3 only fires an asynchronous decode and
     * returns false, so playback waits for another call to setupPlayer, such as from
     * onDecodeResult.
     */
    private boolean playLocalMedia() {
        BrowserEvent browserEvent = mDelegate.getEvent();
        if (browserEvent != null && 2 == browserEvent.playType) {
            if (browserEvent.url.endsWith(".mp4")) {
                NDVDecode.decode(browserEvent.url);
                return true;
            } else if (browserEvent.url.endsWith(".mp3")) {
                EventManager eventManager = (EventManager) appRuntime.getManager(4);
                File file = new File(browserEvent.url);
                eventManager.fireDecodeMp3(file);
                return false;
            }
        }
        return false;
    }

    private void setupPlayer() {
        BrowserEvent browserEvent = mDelegate.getEvent();
        if (browserEvent != null) {
            videoView.setVideoURI(browserEvent.url);
            // On first use the guide is shown instead of starting playback; onResume skips
            // videoView.onResume for the same reason.
            if (isFirstUse()) {
                mDelegate.showGuide(R.drawable.video_usage_landscape, R.drawable.video_usage_portrait);
                setFirstUseFalse();
            } else {
                videoView.start();
            }
            currentTime = VideoPlayFragment.loadWatchTime(VideoPlayFragment.buildTimeKey(browserEvent.planId,
                    browserEvent.solutionId, browserEvent.courseId, browserEvent.nodeId));
            watchPosition = VideoPlayFragment.loadWatchTime(VideoPlayFragment.buildWatchTimeKey(browserEvent.planId,
                    browserEvent.solutionId, browserEvent.courseId, browserEvent.nodeId));
            // A stored value of 0 also means no key was found, so playback then starts from the
            // beginning without a seek.
            if (currentTime > 0) {
                videoView.seekTo(currentTime);
            }
            videoView.setAudioState(browserEvent.audioState);
            progressDraggable = browserEvent.isRead;
            videoView.setProgressDrag(progressDraggable);
            if(controlBar != null){
                controlBar.setProgressDrag(progressDraggable);
                controlBar.setProgress(currentTime);
                controlBar.setHasWatchPosition(watchPosition);
            }
        }
    }

    /**
     * Status 1 or 2 starts the player, 3 only logs the file and 0 shows the file-not-exist toast;
     * a null response or any other status is ignored.
     */
    public void onDecodeResult(ApiResponse<File> response) {
        if (response != null) {
            if (2L == response.status || 1L == response.status) {
                setupPlayer();
            } else if (3L == response.status) {
                if (response.data != null) {
                    FLog.d("VideoPlayFragment", "decode fail：" + response.data.getAbsolutePath());
                }
            } else if (0L == response.status) {
                ToastUtil.showToast(mActivity, R.string.file_not_exist);
            }
        }
    }

    /**
     * Status 0 shows the file-not-exist toast; every other status is only logged, and only when
     * the file is present.
     */
    public void onEncodeResult(ApiResponse<File> response) {
        if (response != null) {
            if (0L == response.status) {
                ToastUtil.showToast(mActivity, R.string.file_not_exist);
            } else if (response.data != null) {
                FLog.d("VideoPlayFragment", response.data.getAbsolutePath() + " encode result：" + response.status);
            }
        }
    }

    private void bindViews(View rootView) {
        videoView = (ElnVideoView) rootView.findViewById(R.id.videoView);
        videoView.setVideoViewCallback(this);
        controlBar.setOrientation(mActivity.getResources().getConfiguration().orientation);
    }

    /**
     * Despite its name this writes nothing. It loads the downloaded break exercise, then starts
     * local playback or, for playType 1, requests the node from QaManager. The ids must be numeric
     * strings, because Long.valueOf throws NumberFormatException otherwise.
     */
    private void saveStudyProgress(String platformId, String siteId, String courseId, String nodeId, int version) {
        BrowserEvent browserEvent = mDelegate.getEvent();
        prepareBreakExercise(platformId, siteId, courseId, nodeId, version);
        if (browserEvent != null) {
            if (playLocalMedia()) {
                setupPlayer();
            } else if (1 == browserEvent.playType) {
                QaManager qaManager = (QaManager) appRuntime.getManager(3);
                qaManager.requestCourseNode(Long.valueOf(platformId).longValue(), Long.valueOf(siteId).longValue(), Long.valueOf(courseId).longValue(),
                        Long.valueOf(nodeId).longValue());
            }
        }
    }

    /**
     * Break exercises are read from the download database only when the whole course download has
     * FINISHED. The stored JSON array is wrapped as {"practice_pages": [...]} so Gson can map it
     * onto ExerciseDataEn. If parsing fails, breakExercise keeps its earlier value, which
     * refreshEvent sets to null.
     */
    private void prepareBreakExercise(String platformId, String siteId, String courseId, String nodeId, int version) {
        DownloadTask task = DownloadController.getInstance().getTask(platformId, siteId, courseId);
        NodeDownloadInfo nodeDownloadInfo = null;
        if (task != null && task.getInfo() != null
                && task.getInfo().downloadState == DownloadState.FINISHED) {
            //本地播放随堂练
            nodeDownloadInfo = DownloadController.getInstance().getDownloadDao().queryNodeInfo(platformId, siteId, courseId, nodeId,
                    UserSession.getInstance(mActivity).user_id, version);
        }
        if (nodeDownloadInfo != null && !TextUtils.isEmpty(nodeDownloadInfo.jsonString)) {
            JSONObject object = new JSONObject();
            try {
                object.put("practice_pages", new JSONArray(nodeDownloadInfo.jsonString));
                breakExercise = GsonUtil.fromJson(object.toString(), ExerciseDataEn.class);
                FLog.d("VideoPlayFragment", "break exercise:" + object.toString());
                breakExercise.setIsPlayExercise(false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void setControlsEnabled(boolean enabled) {
        controlBar.setPlayClickEnable(enabled);
        // Dragging needs both the read state and the enabled flag; for example, an unread event
        // stays locked even when enabled is true.
        controlBar.setProgressDrag(progressDraggable && enabled);
    }

    /**
     * Results are matched on the "nodeId" extra, which defaults to 0, and those for another node
     * are dropped. On success with a live activity the exercise becomes breakExercise, its
     * node_url becomes the play URL and the player restarts.
     */
    public void onExerciseLoaded(boolean success, ApiResponse<ExerciseDataEn> result) {
        BrowserEvent browserEvent = mDelegate.getEvent();
        long nodeId = result.extras.getLong("nodeId", 0);
        ExerciseDataEn exercise = result.data;
        if (browserEvent == null || Long.valueOf(browserEvent.nodeId) == nodeId) {
            if (success) {
                if (!mActivity.isFinishing() && !mActivity.isDestroyed() && exercise != null) {
                    if (browserEvent != null) {
                        try {
                            breakExercise = exercise;
                            breakExercise.setIsPlayExercise(false);
                            browserEvent.url = breakExercise.node_url;
                            syncBreakExercise();
                            setupPlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (!mActivity.isFinishing() && !mActivity.isDestroyed()) {
                // The failure toast is shown only while the activity is alive, because a finishing
                // activity cannot show it.
                Toast.makeText(mActivity, getString(R.string.get_exercise_fail), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFirstUse()) {
            videoView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        videoView.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        BrowserEvent browserEvent = mDelegate.getEvent();
        if (controlBar != null && browserEvent != null) {
            //停止时对本地文件重新编码
            if (!TextUtils.isEmpty(browserEvent.url) && browserEvent.playType == 2) {
                if (browserEvent.url.endsWith(".mp4")) {
                    NDVDecode.encode(browserEvent.url);
                } else if (browserEvent.url.endsWith(".mp3")) {
                    EventManager eventManager = (EventManager) appRuntime.getManager(4);
                    File file = new File(browserEvent.url);
                    eventManager.fireEncodeMp3(file);
                }
            }
            //未完成课程时保存当前进度，已完成时按完成状态保存
            if (!courseFinished) {
                VideoPlayFragment.saveWatchTime(VideoPlayFragment.buildTimeKey(browserEvent.planId, browserEvent.solutionId, browserEvent.courseId, browserEvent.nodeId), currentTime);
                VideoPlayFragment.saveWatchTime(VideoPlayFragment.buildWatchTimeKey(browserEvent.planId, browserEvent.solutionId, browserEvent.courseId, browserEvent.nodeId),
                        controlBar.getHasWatchPosition());
            } else {
                saveProgress(browserEvent);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoView.onDestroy();
    }

    @Override
    public void notifyCourseFinish(boolean isFinish) {
        courseFinished = isFinish;
        finishNotified = false;
        BrowserEvent browserEvent = mDelegate.getEvent();
        if (browserEvent != null && controlBar != null) {
            controlBar.setProgressDrag(browserEvent.isRead);
        }
    }

    @Override
    public void resumeCourse() {
        videoView.start();
    }

    @Override
    public void refreshView() {
        videoView.resetInitData();
        refreshEvent();
    }

    /**
     * Only the main time key is saved here, not the watchTime key, before play and pause are
     * toggled.
     */
    @Override
    public void pauseCourse() {
        BrowserEvent browserEvent = mDelegate.getEvent();
        if (browserEvent != null) {
            VideoPlayFragment.saveWatchTime(VideoPlayFragment.buildTimeKey(browserEvent.planId, browserEvent.solutionId, browserEvent.courseId, browserEvent.nodeId), currentTime);
        }
        videoView.togglePlayPause();
    }

    @Override
    public boolean hasRead() {
        BrowserEvent browserEvent = mDelegate.getEvent();
        // Counts as read if the event is already marked read or more than 80% has been watched in
        // this session.
        return (browserEvent != null && browserEvent.isRead) || isCourseWatched();
    }

    @Override
    public boolean needCheckRead() {
        // Reading is checked only after the player has reported a positive duration.
        return totalDuration > 0;
    }

    @Override
    public int getPlayMode() {
        return mDelegate.getEvent().playType;
    }

    @Override
    public void onPlayError(String url, int what, int extra) {
        setControlsEnabled(false);
    }

    @Override
    public void onPlayProgress(String url, int progress, int totalDuration) {
        // Repeated reports of the same progress are skipped. This also keeps totalDuration from
        // being updated until progress changes.
        if (progress != currentTime) {
            currentTime = progress;
            this.totalDuration = totalDuration;
            BrowserEvent browserEvent = mDelegate.getEvent();
            // With totalDuration 1000, progress 810 gives 81 and fires completeReading once;
            // progress 800 gives 80 and does not.
            if (isCourseWatched() && browserEvent != null && !browserEvent.isRead && !finishNotified) {
                FLog.d("VideoPlayFragment", "course finish current time:" + progress);
                finishNotified = true;
                mDelegate.completeReading();
            }
            checkBreakPoint(progress);
        }
    }

    @Override
    public void onSingleTap() {
        mDelegate.setFullScreenState(needFullScreen(), true);
    }

    @Override
    public void onRetry() {
        BrowserEvent browserEvent = mDelegate.getEvent();
        // A retry reloads the node only when no break exercise is held; either way the controls
        // that onPlayError disabled are turned back on.
        if (breakExercise == null && browserEvent != null) {
            saveStudyProgress(browserEvent.planId, browserEvent.solutionId, browserEvent.courseId, browserEvent.nodeId,
                    browserEvent.courseVersion);
        }
        setControlsEnabled(true);
    }

    @Override
    public void onSeekStart() {
        videoView.showControls();
        // Full screen is left while dragging; onSeekStop sets it again with the second flag true.
        mDelegate.setFullScreenState(false, false);
    }


    @Override
    public void onSeekProgress(int progress) {
        controlBar.setCurrentTimeText(TimeUtil.formatDuration(progress));
        // Only the displayed times change while dragging; the real seek happens once in
        // onSeekStop.
        videoView.updateCurrentTime(progress);
    }

    @Override
    public void onSeekStop(int progress) {
        videoView.seekToProgress(progress);
        mDelegate.setFullScreenState(false, true);
    }

    @Override
    public void onPlayClick() {
        videoView.switchPlayState();
    }

    @Override
    public void onScreenChangeClick() {
        FLog.d("VideoPlayFragment",
                "screen change click,orientation:" + mActivity.getResources().getConfiguration().orientation);
        mDelegate.onCourseStarted();
    }

    @Override
    public void onBackButtonClick() {
        mActivity.onBackPressed();
    }

    @Override
    public void onWatchPositionChanged(int watchPosition) {
        if (videoView != null) {
            videoView.setHasWatchPosition(watchPosition);
        }
    }


    @Override
    protected String getFirstUseKey() {
        return "is_first_look_video_v1";
    }


    @Override
    public void onPositionUpdate(int currentTime) {
        controlBar.setCurrentTimeText(TimeUtil.formatDuration(currentTime));
        controlBar.setProgress(currentTime);
    }

    @Override
    public void onDurationUpdate(int totalTime) {
        controlBar.setTotalTimeText(TimeUtil.formatDuration(totalTime));
        controlBar.setProgressMax(totalTime);
        // A replay asked for while the source was being prepared starts once it is ready.
        if (replayWhenPrepared && totalTime > 0) {
            replayWhenPrepared = false;
            videoView.start();
        }
    }

    @Override
    public void onBufferUpdate(int secondaryProgress) {
        controlBar.setSecondaryProgress(secondaryProgress);
    }

    @Override
    public void onPlayStateChanged(ElnVideoView.PlayState state) {
        controlBar.setPlayBtnState(state);
    }

    /**
     * Reaching the end reloads the current event's node through loadCourseInfo.
     */
    @Override
    public void onPlayCompleted(String url) {
        loadCourseInfo();
    }

    @Override
    public void onReplay() {
        replayWhenPrepared = true;
    }

    @Override
    public boolean onBackPressed() {
        FLog.d("VideoPlayFragment", "onBackPressed");
        //是否在随堂练中
        BrowserEvent browserEvent = mDelegate.getExerciseInfo();
        if (browserEvent != null) {
            mDelegate.onEventChanged(browserEvent);
            ThreadPool.getUIHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    breakExercise.setIsPlayExercise(false);
                }
            }, 1000);
            return true;
        }
        // The player is released only on the path that lets the back press go through.
        videoView.releaseWhilePreparing();
        return false;
    }


    private boolean isCourseWatched() {
        // Integer arithmetic: currentTime * 100 / totalDuration drops the fraction, so the share
        // must reach 81% to count. Zero duration is never counted as watched.
        return totalDuration > 0 && (currentTime * 100 / totalDuration) > 80;
    }

    /**
     * A break point is checked only when no exercise is playing. Setting the play flag makes each
     * break fire once until onBackPressed clears it. The exercise then opens in full screen as a
     * new event of type 11 for the same node and course.
     */
    private void checkBreakPoint(int progress) {
        if (breakExercise == null || !breakExercise.getIsPlayExercise()) {
            String exerciseId = breakExercise == null ? "" : breakExercise.isBreakTime(progress);
            if (!TextUtils.isEmpty(exerciseId)) {
                breakExercise.setIsPlayExercise(true);
                FLog.d("VideoPlayFragment", "get break exercise time:" + progress + " exercise:" + exerciseId);
                mDelegate.setFullScreenState(true, true);
                BrowserEvent browserEvent = mDelegate.getEvent();
                if (browserEvent != null) {
                    mDelegate.onEventLoaded(new BrowserEvent(11, browserEvent.nodeId, browserEvent.title, exerciseId, browserEvent.courseId));
                }
            }
        }
    }

    /**
     * Positions live in the PrefsHelper store and are written with commit right after putInt.
     */
    public static void saveWatchTime(String key, int value) {
        FLog.d("VideoPlayFragment", "save time key:" + key + " value:" + value);
        PrefsHelper.getInstance().putInt(key, value).commit();
    }

    /**
     * A missing key reads as 0, which setupPlayer treats as no stored position.
     */
    public static int loadWatchTime(String key) {
        int value = PrefsHelper.getInstance().getInt(key, 0);
        FLog.d("VideoPlayFragment", "load time key:" + key + " time:" + value);
        return value;
    }

    /**
     * The global "nameAndtenant" string is the prefix, so positions are kept apart per stored
     * value. Prefix P with ids 1, 2, 3, 4 gives "P|1|2|3|4".
     */
    public static String buildTimeKey(String platformId, String siteId, String courseId, String nodeId) {
        return PrefsHelper.getInstance().getGlobalString("nameAndtenant") +
                "|" + platformId + "|" + siteId + "|" + courseId + "|" + nodeId;
    }

    /**
     * Same key with "watchTime" added and no separator, for example "P|1|2|3|4watchTime".
     */
    public static String buildWatchTimeKey(String platformId, String siteId, String courseId, String nodeId) {
        return PrefsHelper.getInstance().getGlobalString("nameAndtenant") +
                "|" + platformId + "|" + siteId + "|" + courseId + "|" + nodeId + "watchTime";
    }

    private void saveProgress(BrowserEvent browserEvent) {
        // Past 80% the position is stored as 0 so the next open starts from the beginning. With
        // totalDuration 1000, 850 saves 0 while 500 saves 500. The watchTime marker is always
        // reset to 0.
        int time = currentTime > totalDuration * 0.8 ? 0 : currentTime;
        VideoPlayFragment.saveWatchTime(VideoPlayFragment.buildTimeKey(browserEvent.planId, browserEvent.solutionId, browserEvent.courseId, browserEvent.nodeId), time);
        VideoPlayFragment.saveWatchTime(VideoPlayFragment.buildWatchTimeKey(browserEvent.planId, browserEvent.solutionId, browserEvent.courseId, browserEvent.nodeId), 0);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the control bar's layout in line with the new rotation; bindViews sets the
        // starting orientation.
        controlBar.setOrientation(newConfig.orientation);
    }
}
