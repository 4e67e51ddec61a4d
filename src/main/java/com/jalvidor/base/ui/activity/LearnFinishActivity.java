/*
 * Shows the user's finished learning items in a paged list with pull-to-refresh, grouped by month.
 * loadPage shows a loading overlay and asks QaManager for one page of learned courses. The result
 * arrives later on the ResponseDispatcher, which onCreate registers and onDestroy removes. That
 * callback flattens each month group into the shared items list: a header entry first, then the
 * group's course entries. The adapter tells header rows from course rows by whether month is
 * non-empty, and sends taps to evaluation or detail screens by the entry's type. The page field
 * holds the last page requested and is stepped back when a later page fails.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.EvaluationEn;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.util.TimeUtil;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.course.entity.CourseInfoEn;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.FinishLearnEn;
import com.jalvidor.base.ui.entity.LearnedCourseEn;
import com.jalvidor.base.ui.entity.TrainingCourseEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The same page counter drives the pull-to-refresh, load-more and empty-container retry callbacks,
 * so every reload path goes through loadPage.
 */
public class LearnFinishActivity extends TitlebarActivity implements XListView.IXListViewListener, EmptyEmbeddedContainer.EmptyListener {
    /**
     * Set in onCreate; the adapter uses it to inflate rows and the click handler uses it to start
     * screens.
     */
    private Context context = null;

    // UI Object
    private XListView listView;
    /**
     * Created in initViews before the first request, because every response callback calls
     * notifyDataSetChanged on it.
     */
    private FinishLearnAdapter adapter = null;
    private EmptyEmbeddedContainer emptyContainer;

    // Data Object
    private List<FinishLearnEn> items = new ArrayList<FinishLearnEn>();
    /**
     * Handles only the three responses this screen overrides: the learned-course page, a newly
     * added evaluation and a training-class detail.
     */
    private ResponseDispatcher listener = new ResponseDispatcher() {

        @Override
        public void onLearnedCourses(boolean isSucceeded, int page, ArrayList<LearnedCourseEn> list) {
            // Page 1 replaces the whole list, so refresh and retry do not stack duplicates; any
            // other page appends to what is already shown.
            if (page == 1) {
                items.clear();
            }
            if (list != null) {
                for (LearnedCourseEn en : list) {
                    // Every month group yields a header entry, even an empty one; an empty group
                    // keeps its raw month key as the header text.
                    FinishLearnEn enItem = new FinishLearnEn();
                    enItem.month = en.month;
                    items.add(enItem);
                    if (en.data.size() > 0) {

                        // Only non-empty groups get a display label. The month key is parsed as
                        // yyyy-MM and formatted with the display pattern, then the group size and
                        // a unit suffix are appended; a group with 3 courses ends in ", 3" plus
                        // that suffix.
                        enItem.month = TimeUtil.formatMillis(TimeUtil.parseMillis(enItem.month, "yyyy-MM"), "yyyy年M月");
                        enItem.month += ", "
                                + en.data.size() + "门";

                        // Course entries follow their header directly. Elsewhere, course rows are
                        // recognised only by an empty month string.
                        items.addAll(en.data);
                    }
                }

                // The check reads the activity's page field, not the callback's page argument.
                // list.size() counts month groups, not courses, so an empty page 1 shows the
                // no-data state.
                if (list.size() == 0 && LearnFinishActivity.this.page == 1) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                }else{
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                }
                adapter.notifyDataSetChanged();
                // Passes true when fewer than 20 month groups came back, the same value initViews
                // passes before any data arrives.
                listView.onLoadComplete(list.size() < 20);
            } else if (page == 1) {
                adapter.notifyDataSetChanged();
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
            } else {
                // A null list on a later page steps the counter back so the next load-more asks
                // for the same page again. For example, load-more raises page to 3, the call
                // fails, page returns to 2, and the next attempt requests 3 again.
                LearnFinishActivity.this.page = page - 1;
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                listView.onLoadComplete(false);
            }

        }

        @Override
        public void onEvaluationAdded(boolean isSucceeded, EvaluationEn en, String[] imgArr, long id, String type) {
            // Only "course" and "plan" evaluations affect this list. Header rows are skipped, and
            // the first course row whose id matches is marked as evaluated.
            if (type.equals("course") || type.equals("plan")) {
                for (int i = 0; i < items.size(); i++) {
                    FinishLearnEn item = items.get(i);
                    if (!item.month.equals("")) {
                        continue;
                    }
                    if (item.id == id) {
                        item.is_evaluated = FinishLearnEn.EVALUATED;
                        break;
                    }
                }
                // Runs whether or not a row matched, so the comment link text is re-read for every
                // visible row.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTrainingClassDetail(boolean isSucceeded, TrainingCourseEn courseEn, boolean isClockin, String routeId) {
            // A clock-in on a training class reloads the whole list from page 1.
            if (isClockin) {
                onRefresh();
            }
        }
    };

    // Other Object
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_finish_learn);
        context = this;

        this.setTitle(getResources().getString(R.string.text_my_course));

        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(2, R.string.course_history);
        // The button in title-bar slot 2, labelled with the course-history string, opens
        // CourseHistoryActivity.
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View v) {
                Intent intent = new Intent(context, CourseHistoryActivity.class);
                startActivity(intent);
                return true;
            }
        });

        initViews();

        // onDestroy removes this listener again.
        appRuntime.addObserver(listener);
    }

    private void initViews() {
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        listView = (XListView) findViewById(R.id.lv_finish);
        adapter = new FinishLearnAdapter();
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.onLoadComplete(true);
        emptyContainer.setEmptyInterface(this);
        // The first request goes out while the screen is created, using page 1.
        loadPage(page);
    }

    /**
     * Retry from the empty container restarts at page 1, so the response replaces the list instead
     * of appending to it.
     */
    @Override
    public void onRetry() {
        page = 1;
        loadPage(page);
    }

    /**
     * The parameter shadows the page field. The loading overlay set here stays until a response
     * callback sets another empty-container style.
     */
    private void loadPage(int page) {
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING_WITH_VIEW);

        QaManager m_QaMgr = (QaManager) appRuntime.getManager(3);
        m_QaMgr.loadLearnedCourses(page);
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadPage(page);
    }

    /**
     * The pre-increment moves the field before the request, so a failed later page can step it
     * back in onLearnedCourses.
     */
    @Override
    public void onLoadMore() {
        loadPage(++page);
    }

    @Override
    public void onStartPullDown() {

    }

    /**
     * Reads the activity's items list directly and has a single row layout. Each row holds both
     * the month header and the course block, and getView toggles their visibility per entry.
     */
    private class FinishLearnAdapter extends BaseAdapter implements View.OnClickListener {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, because entries carry no stable key that the list uses.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new row is inflated only when nothing is recycled. The holder is stored in the
            // row's tag so recycled rows skip the findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.finish_learn_item, null);
                holder = new ViewHolder();
                holder.monthText = (TextView) convertView.findViewById(R.id.tv_month);
                holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.finish_learn_item);
                holder.courseImage = (SimpleDraweeView) convertView.findViewById(R.id.course_image);
                holder.typeIcon = (TextView) convertView.findViewById(R.id.course_type_icon);
                holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
                holder.passTimeText = (TextView) convertView.findViewById(R.id.tv_pass_time);
                holder.commentLink = (TextView) convertView.findViewById(R.id.comment_link);
                holder.learnAgainLink = (TextView) convertView.findViewById(R.id.learn_again_link);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FinishLearnEn item = (FinishLearnEn) getItem(position);

            // A non-empty month marks a header row. Course rows must set every field below,
            // because recycled views keep the last values shown.
            if (!item.month.equals("")) {
                holder.monthText.setVisibility(View.VISIBLE);
                holder.itemLayout.setVisibility(View.GONE);
                holder.monthText.setText(item.month);
            } else {
                holder.monthText.setVisibility(View.GONE);
                holder.itemLayout.setVisibility(View.VISIBLE);
                // The thumbnail URL passes through FrescoHelper.appendSizeSuffix before it is
                // parsed into a Uri.
                holder.courseImage.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(item.thumbnail_url)));
                holder.courseName.setText(item.name);
                holder.passTimeText.setText(item.pass_time);
                holder.commentLink.setText(item.is_evaluated == FinishLearnEn.EVALUATED ? context.getString(R.string.show_comment) : context.getString(R.string.go_comment));

                // Only four types set the badge. A null or unlisted type leaves the icon view as
                // it was.
                if (item.type != null) {
                    switch (item.type) {
                        case "course":
                            holder.typeIcon.setBackgroundResource(R.drawable.icon_course_bg);
                            holder.typeIcon.setText(R.string.course);
                            break;
                        case "exam":
                            holder.typeIcon.setBackgroundResource(R.drawable.icon_exam_bg);
                            holder.typeIcon.setText(R.string.exam);
                            break;
                        case "trainingClass":
                            holder.typeIcon.setBackgroundResource(R.drawable.icon_training_bg);
                            holder.typeIcon.setText(R.string.training);
                            break;
                        case "solution":
                            holder.typeIcon.setBackgroundResource(R.drawable.icon_solution_bg);
                            holder.typeIcon.setText(R.string.solution);
                            break;
                        default:
                            break;
                    }
                }

                // Both links carry the entry in their tag so onClick can read it back. The row
                // layout itself has no tag.
                holder.commentLink.setTag(item);
                holder.commentLink.setOnClickListener(this);

                holder.learnAgainLink.setTag(item);
                holder.learnAgainLink.setOnClickListener(this);

                // Tapping the row body is handled in onClick as a tap on its learn-again link.
                holder.itemLayout.setOnClickListener(this);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_link:
                    FinishLearnEn commentEn = (FinishLearnEn) v.getTag();
                    // For a course, an evaluated entry opens the evaluation view by course id. An
                    // unevaluated one opens the add-evaluation screen with a CourseInfoEn built
                    // from id and name. Types other than course and trainingClass do nothing here.
                    if (commentEn.type.equals("course")) {
                        CourseInfoEn courseInfoEn = new CourseInfoEn();
                        courseInfoEn.setCourse_id(commentEn.id);
                        courseInfoEn.setCourse_name(commentEn.name);

                        if (commentEn.is_evaluated == FinishLearnEn.EVALUATED) {
                            CourseEvaluateActivity.start(context, Long.toString(courseInfoEn.getCourse_id()), null);
                        } else {
                            CourseEvaluateAddActivity.start(LearnFinishActivity.this, courseInfoEn);
                        }
                    } else if (commentEn.type.equals("trainingClass")) {
                        if (commentEn.is_evaluated == FinishLearnEn.EVALUATED) {
                            TrainingCourseEvaluateActivity.start(context, Long.toString(commentEn.id), true, null);
                        } else {
                            // An unevaluated training class launches the node-evaluation screen
                            // with type "plan", the same type string that onEvaluationAdded
                            // accepts.
                            TrainingCourseNodeEvaluateActivity.launch(context, Long.toString(commentEn.id), commentEn.name, "", "plan");
                        }
                    }
                    break;

                case R.id.learn_again_link:
                    FinishLearnEn againEn = (FinishLearnEn) v.getTag();
                    // Course and solution entries need getPlan() for the plan id. An exam entry
                    // has no learn-again branch and does nothing.
                    if (againEn.type.equals("course")) {
                        CourseDetailActivity.launchCourse(context, againEn.getPlan().getId(), againEn.id);
                    } else if (againEn.type.equals("trainingClass")) {
                        TrainingCourseDetailActivity.start(context, String.valueOf(againEn.id));
                    } else if (againEn.type.equals("solution")) {
                        SolutionCourseDetailActivity.start(context, "" + againEn.getPlan().getId(), "" + againEn.id);
                    }
                    break;
                case R.id.finish_learn_item:
                    // The clicked view is the row layout, so findViewById finds the learn-again
                    // link inside it. The recursive call then takes the learn_again_link branch
                    // using that link's tag.
                    onClick(v.findViewById(R.id.learn_again_link));

                    break;
            }

        }
    }

    /**
     * One holder per inflated row, cached in the row's tag.
     */
    private class ViewHolder {
        TextView monthText; // 月份
        LinearLayout itemLayout; // 已结束的课程
        SimpleDraweeView courseImage; // 课程图片
        TextView typeIcon; // 类型TextView
        TextView courseName; // 课程名称
        TextView passTimeText; // 最后完成时间
        TextView commentLink; // 评论 链接
        TextView learnAgainLink; // 再学一次 链接

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the listener stops response callbacks from updating this screen's views after
        // it is destroyed.
        appRuntime.removeObserver(listener);
    }
}
