/*
 * Lists followed departments behind one or two fixed leading entries. The first is a company entry
 * with id 0 at index 0. The second is an "all followed" entry with id -1 at index 1, present while
 * the focus manager reports more than one followed item. setDepartments rebuilds the list from
 * those defaults plus the given departments. updateDepartment adds or removes one department and
 * then checks again whether the id -1 entry should exist. Neither method calls
 * notifyDataSetChanged, so callers must refresh the view themselves.
 */
package com.jalvidor.base.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.Department2;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.lib.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class FocusDepartmentAdapter extends BaseAdapter {

    private Context context = null;

    private List<Department2> departments = null;

    public FocusDepartmentAdapter(Context context) {
        this.context = context;
        departments = new ArrayList<>();
        // Defaults are inserted at once, so the list already has entries before any data arrives.
        addDefaultItems();
    }

    public void setDepartments(List<Department2> departments) {
        this.departments.clear();
        // Clearing and then re-adding the defaults keeps the fixed entries ahead of the appended
        // departments.
        addDefaultItems();
        this.departments.addAll(departments);
    }

    private void addDefaultItems() {
        FocusManager focusManager = (FocusManager) BaseApplication.getInstance().getAppRuntime().getManager(2);
        if (focusManager.getFocusCount() > 1) {
            Department2 departmentNew = new Department2();
            departmentNew.id = -1;
            departmentNew.name = context.getString(R.string.all_focus_department);
            // Inserted at index 0 first, then moved to index 1 when the company entry is inserted
            // in front of it.
            departments.add(0, departmentNew);
        }

        Department2 department = new Department2();
        department.id = 0;
        department.name = context.getString(R.string.community_company);
        // The company entry always ends up at index 0.
        departments.add(0, department);

    }

    public void updateDepartment(Department2 department, int action) {
        // Action 2 appends the department at the end; any other action value removes it.
        if (action == 2) {
            departments.add(department);
        } else {
            departments.remove(department);
        }
        FocusManager focusManager = (FocusManager) BaseApplication.getInstance().getAppRuntime().getManager(2);
        Department2 departmentNew = new Department2();
        departmentNew.id = -1;
        departmentNew.name = context.getString(R.string.all_focus_department);
        // contains and remove compare with equals. Whether this newly built entry matches the one
        // in the list therefore depends on how Department2 defines equality.
        if (focusManager.getFocusCount() > 1) {
            if (!departments.contains(departmentNew)) {
                // Reinserted at index 1, right after the company entry.
                departments.add(1, departmentNew);
            }
        } else {
            departments.remove(departmentNew);
        }

    }

    @Override
    public int getCount() {
        return departments != null ? departments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions give null instead of throwing; getView then leaves the name text
        // as it was.
        return (departments != null && departments.size() > position) ? departments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DepartmentHolder dh;
        if (convertView == null) {
            dh = new DepartmentHolder();
            // Inflated with no parent, so layout params on the XML root are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.follow_department_item, null);
            dh.nameView = (TextView) convertView.findViewById(R.id.tv_department_name);
            convertView.setTag(dh);
        } else {
            dh = (DepartmentHolder) convertView.getTag();
        }

        Department2 department = (Department2) getItem(position);
        if (department != null) {
            dh.nameView.setText(department.name);
        }

        return convertView;
    }

    class DepartmentHolder {
        TextView nameView;
    }
}
