/*
 * Feeds a ListView with the user's collected items, each shown as a course-style row with a type
 * label, title, relative favor time, cover image and validity status. The adapter has two modes:
 * setItems shows the list, and showEmptyState replaces it with a single full-height placeholder
 * row. getView picks the row builder by mode. Each builder recognises a recycled placeholder by
 * the shape of its view, so course rows and the placeholder never reuse each other's layout.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.MyCollectionEn;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.ui.binder.ValidStatusViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class MyCollectionAdapter extends BaseAdapter {

    private Context context;

    /**
     * setItems keeps the caller's list itself, so showEmptyState clears that same list.
     */
    private ArrayList<MyCollectionEn> items = new ArrayList<>();

    /**
     * While true, the adapter reports exactly one row and getCourse returns null.
     */
    private boolean showEmpty; // 是否显示空白

    @Override
    public Object getItem(int position) {
        return getCourse(position);
    }

    public MyCollectionAdapter(Context context) {
        this.context = context;
    }

    public void showEmptyState() {
        showEmpty = true;
        items.clear();
    }

    public void setItems(ArrayList<MyCollectionEn> items) {
        this.items = items;
        showEmpty = false;
    }

    @Override
    public int getCount() {
        // E.g. in empty mode with no items the count is 1, so the placeholder row is drawn;
        // otherwise the count matches items.size().
        return showEmpty ? 1 : items.size();
    }

    public MyCollectionEn getCourse(int pos) {
        return showEmpty ? null : items.get(pos);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View getEmptyView(int position, View convertView, ViewGroup parent) {
        // A recycled placeholder is reused as is; anything else, including null, gets a fresh
        // empty_list_item with the no-data text and icon.
        if (!isEmptyView(convertView)) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_list_item,
                    parent, false);
            TextView tv = (TextView) convertView.findViewById(R.id.empty_no_data);
            tv.setText(R.string.no_data);
            tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty, 0, 0);
        }

        // The placeholder is sized to the parent's current height so the single row fills the
        // list. AbsListView params already on the view are changed in place, and any other params
        // are replaced.
        if (convertView.getLayoutParams() == null) {
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    parent.getHeight()));
        } else {
            ViewGroup.LayoutParams lp = convertView.getLayoutParams();
            if (!(lp instanceof AbsListView.LayoutParams)) {
                convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        parent.getHeight()));
            } else {
                AbsListView.LayoutParams p = (AbsListView.LayoutParams) lp;
                p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                p.height = parent.getHeight();
            }
        }

        return convertView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return showEmpty ? getEmptyView(position, convertView, parent)
                : getCourseView(position, convertView, parent);
    }

    // 空数据视图
    private boolean isEmptyView(View v) {
        // A placeholder is recognised as a RelativeLayout with exactly one child that contains
        // empty_no_data; getCourseView relies on course rows not matching this shape.
        return v != null && v instanceof RelativeLayout
                && ((RelativeLayout) v).getChildCount() == 1
                && v.findViewById(R.id.empty_no_data) != null;
    }

    private View getCourseView(int position, View convertView, ViewGroup parent) {
        // A recycled placeholder is discarded here and a new course_common_item is inflated, since
        // the placeholder has none of the course views looked up below.
        if (convertView == null || isEmptyView(convertView)) {
            convertView = (RelativeLayout) LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.course_common_item, parent, false);
        }
        MyCollectionEn course = items.get(position);
        TextView textTitle = (TextView) convertView.findViewById(R.id.course_name);
        TextView time = (TextView) convertView.findViewById(R.id.time);
        SimpleDraweeView imgCover = (SimpleDraweeView) convertView.findViewById(R.id.imgCourse);
        TextView type = (TextView) convertView.findViewById(R.id.elective_course_type);

        TextView tvTimeStatus = (TextView) convertView.findViewById(R.id.tv_time_status);
        ImageView imgTimeStatus = (ImageView) convertView.findViewById(R.id.iv_time_status);
        ImageView imgStudyStatus = (ImageView) convertView.findViewById(R.id.iv_study_status);

        // Only the four listed types set a background and a label; any other value leaves both
        // unchanged.
        switch (course.type) {
            case "course":
                type.setBackgroundResource(R.drawable.icon_course_bg);
                type.setText(R.string.course);
                break;
            case "trainingClass":
                type.setBackgroundResource(R.drawable.icon_training_bg);
                type.setText(R.string.training);
                break;
            case "exam":
                type.setBackgroundResource(R.drawable.icon_exam_bg);
                type.setText(R.string.exam);
                break;
            case "solution":
                type.setBackgroundResource(R.drawable.icon_solution_bg);
                type.setText(R.string.solution);
                break;
        }

        textTitle.setText(course.task_name);
        time.setText(DateUtil2.formatRelativeTime(course.favor_time));
        imgCover.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(course.img)));

        // Validity status is bound through a new ValidStatusViewHolder created over the row on
        // each call.
        new ValidStatusViewHolder(convertView).bindStatus(context, course, true);

        return convertView;
    }
}
