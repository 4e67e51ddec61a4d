/*
 * Shows a paged list of study plans with two dropdown filters (sort order and plan type) and a
 * grid of course labels that narrows the list. Every tab click, dropdown pick, label tap,
 * pull-down, load-more, resume and retry ends in requestStudyPlan, which builds the query from the
 * shared fields orderBy, typeFilter, labelId and pageIndex. Results arrive later through
 * planCallback, registered as an observer in onCreate and removed in onDestroy. The page-1 result
 * replaces the list and later pages are appended to it. The dropdown view is built lazily on the
 * first tab click, and hideFilter resets its state each time it closes.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.StudyPlanAdapter;
import com.jalvidor.base.ui.adapter.FilterDropdownAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.course.entity.CourseCompleteEn;
import com.jalvidor.base.ui.entity.PageInfo;
import com.jalvidor.base.ui.entity.ClassificationEn;
import com.jalvidor.base.ui.home.entity.HomeTaskEn;
import com.jalvidor.lib.log.FLog;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.ui.widget.ExpandGridView.BaseExpandGridData;
import com.jalvidor.lib.ui.widget.ExpandGridView.ExpandGridView;
import com.jalvidor.lib.ui.widget.ExpandGridView.IGridItemClick;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class StudyPlanActivity extends TitlebarActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener, XListView.IXListViewListener,
        FilterDropdownAdapter.OnLastViewClickListener, EmptyEmbeddedContainer.EmptyListener,
        IGridItemClick {

    /**
     * Starts this screen without extras, since onResolveIntent reads nothing.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, StudyPlanActivity.class);
        context.startActivity(intent);
    }

    /**
     * True while the dropdown is open; selectTab uses it with filterType to decide between
     * switching tabs and closing.
     */
    private boolean filterShown = false;
    /**
     * Which dropdown is open: 1 for sort, 2 for type, 0 when closed.
     */
    private int filterType = 0;
    private RelativeLayout selectedTab;

    private RelativeLayout typeTab;
    private RelativeLayout sortTab;
    private RelativeLayout choiceLayout;
    /**
     * Last page requested; 0 means onResume has not run yet, and onLoadMore advances it before the
     * request so a failed page must roll it back.
     */
    private int pageIndex = 0;

    private int startPage = 0;
    /**
     * Current query values; "valid_time" matches sortChoice 2 in onItemClick, and labelId 0
     * matches the synthetic "all" label.
     */
    private String orderBy = "valid_time";
    private String typeFilter = "";
    private long labelId = 0;
    /**
     * Index into sortItems and typeItems of the current pick, passed to the dropdown adapter so it
     * can mark the selected row.
     */
    private int sortChoice = 2;
    private int typeChoice = 0;
    private int labelChoice = 0;

    private LinkedList<String> sortItems = new LinkedList<String>();
    private LinkedList<String> typeItems = new LinkedList<String>();
    private ArrayList<HomeTaskEn> planList;

    private StudyPlanAdapter planAdapter;

    private XListView choiceListView;
    private XListView planListView;
    private FilterDropdownAdapter choiceAdapter;

    private ExpandGridView courseLabelGrid = null;

    @Override
    public void onClick(View view) {
        // Both tab clicks go through selectTab, which toggles the dropdown, and turn off paging in
        // the dropdown list because it holds a short fixed set of options.
        switch (view.getId()) {
            case R.id.layoutSort:
                selectTab(1);
                choiceListView.setPullLoadEnable(false);
                break;
            case R.id.layoutType:
                selectTab(2);
                choiceListView.setPullLoadEnable(false);
                break;
            case R.id.layoutChoiceOrFilter:
                hideFilter();
                break;
            case R.id.title_left_iv:
                finish();
                break;
        }
    }

    private void hideFilter() {
        if (null != selectedTab) {
            selectedTab.setSelected(false);
        }

        if (null != choiceLayout && choiceLayout.getVisibility() != View.GONE) {
            choiceLayout.setVisibility(View.GONE);
        }

        filterShown = false;
        filterType = 0;
    }

    /**
     * A second click on the tab that is already open closes it; any other click opens or switches
     * the dropdown to tabType.
     */
    private void selectTab(int tabType) {
        if (filterShown) {
            if (filterType == tabType) {
                hideFilter();
                return;
            }
            showFilter(tabType);
        } else {
            showFilter(tabType);
        }

        // Copies the tabs' measured widths into their layout params, so later title changes no
        // longer resize the tabs; the check on sortTab alone means this is done only once.
        LinearLayout.LayoutParams sortParams = (LinearLayout.LayoutParams) sortTab.getLayoutParams();
        if (sortParams.width != sortTab.getWidth()) {
            sortParams.width = sortTab.getWidth();
            LinearLayout.LayoutParams levelParams = (LinearLayout.LayoutParams) typeTab.getLayoutParams();
            levelParams.width = typeTab.getWidth();
        }
    }

    /**
     * Creates the dropdown on first use, otherwise just makes it visible, then loads the options
     * and current pick for the chosen tab.
     */
    private void showFilter(int tabType) {

        filterShown = true;
        filterType = tabType;
        if (choiceListView == null) {
            createFilterView();
        } else {

            if (choiceLayout.getVisibility() != View.VISIBLE) {
                choiceLayout.setVisibility(View.VISIBLE);
            }
        }

        if (selectedTab != null) {
            selectedTab.setSelected(false);
        }

        switch (filterType) {
            case 1:
                selectedTab = sortTab;
                selectedTab.setSelected(true);
                choiceAdapter.setData(sortItems, sortChoice);
                break;
            case 2:
                selectedTab = typeTab;
                selectedTab.setSelected(true);
                choiceAdapter.setData(typeItems, typeChoice);
                break;
        }

        choiceAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates the dropdown and adds it below the filter bar; the cast requires contentView to be
     * a RelativeLayout. Clicks on the layout outside the list reach onClick and close it.
     */
    private void createFilterView() {
        choiceLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.choice_or_filter_layout, (ViewGroup) contentView, false);
        choiceLayout.setOnClickListener(this);

        choiceListView = (XListView) choiceLayout.findViewById(R.id.listChoiceOrFilter);
        choiceListView.setOnItemClickListener(this);
        choiceListView.setPullRefreshEnable(false);
        choiceAdapter = new FilterDropdownAdapter();
        choiceListView.setAdapter(choiceAdapter);
        choiceAdapter.setListener(this);
        RelativeLayout.LayoutParams dropDownListParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dropDownListParams.addRule(RelativeLayout.BELOW, R.id.layout_filter);
        ((RelativeLayout) contentView).addView(choiceLayout, dropDownListParams);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_plan);
        setTitle(R.string.study_plan);

        titlebarLayout.setBackgroundColor(getResources().getColor(R.color.titlebar_bg));
        // Option labels come from string arrays, so their order must match the index mapping in
        // onItemClick.
        String[] sortItemStrs = getResources().getStringArray(R.array.study_plan_sort);
        for (String str : sortItemStrs) {
            sortItems.add(str);
        }
        String[] typeItemStrs = getResources().getStringArray(R.array.study_plan_type);
        for (String str : typeItemStrs) {
            typeItems.add(str);
        }

        sortTab = (RelativeLayout) findViewById(R.id.layoutSort);
        sortTab.setOnClickListener(this);

        TextView sortTitle = (TextView) sortTab.getChildAt(0);
        // Sort labels are cut to their first three characters for the tab, as onItemClick does for
        // index 2, so the string at that index must be at least that long.
        sortTitle.setText(sortItems.get(sortChoice).substring(0, 3));

        typeTab = (RelativeLayout) findViewById(R.id.layoutType);
        typeTab.setOnClickListener(this);

        TextView levelTitle = (TextView) typeTab.getChildAt(0);
        levelTitle.setText(typeItems.get(typeChoice));

        planList = new ArrayList<HomeTaskEn>();
        planListView = (XListView) findViewById(R.id.list);
        planAdapter = new StudyPlanAdapter(this, planList);
        planAdapter.bindListView(planListView);
        planListView.setAdapter(planAdapter);
        planListView.setPullRefreshEnable(true); //下拉刷新开启
        planListView.setPullLoadEnable(false);
        planListView.setXListViewListener(this);
        planListView.setOnScrollListener(this);
        // Registers the callback that receives plan pages, label lists and course-completion
        // events; onDestroy removes it.
        appRuntime.addObserver(planCallback);

        courseLabelGrid = (ExpandGridView) findViewById(R.id.egv_course_label);
        courseLabelGrid.setIGridItemClick(this);
        startPage = 1;
        showProgress();
        // Requests every label in one page (size Integer.MAX_VALUE); the progress shown here is
        // dismissed only by the plan-list callback.
        loadCourseLabels(startPage);

        //设置搜索按钮
        setTitlebarDrawable(2, R.drawable.icon_elective_filter_search, 0);
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View v) {
                SearchCourseActivity.start(self, false);
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // first visit loads one page; later visits reload everything already shown
        int count = 1, pageSize;
        if (pageIndex == 0) {
            pageIndex = 1;
            count = pageIndex;
            pageSize = 20;
        } else {
            pageSize = planList.isEmpty() ? 20 : planList.size();
        }
        requestStudyPlan(count, pageSize, orderBy, typeFilter, labelId);
    }

    /**
     * Label request goes to the same manager as plan requests; its reply arrives in
     * onStudyArrangeClassification.
     */
    private void loadCourseLabels(int from){
        ((QaManager) appRuntime.getManager(3)).getStudyArrangeClassification(from, Integer.MAX_VALUE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        planAdapter.release();
        appRuntime.removeObserver(planCallback);
    }

    @Override
    protected void onResolveIntent(Intent intent) {

    }

    @Override
    public void onRetry() {

        // Reloads from page 1 with the default page size, dropping any extra pages already loaded.
        pageIndex = 1;
        int count = 20;
        requestStudyPlan(pageIndex, count, orderBy, typeFilter, labelId);

    }

    public void requestStudyPlan(int page, int pageSize, String orderBy, String classify, long labelId) {
        ((QaManager) appRuntime.getManager(3)).requestStudyPlan(page, pageSize, orderBy, classify, labelId);
    }

    @Override
    public void onLoadMore() {
        // Advanced before the request; the failure branch in onStudyArrangeMore decrements it
        // again if the failed reply is for this page.
        pageIndex++;
        int pageSize = 20;
        requestStudyPlan(pageIndex, pageSize, orderBy, typeFilter, labelId);
    }

    @Override
    public void onStartPullDown() {
        // Ends the pull indicator as soon as a pull-down starts.
        planListView.stopRefresh();
    }

    @Override
    public void onRefresh() {
        int count = pageIndex, pageSize = 20;
        // Resets paging so the reply's index is 1, which makes the callback clear the list before
        // adding rows.
        count = pageIndex = 1;
        requestStudyPlan(count, pageSize, orderBy, typeFilter, labelId);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long long1) {
        // Position falls back to the list position when the row carries no Integer tag under
        // R.id.tv_position.
        int choicePos = position;
        Object choiceObj = view.getTag(R.id.tv_position);
        if (choiceObj instanceof Integer) {
            choicePos = (Integer) choiceObj;
        }
        String result = null;

        switch (filterType) {
            case 1:

                sortChoice = choicePos;
                result = sortItems.get(choicePos);
                // Example: picking index 1 sets "newest" and shows the first two characters; index
                // 2 sets "valid_time" with three; any other index sets "default" and shows the
                // full label.
                if (choicePos == 1) {
                    orderBy = "newest";
                    result = result.substring(0, 2);
                } else if (choicePos == 2) {
                    orderBy = "valid_time";
                    result = result.substring(0, 3);
                } else {
                    orderBy = "default";
                }

                break;
            case 2:
                typeChoice = choicePos;
                result = typeItems.get(choicePos);
                // Type indexes 0 to 4 map to a server filter, with 0 meaning no filter; any other
                // index updates the label but keeps the previous typeFilter.
                if (choicePos == 0) {
                    typeFilter = "";
                } else if (choicePos == 1) {
                    typeFilter = "course";
                } else if (choicePos == 2) {
                    typeFilter = "trainingClass";
                } else if (choicePos == 3) {
                    typeFilter = "exam";
                } else if (choicePos == 4) {
                    typeFilter = "solution";
                }
                break;
        }

        FLog.d("StudyPlan", "onItemClick() typeChoice=" + filterType + " pos=" + choicePos + " str=" + result);

        // selectedTab was set by showFilter when this dropdown opened, so the title goes on the
        // tab whose list was clicked.
        TextView textView = (TextView) selectedTab.getChildAt(0);
        textView.setText(result);

        hideFilter();

        // Any filter change restarts from page 1.
        pageIndex = 1;
        int pageSize = 20;
        requestStudyPlan(pageIndex, pageSize, orderBy, typeFilter, labelId);

    }

    /**
     * Label grid taps keep the chosen label but reset sort and type to their start values (index
     * 2, "valid_time", and index 0, no filter) along with their tab titles, then reload page 1.
     */
    @Override
    public void onItemClick(int position,
                            BaseExpandGridData gridData) {

        if (gridData != null && gridData instanceof ClassificationEn) {
            hideFilter();
            labelId = ((ClassificationEn) gridData).id;
            orderBy = "valid_time";
            typeFilter = "";
            TextView sortTitle = (TextView) sortTab.getChildAt(0);
            sortTitle.setText(sortItems.get(2).substring(0, 3));

            TextView levelTitle = (TextView) typeTab.getChildAt(0);
            levelTitle.setText(typeItems.get(0));
            typeChoice = 0;
            sortChoice = 2;

            pageIndex = 1;
            int pageSize = 20;
            requestStudyPlan(pageIndex, pageSize, orderBy, typeFilter, labelId);

        }

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open dropdown and only leaves the screen when none is shown.
        if (choiceLayout != null && choiceLayout.getVisibility() != View.GONE) {
            hideFilter();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onLastViewClicked() {
        hideFilter();
    }

    private ResponseDispatcher planCallback = new ResponseDispatcher() {
        @Override
        public void onStudyArrangeMore(boolean isSuccess, ArrayList<HomeTaskEn> data, PageInfo pageInfo) {
            dismissProgress();
            if (!isSuccess) {
                if (pageIndex > 1 && pageInfo.index == pageIndex) {
                    pageIndex--;
                }
                planListView.onLoadComplete(false);
                return;
            }
            if ((data != null && data.size() != 0)) {
                // Passes whether this page came back with fewer than 20 rows.
                planListView.onLoadComplete(data.size() < 20);
                // Page 1 replaces the list (refresh, filter change, resume); other pages append.
                if (pageInfo.index == 1) {
                    planList.clear();
                }
                planList.addAll(data);
                planAdapter.setPlans(planList);
                planAdapter.notifyDataSetChanged();
            } else if (pageInfo.index == 1) {
                FLog.d("StudyPlan", "requestStudyPlan() ok. data is empty");
                planListView.onLoadComplete(true);
                planAdapter.clearPlans();
                planAdapter.notifyDataSetChanged();
            } else {
                planListView.onLoadComplete(false);
            }
        }

        @Override
        public void onStudyArrangeClassification(boolean isSuccess, ApiResponse<List<ClassificationEn>> clzResponse) {
            // Prepends a synthetic label with id 0, so picking it sets labelId back to 0 and drops
            // the label filter; it starts as the selected label.
            List<ClassificationEn> dataList = clzResponse.data;
            if(isSuccess) {
                ClassificationEn all = new ClassificationEn();
                all.id = 0;
                all.name = getString(R.string.all_classification);
                dataList.add(0, all);
                courseLabelGrid.setGridData(dataList);
                courseLabelGrid.setSelectedGridData(all);
            }
        }

        @Override
        public void onCourseComplete(boolean result, ApiResponse<CourseCompleteEn> response) {
            // A course finished elsewhere changes the plans' progress.
            if (result) {
                onRetry();
            }
        }
    };

    @Override
    public void onScrollStateChanged(AbsListView absListView, int state) {
        // Acts only when a finger starts dragging the plan list.
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            final View firstView = absListView.getChildAt(0);
            final AbsListView view = absListView;
            // When the list is at the very top and its first child has zero height, waits 50 ms
            // and collapses the grid only if the list has then scrolled past position 0; in every
            // other case it collapses at once.
            if (absListView.getFirstVisiblePosition() == 0 && firstView != null && firstView.getTop() == 0) {
                if(firstView.getBottom() == 0) {
                    ThreadPool.getUIHandler().postDelayed(new com.jalvidor.lib.thread.Runnable() {
                        @Override
                        public void run() {
                            if(view.getFirstVisiblePosition() > 0) {
                                // collapse the label grid
                                courseLabelGrid.setViewMode(1);
                            }

                        }
                    }, 50);
                }
            } else {
                courseLabelGrid.setViewMode(1);
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int av, int count) {

    }
}
