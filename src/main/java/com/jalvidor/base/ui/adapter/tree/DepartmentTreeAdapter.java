/*
 * Shows a department tree whose rows have a name, an expand arrow and a button that adds the
 * department to focus or removes it through FocusManager. getView tags each row with its TreeNode
 * and makes the adapter the button's listener; onClick climbs from the button to that tag to find
 * the department. A click calls setFocusState and swaps the button for a progress bar. applyState
 * later writes the result into the node's Department and resets stateUI to -1, which re-enables
 * clicks.
 */
package com.jalvidor.base.ui.adapter.tree;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.entity.Department;
import com.jalvidor.base.common.entity.Department2;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.lib.base.BaseApplication;

import java.util.LinkedList;

public class DepartmentTreeAdapter extends TreeAdapter<Department> implements View.OnClickListener {

	/**
	 * Only one cancel dialog is kept; building a new one dismisses any that is still showing.
	 */
	private CommonDialog dialog = null;

	public DepartmentTreeAdapter(LinkedList<TreeNode<Department>> visibleList, LinkedList<TreeNode<Department>> allList) {
		super(visibleList, allList);
	}

	/**
	 * Gives instant feedback after a click by hiding the clicked button and showing the progress
	 * bar reached through its parent; each visibility is written only if it differs.
	 */
	private void showProgress(View view) {
		if (view.getVisibility() != View.INVISIBLE) {
			view.setVisibility(View.INVISIBLE);
		}

		View relLayout = (View) view.getParent();
		ProgressBar bar = (ProgressBar) relLayout.findViewById(R.id.progress_bar);
		if (bar.getVisibility() != View.VISIBLE) {
			bar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = ((BaseActivity) parent.getContext()).getLayoutInflater().inflate(R.layout.department_tree_item, parent, false);
		}

		TreeNode<Department> node = visibleItems.get(position);
		// onClick reads the node back from the button's parent, so relLayout must stay a direct
		// child of this row root.
		view.setTag(node);
		Department department = node.getData();
		int level = node.getLevel();

		ImageView imgTriangle = (ImageView) view.findViewById(R.id.imgTriangle);
		TextView txtName = (TextView) view.findViewById(R.id.txtName);

		txtName.setText(node.getName());
		// Depth is offset by one here, so with indent 20 a level-0 department gets 20 pixels and a
		// level-2 one gets 60.
		imgTriangle.setPadding((indent * (level + 1)), imgTriangle.getPaddingTop(), imgTriangle.getPaddingRight(), imgTriangle.getPaddingBottom());

		if (node.isGroup() && !node.isExpanded()) {// 折叠
			imgTriangle.setImageResource(R.drawable.list_pack);
			imgTriangle.setVisibility(View.VISIBLE);
		} else if (node.isGroup() && node.isExpanded()) {// 展开
			imgTriangle.setImageResource(R.drawable.list_expand);
			imgTriangle.setVisibility(View.VISIBLE);
		} else if (!node.isGroup()) {// 此处待优化
			imgTriangle.setImageResource(R.drawable.list_pack);
			imgTriangle.setVisibility(View.INVISIBLE);
		}

		RelativeLayout relLayout = (RelativeLayout) view.findViewById(R.id.relLayout);
		relLayout.setOnClickListener(this);
		ImageView imgFocus = (ImageView) relLayout.findViewById(R.id.imgFocus);
		TextView txtFocus = (TextView) relLayout.findViewById(R.id.txtFocus);
		ProgressBar bar = (ProgressBar) view.findViewById(R.id.progress_bar);

		int relVisible = View.INVISIBLE;
		int barVisible = View.INVISIBLE;
		// stateUI is checked first, so a row being updated shows the bar even when state is 2 or
		// 0; the button shows only for state 2 or 0 with stateUI not 1 or 3.
		if (department.stateUI == 1 || department.stateUI == 3) {// 处理中，显示进度条
			barVisible = View.VISIBLE;
		} else if (department.state == 2) {// 已关注
			imgFocus.setImageResource(R.drawable.focus_dep_remove);
			txtFocus.setText(R.string.remove_focus);
			txtFocus.setTextColor(parent.getContext().getResources().getColor(R.color.color_b));

			relVisible = View.VISIBLE;
		} else if (department.state == 0) {// 未关注
			imgFocus.setImageResource(R.drawable.focus_dep_add);
			txtFocus.setText(R.string.add_focus);
			txtFocus.setTextColor(parent.getContext().getResources().getColor(R.color.color_f));

			relVisible = View.VISIBLE;
		} else {// 其他状态，显示进度条
			barVisible = View.VISIBLE;
		}
		if (relLayout.getVisibility() != relVisible) {
			relLayout.setVisibility(relVisible);
		}
		if (bar.getVisibility() != barVisible) {
			bar.setVisibility(barVisible);
		}

		return view;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.relLayout: {
			View objView = (View) view.getParent();
			TreeNode<Department> objNode = (TreeNode<Department>) objView.getTag();
			Department department = objNode.getData();

			// Clicks act only while stateUI is -1, the value applyState restores after each
			// update.
			if (department.stateUI == -1) {
				FocusManager manager = (FocusManager) ((AppRuntime2) BaseApplication.getInstance().getAppRuntime()).getManager(2);

				if (department.state == 2) {// 取消关注
					showCancelFocusDialog(view, department);
				} else if (department.state == 0) {// 添加关注
					// Adding is allowed only below 10 focused departments: a count of 9 goes
					// through, while 10 shows the limit toast and changes nothing.
					if (manager.getFocusCount() < 10) {
						manager.setFocusState(department, 2);
						showProgress(view);
					} else {
						Toast.makeText(view.getContext(), R.string.hint_max_focus_departments, Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		}
		}
    }

	private void showCancelFocusDialog(final View view, final Department dep) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
		dialog = CommonDialog.buildTwoButtonDialog(view.getContext(), null, view.getContext().getString(R.string.cancel_focus_confirm), view.getContext().getString(R.string.okay),
				new CommonDialog.OnDialogButtonClick() {
					@Override
					public void onClick(CommonDialog dialog, View v) {
						FocusManager manager = (FocusManager) ((AppRuntime2) BaseApplication.getInstance().getAppRuntime()).getManager(2);
						manager.setFocusState(dep, 0);
						showProgress(view);
					}
				}, view.getContext().getString(R.string.cancel), new CommonDialog.OnDialogButtonClick() {
					@Override
					public void onClick(CommonDialog dialog, View v) {
						// Dismisses through the adapter's field, which holds this same dialog
						// until another one is built.
						DepartmentTreeAdapter.this.dialog.dismiss();
					}
				});
		dialog.show();

	}

	/**
	 * 关注状态更新结束后，刷新列表中对应部门的状态
	 * @param success
	 *            是否更新成功，成功时写入新状态
	 * @param department
	 *            被更新的部门
	 * @param state
	 *            新的关注状态
	 */
	public void applyState(boolean success, Department2 department, int state) {
		// Only visible nodes are searched and the first one with a matching id is updated; the
		// list is not redrawn here, so the row changes on the next notifyDataSetChanged.
		for (TreeNode<Department> objNode : visibleItems) {
			Department dep = objNode.getData();
			if (dep.id == department.id) {
				if (success) {
					dep.state = state;
				}
				// stateUI is reset whether or not the update succeeded, so the button returns and
				// can be clicked again; on failure the old state stays.
				dep.stateUI = -1;
				break;
			}
		}
	}
}
