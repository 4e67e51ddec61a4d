/*
 * Shows one course's detail page and handles its favourite, like, download and evaluate actions.
 * Course data comes from the CourseDataProvider delegate: onCreateView binds the views and calls
 * refreshView, which fills them and works out the download icon from DownloadController. Favourite
 * and like clicks send a request through QaManager and set a pending flag, and the host later
 * calls onFavorResult or onLikeResult to clear it and update the icon. The download icon resource
 * doubles as the download state that onClick branches on, and the host clears the downloading flag
 * through onDownloadStopped or onDownloadFinished.
 */
package com.jalvidor.base.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.service.download.DownloadController;
import com.jalvidor.base.service.download.DownloadState;
import com.jalvidor.base.service.download.DownloadTask;
import com.jalvidor.base.service.download.db.DownloadTaskInfo;
import com.jalvidor.base.ui.activity.CourseEvaluateActivity;
import com.jalvidor.base.ui.activity.CourseEvaluateAddActivity;
import com.jalvidor.base.ui.binder.ValidStatusViewHolder;
import com.jalvidor.base.ui.binder.ValidTimeViewHolder;
import com.jalvidor.base.ui.course.entity.CourseChallengeEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseLabelEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;
import com.jalvidor.base.view.CollapseWebView;
import com.jalvidor.lib.ui.widget.taggroup.TagGroup;
import com.jalvidor.lib.util.NDTextUtil;
import com.jalvidor.lib.util.StringUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.network.NetworkUtil;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick serves the evaluate button and the three action icons, choosing the branch by
 * view id.
 */
public class CourseInfoFragment extends BaseFragment<CourseInfoFragment.CourseDataProvider> implements View.OnClickListener {

    /**
     * Source of the data this fragment renders; refreshView and updateEvaluateButton call these
     * getters again on each refresh, and the callers cope with getTrainAndChapter returning null.
     */
    public interface CourseDataProvider {
        CourseInfoEn getCourseInfo();
        CourseTrainAndChapterEn getTrainAndChapter();
    }

    private boolean finishState;
    /**
     * Read from the fragment arguments and passed to bindChallenge at the end of every
     * refreshView.
     */
    private CourseChallengeEn challenge;
    private View rootView;
    private ImageView collectionIcon = null;//收藏图标
    private ImageView praiseIcon = null;//点赞图标
    private ImageView downIcon = null;//下载图标
    private TextView courseNameView = null;//课程名称TextView
    private LinearLayout studyTimeLayout;
    private TextView validTimeStartView;
    private TextView validTimeEndView;
    private TextView tillOrAfterView;               // 起始或结束时间
    private TextView deadlineView;                  // 结束时间
    private TextView timeStatusView;
    private ImageView timeStatusIcon;

    private ImageView studyStatusIcon;              // 学习状态图标

    private TextView lecturerNameView = null;//讲师TextView
    private RatingBar starsBar = null;//课程评分控件
    private SimpleDraweeView courseImageView = null;//课程封面ImageView
    private WebView webView;
    private TagGroup targetTagGroup = null;//目标人群
    private TagGroup keyTagGroup = null;//关键字
    private LinearLayout keyLayout = null;
    private CollapseWebView descWebView;
    private TextView moreTextView = null;
    private Button evaluateButton = null;//评论按钮

    private List<String> topLabels = null;//筛选出现在顶部的标签
    private List<String> tagLabels = null;//筛选出需要显示在关键字中的标签

    /**
     * Set just before a favourite request is sent and cleared in onFavorResult; while it is true,
     * collection clicks are ignored, so only one request is in flight.
     */
    private boolean favorPending = false;//正在申请收藏或取消
    /**
     * Same guard for like requests: set in toggleLike, cleared in onLikeResult, checked in
     * onClick.
     */
    private boolean likePending = false;//正在请求like

    /**
     * 下载使用的变量
     */
    private boolean downloading = false;

    /**
     * Live task that DownloadController holds for this plan, solution and course, or null when
     * none exists; re-read in refreshView and after a task is created.
     */
    private DownloadTask downloadTask;
    /**
     * Finished-download record from the download DAO for this course and the current user, or null
     * when there is none.
     */
    private DownloadTaskInfo downloadTaskInfo;

    /**
     * Also acts as the download state: normal means not downloaded, press means downloaded or
     * started, and update means a newer version exists. onClick compares it against these
     * drawables, so the icon and this field must always be set together.
     */
    private int downloadIconRes;
    /**
     * Captured in onCreateView and used as the user key in the finished-download query.
     */
    private String userId;

    private boolean firstLoad = true;

    /**
     * Stores both values in the arguments Bundle so they survive fragment recreation; onCreate
     * reads them back under the same keys.
     */
    public static CourseInfoFragment newInstance(boolean finishState,CourseChallengeEn challenge) {
        CourseInfoFragment fragment = new CourseInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("finish_state", finishState);
        args.putParcelable("course_challenge", challenge);



        fragment.setArguments(args);
        return fragment;
    }

    public CourseInfoFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created once and reused: splitLabels clears and refills the same lists on each refresh,
        // and the TagGroups receive these instances.
        topLabels = new ArrayList<>();
        tagLabels = new ArrayList<>();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Defaults to false when the key is absent.
            finishState = bundle.getBoolean("finish_state", false);
            challenge = bundle.getParcelable("course_challenge");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_courseinfo, container, false);
        // Kept so that bindChallenge and the view holders can look up their views after inflation.
        rootView = v;

        courseNameView = (TextView) v.findViewById(R.id.course_name_label);
        studyTimeLayout = (LinearLayout) v.findViewById(R.id.ll_study_time);
        validTimeStartView = (TextView) v.findViewById(R.id.tv_valid_time_start);
        validTimeEndView = (TextView) v.findViewById(R.id.tv_valid_time_end);
        tillOrAfterView = (TextView) v.findViewById(R.id.tv_till_or_after);
        deadlineView = (TextView) v.findViewById(R.id.tv_deadline);
        timeStatusView = (TextView) v.findViewById(R.id.tv_time_status);

        timeStatusIcon = (ImageView) v.findViewById(R.id.iv_time_status);

        studyStatusIcon = (ImageView) v.findViewById(R.id.iv_study_status);

        lecturerNameView = (TextView) v.findViewById(R.id.lecturer_name_label);
        starsBar = (RatingBar) v.findViewById(R.id.stars);
        keyTagGroup = (TagGroup) v.findViewById(R.id.key_list);
        keyLayout = (LinearLayout) v.findViewById(R.id.ll_key);
        targetTagGroup = (TagGroup) v.findViewById(R.id.target_list);
        courseImageView = (SimpleDraweeView) v.findViewById(R.id.iv_course_image);
        descWebView = (CollapseWebView) v.findViewById(R.id.clw_desc);

        // Reads the course info straight from the delegate, so the delegate must already hold
        // course info when the view is created.
        String thumbnailUrl = mDelegate.getCourseInfo().getThumbnail_url();
        // Passing the current controller to the helper lets Fresco reuse it instead of replacing
        // it.
        DraweeController draweeController = FrescoHelper.buildDraweeController(courseImageView.getController(), thumbnailUrl);
        courseImageView.setController(draweeController);


        moreTextView = (TextView) v.findViewById(R.id.more_text);

        // Must run after descWebView is found, because it hands the newly created WebView to it.
        initWebView();

        // Waits until the first draw, when the text view has its width, before truncating the
        // description; removing the listener first makes it run only once, and returning true lets
        // that frame draw.
        moreTextView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                //判断是否大于3行，小于的情况隐藏更多
                moreTextView.getViewTreeObserver().removeOnPreDrawListener(this);

                int lines = 3;//默认折叠收起展示3行

                NDTextUtil.setEllipsize(mActivity, moreTextView, mDelegate.getCourseInfo().getCourse_info(), lines);

                return true;
            }
        });


        evaluateButton = (Button) v.findViewById(R.id.btn_evaluate);//评论按钮

        // Read once here, so the finished-download queries keep the user that was signed in when
        // the view was created.
        userId = UserSession.getInstance(getActivity()).user_id;

        collectionIcon = (ImageView) v.findViewById(R.id.collection_icon);
        praiseIcon = (ImageView) v.findViewById(R.id.praise_icon);
        downIcon = (ImageView) v.findViewById(R.id.down_icon);

        // All three icons route to onClick, where the pending and downloading flags guard repeat
        // taps.
        collectionIcon.setOnClickListener(this);
        praiseIcon.setOnClickListener(this);
        downIcon.setOnClickListener(this);

        // Runs after every view above is bound, because it writes to all of them.
        refreshView();

        return v;
    }

    public void setFinishState(boolean finishState) {
        this.finishState = finishState;
    }

    //重置刷新view
    public void refreshView() {
        // Does nothing before a delegate is attached or while the course info or its plan is
        // missing; the plan id is needed for the download lookups below.
        if (mDelegate == null) {
            return;
        }
        CourseInfoEn courseInfoData = mDelegate.getCourseInfo();
        if (courseInfoData == null || courseInfoData.plan == null) {
            return;
        }
        String name = courseInfoData.getCourse_name();
        courseNameView.setText(name);

        String start = courseInfoData.valid_time_start;
        String end = courseInfoData.valid_time_end;
        // The study-time row is shown only when both dates are non-empty; if either one is
        // missing, the whole row is hidden.
        if (!StringUtils.isEmpty(start) && !StringUtils.isEmpty(end)) {
            studyTimeLayout.setVisibility(View.VISIBLE);
            validTimeStartView.setText(start);
            validTimeEndView.setText(end);
        } else {
            studyTimeLayout.setVisibility(View.GONE);
        }

        // A new holder is built on each refresh; it finds its views inside rootView.
        ValidTimeViewHolder timeViewHolder = new ValidTimeViewHolder(rootView);
        timeViewHolder.bindValidTime(courseInfoData);


        lecturerNameView.setText(courseInfoData.getLecturer_name());
        starsBar.setRating(courseInfoData.getStar_level());

        //显示标签
        splitLabels(courseInfoData.getLabels(), topLabels, tagLabels);
        // Classified top labels go to the target group and tag labels to the keyword group; the
        // keyword row is hidden when there are no tag labels.
        targetTagGroup.setTags(topLabels);
        keyTagGroup.setTags(tagLabels);
        if (tagLabels != null && tagLabels.isEmpty()) {
            keyLayout.setVisibility(View.GONE);
        } else {
            keyLayout.setVisibility(View.VISIBLE);
        }



        // Chooses the icon: a live task gives update when isUpdateAvailable holds, otherwise
        // press; with no task, a finished record gives update when its version is below
        // course_version, otherwise press; with neither, normal. Example: no task, a finished
        // record at version 2, course_version 3, so the icon is update.
        downloadTask = DownloadController.getInstance().getTask(String.valueOf(courseInfoData.plan.getId()), String.valueOf(courseInfoData.getSolution_id()), String.valueOf(courseInfoData.getCourse_id()));
        downloadTaskInfo = DownloadController.getInstance().getDownloadDao().queryFinishedCourseInfo(String.valueOf(courseInfoData.plan.getId()), String.valueOf(courseInfoData.getSolution_id()), String.valueOf(courseInfoData.getCourse_id()), userId);
        if (downloadTask != null) {
            if (isUpdateAvailable(downloadTask, courseInfoData)) {//已经下载过
                downloadIconRes = R.drawable.icon_download_update;
            } else {
                downloadIconRes = R.drawable.icon_download_press;
            }
        } else {
            if (downloadTaskInfo != null) {
                if (downloadTaskInfo.version < courseInfoData.course_version) {
                    downloadIconRes = R.drawable.icon_download_update;
                } else {
                    downloadIconRes = R.drawable.icon_download_press;
                }
            } else {
                downloadIconRes = R.drawable.icon_download_normal;
            }
        }

        downIcon.setBackgroundResource(downloadIconRes);

        // The favourite and like icons mirror the flags held in the course info; the result
        // callbacks later change these flags.
        boolean isFavor = courseInfoData.getIs_favor();
        collectionIcon.setBackgroundResource(isFavor ? R.drawable.icon_collection_press : R.drawable.icon_collection_normal);

        boolean isLike = mDelegate.getCourseInfo().getIs_like();
        praiseIcon.setBackgroundResource(isLike ? R.drawable.icon_praise_press : R.drawable.icon_praise_normal);

        updateEvaluateButton();

        bindChallenge(challenge);
    }


    /**
     * Public so that the host can rebind the status when the challenge changes; before
     * onCreateView has set rootView it does nothing. It binds the argument it is given, not the
     * field.
     */
    public void bindChallenge(CourseChallengeEn challenge) {
        if (rootView != null) {
            ValidStatusViewHolder statusViewHolder = new ValidStatusViewHolder(rootView);
            statusViewHolder.bindStatus(getContext(), challenge, false);
        }
    }

    /**
     * 更新“评论”按钮状态
     */
    private void updateEvaluateButton() {
        // The tag and the listener are set before the null checks, so the button stays clickable
        // and carries the course info even when the label is not updated.
        CourseTrainAndChapterEn trainAndChapter = mDelegate.getTrainAndChapter();
        CourseInfoEn courseInfoData = mDelegate.getCourseInfo();
        evaluateButton.setTag(courseInfoData);
        evaluateButton.setOnClickListener(this);
        if (trainAndChapter == null) {
            return;
        }
        CourseChallengeEn challengeEn = trainAndChapter.pass_way;

        if (courseInfoData == null || trainAndChapter == null || challengeEn == null) {
            return;
        }
        challengeEn.getPass_type();
        int commentState = courseInfoData.getEvaluation_state();
        int passState = challengeEn.getPass_state();

        // The label reads go_comment only when evaluation_state is 0, study is finished, and
        // either no pass config exists or pass_state is 2; otherwise it reads show_comment.
        // Example: state 0, finished, a pass config present and pass_state 1 gives show_comment.
        // onClick compares this text to decide what to open.
        if (commentState == 0 && challengeEn.hasFinishStudy() &&
                (!challengeEn.hasPassConfig() || passState == 2)) {
            evaluateButton.setText(getResources().getString(R.string.go_comment));
        } else {
            evaluateButton.setText(getResources().getString(R.string.show_comment));
        }

    }

    /**
     * 点击状态更换
     */

    private void toggleFavor() {
        // Requests the opposite of the current favourite flag but leaves the local data alone; the
        // flag and icon change only when onFavorResult reports success. On the early return
        // favorPending stays false.
        CourseInfoEn courseInfoData = mDelegate.getCourseInfo();
        if (courseInfoData == null || courseInfoData.plan == null) {
            return;
        }
        favorPending = true;
        boolean isFavor = courseInfoData.getIs_favor();
        isFavor = !isFavor;
        ((QaManager) appRuntime.getManager(3)).setCourseFavor(
                isFavor, courseInfoData.plan.getId(), courseInfoData.getSolution_id(),
                courseInfoData.getCourse_id());
    }

    /**
     * isFavor is the state that was requested. On failure only a toast matching that attempt is
     * shown, and the stored flag and icon keep their old values.
     */
    public void onFavorResult(boolean success, boolean isFavor) {
        favorPending = false;
        if (success) {
            mDelegate.getCourseInfo().setIs_favor(isFavor);
            collectionIcon.setBackgroundResource(isFavor ? R.drawable.icon_collection_press : R.drawable.icon_collection_normal);
            ToastUtil.showToast(mActivity,isFavor ? getString(R.string.favor_success) : getString(R.string.canceled_favor));
        } else {
            ToastUtil.showToast(mActivity,
                            isFavor ? getString(R.string.favor_fail) : getString(R.string.cancel_favor_fail));
        }
    }

    /**
     * Like counterpart of toggleFavor; the request carries the plan and course ids but no solution
     * id.
     */
    private void toggleLike() {
        CourseInfoEn courseInfoData = mDelegate.getCourseInfo();
        if (courseInfoData == null || courseInfoData.plan == null) {
            return;
        }
        likePending = true;
        boolean isLike = courseInfoData.getIs_like();
        isLike = !isLike;
        ((QaManager) appRuntime.getManager(3)).setCourseLike(isLike,
                courseInfoData.plan.getId(), courseInfoData.getCourse_id());
    }

    /**
     * On success it stores the requested like state and switches the icon; on failure the toast
     * depends on whether a like or an unlike was attempted.
     */
    public void onLikeResult(boolean success, boolean isLike) {
        CourseInfoEn courseInfoData = mDelegate.getCourseInfo();
        if (courseInfoData == null || courseInfoData.plan == null) {
            return;
        }
        likePending = false;
        if (success) {
            courseInfoData.setIs_like(isLike);
            praiseIcon.setBackgroundResource(isLike ? R.drawable.icon_praise_press : R.drawable.icon_praise_normal);
            ToastUtil.showToast(getActivity(),isLike ? getString(R.string.like_success) : getString(R.string.canceled_like));
        } else {
            ToastUtil.showToast(getActivity(), isLike ? getString(R.string.like_fail) : getString(R.string.cancel_like_fail));
        }
    }

    /**
     * 判断是否有新版本：已下载版本较低、pack_url非空且pack状态非0
     */
    private boolean isUpdateAvailable(DownloadTask task, CourseInfoEn courseInfoData) {
        // All four conditions must hold. Example: task version 1, course_version 2, a non-empty
        // pack_url and pack_status 1 give true; the same values with pack_status 0 give false.
        return task.getInfo().version < courseInfoData.course_version && courseInfoData.pack_url != null
                && courseInfoData.pack_url.length() > 0 && courseInfoData.pack_status != 0;
    }


    /**
     * The course can be downloaded when pack_status is 1 with a non-empty pack_url, or when
     * pack_status is -1 whatever the URL; otherwise a "not packed yet" toast is shown. On Wi-Fi it
     * creates the task if needed and starts it, on mobile data it asks first, and with no network
     * it shows an error.
     */
    private void downloadByNetwork() {
        CourseInfoEn courseInfoData = mDelegate.getCourseInfo();
        if (courseInfoData == null || courseInfoData.plan == null) {
            return;
        }
        int packStatus = courseInfoData.pack_status;
        String url = courseInfoData.pack_url;
        boolean isFileExist = false;
        if ((packStatus == 1 && !TextUtils.isEmpty(url)) || packStatus == -1) {
            isFileExist = true;
        }
        if (!isFileExist) {
            ToastUtil.showToast(getActivity(), R.string.course_not_pack_later_download);
        } else {
            if (NetworkUtil.isWifiConnected(getActivity())) {
                if (downloadTask == null) {
                    ToastUtil.showToast(mActivity, R.string.course_add_to_download);
                    String userId = UserSession.getInstance(mActivity).user_id;
                    DownloadTaskInfo taskInfo = new DownloadTaskInfo(userId, String.valueOf(courseInfoData.plan.getId()),
                            courseInfoData.plan.getName(), String.valueOf(courseInfoData.getSolution_id()), String.valueOf(courseInfoData.getCourse_id()),
                            courseInfoData.getCourse_name(), courseInfoData.pack_url, courseInfoData.pack_size, courseInfoData.course_version, courseInfoData.getThumbnail_url());
                    // Registers the new task with the current pack URL, size and course_version.
                    DownloadController.getInstance().addOrUpdateTask(taskInfo);
                    // The task is fetched back from the controller after addOrUpdateTask, because
                    // startDownloadTask needs a non-null DownloadTask to set auto-start on.
                    downloadTask = DownloadController.getInstance().getTask(String.valueOf(courseInfoData.plan.getId()), String.valueOf(courseInfoData.getSolution_id()), String.valueOf(courseInfoData.getCourse_id()));
                }
                startDownloadTask();
            } else if (NetworkUtil.isMobileConnected(getActivity())) {
                confirmMobileDownload();
            } else {
                ToastUtil.showToast(mActivity, R.string.error_network_try);
            }
        }

    }

    /**
     * 移动网络时确认流量消耗
     */
    private void confirmMobileDownload() {
        // The positive button repeats the task creation of downloadByNetwork; the cancel button
        // has no listener, so cancelling only closes the dialog.
        CommonDialog.showTwoButtonDialog(getActivity(), getString(R.string.dlg_title),
                getString(R.string.current_net_not_wifi_will_cost),
                getString(R.string.goon_download), new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public void onClick(CommonDialog dialog, View view) {
                        // Checked again when the button is clicked, since the dialog is answered
                        // later and the task may have been created in the meantime.
                        if (downloadTask == null) {
                            String userId = UserSession.getInstance(getActivity()).user_id;
                            CourseInfoEn courseInfoData = mDelegate.getCourseInfo();
                            if (courseInfoData == null || courseInfoData.plan == null) {
                                return;
                            }
                            DownloadTaskInfo taskInfo = new DownloadTaskInfo(userId, String.valueOf(courseInfoData.plan.getId()),
                                    courseInfoData.plan.getName(), String.valueOf(courseInfoData.getSolution_id()), String.valueOf(courseInfoData.getCourse_id()),
                                    courseInfoData.getCourse_name(), courseInfoData.pack_url, courseInfoData.pack_size, courseInfoData.course_version, courseInfoData.getThumbnail_url());
                            DownloadController.getInstance().addOrUpdateTask(taskInfo);
                            downloadTask = DownloadController.getInstance().getTask(String.valueOf(courseInfoData.plan.getId()), String.valueOf(courseInfoData.getSolution_id()), String.valueOf(courseInfoData.getCourse_id()));
                        }
                        startDownloadTask();
                    }
                }, getString(R.string.cancel_download), null);
    }

    /**
     * Shown for an update on mobile data; confirming always builds a fresh task from the current
     * course data through createAndStartDownload.
     */
    private void confirmUpdateDownload() {
        CommonDialog.showTwoButtonDialog(getActivity(), getString(R.string.dlg_title),
                getString(R.string.current_net_not_wifi_will_cost),
                getString(R.string.update), new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public void onClick(CommonDialog dialog, View view) {
                        createAndStartDownload();
                    }
                }, getString(R.string.cancel), null);
    }

    /**
     * Builds task info from the current course data, registers it with the controller, reads the
     * task back and starts it. startDownloadTask dereferences downloadTask, so getTask must return
     * the task just added.
     */
    private void createAndStartDownload() {
        String userId = UserSession.getInstance(getActivity()).user_id;
        CourseInfoEn courseInfoData = mDelegate.getCourseInfo();
        if (courseInfoData == null || courseInfoData.plan == null) {
            return;
        }
        DownloadTaskInfo taskInfo = new DownloadTaskInfo(userId, String.valueOf(courseInfoData.plan.getId()),
                courseInfoData.plan.getName(), String.valueOf(courseInfoData.getSolution_id()), String.valueOf(courseInfoData.getCourse_id()),
                courseInfoData.getCourse_name(), courseInfoData.pack_url, courseInfoData.pack_size, courseInfoData.course_version, courseInfoData.getThumbnail_url());
        DownloadController.getInstance().addOrUpdateTask(taskInfo);

        downloadTask = DownloadController.getInstance().getTask(String.valueOf(courseInfoData.plan.getId()), String.valueOf(courseInfoData.getSolution_id()), String.valueOf(courseInfoData.getCourse_id()));

        startDownloadTask();
    }

    /**
     * Requires a non-null downloadTask. Setting the icon to press means a later tap reports the
     * course as downloaded, and downloading stays true, blocking icon clicks, until
     * onDownloadStopped or onDownloadFinished.
     */
    private void startDownloadTask() {
        downloadTask.setAutoStart(true);
        downloadIconRes = R.drawable.icon_download_press;
        downIcon.setBackgroundResource(downloadIconRes);
        DownloadController.getInstance().notifyDownloadStarted();
        downloading = true;
    }

    /**
     * 分类标签
     */
    public static void splitLabels(ArrayList<CourseLabelEn> labelEnList, List<String> topLabels, List<String> tagLabels) {
        // The output lists are cleared first so that repeated calls do not pile up labels; a null
        // input leaves both lists empty.
        topLabels.clear();
        tagLabels.clear();
        if (labelEnList != null) {
            String industry = null;
            String post = null;
            String exp = null;
            // Keeps only the first industry, post and experience label; later labels of those
            // classes fall through and are dropped. Every tag label is kept in input order.
            // Example: post A, industry B, tag C, industry D, tag E gives top [B, A] and tags [C,
            // E].
            for (int i = 0; i < labelEnList.size(); i++) {
                CourseLabelEn labelEn = labelEnList.get(i);
                if (labelEn == null) {
                    continue;
                }
                if (industry == null && "industry".equals(labelEn.getClassification())) {
                    industry = labelEn.getName();
                    continue;
                }
                if (post == null && "post".equals(labelEn.getClassification())) {
                    post = labelEn.getName();
                    continue;
                }
                if (exp == null && "experience".equals(labelEn.getClassification())) {
                    exp = labelEn.getName();
                    continue;
                }
                if ("tag".equals(labelEn.getClassification())) {
                    tagLabels.add(labelEn.getName());
                }
            }
            // The top order is always industry, post, experience, whatever the input order.
            if (industry != null) {
                topLabels.add(industry);
            }
            if (post != null) {
                topLabels.add(post);
            }
            if (exp != null) {
                topLabels.add(exp);
            }
        }
    }

    /**
     * 主界面下载停止
     */
    public void onDownloadStopped() {
        // Clears the flag so the download icon responds again; the icon resource is left
        // unchanged.
        downloading = false;
    }

    /**
     * Same effect as onDownloadStopped: the flag is cleared and the icon is left as it is.
     */
    public void onDownloadFinished() {
        downloading = false;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_evaluate: {
                // The branch is chosen by the label that updateEvaluateButton set, and the tag
                // supplies the course info it stored.
                CourseInfoEn courseInfoData = (CourseInfoEn) evaluateButton.getTag();
                String title = evaluateButton.getText().toString();
                if (getResources().getString(R.string.go_comment).equals(title)) {
                    CourseEvaluateAddActivity.start(mActivity, courseInfoData);
                } else if (getResources().getString(R.string.show_comment).equals(title)) {
                    CourseEvaluateActivity.start(mActivity, Long.toString(courseInfoData.getCourse_id()), null);
                }
                break;
            }
            case R.id.praise_icon: {
                // Taps are ignored while a like request is pending; without a network only a toast
                // is shown and no request is sent.
                if (likePending) {
                    break;
                }
                if (!NetworkUtil.isNetworkConnected(getActivity())) {
                    ToastUtil.showToast(getActivity(),R.string.net_ungivable_retry);
                } else {
                    toggleLike();
                }
                break;
            }
            case R.id.down_icon: {
                // While a started download has not been reported stopped or finished, every tap
                // only repeats this toast.
                if (downloading) {
                    ToastUtil.showToast(mActivity, R.string.course_downloading);
                    break;
                }
                // checkDownloadAllowed may show a warning and still return true; only a false
                // result stops here.
                if (!checkDownloadAllowed()) {
                    break;
                }
                // Update state: both task references are cleared before the dialog, so
                // createAndStartDownload builds a new task. On Wi-Fi an update prompt is shown, on
                // mobile data a data-cost prompt, and with no network an error toast.
                if (downloadIconRes == R.drawable.icon_download_update) {
                    downloadTask = null;
                    downloadTaskInfo = null;
                    if (NetworkUtil.isWifiConnected(getActivity())) {
                        CommonDialog.showTwoButtonDialog(getActivity(), getString(R.string.dlg_title), getString(R.string.course_not_newest_if_update),
                                getString(R.string.update), new CommonDialog.OnDialogButtonClick() {
                                    @Override
                                    public void onClick(CommonDialog dialog, View view) {
                                        createAndStartDownload();
                                    }
                                }, getString(R.string.cancel), null);
                    } else if (NetworkUtil.isMobileConnected(getActivity())) {
                        confirmUpdateDownload();
                    } else {
                        ToastUtil.showToast(mActivity, R.string.error_network_try);
                    }
                } else if (downloadIconRes == R.drawable.icon_download_press) {
                    ToastUtil.showToast(mActivity, R.string.course_downloaded);
                } else {
                    // Normal icon with an existing task: finished, started or waiting states only
                    // toast that it is queued, while paused, to-start and stopped call
                    // downloadByNetwork, which skips creation because downloadTask is set and only
                    // restarts it.
                    if (downloadTask != null) {

                        DownloadState downloadState = downloadTask.getInfo().downloadState;
                        if (downloadState == DownloadState.FINISHED || downloadState == DownloadState.STARTED || downloadState == DownloadState.WAIT) {
                            ToastUtil.showToast(mActivity, R.string.course_add_to_download);
                            break;
                        } else if (downloadState == DownloadState.PAUSED || downloadState == DownloadState.TOSTART || downloadState == DownloadState.STOPPED) {
                            downloadByNetwork();
                        }
                    } else {
                        CourseInfoEn courseInfoData = mDelegate.getCourseInfo();
                        if (courseInfoData == null || courseInfoData.plan == null) {
                            return;
                        }
                        // With no live task, the DAO is queried again for a finished record; only
                        // when none exists does a new download begin.
                        downloadTaskInfo = DownloadController.getInstance()
                                .getDownloadDao()
                                .queryFinishedCourseInfo(String.valueOf(courseInfoData.plan.getId()),
                                        String.valueOf(courseInfoData.getSolution_id()),
                                        Long.toString(courseInfoData.getCourse_id()),
                                        userId);
                        if (downloadTaskInfo == null) {
                            downloadByNetwork();
                        } else {
                            ToastUtil.showToast(mActivity, R.string.course_add_to_download);
                        }
                    }
                }
                break;
            }
            case R.id.collection_icon: {
                // Taps are ignored while a favourite request is pending, and without a network no
                // request is sent.
                if (favorPending) {
                    break;
                }
                if (!NetworkUtil.isNetworkConnected(getActivity())) {
                    ToastUtil.showToast(getActivity(),R.string.net_ungivable_retry);
                } else {
                    toggleFavor();
                }
                break;
            }
        }
    }

    /**
     * 检测课程是否可以下载
     */
    private boolean checkDownloadAllowed() {
        // A null trainAndChapter allows the download. When all nodes are third nodes it is
        // refused; when only some are, a warning is shown but the download is still allowed.
        CourseTrainAndChapterEn trainAndChapter = mDelegate.getTrainAndChapter();
        if (trainAndChapter != null) {
            if (trainAndChapter.isAllThirdNode()) {
                ToastUtil.showToast(mActivity, R.string.no_support_download);
                return false;
            }

            if (trainAndChapter.hasThirdNode()) {
                ToastUtil.showToast(mActivity, R.string.part_of_course_no_download);
            }
        }
        return true;
    }


    /**
     * Lets the host return the icon to not-downloaded; downloadTask and downloadTaskInfo are left
     * as they are.
     */
    public void resetDownloadIcon() {
        downloadIconRes = R.drawable.icon_download_normal;
        downIcon.setBackgroundResource(downloadIconRes);
    }

    private void initWebView() {
        // The WebView is created in code and handed to the collapsing container, which must
        // already be bound.
        webView = new WebView(getContext());
        descWebView.setWebView(webView);
        // A null base URL makes the WebView use about:blank, so relative links in the HTML have no
        // base to resolve against.
        webView.loadDataWithBaseURL(null, mDelegate.getCourseInfo().course_info_html,
                "text/html", "UTF-8", null);
    }

}
