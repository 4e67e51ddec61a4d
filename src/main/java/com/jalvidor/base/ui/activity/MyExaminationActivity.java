/*
 * Shows the user's exams as a paged list that can be filtered by exam type through a dropdown
 * opened from the title. Requests go out through loadExams, and the results come back
 * asynchronously to dataListener.onQuizzesMy, which merges them into the exams list and the
 * adapter. The fields pageIndex, examType and loading are shared by the request side and the
 * response side. Refresh, load-more and filter changes each check loading, and the response
 * handler drops rows whose type no longer matches the current filter. Tapping an exam opens its
 * detail screen, and onActivityResult copies the returned status back into the matching row.
 */
package com.jalvidor.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ElnApplication;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.FilterDropdownAdapter;
import com.jalvidor.base.ui.adapter.MyExamAdapter;
import com.jalvidor.base.ui.entity.ExamDetailEn;
import com.jalvidor.base.ui.entity.MyExamEn;
import com.jalvidor.lib.log.FLog;

import java.util.ArrayList;
import java.util.LinkedList;

public class MyExaminationActivity extends TitlebarActivity implements View.OnClickListener,AdapterView.OnItemClickListener
												,XListView.IXListViewListener{

	private XListView examListView;
	private MyExamAdapter examAdapter;
	/**
	 * Last page whose response was applied; onLoadMore requests pageIndex + 1 without changing it,
	 * and the response handler stores the page it received.
	 */
	private int pageIndex = 0;
	/**
	 * Filter type sent with every request: 0 for the first dropdown row, 1 and 2 for the next two.
	 * A response carrying any other type is discarded.
	 */
	private int examType = 0;
	/**
	 * Set by loadExams and cleared when the response arrives; refresh, load-more and filter
	 * changes check it so they do not start a second request while one is pending.
	 */
	private boolean loading = false;
	/**
	 * Rows gathered across pages: page 1 replaces the contents, later pages append, and the
	 * adapter is handed this same list.
	 */
	private ArrayList<MyExamEn> exams = new ArrayList<MyExamEn>();
	private RelativeLayout filterLayout;
	private XListView filterListView;
	private FilterDropdownAdapter filterAdapter;

	/**
	 * Index of the selected dropdown row, passed to the adapter each time the menu opens so it can
	 * mark the current choice.
	 */
	private int filterPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_examination);
		setTitle(getResources().getStringArray(R.array.my_exam_filter)[0]);
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_exam_arrow_down, 0);
		// Converts 10dp to pixels for the gap between the title text and its arrow icon.
		int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
		titleText.setCompoundDrawablePadding(dp);
		titleText.setOnClickListener(this);
		examListView = (XListView)findViewById(R.id.list);
		// Hidden until the first response arrives, which makes it visible whatever the outcome.
		examListView.setVisibility(View.INVISIBLE);
		examListView.setOnItemClickListener(this);
		examListView.setXListViewListener(this);
		examAdapter = new MyExamAdapter(this);
		examListView.setAdapter(examAdapter);
		filterPosition = 0;
		pageIndex = 1;
		appRuntime.addObserver(dataListener);
		// Initial request is page 1 of type 0, which matches the first filter label set as the
		// title.
		loadExams(examType, pageIndex);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appRuntime.removeObserver(dataListener);
	}

	private void loadExams(int type, int page) {
		loading = true;
		showProgress(getString(R.string.loading_data));
		// The result is not returned here; it arrives later in dataListener.onQuizzesMy.
		QaManager manager = (QaManager) appRuntime.getManager(3);
		manager.requestExams(page, type);
	}

	@Override
	protected void onRestoreData(Bundle savedInstanceState) {

	}

	@Override
	protected void onSaveData(Bundle outState) {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.title:
				// The dropdown is built on the first title tap only.
				if (null == filterLayout) {
					initFilterView();
				}
				if (filterLayout.getVisibility() != View.VISIBLE) {
					showFilterMenu();
				} else {
					hideFilterMenu();
				}
				break;
			// filterLayout has this activity as its click listener, so a click on the view with
			// this id closes the menu.
			case R.id.layoutChoiceOrFilter:
				hideFilterMenu();
				break;
		}
	}

	private void initFilterView() {
		// Inflated against contentView so its layout attributes resolve, but not attached there;
		// it is added to rootView below title_rl instead, which requires rootView to be a
		// RelativeLayout.
		filterLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.choice_or_filter_layout, (ViewGroup) contentView, false);
		filterLayout.setOnClickListener(this);
		filterListView = (XListView)filterLayout.findViewById(R.id.listChoiceOrFilter);
		// The filter rows are fixed, so pull-to-refresh and load-more are turned off.
		filterListView.setPullRefreshEnable(false);
		filterListView.setPullLoadEnable(false);
		filterListView.setOnItemClickListener(this);
		filterAdapter = new FilterDropdownAdapter();
		filterListView.setAdapter(filterAdapter);
		filterLayout.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.BELOW,R.id.title_rl);

		((RelativeLayout) rootView).addView(filterLayout, lp);
	}

	private void showFilterMenu(){
		if (filterLayout.getVisibility() != View.VISIBLE) {
			filterLayout.setVisibility(View.VISIBLE);
		}
		// The labels are rebuilt from the resource array each time the menu opens.
		LinkedList<String> tmpList = new LinkedList<String>();
		String[] sortArray = getResources().getStringArray(R.array.my_exam_filter);
		for (String str : sortArray) {
			tmpList.add(str);
		}
		filterAdapter.setData(tmpList,filterPosition);
		filterAdapter.notifyDataSetChanged();
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_exam_arrow_up, 0);
	}

	private void hideFilterMenu(){
		if (filterLayout.getVisibility() != View.INVISIBLE) {
			filterLayout.setVisibility(View.INVISIBLE);
		}
		titleText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.my_exam_arrow_down, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private ResponseDispatcher dataListener = new ResponseDispatcher() {
		@Override
		public void onQuizzesMy(boolean success, int page, int type, final ArrayList<MyExamEn> exams) {
			loading = false;
			dismissProgress();
			// The filter changed while this request ran, so its rows are dropped and page 1 of the
			// current filter is requested, which sets loading again.
			if (type != examType) {
				pageIndex = 1;
				loadExams(examType, pageIndex);
				return;
			}
			if(examListView.getVisibility()!=View.VISIBLE){
				examListView.setVisibility(View.VISIBLE);
			}
			if(success && null!=exams)
			{
				// An empty page ends paging. pageIndex drops by one but not below 1, and on page 1
				// the adapter is cleared so a filter with no exams shows an empty list.
				if(exams.size()==0){
					pageIndex = Math.max(pageIndex - 1, 1);
					if (1==page) {
						examAdapter.clearExams();
						examAdapter.notifyDataSetChanged();
					}
					examListView.onLoadComplete(true);
				}
				else{
					// Fewer than 20 rows is treated as the last page: 20 rows keeps load-more on,
					// 7 rows ends it.
					examListView.onLoadComplete(exams.size() < 20);
					if (1==page) {
						MyExaminationActivity.this.exams.clear();
					}
					MyExaminationActivity.this.exams.addAll(exams);
					examAdapter.setExams(MyExaminationActivity.this.exams);
					examAdapter.notifyDataSetChanged();
					pageIndex = page;
				}
			}
			else {
				// On failure or a null list the adapter is emptied, paging stops and the next
				// request starts from page 1.
				loading = false;
				if(examListView.getVisibility()!=View.VISIBLE){
					examListView.setVisibility(View.VISIBLE);
				}
				dismissProgress();
				examListView.onLoadComplete(true);
				examAdapter.clearExams();
				examAdapter.notifyDataSetChanged();
				pageIndex = 1;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (parent == examListView) {	//点击跳到考试详情，注意已完成但是过期的逻辑
			Object tag = view.getTag();
			if (tag instanceof MyExamEn) {
				final MyExamEn exam = (MyExamEn) tag;
				// The detail opens directly when the exam is unchecked, not marked invalid, still
				// clickable or finished; otherwise an expiry dialog is shown first.
				if (exam.exam_unchecked ||!exam.valid_status.equals("invalid")||exam.valid_click||exam.is_finished){
					ExamDetailActivity.start(this,exam.quiz_id,exam.name,exam.solution_id,exam.getPlan().getId(),exam.getPlan().getName());
				} else {
					CommonDialog.showDialog(self, self.getString(R.string.honey_hint),
							self.getString(R.string.task_expire) + "！", self.getString(R.string.okay),
							new CommonDialog.OnDialogButtonClick() {

								@Override
								public void onClick(CommonDialog commonDialog, View v) {
									// Confirming the dialog still opens the detail and also
									// reports the access, with solution_id and quiz_id parsed by
									// Long.valueOf.
									ExamDetailActivity.start(MyExaminationActivity.this,exam.quiz_id,exam.name,exam.solution_id,exam.getPlan().getId(),exam.getPlan().getName());
									QaManager manager = (QaManager) ElnApplication.getInstance().getAppRuntime().getManager(3);
									manager.reportTaskAccess(exam.getPlan().getId(),Long.valueOf(exam.solution_id),"quiz",Long.valueOf(exam.quiz_id));
								}
							});
				}
			}
		} else if (parent == filterListView) {
			//选择排序/筛选类型
			Object tag = view.getTag(R.id.tv_position);
			// A position stored in the row's tv_position tag takes precedence over the adapter
			// position.
			int posi = position;
			if (tag instanceof Integer) {
				posi = (Integer) tag;
			}
			filterPosition = posi;
			FLog.d("MyExam", "onItemClick() posi=" + posi);
			TextView tvSortTypeText = (TextView) view.findViewById(R.id.sort_type_text);
			String tvSortTypeTextStr = tvSortTypeText.getText().toString();
			titleText.setText(tvSortTypeTextStr);
			hideFilterMenu();
			int type = 0;
			// Rows 1 and 2 map to types 1 and 2; row 0 and any other row map to type 0.
			switch (posi){
				case 1:
					type = 1;
					break;
				case 2:
					type = 2;
					break;
			}
			examType = type;
			// While a request is in flight, only examType changes. Its response is then dropped
			// and page 1 is requested for the new type.
			if (!loading) {
				pageIndex = 1;
				loadExams(examType, pageIndex);
			}
		}
	}

	@Override
	public void onRefresh() {
		if(!loading){
			pageIndex = 1;
			loadExams(examType, pageIndex);
		}
	}

	@Override
	public void onLoadMore() {
		if(!loading){
			// Only the request uses the next page; the field is set from the page number when the
			// response arrives.
			int pageIndex = this.pageIndex + 1;
			loadExams(examType, pageIndex);
		}
	}

	@Override
	public void onStartPullDown() {
		// Ends the refresh indicator as soon as a pull starts.
		examListView.stopRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reads what the detail screen returned: the first entry of the "list" extra plus the
		// quiz, plan and solution ids that identify the exam.
		ArrayList<ExamDetailEn> examDetailEns = data.getParcelableArrayListExtra("list");
		ExamDetailEn examDetailEn = examDetailEns.get(0);
		String quiz_id = data.getStringExtra("quiz_id");
		long plan_id = data.getLongExtra("plan_id",0);
		String solution_id = data.getStringExtra("solution_id");
		for (MyExamEn exam:exams){
			// Only the first row matching all three ids takes the returned status and validity
			// fields, and then the list redraws.
			if(exam.quiz_id.equals(quiz_id)&&exam.plan.getId() == plan_id && exam.solution_id.equals(solution_id)&&null!=examDetailEn){
				exam.is_finished = examDetailEn.is_finished;
				exam.is_pass = examDetailEn.is_pass ;
				exam.exam_unchecked = examDetailEn.exam_unchecked;
				exam.exam_unchecked = examDetailEn.exam_unchecked;
				exam.valid_status = examDetailEn.valid_status;
				exam.valid_time = examDetailEn.valid_time;
				exam.valid_click = examDetailEn.valid_click;
				exam.valid_time_start = examDetailEn.valid_time_start;
				exam.valid_time_end = examDetailEn.valid_time_end;
				examAdapter.setExams(exams);
				examAdapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
