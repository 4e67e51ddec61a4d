/*
 * Backs a ListView of departments, each row with a toggle to follow or unfollow it, or a single
 * placeholder row when there is nothing to show. The emptyMode flag decides which kind of row is
 * drawn, and getCount and getView both branch on it. A tap on a toggle reads the department from
 * the row tag, asks the FocusManager for a new state and swaps the toggle for a progress bar.
 * updateFocusState later writes the settled state back into focusList. None of the mutators here
 * call notifyDataSetChanged.
 */
package com.jalvidor.base.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.base.AppRuntime2;
import com.jalvidor.base.common.entity.Department2;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.FocusManager;
import com.jalvidor.base.ui.activity.BaseActivity;
import com.jalvidor.lib.base.BaseApplication;

import java.util.LinkedList;
import java.util.List;

public class FocusDepartmentAdapter2 extends BaseAdapter implements View.OnClickListener {
	/**
	 * True until setFocusList gets a non-empty list; while it is true, getCount reports exactly
	 * one row, the placeholder.
	 */
	private boolean emptyMode = true;
	private CommonDialog confirmDialog = null;
	/**
	 * Owned copy of the departments: setFocusList copies into it rather than keeping the caller's
	 * list.
	 */
	List<Department2> focusList = new LinkedList<Department2>();

	public FocusDepartmentAdapter2(){
	}

	@Override
	public int getCount() {
		return emptyMode ? 1 : focusList.size();
	}

	@Override
	public Object getItem(int position) {
		return focusList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return emptyMode ? getEmptyView(position, convertView, parent) : getFocusView(position, convertView, parent);
	}

	private boolean isEmptyView(View view) {
		// Recognises a recycled placeholder: a RelativeLayout with a single child that holds
		// empty_no_data. With one view type, the list can hand back either kind of row, so both
		// builders test for it.
		if (view != null && view instanceof RelativeLayout && ((ViewGroup) view).getChildCount() == 1 && view.findViewById(R.id.empty_no_data) != null) {
			return true;
		}
		return false;
	}

	private View getEmptyView(int position, View convertView, ViewGroup parent) {
		if (!isEmptyView(convertView)) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_list_item, parent, false);
			TextView textView = (TextView) convertView.findViewById(R.id.empty_no_data);
			textView.setText(R.string.no_data);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.empty, 0, 0);
		}
		// The placeholder takes the list's current height, so a list 800 px tall gets one 800 px
		// row. Existing AbsListView params are edited in place, and any other kind is replaced.
		if (convertView.getLayoutParams() == null) {
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getHeight()));
		} else if (convertView.getLayoutParams() instanceof AbsListView.LayoutParams) {
			AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = parent.getHeight();
		} else {
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getHeight()));
		}
		return convertView;
	}

	private View getFocusView(int position, View convertView, ViewGroup parent) {
		if (convertView == null || isEmptyView(convertView)) {
			convertView = ((BaseActivity) parent.getContext()).getLayoutInflater().
					inflate(R.layout.focused_dep_item, parent, false);
		}
		Department2 focus = focusList.get(position);
		TextView name = (TextView) convertView.findViewById(R.id.txtName);
		name.setText(focus.name);

		RelativeLayout relLayout = (RelativeLayout) convertView.findViewById(R.id.relLayout);
		relLayout.setOnClickListener(this);
		ImageView imgFocus = (ImageView) relLayout.findViewById(R.id.imgFocus);
		TextView txtFocus = (TextView) relLayout.findViewById(R.id.txtFocus);
		// The progress bar is found through relLayout's parent, so it must share that container
		// with relLayout.
		View root = (View) relLayout.getParent();
		ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);

		// State 0 draws the add toggle and state 2 the remove toggle. Any other value hides the
		// toggle and shows the progress bar. Hidden views become INVISIBLE, so the row keeps its
		// size.
		switch (focus.state) {
			case 0:
				imgFocus.setImageResource(R.drawable.focus_dep_add);
				txtFocus.setText(R.string.add_focus);
				txtFocus.setTextColor(parent.getContext().getResources().getColor(R.color.color_f));
				if(relLayout.getVisibility() != View.VISIBLE) {
					relLayout.setVisibility(View.VISIBLE);
				}
				if(progressBar.getVisibility() != View.INVISIBLE) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				break;
			case 2:
				imgFocus.setImageResource(R.drawable.focus_dep_remove);
				txtFocus.setText(R.string.remove_focus);
				txtFocus.setTextColor(parent.getContext().getResources().getColor(R.color.color_b));
				if(relLayout.getVisibility() != View.VISIBLE) {
					relLayout.setVisibility(View.VISIBLE);
				}
				if(progressBar.getVisibility() != View.INVISIBLE) {
					progressBar.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				if(relLayout.getVisibility() != View.INVISIBLE) {
					relLayout.setVisibility(View.INVISIBLE);
				}
				if(progressBar.getVisibility() != View.VISIBLE) {
					progressBar.setVisibility(View.VISIBLE);
				}
				break;
		}
		// onClick reads this tag through the toggle's parent, so relLayout must be a direct child
		// of the row root.
		convertView.setTag(focus);
		return convertView;
	}

	public void setFocusList(List<Department2> focuslist) {
		focusList.clear();
		// focusList is cleared first either way; a null or empty list turns on placeholder mode.
		if(focuslist == null || focuslist.size() == 0) {
			this.emptyMode = true;
		} else {
			this.emptyMode = false;
			focusList.addAll(focuslist);
		}
	}

	/**
	 * Unlike an empty setFocusList, this leaves emptyMode false, so getCount returns 0 and no
	 * placeholder is drawn.
	 */
	public void clearFocusList() {
		focusList.clear();
		emptyMode = false;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.relLayout:{
				FocusManager focusManager2 = (FocusManager) ((AppRuntime2)BaseApplication.getInstance().getAppRuntime()).getManager(2);
				Department2 focusDep = (Department2) ((View) v.getParent()).getTag();
				if(focusDep.state == 2) {
					confirmCancelFocus(v, focusDep);
				} else if(focusDep.state == 0) {
					// Following is capped: with 10 or more already followed, only a toast is
					// shown. Unfollowing (state 2) goes through a confirmation dialog instead.
					if(focusManager2.getFocusCount() < 10) {
						focusManager2.setFocusState(focusDep, 2);
						showLoading(v);
					} else {
						Toast.makeText(v.getContext(), R.string.hint_max_focus_departments, Toast.LENGTH_SHORT).show();
					}
				}
			}
			default:
				break;
		}
	}
	private void showLoading(final View v) {
		if(v.getVisibility() != View.INVISIBLE) {
			v.setVisibility(View.INVISIBLE);
		}
		View root = (View) v.getParent();
		ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.progress_bar);
		if(progressBar.getVisibility() != View.VISIBLE) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}
	private void confirmCancelFocus(final View v, final Department2 department) {
		// A dialog still showing is dismissed before a new one is built, so at most one
		// confirmation is open.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			confirmDialog.dismiss();
		}
		confirmDialog = null;
		confirmDialog = CommonDialog.buildTwoButtonDialog(v.getContext(), null, v.getContext().getString(R.string.cancel_focus_confirm),
				v.getContext().getString(R.string.okay), new CommonDialog.OnDialogButtonClick() {

					@Override
					public void onClick(CommonDialog dialog, View view) {
						FocusManager focusManager2 = (FocusManager) ((AppRuntime2)BaseApplication.getInstance().getAppRuntime()).getManager(2);
						focusManager2.setFocusState(department, 0);
						showLoading(v);
					}
				}, v.getContext().getString(R.string.cancel),
				new CommonDialog.OnDialogButtonClick() {

					@Override
					public void onClick(CommonDialog dialog, View view) {
						confirmDialog.dismiss();
					}
				});
		confirmDialog.show();
	}

	/**
	 * Matches by id. On a match, the state is overwritten only when flag is true, and stateUI is
	 * reset to -1 in every case. A department not in focusList is appended, with emptyMode left
	 * unchanged.
	 */
	public void updateFocusState(boolean flag, Department2 department, int state) {
		for (Department2 focus : focusList) {
			if (focus.id == department.id) {
				if(flag) {
					focus.state = state;
				}
				focus.stateUI = -1;
				return;
			}
		}

		focusList.add(department);
	}
}
