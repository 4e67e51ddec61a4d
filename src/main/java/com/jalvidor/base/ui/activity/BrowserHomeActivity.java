/*
 * Plays one course node at a time inside a single activity, choosing a fragment by node type and
 * keeping at most one fragment per type in fragmentCache, which it shows or hides through fragment
 * transactions. navigateToNode builds a BrowserEvent for the node, then openNode creates or reuses
 * the fragment and showFragment swaps it in; fragments read the event back through getEvent. When
 * a fragment reports the end of a node, onCourseFinished submits the read through QaManager and
 * chapterReadListener handles the reply: it updates read state in memory and in the offline store,
 * refreshes the next-node button and shows progress toasts. uiHandler hides controls after five
 * seconds and restores sensor orientation, and onCreate needs courseInfo, courseResource and
 * currentNode to be set already by onResolveIntent or onRestoreData.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.service.download.DownloadController;
import com.jalvidor.base.service.download.DownloadState;
import com.jalvidor.base.service.download.DownloadTask;
import com.jalvidor.base.service.download.db.CourseSolutionInfo;
import com.jalvidor.base.service.download.db.DownloadTaskInfo;
import com.jalvidor.base.service.download.db.OfflineCourseData;
import com.jalvidor.base.ui.course.entity.BrowserEvent;
import com.jalvidor.base.ui.course.entity.ChapterReadEn;
import com.jalvidor.base.ui.course.entity.CourseChallengeEn;
import com.jalvidor.base.ui.course.entity.CourseChapterDataEn;
import com.jalvidor.base.ui.course.entity.CourseChapterNodeEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;
import com.jalvidor.base.ui.course.entity.ExerciseDataEn;
import com.jalvidor.base.ui.course.ui.BrowserHomeTopMenuView;
import com.jalvidor.base.ui.entity.TrainingCourseEn;
import com.jalvidor.base.ui.fragment.BaseFragment;
import com.jalvidor.base.ui.fragment.CourseChapterFragment;
import com.jalvidor.base.ui.fragment.browser.BaseBrowserFragment;
import com.jalvidor.base.ui.fragment.browser.BrowserBreakPracticeWebFragment;
import com.jalvidor.base.ui.fragment.browser.BrowserDDIFragment;
import com.jalvidor.base.ui.fragment.browser.BrowserExamPaperWebFragment;
import com.jalvidor.base.ui.fragment.browser.BrowserH5Fragment;
import com.jalvidor.base.ui.fragment.browser.BrowserSurveyWebFragment;
import com.jalvidor.base.ui.fragment.browser.GalleryFragment;
import com.jalvidor.base.ui.fragment.browser.NetErrorFragment;
import com.jalvidor.base.ui.fragment.browser.PdfFragment;
import com.jalvidor.base.ui.fragment.browser.VideoPlayFragment;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.ui.widget.NewToast;
import com.jalvidor.lib.util.GsonUtil;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.network.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the callbacks of the top menu, chapter list, browser fragments, DDI fragment and
 * network error fragment, so every child view reports back here and the activity holds all
 * navigation state.
 */
public class BrowserHomeActivity extends TitlebarActivity implements View.OnClickListener, BrowserHomeTopMenuView.TopMenuCallback, CourseChapterFragment.ChapterDelegate,
        BaseBrowserFragment.BrowserDelegate, BrowserDDIFragment.DDIDelegate, NetErrorFragment.ErrorDelegate {

    private BrowserHomeTopMenuView topMenuView;
    private ViewGroup netErrorLayout;
    private ImageView maskLayer;
    /**
     * Keyed by node type, with type 4 stored under key 1, so audio and video share one
     * VideoPlayFragment; appending again under an existing key replaces the entry.
     */
    private SparseArray<BaseBrowserFragment> fragmentCache = new SparseArray();
    private NetErrorFragment netErrorFragment;
    /**
     * While true the error overlay owns the course's paused state, so showTopMenu and closeTopMenu
     * skip their pause and resume calls.
     */
    private boolean netErrorShown = false;
    /**
     * The fragment showing node content; openBrowserEvent hides it without reassigning it, so
     * closeBrowserEvent can show it again.
     */
    private BaseBrowserFragment browserFragment;
    /**
     * True while the top menu is visible; onBackPressed closes the menu first, and
     * showNetErrorView and showFragment close it without resuming.
     */
    private boolean topMenuShown = false;
    private TextView screenLockView = null;// 锁屏按钮
    private TextView nextNodeView = null;
    private Button challengeButton = null;
    /**
     * Holds the lock chosen by the user; when true, onCourseStarted does not schedule the return
     * to sensor orientation.
     */
    private boolean screenLocked = false;
    /**
     * Background images for the guide mask, chosen in updateMaskBackground by the current
     * orientation; both are 0 until showGuide sets them.
     */
    private int landscapeMaskRes = 0;
    private int portraitMaskRes = 0;
    public static final String EXTRA_BUNDLE = "bundle";
    private static final String ARG_DESC = "ARG_DESC";
    private static final String ARG_RESOURCE = "ARG_RESOURCE";
    private static final String ARG_NODEEN = "ARG_NODEEN";
    private static final String BROWSER_EVENT = "BROWSER_EVENT";
    private static final String TARGET_NODE = "TARGET_NODE";
    private static final String TAG = "BrowserHomeActivity";
    /**
     * Chapters, nodes and pass rules of the course; it is read through pass_way when deciding
     * navigation and completion messages.
     */
    private CourseTrainAndChapterEn courseResource;
    private CourseInfoEn courseInfo;
    /**
     * Id of the node to open; it comes from the launch intent or is derived from the restored
     * node, and onCreate passes it to requestCourseNode.
     */
    private int chapterNodeId;
    private CourseChapterNodeEn currentNode;// 当前打开的节点en
    /**
     * Set when a read submission fails, so that onBackPressed does not show the unfinished-study
     * dialog again for that same node; openNode clears it.
     */
    private CourseChapterNodeEn lastCheckedNode;

    /**
     * Registered with appRuntime in initViews and removed in onDestroy; it receives replies for
     * read submissions and node detail requests.
     */
    private ResponseDispatcher chapterReadListener = new ResponseDispatcher() {

        @Override
        public void onChapterNode(boolean good, ApiResponse<ChapterReadEn> response) {
            // The ids sent with the request come back in extras; a reply whose plan, solution or
            // course differs from this activity's course is ignored, because the observer sees
            // replies app-wide.
            long planId = response.extras.getLong("planId", 0);
            long solutionId = response.extras.getLong("solutionId", 0);
            long courseId = response.extras.getLong("courseId", 0);
            long nodeId = response.extras.getLong("nodeId", 0);
            if (!isSameCourse(planId, solutionId, courseId)) {
                return;
            }
            if (good) {
                // If the id cannot be found in courseResource, the node on screen is taken as the
                // finished one.
                CourseChapterNodeEn finishedNode = courseResource.getNodeById(nodeId);
                if (finishedNode == null) {
                    finishedNode = currentNode;
                }
                finishedNode.setHas_read(1);
                // The offline copy is updated too, so a downloaded course shows the node as read
                // when it is opened without a network.
                markNodeRead(finishedNode);
                // Counts are recalculated before pass_way's chapter counts are read further down.
                courseResource.calculateReadCount();
                browserEvent.isRead = true;
                ChapterReadEn progress = response.data;
                // 当前节点学习完成
                browserFragment.notifyCourseFinish(true);
                setFullScreenState(false, true);
                // When read_state is not 2 only this node is finished: a toast is shown, the
                // next-node button is refreshed, and handling ends here.
                if (progress.read_state != 2) {
                    showMessage(R.string.complete_node_content);
                    setFullScreenState(false, true);
                    refreshNavigateStatus(nextNodeView);
                    return;
                }
                // 最后一节提示完成所有内容情况
                if (courseResource.getPass_way().getPass_type() == -1 || progress.pass_state != 1) {
                    showMessage(R.string.complete_all_content);
                    return;
                }
                // First time the whole course is finished: read_state is set to 2, stored playback
                // positions are reset through prefetchOfflineMedia, and the challenge button is
                // shown.
                if (!courseResource.pass_way.hasFinishStudy()) {
                    courseResource.pass_way.setRead_state(2);
                    prefetchOfflineMedia();
                    setFullScreenState(false, true);
                    showMessage(R.string.complete_all_content);
                    challengeButton.setVisibility(View.VISIBLE);
                    return;
                }
                // 完成学习 >=1
                String msg = "";
                int count = 0;
                // 已经完成又刷完了所有节点
                int current = 100;
                // All chapters read again after an earlier finish: finish_learn_num goes up by
                // one, for example from 1 to 2, and the message uses the new count.
                if (courseResource.getPass_way().getChapter_count() == courseResource.getPass_way().getChapter_read_count()) {
                    int times = courseResource.getPass_way().getFinish_learn_num() + 1;
                    msg = getResources().getQuantityString(R.plurals.complete_times_practice, times, times);
                    courseResource.getPass_way().setFinish_learn_num(times);
                    setFullScreenState(false, true);
                    prefetchOfflineMedia();
                } else {
                    count = courseResource.getPass_way().getChapter_count() - courseResource.getPass_way().getChapter_read_count();
                    // Integer division: with 10 chapters and 7 read, count is 3 and current is 7 *
                    // 100 / 10 = 70; with 3 chapters and 1 read, current is 33.
                    current = courseResource.getPass_way().getChapter_read_count() * 100 / courseResource.getPass_way().getChapter_count();
                    msg = getResources().getQuantityString(R.plurals.un_practice_course, count, count);
                }
                // The progress toast is not shown when the DDI player style is active, matching
                // showMessage.
                if (!TextUtils.isEmpty(msg) && !isDdiPlayerStyle()) {
                    NewToast.makeText(BrowserHomeActivity.this, current, "" + count, msg, Toast.LENGTH_SHORT).show();
                }

            } else {
                // The fragment is told the read was not recorded, and lastCheckedNode keeps
                // onBackPressed from showing the unfinished dialog for this node.
                browserFragment.notifyCourseFinish(false);
                lastCheckedNode = currentNode;
            }

        }

        // Reply to requestCourseNode from onCreate; while a VideoPlayFragment is current it takes
        // the exercise data itself and no navigation happens.
        @Override
        public void onCourseNode(boolean good, ApiResponse<ExerciseDataEn> response) {
            if (browserFragment instanceof VideoPlayFragment) {
                ((VideoPlayFragment) browserFragment).onExerciseLoaded(good, response);
                return;
            }
            if (good) {
                ExerciseDataEn dataEn = response.data;
                // The node gets the fresh URL from the server before it is opened.
                currentNode.setNode_url(dataEn.node_url);
                navigateToNode(currentNode);
            } else {
                // A toast is not shown once the activity is finishing or destroyed.
                if (!BrowserHomeActivity.this.isFinishing() && !BrowserHomeActivity.this.isDestroyed())
                    Toast.makeText(BrowserHomeActivity.this, getString(R.string.net_error_retry), Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Toasts are skipped in DDI player style.
     */
    private void showMessage(int msgId) {
        if (!isDdiPlayerStyle()) {
            ToastUtil.showToast(BrowserHomeActivity.this, getString(msgId));
        }
    }

    /**
     * Routes decode and encode results to the current fragment only when its type fits the file
     * kind; results arriving while another fragment type is showing are dropped.
     */
    private BaseActionObserver downloadListener = new BaseActionObserver() {

        @Override
        public void onDecodePdf(ApiResponse<File> response) {
            if (browserFragment instanceof PdfFragment) {
                ((PdfFragment) browserFragment).onDecodeResult(response);
            }
        }

        @Override
        public void onDecodeMp3(ApiResponse<File> response) {
            if (browserFragment instanceof VideoPlayFragment) {
                ((VideoPlayFragment) browserFragment).onDecodeResult(response);
            }
        }

        @Override
        public void onEncodePdf(ApiResponse<File> response) {
            if (browserFragment instanceof PdfFragment) {
                ((PdfFragment) browserFragment).onEncodeResult(response);
            }
        }

        @Override
        public void onEncodeMp3(ApiResponse<File> response) {
            if (browserFragment instanceof VideoPlayFragment) {
                ((VideoPlayFragment) browserFragment).onEncodeResult(response);
            }
        }
    };

    /**
     * Last orientation passed to setScreenOrientation; updateOrientationForFragment requests it
     * again for fragments not forced to portrait.
     */
    private int screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
    /**
     * Parameters of the node being shown, built by the open*Node methods and read by fragments
     * through getEvent; it is saved and restored with the instance state.
     */
    private BrowserEvent browserEvent;
    /**
     * Node the user last asked for; retryLoad reopens it after a network error, and
     * isDdiPlayerStyle reads it so the style follows the node being opened.
     */
    private CourseChapterNodeEn targetNode;
    /**
     * Set while an overlay fragment is shown by openBrowserEvent; fragments read it through
     * getExerciseInfo, createFragment needs it for type 11, and navigateToNode and
     * closeBrowserEvent clear it.
     */
    private BrowserEvent pendingEvent;

    /**
     * Returning true asks the base activity to block screenshots of course content.
     */
    @Override
    protected boolean isBanScreenshot() {
        return true;
    }

    /**
     * Only the node id is put into the intent; onResolveIntent finds the node again in resource.
     * With a null node a toast is shown and nothing is launched.
     */
    public static void start(Context context, CourseInfoEn courseInfoEn, CourseTrainAndChapterEn resource, CourseChapterNodeEn nodeEn) {
        if (nodeEn == null) {
            Toast.makeText(context, R.string.error_course_info, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(context, BrowserHomeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable(ARG_DESC, courseInfoEn);
            bundle.putParcelable(ARG_RESOURCE, resource);
            bundle.putInt(ARG_NODEEN, nodeEn.getChapter_node_id());
            intent.putExtra(EXTRA_BUNDLE, bundle);
            context.startActivity(intent);
        }
    }

    /**
     * Wraps a training item into a one-chapter course whose nodes are all marked read and
     * read-ended, so the ordering check in refreshNavigateStatus and playNext always lets the user
     * move on.
     */
    public static void startFromTraining(Context context, long planId, String trainName, TrainingCourseEn.TrainingCourseItem item, CourseChapterNodeEn nodeEn) {
        // 封装成一个课程简介
        CourseInfoEn infoEn = new CourseInfoEn();
        infoEn.setCourse_id(item.course_id);
        infoEn.setCourse_name(trainName);
        infoEn.plan.setId(planId);
        CourseTrainAndChapterEn resource = new CourseTrainAndChapterEn();
        CourseChapterDataEn chapter = new CourseChapterDataEn();
        chapter.setChapter_id(String.valueOf(item.course_id));
        chapter.setChapter_name(item.name);
        if (item.chapter_nodes != null) {
            for (CourseChapterNodeEn node : item.chapter_nodes) {
                node.setHas_read(1);
                node.setReadEnd(true);
            }
        }
        chapter.setChapter_nodes(item.chapter_nodes);
        ArrayList<CourseChapterDataEn> list = new ArrayList<>();
        list.add(chapter);
        resource.setChapters(list);
        CourseChallengeEn challenge = new CourseChallengeEn();
        challenge.setLearning_type(3);
        challenge.setPass_type(0);
        challenge.setPass_state(2);
        challenge.setRead_state(7);
        resource.setPass_way(challenge);
        start(context, infoEn, resource, nodeEn);
    }

    /**
     * Nodes of type 1 and 4, or any node while offline, open at once; other nodes wait for
     * requestCourseNode, and onCourseNode opens them with the URL it returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewNoTitlebar(R.layout.activity_browse_home);
        initViews();

        if (!NetworkUtil.isNetworkConnected(this) || currentNode.getNode_type() == 1 || currentNode.getNode_type() == 4) {
            navigateToNode(currentNode);
        } else {
            QaManager qaManager = (QaManager) appRuntime.getManager(3);
            qaManager.requestCourseNode(courseInfo.plan.getId(), Long.valueOf(courseInfo.getSolution_id()), Long.valueOf(courseInfo.getCourse_id()), Long.valueOf(chapterNodeId));
        }

    }

    /**
     * targetNode starts equal to currentNode so isDdiPlayerStyle already answers for the first
     * node while views are set up.
     */
    @Override
    protected void onResolveIntent(Intent intent) {
        Bundle bundle = intent.getBundleExtra(EXTRA_BUNDLE);
        courseInfo = bundle.getParcelable(ARG_DESC);
        courseResource = bundle.getParcelable(ARG_RESOURCE);
        chapterNodeId = bundle.getInt(ARG_NODEEN);
        currentNode = courseResource.getNodeById(chapterNodeId);
        targetNode = currentNode;
    }

    /**
     * Views are bound before setupViews uses them; the two observers added here are removed again
     * in onDestroy.
     */
    private void initViews() {
        bindViews();
        setupViews();
        appRuntime.addObserver(chapterReadListener);
        appRuntime.addObserver(downloadListener);
    }

    /**
     * The whole current node is restored from its parcel, and chapterNodeId is taken from it
     * rather than saved separately.
     */
    @Override
    protected void onRestoreData(Bundle savedInstanceState) {
        courseInfo = savedInstanceState.getParcelable(ARG_DESC);
        courseResource = savedInstanceState.getParcelable(ARG_RESOURCE);
        currentNode = savedInstanceState.getParcelable(ARG_NODEEN);
        chapterNodeId = currentNode.getChapter_node_id();
        browserEvent = savedInstanceState.getParcelable(BROWSER_EVENT);
        targetNode = savedInstanceState.getParcelable(TARGET_NODE);
    }

    /**
     * Saves everything onRestoreData reads back; the keys must match the ones used there.
     */
    @Override
    protected void onSaveData(Bundle outState) {
        outState.putParcelable(ARG_DESC, courseInfo);
        outState.putParcelable(ARG_RESOURCE, courseResource);
        outState.putParcelable(ARG_NODEEN, currentNode);
        outState.putParcelable(BROWSER_EVENT, browserEvent);
        outState.putParcelable(TARGET_NODE, targetNode);
    }

    /**
     * Touches on the guide mask are all consumed: the first one hides the mask and resumes the
     * course.
     */
    private void bindViews() {
        screenLockView = (TextView) findViewById(R.id.tv_screen_lock);
        nextNodeView = (TextView) findViewById(R.id.tv_next_node);
        challengeButton = (Button) findViewById(R.id.btn_challenge);
        maskLayer = (ImageView) findViewById(R.id.iv_mask_layer);
        maskLayer.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                maskLayer.setVisibility(View.GONE);
                if (browserFragment != null) {
                    browserFragment.resumeCourse();
                }
                return true;
            }
        });
        topMenuView = (BrowserHomeTopMenuView) findViewById(R.id.ll_top_menu);
        netErrorLayout = (ViewGroup) findViewById(R.id.fl_neterror_layout);
    }

    /**
     * Next-node state is set before the first node opens, and the first auto-hide is scheduled;
     * exam nodes (type 3) hide the navigation buttons.
     */
    private void setupViews() {
        topMenuView.setBrowserTopMenuCallback(this);
        screenLockView.setOnClickListener(this);
        nextNodeView.setOnClickListener(this);
        challengeButton.setOnClickListener(this);
        refreshNavigateStatus(nextNodeView);
        // 管理进度条自动隐藏
        scheduleAutoHide();
        if (currentNode != null && currentNode.getNode_type() == 3) {
            setNavigationVisible(false);
        } else {
            setNavigationVisible(true);
        }
    }

    /**
     * Back is handled in order: dismiss the mask, close the top menu, leave on network error, no
     * fragment or downloaded course, let the fragment consume it, then ask before leaving an
     * unfinished node.
     */
    @Override
    public void onBackPressed() {
        if (maskLayer != null && maskLayer.getVisibility() == View.VISIBLE) {
            // 取消遮罩层
            maskLayer.setVisibility(View.GONE);
            if (browserFragment != null) browserFragment.resumeCourse();
            return;
        }

        if (topMenuShown) {
            closeTopMenu(true);
            return;
        }
        if (netErrorShown) {
            super.onBackPressed();
            return;
        }
        if (browserFragment == null) {
            super.onBackPressed();
            return;
        }
        if (courseInfo == null || courseInfo.is_download) {
            super.onBackPressed();
            return;
        }
        BaseBrowserFragment curFragment = browserFragment;
        if (curFragment.onBackPressed()) {
            // 提交给Fragment处理
            return;
        } else {
            // The dialog appears only if this node did not already fail to submit, is unread, its
            // fragment type asks for a read check, and the fragment itself has not reported
            // reading it.
            if (!currentNode.equals(lastCheckedNode) && currentNode.getHas_read() == 0 && getFragmentByType(currentNode.getNode_type()).needCheckRead() && !curFragment.hasRead()) {
                showUnfinishDialog();
                return;
            }
        }
        super.onBackPressed();

    }

    /**
     * Switches the top menu; when it closes this way the course resumes.
     */
    private void toggleTopMenu() {
        if (topMenuShown) {
            closeTopMenu(true);
        } else {
            showTopMenu();
        }
    }

    /**
     * The error fragment is added once and reused; commitAllowingStateLoss lets this run even
     * after the instance state was saved.
     */
    private void showNetError() {
        if (netErrorFragment == null) {
            netErrorFragment = new NetErrorFragment();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fl_neterror_layout, netErrorFragment);
            transaction.commitAllowingStateLoss();
        }
        showNetErrorView();
    }

    /**
     * 直接显示网络状态
     */
    private void showNetErrorView() {
        // The course is paused only when neither the menu nor the error view has already paused
        // it, so a pause is not issued twice.
        if (topMenuShown || netErrorShown || browserFragment == null) {
            // Do nothing
        } else {
            browserFragment.pauseCourse();
        }

        // 如果顶部menu打开， 隐藏
        if (topMenuShown) {
            // Closed with false so the course stays paused behind the error view.
            closeTopMenu(false);
        }
        netErrorFragment.refreshTitle();
        netErrorLayout.setVisibility(View.VISIBLE);
        netErrorShown = true;
    }

    private void hideNetErrorView() {
        netErrorLayout.setVisibility(View.GONE);
        netErrorShown = false;
    }

    /**
     * Pauses the course only when nothing else has already paused it, then refreshes the menu
     * content before showing it.
     */
    private void showTopMenu() {
        if (!topMenuShown && !netErrorShown && browserFragment != null) {
            browserFragment.pauseCourse();
        }
        if (topMenuView != null) {
            topMenuView.refresh();
            topMenuView.setVisibility(View.VISIBLE);
            topMenuShown = true;
        }
    }

    /**
     * Resumes the course only when asked and no network error is on screen; full-screen is
     * unlocked and the auto-hide timer restarted either way.
     */
    private void closeTopMenu(boolean resumeCourse) {
        if (!netErrorShown && browserFragment != null && resumeCourse) {
            browserFragment.resumeCourse();
        }
        setFullScreenState(false, true);
        topMenuView.setVisibility(View.GONE);
        topMenuShown = false;
    }

    /**
     * Reuses the cached fragment for the node type, creating one only when none exists, and sets
     * or clears a window flag according to the fragment's needHardwareAcceleration before handing
     * over to showFragment.
     */
    private void openNode(CourseChapterNodeEn chapterEn) {
        lastCheckedNode = null;
        BaseBrowserFragment fragment = getFragmentByType(chapterEn.getNode_type());
        boolean added = false;
        if (fragment == null) {
            added = true;
        }
        if (added) {
            fragment = createFragment(chapterEn.getNode_type());
        }
        if (fragment.needHardwareAcceleration()) {
            getWindow().addFlags(16777216);
        } else {
            getWindow().clearFlags(16777216);
        }
        showFragment(chapterEn, fragment, added);
    }

    /**
     * Returns null for types it does not know, and for type 11 when no pendingEvent is set; types
     * 1 and 4 both map to VideoPlayFragment, and type 7 depends on the DDI player style.
     */
    private BaseBrowserFragment createFragment(int type) {
        BaseBrowserFragment fragment = null;
        switch (type) {
            case 1:
            case 4:
                fragment = new VideoPlayFragment();
                break;
            case 2:
                fragment = new PdfFragment();
                break;
            case 3:
                fragment = new BrowserExamPaperWebFragment();
                break;
            case 11:
                if (pendingEvent != null) {
                    fragment = BrowserBreakPracticeWebFragment.newInstance();
                }
                break;
            case 5:
                fragment = new GalleryFragment();
                break;
            case 7:
                if (isDdiPlayerStyle()) {
                    fragment = new BrowserDDIFragment();
                } else {
                    fragment = new BrowserH5Fragment();
                }
                break;
            case 9:
                fragment = new BrowserSurveyWebFragment();
                break;
            default:
                break;
        }
        return fragment;
    }

    /**
     * Three paths: a new fragment is added over the hidden previous one; the same fragment class
     * is resumed for the same node or refreshed for a new one; another cached fragment is shown in
     * place of the current one.
     */
    private void showFragment(CourseChapterNodeEn chapterEn, BaseBrowserFragment fragment, boolean added) {
        int nodeType = chapterEn.getNode_type();
        // 避免音频和视频不一致
        if (added) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // Type 4 is stored under key 1 so getFragmentByType finds the same fragment for audio
            // and video.
            fragmentCache.append(nodeType == 4 ? 1 : nodeType, fragment);
            if (browserFragment != null) {
                browserFragment.pauseCourse();
                transaction.hide(browserFragment);
            }
            transaction.add(R.id.fl_browser_content, fragment);
            transaction.commitAllowingStateLoss();
        } else {
            if (fragment.getClass() == browserFragment.getClass()) {
                if (chapterEn.equals(currentNode)) {
                    fragment.resumeCourse();
                } else {
                    currentNode = chapterEn;
                    fragment.refreshView();
                }
            } else {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                if (browserFragment != null) {
                    browserFragment.pauseCourse();
                    transaction.hide(browserFragment);
                }
                transaction.show(fragment);
                transaction.commitAllowingStateLoss();
                if (fragment.isAdded()) {
                    fragment.refreshView();
                }
            }
        }
        // The current fragment and node change only after the transaction, so the code above still
        // refers to the previous fragment.
        browserFragment = fragment;
        currentNode = chapterEn;
        refreshNavigateStatus(nextNodeView);
        // 如果顶部menu打开， 隐藏
        if (topMenuShown) {
            closeTopMenu(false);
        }
        if (netErrorShown) hideNetErrorView();
        updateOrientationForFragment(fragment);
        // Exam and survey fragments hide the navigation buttons.
        if (fragment instanceof BrowserExamPaperWebFragment || fragment instanceof BrowserSurveyWebFragment) {
            setNavigationVisible(false);
        } else {
            setNavigationVisible(true);
        }

    }

    /**
     * Break practice, exam and survey fragments force portrait; any other fragment gets
     * screenOrientation again.
     */
    private void updateOrientationForFragment(BaseFragment f) {
        if (f instanceof BrowserBreakPracticeWebFragment || f instanceof BrowserExamPaperWebFragment || f instanceof BrowserSurveyWebFragment) {
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setScreenOrientation(screenOrientation);
        }
    }

    /**
     * The DDI player style always hides both navigation buttons, whatever is requested.
     */
    private void setNavigationVisible(boolean visible) {
        if (visible && !isDdiPlayerStyle()) {
            screenLockView.setVisibility(View.VISIBLE);
            nextNodeView.setVisibility(View.VISIBLE);
        } else {
            screenLockView.setVisibility(View.GONE);
            nextNodeView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an overlay fragment for an event without changing browserFragment or currentNode;
     * offline, targetNode is set to the current node so retryLoad reopens it after the error view.
     */
    private void openBrowserEvent(BrowserEvent event) {
        if (isDestroyed()) {
            return;
        }
        pendingEvent = event;
        // 检测网络
        if (!NetworkUtil.isNetworkConnected(this)) {
            targetNode = currentNode;
            showNetError();
            return;
        }
        BaseBrowserFragment fragment = getFragmentByType(event.nodeType);
        boolean needAdd = false;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        browserFragment.pauseCourse();
        transaction.hide(browserFragment);
        if (fragment == null) {
            needAdd = true;
        }
        if (needAdd) {
            fragment = createFragment(event.nodeType);
            // Cached under the same folded key as node fragments, so an event of a node type
            // reuses that type's fragment.
            fragmentCache.append(event.nodeType == 4 ? 1 : event.nodeType, fragment);
            transaction.add(R.id.fl_browser_content, fragment);
        } else {
            transaction.show(fragment);
            fragment.refreshView();
        }
        transaction.commitAllowingStateLoss();
        updateOrientationForFragment(fragment);

        // Full screen is locked so the controls stay hidden while the overlay is shown.
        setFullScreenState(true, true);
        setNavigationVisible(false);
    }

    /**
     * Reverses openBrowserEvent: the overlay is paused and hidden, the node fragment shown and
     * resumed, and pendingEvent cleared.
     */
    private void closeBrowserEvent(BrowserEvent event) {
        BaseBrowserFragment fragment = getFragmentByType(event.nodeType);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragment.pauseCourse();
        transaction.show(browserFragment);
        transaction.hide(fragment);
        transaction.commitAllowingStateLoss();
        browserFragment.resumeCourse();
        pendingEvent = null;

        // 检测网络
        if (!NetworkUtil.isNetworkConnected(this)) {
            targetNode = currentNode;
            showNetError();
            return;
        }
    }

    /**
     * canNext is true when the course has no fixed order, the node is read, or study is finished,
     * and the node is not the last; for example, an unread middle node in an ordered course gives
     * false and the disabled image.
     */
    public void refreshNavigateStatus(View navigateView) {
        if (courseResource == null || courseResource.pass_way == null) {
            return;
        }
        boolean isFinalNode = currentNode.equals(courseResource.getFinalNode());
        boolean sequence = courseInfo.is_order;
        boolean canNext = false;
        if (!sequence || currentNode.getHas_read() == 1 || courseResource.pass_way.hasFinishStudy()) {
            if (!isFinalNode) canNext = true;
        }
        String tag = (String) navigateView.getTag();
        // The image set depends on the view's tag; a view tagged with anything else keeps its
        // background.
        if ("BrowserHome".equals(tag)) {
            navigateView.setBackgroundResource(canNext ? R.drawable.icon_browser_next_chapter : R.drawable.icon_browser_next_unable);
        } else if ("Exam".equals(tag)) {
            navigateView.setBackgroundResource(canNext ? R.drawable.icon_control_bar_exam_next_normal : R.drawable.icon_control_bar_exam_next_enabled);
        }
    }

    @Override
    public CourseInfoEn getCourseInfo() {
        return courseInfo;
    }

    @Override
    public CourseTrainAndChapterEn getTrainAndChapter() {
        return courseResource;
    }

    @Override
    public void onChapterSelected(CourseChapterNodeEn nodeEn) {
        navigateToNode(nodeEn);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_iv:
                onBackPressed();
                break;
            case R.id.tv_screen_lock:
                toggleScreenLock();
                break;
            case R.id.tv_next_node:
                playNext();
                break;
            case R.id.btn_challenge:
                finish();
                break;
        }


    }

    /**
     * Indexes outside the chapter or node lists are ignored, as is a request for the node already
     * shown.
     */
    @Override
    public void onCourseChanged(int chapterIndex, int nodeIndex) {
        if (courseResource == null || courseResource.pass_way == null) {
            return;
        }
        CourseChapterDataEn data = null;
        if (courseResource.getChapters() != null && courseResource.getChapters().size() > chapterIndex) {
            data = (CourseChapterDataEn) courseResource.getChapters().get(chapterIndex);
        }
        CourseChapterNodeEn nodeEn = null;
        if (data != null && data.getChapter_nodes() != null && data.getChapter_nodes().size() > nodeIndex) {
            nodeEn = (CourseChapterNodeEn) data.getChapter_nodes().get(nodeIndex);
        }
        if (nodeEn != null && !nodeEn.equals(currentNode)) {
            navigateToNode(nodeEn);
        }
    }

    /**
     * Applies the same order rule as refreshNavigateStatus, but the last node is checked first and
     * answered with its own toast.
     */
    public void playNext() {
        if (courseResource == null || courseResource.pass_way == null) {
            return;
        }
        boolean isFinalNode = currentNode.equals(courseResource.getFinalNode());
        boolean sequence = courseInfo.is_order;
        boolean canNext = false;
        if (!sequence || currentNode.getHas_read() == 1 || courseResource.pass_way.hasFinishStudy()) {
            canNext = true;
        }
        FLog.d(TAG, "playNext: isFinalNode:" + isFinalNode + " canNext:" + canNext);
        if (isFinalNode) {
            ToastUtil.showToast(this, R.string.no_more_to_learn);
        } else if (canNext) {
            // For downloaded courses the next node is searched with is_download set; count, when
            // positive, is shown along with the name of the node being opened.
            CourseChapterNodeEn next = courseResource.getNextNode(currentNode, courseInfo.is_download);
            if (courseInfo.is_download) {
                if (next == null) {
                    ToastUtil.showToast(this, getString(R.string.no_any_more_can_play));
                } else {
                    int count = courseResource.getThirdNodeNumberBeforeCanPlay(currentNode);
                    if (count > 0) {
                        ToastUtil.showToast(this, getString(R.string.no_play_and_current_play, count, next.getNode_name()));
                    }
                    navigateToNode(next);
                }
            } else if (next != null) {
                navigateToNode(next);
            }
        } else {
            ToastUtil.showToast(this, R.string.can_not_skip_not_learn);
        }
    }

    /**
     * Restarts from the first node of the course.
     */
    @Override
    public void onRestartCourse() {
        navigateToNode(courseResource.getFirstNode());
    }

    @Override
    public void onCloseTopMenu() {
        closeTopMenu(true);
    }

    /**
     * Menu reset reuses the toggle, so it closes an open menu and opens a closed one.
     */
    @Override
    public void onCourseReset() {
        toggleTopMenu();
    }

    /**
     * The images are stored first so later rotations can switch the mask background through
     * updateMaskBackground.
     */
    @Override
    public void showGuide(int landscapeRes, int portraitRes) {
        // 默认图片使用竖向的
        landscapeMaskRes = landscapeRes;
        portraitMaskRes = portraitRes;
        maskLayer.setVisibility(View.VISIBLE);
        updateMaskBackground(getResources().getConfiguration().orientation);
    }

    /**
     * Does nothing when the mask is hidden, so a rotation does not set a background on a gone
     * view.
     */
    private void updateMaskBackground(int orientation) {
        if (maskLayer != null && maskLayer.getVisibility() == View.VISIBLE) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                maskLayer.setBackgroundResource(landscapeMaskRes);
            } else {
                maskLayer.setBackgroundResource(portraitMaskRes);
            }
        }
    }

    /**
     * Rotation is handled here with the view kept, so the mask image follows the new orientation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateMaskBackground(newConfig.orientation);
    }

    @Override
    public BrowserEvent getEvent() {
        return browserEvent;
    }

    /**
     * Downloaded courses are not reported to the server when a node ends.
     */
    @Override
    public void completeReading() {
        if (courseInfo != null && !courseInfo.is_download) {
            onCourseFinished(currentNode);
        }
    }

    /**
     * lock true hides the navigation and puts the fragment in full screen; any pending auto-hide
     * is cancelled, and a new one is scheduled only when unlocking with autoHide.
     */
    @Override
    public void setFullScreenState(boolean lock, boolean autoHide) {
        if (browserFragment != null) {
            if (!(browserFragment instanceof BrowserExamPaperWebFragment || browserFragment instanceof BrowserSurveyWebFragment)) {
                setNavigationVisible(!lock);
            }
            browserFragment.showFullScreen(lock);
        }
        this.uiHandler.removeMessages(MSG_HIDE_PROGRESS);
        if (!lock && autoHide) {
            scheduleAutoHide();
        }
    }

    /**
     * After 5 000 ms MSG_HIDE_PROGRESS calls setFullScreenState(true, true) to hide the controls.
     */
    private void scheduleAutoHide() {
        // 管理进度条自动隐藏
        uiHandler.sendEmptyMessageDelayed(MSG_HIDE_PROGRESS, 5 * 1000);
    }

    /**
     * Portrait switches to landscape and landscape to portrait; reverse orientations are left
     * unchanged. Unless locked, sensor rotation returns after 3 000 ms.
     */
    @Override
    public void onCourseStarted() {
        int orientation = getDisplayOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (!screenLocked) {
            // 恢复随重力变化方向
            uiHandler.sendEmptyMessageDelayed(MSG_RESET_SCREEN_ORIENTATION, 3 * 1000);
            // Set after setScreenOrientation stored the flipped value, so
            // updateOrientationForFragment later requests sensor mode rather than the flipped
            // orientation.
            screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;
            FLog.d(TAG, "onChangeScreenConfiguration:" + screenOrientation);
        }
    }

    @Override
    public void onEventLoaded(BrowserEvent event) {
        openBrowserEvent(event);
    }

    @Override
    public void onEventChanged(BrowserEvent event) {
        closeBrowserEvent(event);
    }

    /**
     * Locking keeps the current display orientation.
     */
    private void toggleScreenLock() {
        boolean lock = !screenLocked;
        setOrientationLock(lock, null);
    }

    private static final int MSG_RESET_SCREEN_ORIENTATION = 1;
    private static final int MSG_HIDE_PROGRESS = 2;
    /**
     * Created with the activity, so messages run on the thread that constructed it; onDestroy
     * removes both message kinds.
     */
    private Handler uiHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RESET_SCREEN_ORIENTATION:
                    setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case MSG_HIDE_PROGRESS:
                    setFullScreenState(true, true);
                    break;

            }
            return false;
        }
    });

    /**
     * A non-null orientation replaces the display orientation read when locking; unlocking goes
     * back to sensor mode and shows the unlocked icon.
     */
    @Override
    public void setOrientationLock(boolean lock, Integer orientation) {
        screenLocked = lock;
        if (screenLocked) {
            int curOrientation = getDisplayOrientation();
            if (orientation != null) {
                curOrientation = orientation;
            }
            setScreenOrientation(curOrientation);
            screenLockView.setBackgroundResource(R.drawable.icon_lock_screen);
        } else {
            setScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            screenLockView.setBackgroundResource(R.drawable.icon_unlock_screen);
        }
    }

    /**
     * A pending reset is cancelled first so it cannot undo the orientation asked for here.
     */
    private void setScreenOrientation(int orientation) {
        uiHandler.removeMessages(MSG_RESET_SCREEN_ORIENTATION);
        FLog.d(TAG, "setScreenConfiguration:" + orientation);
        setRequestedOrientation(orientation);
        this.screenOrientation = orientation;
    }

    /**
     * Maps Display rotation 0, 1 and 2 to portrait, landscape and reverse portrait; rotation 3 and
     * anything else map to reverse landscape.
     */
    public int getDisplayOrientation() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int orientation = display.getRotation();
        int rotation;
        switch (orientation) {
            case 0:
                rotation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
            case 1:
                rotation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case 2:
                rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            default:
                rotation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
        }
        return rotation;
    }

    /**
     * Fragments read the overlay event here; it is null when no overlay is open.
     */
    @Override
    public BrowserEvent getExerciseInfo() {
        return pendingEvent;
    }

    /**
     * The not-cancelable dialog leaves on give up or on the back key and, on go on, dismisses and
     * resumes the fragment of the current node type.
     */
    private void showUnfinishDialog() {
        CommonDialog commonDialog = CommonDialog.buildTwoButtonDialog(this, null, getString(R.string.study_not_finish_continue), getString(R.string.give_up),
                new CommonDialog.OnDialogButtonClick() {

                    @Override
                    public void onClick(CommonDialog dialog, View view) {

                        BrowserHomeActivity.this.finish();
                    }
                }, getString(R.string.go_on), new CommonDialog.OnDialogButtonClick() {

                    @Override
                    public void onClick(CommonDialog dialog, View view) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                            getFragmentByType(currentNode.getNode_type()).resumeCourse();
                        }
                    }
                });

        commonDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    dialog.dismiss();
                    BrowserHomeActivity.this.finish();
                    return true;
                }
                return false;
            }
        });
        commonDialog.setCanceledOnTouchOutside(false);
        commonDialog.setCancelable(false);
        commonDialog.show();
    }

    /**
     * A request for the node already shown, with an event and a fragment present, only refreshes
     * the fragment; node types without a case here open nothing.
     */
    private void navigateToNode(CourseChapterNodeEn nodeEn) {
        if (nodeEn == null)
            return;
        this.targetNode = nodeEn;
        pendingEvent = null;
        if (browserEvent != null && browserFragment != null && currentNode.equals(nodeEn)) {
            if (topMenuShown) {
                closeTopMenu(false);
            }
            browserFragment.refreshView();
            return;
        }
        // 打开对应节点
        switch (nodeEn.getNode_type()) {
            case 1:
                openVideoNode(nodeEn, false);
                break;
            case 4:
                openVideoNode(nodeEn, true);
                break;
            case 2:
                openPdfNode(nodeEn);
                break;
            case 7:
                openDdiNode(nodeEn);
                break;
            case 5:
                openGalleryNode(nodeEn);
                break;
            case 3:
                openExamNode(nodeEn);
                break;
            case 9:
                openSurveyNode(nodeEn);
                break;
        }
    }

    private void openExamNode(CourseChapterNodeEn node) {
        // The plan id is cast to int for this event.
        browserEvent = new BrowserEvent((int) courseInfo.plan.getId(), node.getChapter_node_id(), node.getNode_name(), courseInfo.getCourse_id(), node.getHas_read() == 1);
        openNode(node);
    }

    /**
     * Uses targetNode so the style applies to the node being opened; it needs a type 7 node
     * flagged for the DDI player.
     */
    private boolean isDdiPlayerStyle() {
        return targetNode != null && targetNode.isDDIPlayerStyle() && targetNode.getNode_type() == 7;
    }

    private void openSurveyNode(CourseChapterNodeEn node) {
        if (courseInfo != null && courseResource != null) {
            // A plan in completed_in_plan takes precedence over the course plan.
            String plan_id = String.valueOf((courseInfo.completed_in_plan == null ? courseInfo.plan : courseInfo.completed_in_plan).getId());
            browserEvent = new BrowserEvent(node.getNode_name(), plan_id, String.valueOf(courseInfo.getSolution_id()), String.valueOf(courseInfo.getCourse_id()), String.valueOf(courseResource.getChapterIdByChapterNodeId(node.getChapter_node_id())),String.valueOf(node.getChapter_node_id()), String.valueOf(node.getNode_id()));
            openNode(node);
        }
    }

    private void openDdiNode(CourseChapterNodeEn nodeEn) {
        if (isDdiPlayerStyle()) {
            // The DDI player style shows the course name as title; the other style shows the node
            // name.
            browserEvent = new BrowserEvent(nodeEn.getNode_url(), courseInfo.getCourse_name(), nodeEn.getHas_read() == 1, nodeEn.isShareable(), nodeEn.getPass_time());
        } else {
            browserEvent = new BrowserEvent(nodeEn.getNode_url(), nodeEn.getNode_name(), nodeEn.getHas_read() == 1, nodeEn.isShareable(), nodeEn.getPass_time());
        }
        openNode(nodeEn);
    }

    /**
     * If building the event throws, a toast asks for a new download and the local zip is deleted,
     * so the next attempt cannot pick up the same file.
     */
    private void openPdfNode(CourseChapterNodeEn node) {
        File file = getNodeZipFile(node.node_zip_name);
        try {
            browserEvent = new BrowserEvent(file, "" + courseInfo.getCourse_id(), node.getNode_name(), "" + node.getChapter_node_id(), node.getNode_url(), node.getHas_read() == 1,
                    PdfFragment.buildCacheKey(this, courseInfo.getCourse_id(), node.getChapter_node_id()), node);
            openNode(node);
        } catch (Exception e) {
            Toast.makeText(BrowserHomeActivity.this, R.string.file_error_re_download, Toast.LENGTH_LONG).show();
            if (file != null) {
                file.delete();
            }
        }
    }

    private void openGalleryNode(CourseChapterNodeEn node) {
        ArrayList<Uri> pathList = new ArrayList<>();
        File file = getNodeZipFile(node.node_zip_name);
        // A local file is preferred over the network URL. When isOffline() is true and the file is
        // missing, nothing opens.
        if (file != null && file.exists()) {
            pathList.add(Uri.fromFile(file));
        } else {
            if (AppRuntime2.isOffline()) {
                ToastUtil.showToast(this, getString(R.string.file_not_exist));
                return;
            }
            pathList.add(Uri.parse(node.getNode_url()));
        }
        // The event carries a single image source, local or remote, chosen above.
        browserEvent = new BrowserEvent(pathList, node.getChapter_node_id(), node.getHas_read() == 1, node.getNode_name(), "" + courseInfo.getCourse_id(), node);
        openNode(node);

    }

    /**
     * Video and audio differ only in the audio flag; the path argument is always empty from here.
     */
    private void openVideoNode(CourseChapterNodeEn node, boolean audio) {
        openNodeWithPath(node, "", audio);
    }

    /**
     * Unless the activity is offline, the network URL is used when no local file exists; without a
     * plan nothing opens.
     */
    private void openNodeWithPath(CourseChapterNodeEn node, String path, boolean audio) {
        File nodeFile = getNodeZipFile(node.node_zip_name);
        // 1: 网络地址, 2: 本地文件
        int source = 1;
        String nodeUrl = node.getNode_url();
        // A downloaded file is preferred over the network URL. When isOffline() is true and no local file
        // exists, a toast is shown and nothing opens.
        if (nodeFile != null && nodeFile.exists()) {
            source = 2;
            nodeUrl = nodeFile.getAbsolutePath();
        } else {
            if (AppRuntime2.isOffline()) {
                ToastUtil.showToast(this, R.string.file_not_exist);
                return;
            }
        }
        if (courseInfo == null || courseInfo.plan == null) {
            return;
        }
        browserEvent = new BrowserEvent(nodeUrl, String.valueOf(node.getChapter_node_id()), node.getNode_name(), source, path, String.valueOf(courseInfo.plan.getId()),
                String.valueOf(courseInfo.getSolution_id()), String.valueOf(courseInfo.getCourse_id()),
                courseInfo.getCourse_name(), audio, node.getHas_read() == 1, node, courseInfo.course_version);


        openNode(node);
    }

    /**
     * A file is returned only when the download task for this plan, solution and course is
     * FINISHED and the file exists at <task path>/.data/<name>; in every other case, including an
     * empty name, the result is null.
     */
    public File getNodeZipFile(String name) {
        if (courseInfo.plan != null && !TextUtils.isEmpty(name)) {
            DownloadTask task = DownloadController.getInstance().getTask(String.valueOf(courseInfo.plan.getId()), String.valueOf(courseInfo.getSolution_id()), String.valueOf(courseInfo.getCourse_id()));
            if (task != null && task.getInfo().downloadState == DownloadState.FINISHED) {
                File nodeFile = new File(task.getInfo().path + File.separator + ".data" + File.separator + name);
                if (nodeFile.exists()) {
                    return nodeFile;
                }
            }
        }
        return null;
    }

    /**
     * 用于H5等控件通知节点结束
     */
    private void onCourseFinished(CourseChapterNodeEn chapterEn) {
        FLog.d(TAG, (chapterEn == null ? "nodeEn is null" : "id=" + chapterEn.getChapter_node_id() + " name=" + chapterEn.getNode_name()) + "onCourseFinished()");
        if (chapterEn == null) {
            return;
        }
        if (courseInfo == null || courseInfo.plan == null || courseResource == null) {
            FLog.d(TAG, "error null pointer courseIntro:" + (courseInfo == null) + " courseResource:" + (courseResource == null));
            return;
        }
        if (courseResource.getPass_way() == null) {
            return;
        }
        if (chapterEn.getHas_read() == 1 && chapterEn.getNode_type() == 3) {
            ToastUtil.showToast(this, getString(R.string.complete_course_practice));
            setFullScreenState(false, true);
        }
        chapterEn.setReadEnd(true);
        if (chapterEn.getHas_read() != 1) {
            QaManager qaManager = (QaManager) appRuntime.getManager(3);
            qaManager.submitChapterRead(courseInfo.plan.getId(), courseInfo.getSolution_id(), courseInfo.getCourse_id(), (long) chapterEn.getChapter_node_id());
        }
    }

    /**
     * For each video, audio and PDF node in all chapters, stored progress is overwritten: watch
     * times become 0, the PDF page 0 and the read page 1.
     */
    private void prefetchOfflineMedia() {
        if (courseResource != null) {
            List<CourseChapterDataEn> chapters = courseResource.getChapters();
            if (chapters != null) {
                for (int i = 0; i < chapters.size(); i++) {
                    List<CourseChapterNodeEn> nodeList = chapters.get(i).getChapter_nodes();
                    if (nodeList != null) {
                        for (int j = 0; j < nodeList.size(); j++) {
                            CourseChapterNodeEn nodeEn = nodeList.get(j);
                            int nodeType = nodeEn.getNode_type();
                            switch (nodeType) {
                                case 1:
                                case 4:
                                    preloadVideo(nodeEn);
                                    break;
                                case 2:
                                    preloadPdf(nodeEn);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
            }
        }
    }

    private void preloadPdf(CourseChapterNodeEn nodeEn) {
        String prefKey = PdfFragment.buildCacheKey(this, courseInfo.getCourse_id(), nodeEn.getChapter_node_id());
        PdfFragment.savePageRecord(PdfFragment.buildPageKey(prefKey), 0);
        PdfFragment.savePageRecord(PdfFragment.buildReadPageKey(prefKey), 1);
    }

    private void preloadVideo(CourseChapterNodeEn nodeEn) {
        // 播放器保持在初始化状态
        VideoPlayFragment.saveWatchTime(VideoPlayFragment.buildTimeKey(String.valueOf(courseInfo.plan.getId()), String.valueOf(courseInfo.getSolution_id()),
                String.valueOf(courseInfo.getCourse_id()), String.valueOf(nodeEn.getChapter_node_id())), 0);
        VideoPlayFragment.saveWatchTime(VideoPlayFragment.buildWatchTimeKey(String.valueOf(courseInfo.plan.getId()), String.valueOf(courseInfo.getSolution_id()),
                String.valueOf(courseInfo.getCourse_id()), String.valueOf(nodeEn.getChapter_node_id())), 0);
    }

    /**
     * 标记离线节点已读
     */
    private void markNodeRead(CourseChapterNodeEn currentNode) {
        if (courseInfo == null || courseInfo.plan == null) return;
        DownloadTask task = DownloadController.getInstance().getTask(String.valueOf(courseInfo.plan.getId()), String.valueOf(courseInfo.getSolution_id()), String.valueOf(courseInfo.getCourse_id()));
        if (task == null) return;
        DownloadTaskInfo taskInfo = task.getInfo();
        CourseSolutionInfo solutionInfo = DownloadController.getInstance().getDownloadDao().querySolutionInfo(taskInfo);
        if (solutionInfo == null) return;
        CourseInfoEn local = GsonUtil.fromJson(solutionInfo.offlineJson, CourseInfoEn.class);
        if (local == null || local.getCourse_id() != courseInfo.getCourse_id() || local.plan == null || local.plan.getId() != courseInfo.plan.getId())
            return;

        String json = DownloadController.getInstance().getDownloadDao().queryOfflineJson(taskInfo);
        try {
            List<CourseChapterDataEn> list = GsonUtil.fromJson2List(json, CourseChapterDataEn.class);
            if (list == null) return;
            boolean changed = false;
            for (int i = 0; i < list.size(); i++) {
                List<CourseChapterNodeEn> nodes = list.get(i).getChapter_nodes();
                // break leaves only this chapter's loop, so a matching node in another chapter is
                // updated too.
                for (int j = 0; j < nodes.size(); j++) {
                    CourseChapterNodeEn node = nodes.get(j);
                    if (node.getNode_id() == currentNode.getNode_id() && node.getHas_read() == 0) {
                        changed = true;
                        node.setHas_read(1);
                        break;
                    }
                }
            }
            if (changed) {
                String string = GsonUtil.fromList2Json(list);
                OfflineCourseData data = new OfflineCourseData(String.valueOf(courseInfo.plan.getId()), String.valueOf(courseInfo.getSolution_id()), String.valueOf(courseInfo.getCourse_id()), string, taskInfo.userId, taskInfo.version);
                DownloadController.getInstance().getDownloadDao().replaceOfflineInfo(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * All three ids must match, and a missing plan counts as a mismatch.
     */
    private boolean isSameCourse(long planId, long solutionId, long courseId) {
        return courseInfo != null && courseInfo.plan != null && courseInfo.plan.getId() == planId && courseInfo.getCourse_id() == courseId && courseInfo.getSolution_id() == solutionId;
    }

    @Override
    public String getErrorTitle() {
        return currentNode.getNode_name();
    }

    /**
     * With network back, the same node is resumed if it is still the target, otherwise the target
     * node is opened; without network a toast is shown and the error view stays.
     */
    @Override
    public void retryLoad() {
        if (NetworkUtil.isNetworkConnected(this)) {
            hideNetErrorView();
            if (currentNode.equals(targetNode) && browserFragment != null) {
                browserFragment.resumeCourse();
            } else {
                navigateToNode(targetNode);
            }
        } else {
            ToastUtil.showToast(this, getString(R.string.tips_network_error));
        }
    }

    /**
     * Returns null when no fragment of that type has been created yet.
     */
    private BaseBrowserFragment getFragmentByType(int type) {
        // 音频与视频共用同一个Fragment
        return fragmentCache.get(type == 4 ? 1 : type);
    }

    /**
     * Pending messages are removed so they do not touch views after destruction, and both
     * observers are unregistered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        uiHandler.removeMessages(MSG_HIDE_PROGRESS);
        uiHandler.removeMessages(MSG_RESET_SCREEN_ORIENTATION);
        appRuntime.removeObserver(chapterReadListener);
        appRuntime.removeObserver(downloadListener);
    }

}
