/*
 * Lists the study arrangement's entries with name, plan name, a type label, a finished mark and an
 * image, and opens the fitting detail screen when a row of the bound list is tapped. bindListView
 * makes this adapter the list's item click listener and release undoes it. The item_type string
 * drives both the label in typeName and the screen chosen in onItemClick. setPlans and clearPlans
 * only change the backing list; redrawing is left to the caller.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.activity.CourseDetailActivity;
import com.jalvidor.base.ui.activity.ExamDetailActivity;
import com.jalvidor.base.ui.activity.SolutionCourseDetailActivity;
import com.jalvidor.base.ui.activity.TrainingCourseDetailActivity;
import com.jalvidor.base.ui.home.entity.HomeTaskEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

/**
 * The study arrangement: one row per course, training class, exam or solution, opened by a tap on
 * the list it is bound to.
 */
public class StudyPlanAdapter extends BaseListAdapter<HomeTaskEn> implements AdapterView.OnItemClickListener {

    private Context context;
    private XListView listView;

    public StudyPlanAdapter(Context context, ArrayList<HomeTaskEn> plans) {
        super(plans);
        this.context = context;
    }

    /**
     * Keeps the list so release can later detach this adapter as its click listener.
     */
    public void bindListView(XListView listView) {
        this.listView = listView;
        listView.setOnItemClickListener(this);
    }

    public void setPlans(ArrayList<HomeTaskEn> plans) {
        // Replaces the list reference only; the adapter does not redraw until notifyDataSetChanged
        // is called.
        items = plans;
    }

    public void clearPlans() {
        // Empties the current list in place, so a list passed to the constructor or setPlans is
        // emptied for its owner too.
        items.clear();
    }

    public void release() {
        // Safe to call more than once: after the first call listView is null and nothing more
        // happens.
        if (listView != null) {
            listView.setOnItemClickListener(null);
            listView = null;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_study_plan;
    }

    @Override
    protected void bindView(ViewHolder holder, HomeTaskEn item, int position) {
        holder.findTextView(R.id.tv_name).setText(item.item_name);
        // Every entry must carry a plan, since its name is read here without a check.
        holder.findTextView(R.id.tv_plan_name).setText(item.getPlan().getName());
        holder.findTextView(R.id.tv_type).setText(typeName(item.item_type));
        holder.findView(R.id.tv_finished).setVisibility(item.is_finished ? View.VISIBLE : View.GONE);
        ((SimpleDraweeView) holder.findView(R.id.iv_image)).setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(item.item_img_url)));
    }

    /**
     * Any type other than the three named, null included, is labelled as a course; for example
     * "exam" gives type_exam and "video" gives type_course.
     */
    private int typeName(String type) {
        if ("trainingClass".equals(type)) {
            return R.string.type_training_class;
        } else if ("exam".equals(type)) {
            return R.string.type_exam;
        } else if ("solution".equals(type)) {
            return R.string.type_solution;
        }
        return R.string.type_course;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's header and footer rows carry no entry.
        Object entry = parent.getItemAtPosition(position);
        if (!(entry instanceof HomeTaskEn)) {
            return;
        }
        HomeTaskEn item = (HomeTaskEn) entry;
        // Each type opens its own detail screen; a type outside the four opens nothing, though
        // typeName labels it as a course.
        if ("trainingClass".equals(item.item_type)) {
            TrainingCourseDetailActivity.start(context, String.valueOf(item.item_id));
        } else if ("course".equals(item.item_type)) {
            // Courses are opened with the plan id and the item id, so the course screen knows
            // which arrangement it came from.
            CourseDetailActivity.launchCourse(context, item.getPlan().getId(), item.item_id);
        } else if ("exam".equals(item.item_type)) {
            // Exams take their id as a string plus name, solution id and the plan's id and name.
            ExamDetailActivity.start(context, String.valueOf(item.item_id), item.item_name, item.solution_id,
                    item.getPlan().getId(), item.getPlan().getName());
        } else if ("solution".equals(item.item_type)) {
            SolutionCourseDetailActivity.start(context, String.valueOf(item.getPlan().getId()), String.valueOf(item.item_id));
        }
    }
}
