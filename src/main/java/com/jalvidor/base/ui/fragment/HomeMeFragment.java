/*
 * Builds the profile tab from fragment_home_my. onCreateView wires the menu rows and level texts
 * to onClick, which maps each view id to a screen, and hands the header, title text and title
 * background to NotifyingScrollView so the title bar fades in as the page scrolls. bindUserInfo
 * copies the cached UserSession into the header views. onResume asks the account and Q&A managers
 * for fresh data, and the public updateUserInfo and updateTaskCorner methods write new values onto
 * the same views. The night checkbox mirrors BaseActivity.isNight() and forwards changes to the
 * activity.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.thirdpart.scrollview.NotifyingScrollView;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.DailyTaskActivity;
import com.jalvidor.base.ui.activity.DebugToolActivity;
import com.jalvidor.base.ui.activity.FeedbackActivity;
import com.jalvidor.base.ui.activity.InfoCollectActivity;
import com.jalvidor.base.ui.activity.LearnFinishActivity;
import com.jalvidor.base.ui.activity.LevelInfoActivity;
import com.jalvidor.base.ui.activity.LiveHistoryActivity;
import com.jalvidor.base.ui.activity.MyCollectionActivity;
import com.jalvidor.base.ui.activity.MyCommunityActivity;
import com.jalvidor.base.ui.activity.MyDownloadActivity;
import com.jalvidor.base.ui.activity.MyExaminationActivity;
import com.jalvidor.base.ui.activity.MyReportWebActivity;
import com.jalvidor.base.ui.activity.MyTaskActivity;
import com.jalvidor.base.ui.activity.PersonInfoActivity;
import com.jalvidor.base.ui.activity.RewardDetailActivity;
import com.jalvidor.base.ui.activity.SettingActivity;
import com.jalvidor.base.ui.activity.SignInActivity;
import com.jalvidor.base.ui.activity.StudyTraceActivity;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The "me" tab: a header with the session user's name, level, credits, gold and avatar, a title
 * bar that fades in as the page scrolls, and rows that each open one screen; the level opens the
 * level details.
 */
public class HomeMeFragment extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {


    /**
     * Header container. When it is null the header fields below stay null and bindUserInfo returns
     * early.
     */
    private View headerView;

    private TextView nameText;
    private TextView levelNameText;
    private TextView levelText;
    private ImageView standardIcon;
    private SimpleDraweeView avatarView;
    private TextView goldText;
    private TextView creditText;

    private TextView taskCornerText;
    private CheckBox nightCheckBox;
    /**
     * Session shown in the header. It starts as UserSession.getInstance and is replaced by each
     * non-null result passed to updateUserInfo; the avatar click reads this field when tapped, so
     * it uses the latest session.
     */
    private UserSession userInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_my, container, false);

        view.findViewById(R.id.right_btn).setOnClickListener(this);
        view.findViewById(R.id.my_task).setOnClickListener(this);
        view.findViewById(R.id.my_exam).setOnClickListener(this);
        view.findViewById(R.id.learnt_course).setOnClickListener(this);
        view.findViewById(R.id.study_track).setOnClickListener(this);
        view.findViewById(R.id.live_history).setOnClickListener(this);
        view.findViewById(R.id.my_report).setOnClickListener(this);
        view.findViewById(R.id.my_download).setOnClickListener(this);
        view.findViewById(R.id.my_favorites).setOnClickListener(this);
        view.findViewById(R.id.daily_task).setOnClickListener(this);
        view.findViewById(R.id.checkin_records).setOnClickListener(this);
        view.findViewById(R.id.suggestion_box).setOnClickListener(this);
        view.findViewById(R.id.info_collect).setOnClickListener(this);
        view.findViewById(R.id.tv_community).setOnClickListener(this);
        PrefsHelper prefsHelper = PrefsHelper.getInstance();
        prefsHelper.getBoolean("isAutoDownload", false);


        nightCheckBox = (CheckBox) view.findViewById(R.id.check_night);
        // The state is set before the listener is attached, so restoring the current mode here
        // does not call setNightMode.
        nightCheckBox.setChecked(BaseActivity.isNight());
        nightCheckBox.setOnCheckedChangeListener(this);

        View titleView = view.findViewById(R.id.title_rl);
        TextView titleText = (TextView) titleView.findViewById(R.id.title);
        titleText.setText(getString(R.string.home_my));
        titleView.findViewById(R.id.left_btn).setVisibility(View.INVISIBLE);
        // Setting the listener makes the title bar clickable, so it takes its own touches; its id
        // has no case in onClick and falls to default.
        titleView.setOnClickListener(this);
        final ImageView rightBtn = (ImageView) titleView.findViewById(R.id.right_btn);
        rightBtn.setImageResource(R.drawable.icon_my_setting_white);
        // The title bar starts fully transparent, background and text alike; NotifyingScrollView
        // receives both below and drives their fade.
        titleView.getBackground().setAlpha(0);
        titleText.setAlpha(0);
        TextView debug = (TextView) view.findViewById(R.id.debug_tool);
        debug.setText("调试工具");
        // The layout must keep the debug entry second to last and its divider third to last. Index
        // n - 2 is removed first so that n - 3 still points at the divider: with 10 children,
        // index 8 goes, then index 7.
        if (DebugToolActivity.isDebugEnabled()) {
            debug.setOnClickListener(this);
        } else {
            //移除
            LinearLayout parent = (LinearLayout) debug.getParent();
            int n = parent.getChildCount();
            parent.removeViewAt(n - 2);//textview
            parent.removeViewAt(n - 3);//分割线
        }

        taskCornerText = (TextView) view.findViewById(R.id.my_task_right_up_corner);
        // The badge stays hidden until updateTaskCorner receives a positive count.
        taskCornerText.setVisibility(View.GONE);


        headerView = view.findViewById(R.id.layout_header);

        View head_shadow = view.findViewById(R.id.head_shadow);
        // The header shadow is shown only in night mode.
        if(BaseActivity.isNight()){
            head_shadow.setVisibility(View.VISIBLE);
        }else {
            head_shadow.setVisibility(View.GONE);
        }

        userInfo = UserSession.getInstance(mActivity);

        if (headerView != null) {
            nameText = (TextView) headerView.findViewById(R.id.tv_name);//姓名
            levelNameText = (TextView) headerView.findViewById(R.id.tv_level_name);//当前用户的等级名称
            levelText = (TextView) headerView.findViewById(R.id.tv_level);//LVx——当前用户的当前lv
            levelNameText.setOnClickListener(this);
            levelText.setOnClickListener(this);
            standardIcon = (ImageView) headerView.findViewById(R.id.iv_standard);
            avatarView = (SimpleDraweeView) headerView.findViewById(R.id.civ_user);//头像icon
            goldText = (TextView) headerView.findViewById(R.id.tv_gold);//金币数
            creditText = (TextView) headerView.findViewById(R.id.tv_credit);//学分数
        }

        // Bind the cached session at once so the header is filled before any refresh result
        // arrives.
        bindUserInfo();    //初始化数据

        NotifyingScrollView scrollView = (NotifyingScrollView) view.findViewById(R.id.scroll_view);
        scrollView.setNotifyingByView(headerView);
        scrollView.setTitleView(titleText);
        scrollView.setOverlayDrawable(titleView.getBackground());
        scrollView.setOnAlphaChangeListener(new NotifyingScrollView.OnAlphaChangeListener() {
            @Override
            public void onAlphaChanged(float progress) {
                // Only the end points switch the settings icon: white at 0 while the bar is
                // transparent, the dark icon at 1 once it is opaque. Values in between keep
                // whichever icon was set last.
                if (progress == 0) {
                    rightBtn.setImageResource(R.drawable.icon_my_setting_white);
                } else if (progress == 1) {
                    rightBtn.setImageResource(R.drawable.icon_my_setting);
                }
            }
        });

        return view;
    }

    @Override
    protected boolean isFixTransparentStatusBar() {
        return true;
    }

    /**
     * Pads the title bar by the status bar height and swaps in the titlebar_bg drawable at alpha
     * 0. setBackgroundResource creates a new drawable, so the scroll view must be given this one
     * as its overlay or it would keep fading the old background.
     */
    @Override
    protected void fixTransparentStatusBar(View rootView) {
        View titleView = rootView.findViewById(R.id.title_rl);
        int statusBarHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
        titleView.setPadding(0, statusBarHeight, 0, 0);
        titleView.setBackgroundResource(R.color.titlebar_bg);
        titleView.getBackground().setAlpha(0);
        NotifyingScrollView scrollView = (NotifyingScrollView) rootView.findViewById(R.id.scroll_view);
        scrollView.setOverlayDrawable(titleView.getBackground());
    }

    //接口回调，更新用户信息
    public void updateUserInfo(boolean isSuccess, UserSession res) {
        // Skips failed results and calls made while the fragment is not added or is detached, when
        // the header views may be gone.
        if (!isSuccess || !isAdded() || isDetached()) {
            return;
        }
        // On success a null session keeps the current one, but the header is still rebound.
        if (res != null) {
            userInfo = res;
        }
        bindUserInfo();
    }

    private void refreshMessages() {
        // Only requests fresh user info from AccountManager; nothing is bound here.
        AccountManager accountManager = (AccountManager) appRuntime.getManager(1);
        accountManager.requestUserInfo();

    }

    //接口回调，更新任务角标数目
    public void updateTaskCorner(boolean isSuccess, int count) {
        // Counts 1 to 99 show as digits and 100 or more as 99+: 7 shows 7 and 250 shows 99+. Zero
        // or a negative count hides the badge.
        if (count > 0) {
            taskCornerText.setText((count < 100) ? String.valueOf(count) : "99+");
            taskCornerText.setVisibility(View.VISIBLE);
        } else {
            taskCornerText.setVisibility(View.GONE);
        }

    }

    private void refreshTasks() {
        // Asks QaManager to refresh; in this class the badge changes only through
        // updateTaskCorner.
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.refresh();

    }

    //绑定用户信息
    private void bindUserInfo() {
        // Needs the header views found in onCreateView; with no header or no session nothing is
        // bound.
        if (headerView == null || userInfo == null) {
            return;
        }

        levelText.setText("LV" + userInfo.level);//lv
        String creditStr;
        double currentCredit = userInfo.credit;
        int currentIntCredit = (int) currentCredit;
        // Whole credits print without decimals: 12.0 shows 12 and 12.5 shows 12.5.
        if (currentCredit > currentIntCredit) {
            creditStr = String.valueOf(currentCredit);
        } else {
            creditStr = String.valueOf(currentIntCredit);
        }
        double maxCredit = userInfo.max_credit;
        int maxIntCredit = (int) maxCredit;
        // A positive maximum gives current/max, formatted the same way, so 12.5 and 30.0 show
        // 12.5/30. A maximum of zero or less shows only the current value and hides the standard
        // icon below.
        if (maxCredit > 0) {
            if (maxCredit > maxIntCredit) {
                creditText.setText(creditStr + "/" + maxCredit);
            } else {
                creditText.setText(creditStr + "/" + maxIntCredit);
            }
        } else {
            creditText.setText(creditStr);
        }
        if (maxCredit > 0) {
            standardIcon.setVisibility(View.VISIBLE);
        } else {
            standardIcon.setVisibility(View.GONE);
        }

        // The icon image follows credit_status even while the icon is hidden.
        if (userInfo.credit_status) {
            standardIcon.setImageResource(R.drawable.ic_credit_standard);
        } else {
            standardIcon.setImageResource(R.drawable.ic_credit_unstandard);
        }
        // Each bind sets new listeners that replace the previous ones; tapping the header opens
        // the reward details with argument 0.
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RewardDetailActivity.start(mActivity, 0);
            }
        });

        nameText.setText(userInfo.person_name);//名字
        levelNameText.setText(userInfo.getLevelName());//等级名
        goldText.setText(String.valueOf(userInfo.getGoldCoin()));
        // The avatar URL goes through FrescoHelper.appendSizeSuffix before Fresco loads it.
        avatarView.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(userInfo.header_url)));
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //头像点击
                PersonInfoActivity.start(mActivity, userInfo.user_id);

            }
        });

    }

    @Override
    public void onClick(View v) {

        // The level number and the level name share one case. Some targets use their own start or
        // launch helper, and the rest go through openActivity.
        switch (v.getId()) {
            case R.id.right_btn://设置
                SettingActivity.start(mActivity);
                break;
            case R.id.my_task://我的任务
                openActivity(MyTaskActivity.class);
                break;
            case R.id.my_exam://我的考试
                openActivity(MyExaminationActivity.class);
                break;
            case R.id.learnt_course://学习历史
                openActivity(LearnFinishActivity.class);
                break;
            case R.id.tv_level:
            case R.id.tv_level_name:
                LevelInfoActivity.start(mActivity);
                break;
            case R.id.study_track:
                StudyTraceActivity.launch(mActivity);
                break;
            case R.id.live_history://直播历史
                LiveHistoryActivity.start(mActivity);
                break;
            case R.id.my_report://我的报表
                openActivity(MyReportWebActivity.class);
                break;
            case R.id.my_download://我的下载
                openActivity(MyDownloadActivity.class);
                break;
            case R.id.my_favorites://我的收藏
                openActivity(MyCollectionActivity.class);
                break;
            case R.id.daily_task://每日任务
                DailyTaskActivity.start(getActivity());
                break;
            case R.id.checkin_records://签到记录
                openActivity(SignInActivity.class);
                break;
            case R.id.tv_community://我的社区
                MyCommunityActivity.start(mActivity);
                break;
            case R.id.suggestion_box://意见箱
                openActivity(FeedbackActivity.class);
                break;
            case R.id.info_collect://采集信息
                openActivity(InfoCollectActivity.class);
                break;
            case R.id.debug_tool://调试工具
                openActivity(DebugToolActivity.class);
                break;
            default:
                break;
        }

    }

    private void openActivity(Class<?> cls) {
        // An explicit Intent with no extras.
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();


        // Runs on every resume, so changes made on other screens show when the user returns;
        // nothing is requested while mActivity is null.
        if (mActivity != null) {

            refreshMessages();
            refreshTasks();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    //check_night
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // nightCheckBox is the only view registered for checked changes, so this check passes only
        // for its events.
        if (buttonView == nightCheckBox) {

            mActivity.setNightMode(isChecked);
        }
    }


}
