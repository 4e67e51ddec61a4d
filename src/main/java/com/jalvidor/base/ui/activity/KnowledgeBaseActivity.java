/*
 * Shows a paged list of knowledge items that can be filtered by class and ordered by one of two
 * orders, with pull-to-refresh, load-more and a search shortcut in the title bar. Both the class
 * list and each page of items are requested through QaManager and come back through the
 * ResponseDispatcher, which is registered in loadInitialData and removed in onDestroy. Two
 * dropdown tabs share one overlay list; filterMode records which tab opened it, and a pick updates
 * sortIndex or typeIndex and reloads page 1. pageIndex is the page to request next and is advanced
 * only by a successful response.
 */
package com.jalvidor.base.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.KnowledgeClassEn;
import com.jalvidor.base.common.entity.KnowledgeClassEn.KnowledgeClass;
import com.jalvidor.base.common.entity.KnowledgeEn;
import com.jalvidor.base.common.entity.KnowledgeEn.KnowledgeItem;
import com.jalvidor.base.common.entity.KnowledgeEn.KnowledgePage;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.FilterDropdownAdapter;
import com.jalvidor.base.ui.adapter.KnowledgeListAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class KnowledgeBaseActivity extends TitlebarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, XListView.IXListViewListener, FilterDropdownAdapter.OnLastViewClickListener {
    private RelativeLayout sortLayout;
    private TextView sortDropdown;
    private RelativeLayout typeLayout;
    private TextView typeDropdown;

    private View filterLayout;
    private FilterDropdownAdapter filterAdapter;
    private XListView filterList;
    /**
     * 0 when the overlay shows class names and 1 when it shows order names; it is set in
     * showFilterOptions and read in onItemClick to decide which index a pick updates.
     */
    private int filterMode;
    /**
     * sortNames and knowledgeClasses are kept in the same order, so a position picked from the
     * names also selects the class whose id is sent in loadKnowledge.
     */
    private LinkedList<String> sortNames = new LinkedList<String>();
    private LinkedList<String> typeNames = new LinkedList<String>();
    private ArrayList<KnowledgeClass> knowledgeClasses = new ArrayList<KnowledgeClassEn.KnowledgeClass>();
    /**
     * sortIndex points into knowledgeClasses and sortNames; typeIndex points into typeNames and
     * into orderValues, so those two must line up position by position.
     */
    private int sortIndex;
    private int typeIndex;
    private String[] orderValues = new String[]{"newest", "mostViewed"};

    private EmptyEmbeddedContainer emptyContainer;
    private XListView listView;
    private ArrayList<KnowledgeEn.KnowledgeItem> knowledgeList = new ArrayList<KnowledgeEn.KnowledgeItem>();
    private KnowledgeListAdapter knowledgeAdapter;
    /**
     * The page that the next request asks for; it is reset to 1 for refresh or a filter change and
     * incremented after each successful page that leaves the list non-empty.
     */
    private int pageIndex = 1;

    private ResponseDispatcher listener = new ResponseDispatcher() {
        @Override
        public void onKnowledgeClasses(boolean success, ApiResponse<KnowledgeClassEn> ar) {
            if (success) {
                // Only a successful response changes anything; on failure the class dropdown keeps
                // whatever it already holds.
                List<KnowledgeClass> list = ar.data.items;
                if (list != null && list.size() > 0) {
                    knowledgeClasses.addAll(list);
                    for (KnowledgeClass kc : knowledgeClasses) {
                        sortNames.add(kc.getName());
                    }
                }
                // Inserted at position 0 with id 0 in both lists, so sortIndex 0 always means all
                // classes, and loadKnowledge sends an empty class id for it.
                knowledgeClasses.add(0, new KnowledgeClass(0, "所有分类"));
                sortNames.add(0, "所有分类");
                filterAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onKnowledgeList(boolean success, ApiResponse<KnowledgeEn> ar) {
            // Responses whose flag is 1 are ignored entirely, so neither the list nor the paging
            // state changes.
            if (ar.flag == 1L) {
                return;
            }
            if (success) {
                KnowledgeEn dataBean = ar.data;
                List<KnowledgeItem> list = dataBean.items;
                KnowledgePage page = dataBean.page;
                if (list != null) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                    // Page 1 replaces the accumulated items, for example on refresh or a filter
                    // change, while later pages append to them.
                    if (pageIndex == 1) {
                        knowledgeList.clear();
                    }
                    knowledgeList.addAll(list);
                    knowledgeAdapter.notifyDataSetChanged();
                    if (pageIndex == 1) {
                        if (listView != null) {
                            if (!knowledgeList.isEmpty()) {
                                listView.setSelection(0);
                            }
                        }
                    }
                    // a short page means there is nothing more to load
                    listView.onLoadComplete(list.size() < 20);
                    if (knowledgeList.isEmpty()) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    } else {
                        // For example, a first page of 20 items moves pageIndex to 2, so the next
                        // load-more asks for page 2; a page of 7 still increments pageIndex but
                        // also marks loading as complete.
                        pageIndex++;
                    }
                } else {
                    // A successful response with no item list shows the retry view only if nothing
                    // is displayed yet, and it does not end the load-more state.
                    if (knowledgeList.isEmpty()) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    }
                }
            } else {
                if (knowledgeList.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
                // On failure, load-more is ended with true, and any items already shown stay on
                // screen.
                listView.onLoadComplete(true);
            }
        }
    };

    public static void start(BaseActivity activity) {
        Intent intent = new Intent(activity, KnowledgeBaseActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_base);
        setTitle(R.string.knowledge_base);
        // The right title-bar slot (index 2) gets a search icon, and tapping it opens
        // SearchKnowledgeActivity.
        setTitlebarDrawable(2, R.drawable.icon_elective_filter_search, 0);
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View view) {
                SearchKnowledgeActivity.start(self);
                return true;
            }
        });

        initFilterViews();
        initListView();
        // Views must exist before loadInitialData, because responses write to the adapters and to
        // emptyContainer.
        loadInitialData();
    }

    private void loadInitialData() {
        appRuntime.addObserver(listener);
        // The first page is requested before the classes arrive; knowledgeClasses is still empty
        // at that point, so no class filter is sent.
        loadKnowledge(1);
        QaManager manager = (QaManager) appRuntime.getManager(3);
        manager.loadKnowledgeClasses();
    }

    private void loadKnowledge(int pageIndex) {
        String classId = "";
        // Guards against sortIndex running past the list while the classes have not loaded; an id
        // of 0, which is the all-classes entry, is also sent as an empty string.
        if (knowledgeClasses.size() > sortIndex) {
            int id = knowledgeClasses.get(sortIndex).getId();
            if (id != 0) {
                classId = String.valueOf(id);
            }
        }
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        // The page comes from the argument, the order from orderValues[typeIndex], the sort
        // direction is always desc, and the remaining arguments are fixed at an empty string and
        // 0.
        qaManager.fetchKnowledgeList(pageIndex, classId, orderValues[typeIndex], KnowledgeEn.SortOrder.desc.name(), "", 0);
    }

    private void initFilterViews() {
        sortLayout = (RelativeLayout) findViewById(R.id.layoutSort);
        sortDropdown = (TextView) findViewById(R.id.sort_dropdown);
        sortLayout.setOnClickListener(this);

        typeLayout = (RelativeLayout) findViewById(R.id.layoutType);
        typeDropdown = (TextView) findViewById(R.id.type_dropdown);
        typeLayout.setOnClickListener(this);

        filterLayout = findViewById(R.id.layoutChoiceOrFilter);
        filterLayout.setOnClickListener(this);
        filterList = (XListView) findViewById(R.id.listChoiceOrFilter);
        filterList.setOnItemClickListener(this);
        filterList.setPullRefreshEnable(false);
        filterAdapter = new FilterDropdownAdapter();
        filterAdapter.setListener(this);
        filterList.setAdapter(filterAdapter);
        // The order names come from a string array, and their positions are the typeIndex values
        // that choose orderValues.
        String[] orders = getResources().getStringArray(R.array.knowledge_order);
        for (String name : orders) {
            typeNames.add(name);
        }
    }

    private void initListView() {
        listView = (XListView) findViewById(R.id.list);
        knowledgeAdapter = new KnowledgeListAdapter(this, knowledgeList, false);
        listView.setAdapter(knowledgeAdapter);
        listView.setPullRefreshEnable(true);
        // Load-more starts switched off; only pull-to-refresh is enabled when the screen is set
        // up.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                // Retry requests the current pageIndex, which is 1 until a successful page has
                // been shown.
                loadKnowledge(pageIndex);
            }
        });
        emptyContainer.setNoDataDefault(R.drawable.icon_knowledge_base_empty);
        emptyContainer.setNoDataDefault(getString(R.string.no_data));
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layoutSort:
                toggleFilter(view);
                filterList.setPullLoadEnable(false);
                break;
            case R.id.layoutType:
                toggleFilter(view);
                filterList.setPullLoadEnable(false);
                break;
            case R.id.layoutChoiceOrFilter:
                hideFilters();
                break;
        }
    }

    private void toggleFilter(View view) {
        // The selection is read before hideFilters clears it, so tapping the open tab closes the
        // overlay, and tapping the other tab switches to its options.
        boolean wasSelected = view.isSelected();
        hideFilters();
        if (!wasSelected) {
            view.setSelected(true);
            showFilterOptions(view);
        }

        // When the sort tab's layout width differs from its measured width, both tabs get their
        // current measured widths written into their layout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sortLayout.getLayoutParams();
        if (params.width != sortLayout.getWidth()) {
            params.width = sortLayout.getWidth();
            params = (LinearLayout.LayoutParams) typeLayout.getLayoutParams();
            params.width = typeLayout.getWidth();
        }
    }

    private void showFilterOptions(View view) {
        filterLayout.setVisibility(View.VISIBLE);
        if (view == sortLayout) {
            filterMode = 0;
            // The adapter receives the list together with the current index, so the option in use
            // can be marked in the overlay.
            filterAdapter.setData(sortNames, sortIndex);
        } else if (view == typeLayout) {
            filterMode = 1;
            filterAdapter.setData(typeNames, typeIndex);
        }
        filterAdapter.notifyDataSetChanged();
    }

    private void hideFilters() {
        if (sortLayout.isSelected()) {
            sortLayout.setSelected(false);
        }
        if (typeLayout.isSelected()) {
            typeLayout.setSelected(false);
        }
        if (filterLayout.getVisibility() == View.VISIBLE) {
            filterLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position comes from the view tag set under R.id.tv_position rather than from the
        // position argument, and it falls back to 0 when that tag is missing.
        Object tag = view.getTag(R.id.tv_position);
        int pos = 0;
        if (tag instanceof Integer) {
            pos = (Integer) tag;
        }
        if (filterMode == 0) {
            sortIndex = pos;
            sortDropdown.setText(sortNames.get(pos));
        } else if (filterMode == 1) {
            typeIndex = pos;
            typeDropdown.setText(typeNames.get(pos));
        }

        // The index is updated before the request, because loadKnowledge reads sortIndex and
        // typeIndex; resetting to page 1 makes the response replace the list.
        pageIndex = 1;
        loadKnowledge(pageIndex);
        hideFilters();
    }

    @Override
    public void onLastViewClicked() {
        hideFilters();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open filter overlay first, and only leaves the screen when the overlay is
        // already gone.
        if (filterLayout != null && filterLayout.getVisibility() != View.GONE) {
            hideFilters();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        loadKnowledge(pageIndex);
    }

    @Override
    public void onLoadMore() {
        // This reuses pageIndex as already advanced by the last successful response, so it is not
        // incremented here.
        loadKnowledge(pageIndex);
    }

    @Override
    public void onStartPullDown() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(listener);
    }
}
