/*
 * Shows an exam-ranking overlay whose visible content is a bitmap snapshot of a second view that
 * is never attached to a window. show inflates both views, bindData fills the snapshot view, lays
 * it out at a fixed 320×500 dp and copies its drawing cache into the image on the overlay. Avatars
 * load after the snapshot, so the image listener posts message 1 and handleMessage calls show
 * again to rebuild and re-snapshot. Closing, sharing or going to the community clears shouldUpdate
 * and removes pending messages, which ends these rebuilds.
 */
package com.jalvidor.base.ui.display;

import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.thirdpart.LinearLayoutForListView;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.HomeActivity;
import com.jalvidor.base.ui.activity.PushWeiboActivity;
import com.jalvidor.base.ui.entity.ExamRankEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.util.ToastUtil;
import com.jalvidor.lib.util.image.ImageUtil;
import com.jalvidor.lib.util.sdCard.MultiCard;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import java.io.File;

public class ExamReportDialog implements Handler.Callback, View.OnClickListener {

    private BaseActivity activity;
    private View rootView;
    private TextView publishTimeText;    //发布时间
    private TextView examNameText;       //考试名称
    private TextView noChallengeText;      //没有挑战者
    private TextView tipText;
    private TextView myNameText;    //我的名字
    private SimpleDraweeView headImage;

    private TextView myRankText;    //我的排名
    private TextView myTimeText;    //消费时间

    private TextView myScoreText;   //我的分数
    private TextView passTypeText;//我的分数类型

    private LinearLayoutForListView rankList;   //排名列表
    private Button shareButton;     //分享按钮
    private View captureView;
    private ImageView captureImage;
    /**
     * Kept so handleMessage can rebuild with the same data.
     */
    private ExamRankEn rankInfo;
    private String personName;


    private File shareFile;

    /**
     * Built with this class as its callback, so messages run on the looper of the thread that
     * constructs the dialog; message 1 is the only one acted on.
     */
    private Handler handler = new Handler(this);
    /**
     * Once set to false it stays false for this instance, and image callbacks then schedule no
     * further rebuilds.
     */
    private boolean shouldUpdate = true;


    public void show(BaseActivity activity, ExamRankEn rankInfo) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        // Each call replaces the previous overlay with fresh views, so a rebuild from
        // handleMessage starts from a clean layout.
        inflateViews(activity);
        this.rankInfo = rankInfo;

        UserSession userSession = UserSession.getInstance(activity);
        personName = userSession.getPersonName();
        bindData(activity);
        if (rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    private void bindData(BaseActivity activity) {
        // Ranks 1–5 are already highlighted inside the list, so the separate "my rank" row and its
        // divider are hidden; larger ranks fill that row from the session and rankInfo.
        if (rankInfo.my_rank <= 5) {
            captureView.findViewById(R.id.layout_my_rank).setVisibility(View.GONE);
            captureView.findViewById(R.id.iv_divider).setVisibility(View.GONE);
        } else {
            myNameText.setText(personName);
            myTimeText.setText(rankInfo.time_spend);
            myRankText.setText("");
            myScoreText.setTextColor(0xFFFE3E0A);
            // The net result of these four lines is the tip text shown and the share button
            // hidden.
            tipText.setVisibility(View.GONE);
            shareButton.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.GONE);
            myRankText.setBackgroundResource(0);
            myRankText.setText(String.valueOf(rankInfo.my_rank));
            myScoreText.setTextColor(0xFF3B3B3B);
            if (rankInfo.pass_type == 0) {
                passTypeText.setText(activity.getString(R.string.score_unit));
            } else {
                passTypeText.setText("%");
            }
            myScoreText.setText(rankInfo.getBestScore());

            UserSession session = UserSession.getInstance(this.activity);
            if (session != null) {
                String headerUrl = session.getHeaderUrl();
                if (headerUrl != null && headerUrl.length() > 0) {
                    headImage.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(headerUrl)));
                }
            }
        }
        // Example: 1 entry shows the no-competitor text, 2–4 entries show the empty-positions
        // text, and 0 or 5 or more entries hide the message.
        int competitorsCount = 0;
        if (rankInfo.rank_data != null) {
            competitorsCount = rankInfo.rank_data.size();
        }
        if (competitorsCount == 1) {
            noChallengeText.setText(activity.getString(R.string.no_competitor_so_sad));
            noChallengeText.setVisibility(View.VISIBLE);
        } else if (competitorsCount < 5 && competitorsCount > 1) {
            noChallengeText.setText(activity.getString(R.string.empty_position_quickly_exam));
            noChallengeText.setVisibility(View.VISIBLE);
        } else {
            noChallengeText.setVisibility(View.GONE);
        }
        // The adapter receives imageListener so each uncached avatar that finishes loading can
        // schedule a rebuild.
        ExamRankAdapter examRankAdapter = new ExamRankAdapter(rankInfo, imageListener);
        rankList.setAdapter(examRankAdapter);
        publishTimeText.setText(this.activity.getString(R.string.txt_publish_rank_time, rankInfo.current_time));
        if (rankInfo.examSourceName != null) {
            examNameText.setText(this.activity.getString(R.string.txt_exam_name2, rankInfo.examSourceName));
        } else {
            examNameText.setText(this.activity.getString(R.string.txt_exam_name, rankInfo.planName, rankInfo.examName));
        }

        //设置截图View的布局
        int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, this.activity.getResources().getDisplayMetrics());
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 500, this.activity.getResources().getDisplayMetrics());
        measureAndLayout(captureView, width, height);

        captureView.setDrawingCacheEnabled(true);
        captureView.buildDrawingCache(true);
        // Needs the layout above; the bitmap holds only the images loaded at this moment, which is
        // why later image loads trigger a rebuild.
        Bitmap cache = captureView.getDrawingCache();
        captureImage.setImageBitmap(cache);
    }

    public void dismiss() {
        if (rootView != null) {
            // rootView was inflated from the activity, so its context is cast back to reach
            // removeFromRootView; rootView itself is not cleared.
            BaseActivity baseActivity = (BaseActivity) rootView.getContext();
            baseActivity.removeFromRootView(rootView);
        }
    }

    private void inflateViews(BaseActivity activity) {
        if (rootView != null) {
            // Removes the old overlay so repeated show calls do not stack copies.
            activity.removeFromRootView(rootView);
        }
        rootView = LayoutInflater.from(activity).inflate(R.layout.exam_report, (ViewGroup) activity.getRootView(), false);
        // A listener on the root makes it clickable, so taps on the backdrop are consumed here (no
        // case matches its id) and do not reach views below.
        rootView.setOnClickListener(this);

        rootView.findViewById(R.id.imgClose).setOnClickListener(this);
        rootView.findViewById(R.id.btnOK).setOnClickListener(this);

        shareButton = (Button) rootView.findViewById(R.id.btnShare);
        shareButton.setOnClickListener(this);
        tipText = (TextView) rootView.findViewById(R.id.txt_tip);
        captureImage = (ImageView) rootView.findViewById(R.id.img_capture);

        // Inflated with attachToRoot false and never added anywhere; it exists only to be drawn
        // into the bitmap and saved for sharing.
        captureView = LayoutInflater.from(activity).inflate(R.layout.item_capture_report_exam, (ViewGroup) activity.getRootView(), false);
        myNameText = (TextView) captureView.findViewById(R.id.txt_my_name);
        headImage = (SimpleDraweeView) captureView.findViewById(R.id.imgHead);
        myRankText = (TextView) captureView.findViewById(R.id.txt_my_rank);
        myScoreText = (TextView) captureView.findViewById(R.id.txt_my_score);

        rankList = (LinearLayoutForListView) captureView.findViewById(R.id.listview);

        publishTimeText = (TextView) captureView.findViewById(R.id.txt_publish_time);
        examNameText = (TextView) captureView.findViewById(R.id.txt_exam_name);
        noChallengeText = (TextView) captureView.findViewById(R.id.txt_no_challenge);
        myTimeText = (TextView) captureView.findViewById(R.id.txt_my_time);
        passTypeText = (TextView) captureView.findViewById(R.id.txt_my_pass_type);

        activity.addToRootView(rootView);

    }

    /**
     * Lays out once at the target size, measures both dimensions exactly, then lays out again with
     * the measured size so the children get positions.
     */
    private void measureAndLayout(View view, int width, int height) {
        view.layout(0, 0, width, height);
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgClose:
                // Each exit clears shouldUpdate and any queued message 1 first; otherwise a queued
                // rebuild would call show and add the overlay again.
                shouldUpdate = false;
                handler.removeMessages(1);
                dismiss();
                break;
            case R.id.btnOK:
                shouldUpdate = false;
                handler.removeMessages(1);
                dismiss();
                break;
            case R.id.btnShare:
                shouldUpdate = false;
                handler.removeMessages(1);
                // The overlay stays open while sharing; only further rebuilds are stopped.
                shareFile = saveScreenshot(captureView);
                if (shareFile != null && shareFile.exists() && shareFile.length() != 0) {
                    Uri uri = Uri.fromFile(shareFile);
                    // The file path is fixed, so Fresco could still hold an older image under the
                    // same URI; evicting it makes the post screen read the new file.
                    Fresco.getImagePipeline().evictFromCache(uri);
                    PushWeiboActivity.startWithContent(activity, activity.getString(R.string.txt_exam_report_simple_content), uri);
                } else {
                    ToastUtil.showToast(activity, v.getContext().getString(R.string.error_share_can_not_share));
                }
                break;
        }
    }

    private File saveScreenshot(View view) {
        File file = null;
        try {
            // The same path is overwritten on each share; any exception is logged and null is
            // returned, which onClick treats as a failed share.
            String path = MultiCard.getInstance(activity).getRootDir() + ".nomedia/exam_share_temp.png";
            file = ImageUtil.saveBitmapByView(view, path);
        } catch (Exception e) {
            FLog.e("MicroReportDisplay", "screenshot error = " + e.getMessage());
        }
        return file;
    }

    /**
     * Does nothing when go is false.
     */
    public void goToCommunity(boolean go) {
        if (go) {
            shouldUpdate = false;
            handler.removeMessages(1);
            dismiss();
            HomeActivity.start(activity, "tab_community");
        }
    }

    private ControllerListener imageListener = new BaseControllerListener() {
        @Override
        public void onFinalImageSet(String id, Object imageInfo,
                                    Animatable animatable) {
            updateAfterImage(id, (ImageInfo) imageInfo, animatable);
        }

        public void updateAfterImage(String id, ImageInfo imageInfo,
                                     Animatable animatable) {
            // Only loads that deliver image info count; the hasMessages check folds several
            // avatars finishing within 200 ms into one rebuild.
            if (imageInfo != null) {
                if (!shouldUpdate) {
                    return;
                }
                if (!handler.hasMessages(1)) {
                    FLog.d("Exam", "onFinalImageSet() send update");
                    handler.sendEmptyMessageDelayed(1, 200);
                }
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                show(activity, rankInfo);
                break;
        }
        return true;
    }
}
