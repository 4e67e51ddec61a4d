/*
 * Builds the course's chapter list by hand inside a LinearLayout. Each chapter becomes a header
 * row followed by one row per node. A node's icon is completed, playable or locked, depending on
 * its read state, whether the course must be studied in order, and whether the pathway's study is
 * finished. A tap passes the node to the delegate only under the same unlock rules.
 * refreshChapters empties the container and rebuilds it from the delegate's current data.
 */
package com.jalvidor.base.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.ui.course.entity.CourseChallengeEn;
import com.jalvidor.base.ui.course.entity.CourseChapterDataEn;
import com.jalvidor.base.ui.course.entity.CourseChapterNodeEn;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.course.entity.CourseTrainAndChapterEn;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.jalvidor.lib.util.ToastUtil;

import java.util.ArrayList;

public class CourseChapterFragment extends BaseFragment<CourseChapterFragment.ChapterDelegate> {

    public interface ChapterDelegate {
        /**
         * 选择文章
         *
         * @param chapterNodeEn
         */
        void onChapterSelected(CourseChapterNodeEn chapterNodeEn);

        CourseInfoEn getCourseInfo();

        CourseTrainAndChapterEn getTrainAndChapter();
    }

    private LinearLayout chapterContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_chapter, container, false);
        chapterContainer = (LinearLayout) mainView.findViewById(R.id.lpcharpter_main);
        // loadChapters reads mDelegate without a null check, so the delegate must be set before
        // the view is created.
        loadChapters();
        return mainView;
    }

    private void loadChapters() {
        CourseTrainAndChapterEn trainAndChapterEn = mDelegate.getTrainAndChapter();
        // Nothing is built when pass_way is null, even if chapter data exists.
        if (trainAndChapterEn != null && trainAndChapterEn.pass_way != null) {
            ArrayList<CourseChapterDataEn> chapterDataEns = trainAndChapterEn.getChapters();
            // fillChapterList adds rows to the container it receives and returns that same
            // instance, so this assignment keeps the same view.
            chapterContainer = buildChapterList(chapterContainer, chapterDataEns);
        }
    }

    /**
     * Needs chapterContainer from onCreateView. The null delegate check prevents clearing the list
     * when nothing could be rebuilt.
     */
    public void refreshChapters() {
        if (mDelegate != null) {
            chapterContainer.removeAllViews();
            loadChapters();
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    private LinearLayout buildChapterList(LinearLayout chapterList, ArrayList<CourseChapterDataEn> mChapterDataEn) {
        chapterList = fillChapterList(chapterList, mChapterDataEn);
        return chapterList;
    }

    private LinearLayout fillChapterList(LinearLayout chapterList, ArrayList<CourseChapterDataEn> mChapterDataEn) {
        Context ctx = chapterList.getContext();
        int topicsSize = mChapterDataEn.size();
        // The flag is updated after each node's row is created, and it carries across chapters.
        // For node read states 1, 1, 0, 0 the rows get preRead true, true, true, false. The first
        // unread node stays reachable, and everything after it counts as "not all previous read".
        boolean readAllPreviousNodes = true;//所有前序节点是否都阅读过
        for (int i = 0; i < topicsSize; i++) {
            CourseChapterDataEn chapterData = mChapterDataEn.get(i);
            LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            chapterList.addView(createChapterHeader(ctx, chapterData.getChapter_name()), param);
            ArrayList<CourseChapterNodeEn> chapterItems = chapterData.getChapter_nodes();
            int chapterNodeSize = chapterItems.size();
            for (int j = 0; j < chapterNodeSize; j++) {
                CourseChapterNodeEn cn = chapterData.getChapter_nodes().get(j);
                chapterList.addView(createChapterItem(ctx, cn, readAllPreviousNodes), param);
                if (cn.getHas_read() == 0) {
                    readAllPreviousNodes = false;
                }
            }
        }
        return chapterList;
    }

    /**
     * Static helper that builds a white vertical block. It holds a single-line, end-ellipsized
     * 16sp chapter title at the fixed header height, with a 0.5dp divider line below it.
     */
    static View createChapterHeader(Context ctx, String chapterName) {
        LinearLayout container = new LinearLayout(ctx);
        container.setBackgroundResource(R.drawable.white);
        container.setOrientation(LinearLayout.VERTICAL);
        TextView chapterView = new TextView(ctx);
        chapterView.setTextColor(ctx.getResources().getColor(R.color.z_1_a));
        chapterView.setText(chapterName);
        chapterView.setGravity(Gravity.CENTER_VERTICAL);
        chapterView.setPadding(ctx.getResources().getDimensionPixelOffset(R.dimen.lp_marginleft), 0, 0, 0);
        chapterView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        chapterView.setSingleLine(true);
        chapterView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, ctx.getResources().getDimensionPixelOffset(R.dimen.lp_charpterheight));
        container.addView(chapterView, param);

        TextView lineView = new TextView(ctx);
        lineView.setBackgroundColor(ctx.getResources().getColor(R.color.line_1_d));
        LayoutParams param2 = new LayoutParams(LayoutParams.MATCH_PARENT, EnvironmentUtils.dip2px(0.5f));
        container.addView(lineView, param2);
        return container;
    }

    private View createChapterItem(final Context ctx, final CourseChapterNodeEn cn, final boolean preRead) {
        // Inflating with a null parent drops the layout params of the XML root. The caller
        // supplies params in addView instead.
        View container = LayoutInflater.from(ctx).inflate(R.layout.lp_chapteritem, null);
        container.setBackgroundResource(R.drawable.white);
        container.setBackgroundResource(R.drawable.common_list_selector);
        ImageView chapterIcon = (ImageView) container.findViewById(R.id.lp_chapter_icon);
        TextView chapterTitle = (TextView) container.findViewById(R.id.lp_chapter_title);
        ImageView chapterType = (ImageView) container.findViewById(R.id.lp_chapter_type);
        final CourseInfoEn course = mDelegate.getCourseInfo();
        CourseChallengeEn pw = null;
        CourseTrainAndChapterEn trainAndChapter = mDelegate.getTrainAndChapter();
        if (trainAndChapter != null) {
            pw = trainAndChapter.pass_way;
        }
        // A final copy of pw, so the anonymous click listener below can capture it.
        final CourseChallengeEn pathway = pw;
        // Because && binds tighter than ||, the condition below reads (course not null and not
        // ordered) or (pathway not null and study finished). Only when both parts are false does
        // preRead choose between play and lock.
        if (cn.getHas_read() == 1) {
            chapterIcon.setBackgroundResource(R.drawable.icon_task_completed);
            chapterTitle.setTextColor(ctx.getResources().getColor(R.color.color_k));
        } else {//没完成
            chapterTitle.setTextColor(ctx.getResources().getColor(R.color.z_1_a));
            if (course != null && !course.is_order || pathway != null && pathway.hasFinishStudy()) {
                chapterIcon.setBackgroundResource(R.drawable.icon_task_play);
            } else {//必须顺序学习的课程，锁住未学的
                if (preRead) {
                    chapterIcon.setBackgroundResource(R.drawable.icon_task_play);
                } else {
                    chapterIcon.setBackgroundResource(R.drawable.icon_task_lock);
                }
            }
        }
        chapterTitle.setText(cn.getNode_name());

        // Node types 1 to 5, 7 and 9 each get a type icon. Type 6 and any unlisted type, such as
        // 8, leave typeIcon at 0, and setImageResource(0) shows no image.
        int node_type = cn.getNode_type();
        int typeIcon = 0;
        switch (node_type) {
            case 1:
                typeIcon = R.drawable.icon_video;
                break;
            case 2:
                typeIcon = R.drawable.icon_file;
                break;
            case 3:
                typeIcon = R.drawable.icon_practice;
                break;
            case 4:
                typeIcon = R.drawable.icon_audio;
                break;
            case 5:
                typeIcon = R.drawable.icon_picture;
                break;
            case 6:
                typeIcon = 0;
                break;
            case 7:
                typeIcon = R.drawable.icon_h5;
                break;
            case 9:
                typeIcon = R.drawable.icon_survey;
                break;
            default:
                break;
        }
        chapterType.setImageResource(typeIcon);
        container.setTag(cn.getChapter_node_id());

        container.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A pathway whose valid_status is "notStarted" swallows every tap, even on
                // unlocked nodes. Otherwise the tap is allowed under the icon's unlock rule or
                // when preRead is true. This check does not look at has_read, so in an ordered
                // course a read node placed after an unread one still shows the lock toast.
                if (pathway != null && "notStarted".equals(pathway.valid_status)) {
                    return;
                } else if (course != null && !course.is_order || preRead || pathway != null && pathway.hasFinishStudy()) { //必须顺序学习的课程，前者阅读完成之前不允许点击后续资料
                    mDelegate.onChapterSelected(cn);
                } else {
                    ToastUtil.showToast(ctx, mActivity.getString(R.string.course_chapter_lock));
                }
            }
        });
        // Only for downloadable courses: nodes where is_third() is true are disabled, so their
        // click listener does not fire, and they get the divider background. All other nodes get a
        // transparent ripple, which replaces the selector set earlier.
        if (course != null && course.is_download) {
            container.setEnabled(!cn.is_third());
            container.setBackgroundResource(cn.is_third() ? R.drawable.ripple_common_divider : R.drawable.ripple_transparent);
        }
        return container;
    }
}
