/*
 * Shows people found by a search with name, department and avatar, and opens a person's space in
 * HomePageActivity when their row is tapped, using the activity passed in.
 */
package com.jalvidor.base.ui.adapter;

import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.Staff;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.HomePageActivity;

import java.util.List;

/**
 * People found by a search; a row opens the person's space.
 */
public class StaffSearchAdapter extends BaseListAdapter<Staff> {

    /**
     * The screen that launches a person's space when a row is tapped.
     */
    private final BaseActivity activity;

    public StaffSearchAdapter(BaseActivity activity, List<Staff> staffList) {
        super(staffList);
        this.activity = activity;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_staff_result_item;
    }

    @Override
    protected void bindView(ViewHolder holder, final Staff staff, int position) {
        holder.findTextView(R.id.tv_name).setText(staff.name);
        holder.findTextView(R.id.tv_department).setText(staff.department_name);
        // A recycled row without a picture must not keep the last person's.
        holder.<SimpleDraweeView>findView(R.id.iv_head).setImageURI(staff.header_url == null ? null : Uri.parse(staff.header_url));
        // A new listener per bind captures the staff member for this position, so a recycled row
        // never opens the previous person.
        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageActivity.start(activity, staff.user_id, staff.name, staff.header_url);
            }
        });
    }
}
