package com.jalvidor.base.ui.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.Staff;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.base.ui.activity.HomePageActivity;

import java.util.List;

/**
 * People found by a search; a row opens the person's space.
 */
public class StaffSearchAdapter extends BaseAdapter {

    private final BaseActivity activity;
    private final List<Staff> staffList;

    public StaffSearchAdapter(BaseActivity activity, List<Staff> staffList) {
        this.activity = activity;
        this.staffList = staffList;
    }

    @Override
    public int getCount() {
        return staffList.size();
    }

    @Override
    public Object getItem(int position) {
        return staffList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.search_staff_result_item, parent, false);
        }
        final Staff staff = staffList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(staff.name);
        ((TextView) convertView.findViewById(R.id.tv_department)).setText(staff.department_name);
        if (staff.header_url != null) {
            ((SimpleDraweeView) convertView.findViewById(R.id.iv_head)).setImageURI(Uri.parse(staff.header_url));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomePageActivity.start(activity, staff.user_id, staff.name, staff.header_url);
            }
        });
        return convertView;
    }
}
