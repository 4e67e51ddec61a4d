/*
 * Fills the course introduction page from a LiveCourseEn. initView only looks up the views.
 * showIntroduction, which can be called again for new data, binds the lecturer block, course name,
 * labels, HTML description, date range, issue number and period intro. The lecturer signature
 * folds to two lines when longer, and the fold and unfold buttons share the measured line count
 * kept in a field.
 */
package com.jalvidor.base.ui.fragment.live;

import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.base.ui.entity.LiveCourseEn;
import com.jalvidor.base.ui.entity.LiveDetailEn;
import com.jalvidor.base.ui.entity.LiveIndustry;
import com.jalvidor.base.view.CollapseWebView;
import com.jalvidor.lib.ui.widget.taggroup.TagGroup;
import com.jalvidor.lib.util.StringUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播课程介绍
 */
public class LiveIntroductionFragment extends LiveBaseFragment<LiveBaseFragment.LiveDelegate> {

    private CollapseWebView descWebView;
    private SimpleDraweeView headImage;
    private TextView courseName;
    private TextView signatureText;
    private TextView lecturerCourse;
    private TextView timeText;
    private TextView onLiveNumText;
    private TextView lecturerNameText;
    private TagGroup labelGroup;
    private TagGroup industryGroup;

    private TextView periodIntroText;
    private FrameLayout signatureLayout;
    private TextView foldView;
    private TextView unfoldView;
    private int lineCount;

    private TextView titleLabel;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_intro;
    }

    @Override
    public void initView(View view) {
        courseName = (TextView) view.findViewById(R.id.tv_name);
        lecturerCourse = (TextView) view.findViewById(R.id.tv_lecturer);
        timeText = (TextView) view.findViewById(R.id.tv_time);
        onLiveNumText = (TextView) view.findViewById(R.id.tv_on_live_num);
        periodIntroText = (TextView) view.findViewById(R.id.tv_period_intro);
        labelGroup = (TagGroup) view.findViewById(R.id.label_list);
        descWebView = (CollapseWebView) view.findViewById(R.id.clw_desc);
        headImage = (SimpleDraweeView) view.findViewById(R.id.iv_lecturer_head);
        lecturerNameText = (TextView) view.findViewById(R.id.tv_lecturer_name);
        industryGroup = (TagGroup) view.findViewById(R.id.tag_industries);
        signatureText = (TextView) view.findViewById(R.id.tv_lecturer_signature);
        signatureLayout = (FrameLayout)view.findViewById(R.id.fl_lecturer_signature);
        foldView = (TextView) view.findViewById(R.id.tv_fold);
        unfoldView = (TextView) view.findViewById(R.id.tv_unfold);
        titleLabel = (TextView) view.findViewById(R.id.tv_title_label);
    }

    public void showIntroduction(LiveCourseEn live) {
        // A null course leaves every view as it was.
        if (live == null) {
            return;
        }

        bindLecturer(live);
        courseName.setText(live.getCourse_name());
        lecturerCourse.setText(live.getTeacher_name());
        List<LiveDetailEn.LiveLabel> labels = live.labels;
        // Null entries are skipped. With no labels, both the label title and the tag group are
        // hidden.
        if (labels != null && !labels.isEmpty()) {
            int count = labels.size();
            List<String> labelsStr = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                LiveDetailEn.LiveLabel label = labels.get(i);
                if (label != null) {
                    labelsStr.add(label.getName());
                }
            }
            labelGroup.setTags(labelsStr);
            titleLabel.setVisibility(View.VISIBLE);
            labelGroup.setVisibility(View.VISIBLE);
        } else {
            titleLabel.setVisibility(View.GONE);
            labelGroup.setVisibility(View.GONE);
        }

        loadDescription(live);
        // Both ends are shown as dates only, joined by "到".
        timeText.setText(TimeUtil.formatMillis(live.begin_time, "yyyy-MM-dd") + " 到 "
                + TimeUtil.formatMillis(live.end_time, "yyyy-MM-dd"));
        // The issue number is shown only when the course has more than one session and the number
        // is above 1, so "第1期" is never shown.
        if (live.lives.size() > 1 && live.on_live_num > 1) {
            onLiveNumText.setText("第" + live.on_live_num + "期");
            onLiveNumText.setVisibility(View.VISIBLE);
        } else {
            onLiveNumText.setVisibility(View.GONE);
        }

        // An empty or missing period intro hides its text view instead of showing a blank line.
        if (StringUtils.isEmpty(live.period_intro)) {
            periodIntroText.setVisibility(View.GONE);
        } else {
            periodIntroText.setVisibility(View.VISIBLE);
            periodIntroText.setText(live.period_intro);
        }
    }

    private void loadDescription(LiveCourseEn live) {
        // Each call builds a new WebView and hands it to the collapsing container, so calling
        // showIntroduction again replaces the previous description view.
        WebView webView = new WebView(getActivity());
        descWebView.setWebView(webView);
        // The HTML is loaded with no base URL, so it is rendered as inline UTF-8 content.
        webView.loadDataWithBaseURL(null, live.description_html, "text/html", "UTF-8", null);
    }

    private void bindLecturer(LiveCourseEn live) {
        // A NullPointerException here is only logged, and the rest of the lecturer binding still
        // runs.
        try {
            headImage.setImageURI(Uri.parse(live.header_url));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        lecturerNameText.setText(live.lecturer);
        signatureText.setText(live.signature);
        // Posting to the view's queue lets the line count be read after the new signature has been
        // laid out. Read right away, it could still reflect the old text.
        signatureText.post(new com.jalvidor.lib.thread.Runnable() {
            @Override
            public void run() {
                // The count is kept in a field because the unfold listener restores exactly this
                // many lines.
                lineCount = signatureText.getLineCount();
                // For example, a five-line signature is cut to two lines with unfold showing,
                // while a two-line one hides the fold controls entirely.
                if (lineCount > 2) {
                    signatureLayout.setVisibility(View.VISIBLE);
                    signatureText.setLines(2);
                    unfoldView.setVisibility(View.VISIBLE);
                    foldView.setVisibility(View.GONE);
                } else {
                    signatureLayout.setVisibility(View.GONE);
                    signatureText.setLines(lineCount);
                }
            }
        });
        // The listeners are set again on each bind. They read lineCount when clicked, so they use
        // the latest measured value.
        foldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureText.setLines(2);
                unfoldView.setVisibility(View.VISIBLE);
                foldView.setVisibility(View.GONE);
            }
        });
        unfoldView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureText.setLines(lineCount);
                unfoldView.setVisibility(View.GONE);
                foldView.setVisibility(View.VISIBLE);
            }
        });
        // With null industries the tag group keeps its previous tags, and null entries are
        // skipped.
        if (live.industries != null) {
            int count = live.industries.size();
            List<String> industries = new ArrayList<>(count);
            for (int i = 0; i < count; i++) {
                LiveIndustry industry = live.industries.get(i);
                if (industry != null) {
                    industries.add(industry.name);
                }
            }
            industryGroup.setTags(industries);
        }
    }
}
