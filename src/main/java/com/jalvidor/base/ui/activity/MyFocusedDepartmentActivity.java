/*
 * Lists the departments the user follows, with an "add" row above them that opens
 * AddFocusedDepartmentActivity. The list is filled from the manager's cached departments on each
 * resume, and from observer callbacks when a load finishes or a follow state changes. The observer
 * is registered in onCreate and removed in onDestroy.
 */
package com.jalvidor.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.Department2;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.manager.MomentObserver;
import com.jalvidor.base.ui.adapter.FocusDepartmentAdapter2;

import java.util.List;

public class MyFocusedDepartmentActivity extends TitlebarActivity implements View.OnClickListener{
    private FocusDepartmentAdapter2 departmentAdapter;
    private ListView departmentList;

    private FocusManager departmentManager;

    /**
     * Launches this screen from any BaseActivity.
     */
    public static void start(BaseActivity context) {
        Intent intent = new Intent(context, MyFocusedDepartmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        departmentAdapter = new FocusDepartmentAdapter2();
        departmentList = new ListView(this);
        departmentList.setDivider(null);
        setContentView(departmentList);

        setTitle(R.string.my_focused_dep);

        // The add row is added as a header, so it stays above every department and its click
        // reaches onClick.
        RelativeLayout footView = (RelativeLayout) getLayoutInflater().inflate(R.layout.add_focused_dep, departmentList, false);
        footView.setOnClickListener(this);
        departmentList.addHeaderView(footView);
        departmentList.setAdapter(departmentAdapter);

        appRuntime.addObserver(departmentListener);
        departmentManager = (FocusManager) appRuntime.getManager(2);
        departmentManager.loadFocusedDepartments();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the manager's current list on every resume, so departments added on the screen
        // opened from the header appear when the user returns.
        List<Department2> list = departmentManager.getFocusedDepartments();
        departmentAdapter.setFocusList(list);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(departmentListener);
    }

    private MomentObserver departmentListener = new MomentObserver() {
        @Override
        public void onFocusDepartments(boolean isSuccess, List<Department2> list) {
            // A failed load leaves the displayed list as it is.
            if(isSuccess) {
                departmentAdapter.setFocusList(list);
                departmentAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onDepartmentFollowed(boolean isSuccess, Department2 department, int focusState) {
            // Follow-state changes are passed on even when they failed; the adapter receives
            // isSuccess along with the department and state.
            departmentAdapter.updateFocusState(isSuccess, department, focusState);
            departmentAdapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addFocusedDep:
                AddFocusedDepartmentActivity.start(this);
                break;
        }
    }
}
