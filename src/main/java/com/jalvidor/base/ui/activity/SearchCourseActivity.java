/*
 * Runs the course search screen: a keyword box with saved history and hot keywords, a two-tab
 * result pager, and a paged classification list, only one of which (classifications or search) is
 * shown at a time. Typing Enter/Search, tapping a history row or tapping a hot keyword all end in
 * doSearch, which records the keyword, hides the history and hot-keyword area, and asks both
 * result fragments for page 1. Results come back through the searchListener observer, which routes
 * each response to the fragment whose search type matches and writes the total into its tab title.
 * The history list is fetched at start, merged into historyItems, and written back on clear and on
 * every onStop. Both observers are added in onCreate before any request is fired and removed in
 * onDestroy.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.Classification;
import com.jalvidor.base.common.entity.ClassificationNameEn;
import com.jalvidor.base.common.entity.CourseSearchKeyword;
import com.jalvidor.base.common.entity.HotKeyword;
import com.jalvidor.base.common.entity.StudyArrangeSearchEn;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.manager.BaseActionObserver;
import com.jalvidor.base.manager.EventManager;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.thirdpart.pager.TabPageIndicator;
import com.jalvidor.base.ui.adapter.ClassificationAdapter;
import com.jalvidor.base.ui.adapter.TabFragmentAdapter;
import com.jalvidor.base.ui.display.WordWrapView;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.fragment.SearchResultFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程检索Activity
 */
public class SearchCourseActivity extends TitlebarActivity implements View.OnClickListener, XListView.IXListViewListener, EmptyEmbeddedContainer.EmptyListener {

    /**
     * Newest-first search history shared by the adapter, saveKeywordToHistory and historyListener;
     * the code keeps it at no more than 10 entries.
     */
    private List<CourseSearchKeyword> historyItems = null;
    private HistoryAdapter historyAdapter = null;

    private EditText searchEdit;
    private View cancelButton;

    private String keyword;
    private ImageView deleteEditButton;

    private String[] tabTitles;

    /**
     * Index order matters: position i here is tab i in tabTitles and tabAdapter, which
     * searchListener uses to update the right title.
     */
    private List<SearchResultFragment> resultFragments = new ArrayList<SearchResultFragment>(2);

    private TabPageIndicator tabIndicator;
    private ViewPager tabPager;

    private TabFragmentAdapter tabAdapter;

    private ListView historyList;
    private TextView historyLabel;
    private WordWrapView hotKeywordView;
    private TextView changeNextText;
    private LinearLayout hotKeywordTitle;
    private LinearLayout searchHolder;
    /**
     * Only read once, in initTabs, to select the starting tab.
     */
    private int currentTab = 0;

    private SearchResultFragment studyPlanFragment = null;
    private SearchResultFragment electiveFragment = null;

    private FrameLayout searchFrame = null;
    private LinearLayout classificationGroup = null;

    private EmptyEmbeddedContainer emptyContainer = null;
    private XListView classificationList = null;
    private ClassificationAdapter classificationAdapter = null;
    private List<Classification> classifications = null;
    /**
     * Next classification page to request; advanced after each response carrying an item list and
     * reset to 1 by onRefresh.
     */
    private int page = 1;

    /**
     * Filled from the launch intent in onResolveIntent; onCreate and focusSearchBox read it, so it
     * must be set before they run.
     */
    private boolean showClassification = false;

    /**
     * Does nothing when context is null; the flag decides whether the screen opens on the
     * classification list or on the search area.
     */
    public static void start(Context context, boolean showClassification) {
        if (context != null) {
            Intent intent = new Intent(context, SearchCourseActivity.class);
            intent.putExtra("SHOW_CLASSIFICATION", showClassification);
            context.startActivity(intent);
        }
    }

    /**
     * Order matters here: observers are added before the history, hot-keyword and classification
     * requests are fired so their responses reach this activity, and initViews must run before
     * initTabs and switchContent, which use the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setTheme(R.style.StyledIndicators);

        setContentViewNoTitlebar(R.layout.activity_search_course);
        appRuntime.addObserver(historyListener);
        appRuntime.addObserver(searchListener);
        initViews();
        loadHistory();

        initTabs();
        // 0 opens the classification list and 1 the search frame.
        switchContent(showClassification ? 0 : 1);
        loadHotKeywords();
        loadClassifications();
        focusSearchBox();
    }

    /**
     * Ignores the passed status bar view and uses the one declared in this activity's own layout.
     */
    @Override
    public boolean fixTransparentStatusBarWhiteTextColor(View root, View statusBarView) {
        return super.fixTransparentStatusBarWhiteTextColor(root, root.findViewById(R.id.status_bar_background));
    }

    /**
     * In classification mode the surrounding search row is made focusable in touch mode, so the
     * row, not only the edit box, can hold focus.
     */
    private void focusSearchBox() {
        if (showClassification) {
            RelativeLayout rlSearch = (RelativeLayout) findViewById(R.id.rl_search);
            rlSearch.setFocusableInTouchMode(true);
        }
    }

    /**
     * Missing extra defaults to false, so the search frame is shown.
     */
    @Override
    protected void onResolveIntent(Intent intent) {
        showClassification = intent.getBooleanExtra("SHOW_CLASSIFICATION", false);
    }

    /**
     * flag 0 shows the classification container, hides the search frame and drops the keyboard and
     * edit focus; flag 1 shows only the search frame; any other value hides both.
     */
    private void switchContent(int flag) {
        emptyContainer.setVisibility(flag == 0 ? View.VISIBLE : View.GONE);
        searchFrame.setVisibility(1 == flag ? View.VISIBLE : View.GONE);
        if (flag == 0) {
            closeInputMethod(this);
            searchEdit.clearFocus();
        }
    }

    private void initTabs() {
        studyPlanFragment = SearchResultFragment.newInstance("study_arrange");
        electiveFragment = SearchResultFragment.newInstance("elective");
        resultFragments.add(studyPlanFragment);
        resultFragments.add(electiveFragment);

        // Each title carries a "(0)" count; searchListener later swaps the digits for the server
        // total, so the number must stay in the title text.
        tabTitles = new String[]{getString(R.string.study_plan)+"(0)", getString(R.string.elective)+"(0)"};


        tabAdapter = new TabFragmentAdapter(getSupportFragmentManager(), tabTitles, null, resultFragments);

        tabPager = (ViewPager) findViewById(R.id.tab_pager);
        tabPager.setAdapter(tabAdapter);
        // Keeps both pages alive (limit 2), so each fragment stays in memory to receive its
        // results while the other tab is shown.
        tabPager.setOffscreenPageLimit(tabTitles.length);

        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);

        tabIndicator.setViewPager(tabPager);
        tabIndicator.setCurrentItem(currentTab);

    }

    /**
     * Builds the history adapter before the list it is attached to, wires every listener, and
     * looks up emptyContainer and searchFrame, which switchContent needs.
     */
    private void initViews() {
        historyItems = new ArrayList<CourseSearchKeyword>();
        historyAdapter = new HistoryAdapter();

        deleteEditButton = (ImageView) findViewById(R.id.imgDeleteEdit);
        deleteEditButton.setOnClickListener(this);

        historyLabel = (TextView) findViewById(R.id.history_label);

        hotKeywordView = (WordWrapView) findViewById(R.id.layHotKeyword);
        hotKeywordTitle = (LinearLayout) findViewById(R.id.layHotKeyTitle);

        changeNextText = (TextView) findViewById(R.id.txtChangeNext);
        changeNextText.setOnClickListener(this);

        searchHolder = (LinearLayout) findViewById(R.id.ll_search_holder);

        searchEdit = (EditText) findViewById(R.id.search_edittext);
        // The soft keyboard's Search or Done action reads the current text into keyword and runs
        // the search; other actions fall through to default handling.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    keyword = searchEdit.getText().toString();
                    closeInputMethod(SearchCourseActivity.this);
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        // A hardware Enter is handled only on key down, so one press searches once; the matching
        // key-up is returned unhandled.
        searchEdit.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_ENTER == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        keyword = searchEdit.getText().toString();
                        closeInputMethod(SearchCourseActivity.this);
                        doSearch();
                        return true;
                    }
                }
                return false;
            }
        });

        // Any touch on the box leaves classification mode; returning false lets the edit box still
        // take focus and place the cursor.
        searchEdit.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                switchContent(1);
                return false;
            }
        });

        searchEdit.addTextChangedListener(new SearchTextWatcher());
        searchEdit.setOnClickListener(this);
        // The cursor is shown only while the box has focus, which pairs with the clearFocus in
        // switchContent.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                searchEdit.setCursorVisible(hasFocus);
            }
        });

        cancelButton = findViewById(R.id.txtCancel);
        cancelButton.setOnClickListener(this);

        historyList = (ListView) findViewById(R.id.list_history);
        historyList.setAdapter(historyAdapter);
        // Touching the history list hides the keyboard but does not consume the touch, so
        // scrolling and clicks still work.
        historyList.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                closeInputMethod(SearchCourseActivity.this);
                return false;
            }
        });

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter reports one row more than there are entries; that extra row returns
                // null here and acts as the clear-history row, so the else branch asks for
                // confirmation.
                CourseSearchKeyword item = historyAdapter.getHistoryItem(position);
                if (item != null) {
                    keyword = item.keyword;
                    searchEdit.setText(keyword);

                    // Puts the cursor after the last character, e.g. after "java" at index 4.
                    final int length = keyword.length();
                    searchEdit.setSelection(length);
                    closeInputMethod(SearchCourseActivity.this);

                    doSearch();

                } else {
                    CommonDialog.showTwoButtonDialog(SearchCourseActivity.this, getString(R.string.dlg_title), getString(R.string.clear_search_history3),
                            getString(R.string.okay), new CommonDialog.OnDialogButtonClick() {
                                @Override
                                public void onClick(CommonDialog dialog, View view) {
                                    clearHistory();
                                }
                            }, getString(R.string.cancel), null);
                }

            }
        });

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        classificationList = (XListView) findViewById(R.id.lv_classification);
        classifications = new ArrayList<Classification>();
        // The adapter is handed the same list object that onClassificationNames clears and fills,
        // so notifyDataSetChanged is enough to refresh it.
        classificationAdapter = new ClassificationAdapter(self, classifications);
        classificationList.setAdapter(classificationAdapter);
        emptyContainer.setEmptyInterface(this);
        classificationList.setXListViewListener(this);
        // Only load-more is enabled; each load-more calls onLoadMore, which asks for the page held
        // in the page field.
        classificationList.setPullLoadEnable(true);
        classificationList.setPullRefreshEnable(false);
        searchFrame = (FrameLayout) findViewById(R.id.fl_search);
        classificationGroup = (LinearLayout) findViewById(R.id.ll_classification_group);
        classificationGroup.setOnClickListener(this);

        classificationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped list position is shifted down by one before lookup, so list position
                // 1 opens classifications item 0.
                Classification classification = (Classification) classificationAdapter.getItem(position - 1);
                if (classification != null) {
                    SearchCourseByClassificationActivity.start(self, classification);
                }
            }
        });
    }

    /**
     * Records the keyword before hiding history, so the new entry is already first when history is
     * shown again, then switches to the result tabs.
     */
    private void doSearch() {
        saveKeywordToHistory();
        setHistoryVisible(false);
        setHotKeywordsVisible(false);
        setSearchMode(true);

        // Both tabs query the same keyword from page 1; each response is sent back to the matching
        // fragment by searchListener.
        for (SearchResultFragment fragment : resultFragments) {

            fragment.loadData(keyword, 1, true);
        }
    }

    /**
     * Toggles the hot-keyword title and word-wrap view.
     */
    private void setHotKeywordsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        hotKeywordTitle.setVisibility(visibility);
        hotKeywordView.setVisibility(visibility);
    }

    private void setHistoryVisible(boolean flag) {
        int visibility = flag ? View.VISIBLE : View.GONE;
        historyLabel.setVisibility(visibility);
        historyList.setVisibility(visibility);
    }

    /**
     * true shows the result holder and hides the whole container that holds the hot-keyword title;
     * false does the reverse.
     */
    private void setSearchMode(boolean flag) {
        searchHolder.setVisibility(flag ? View.VISIBLE : View.GONE);

        if (flag) {
            View parent = (View) hotKeywordTitle.getParent();
            parent.setVisibility(View.GONE);
        } else {
            View parent = (View) hotKeywordTitle.getParent();
            parent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the keyword to the front: with [a, b, c], searching b gives [b, a, c]; with 10 entries
     * a new keyword makes 11 and the oldest, last one is dropped.
     */
    private void saveKeywordToHistory() {
        CourseSearchKeyword item = new CourseSearchKeyword();
        item.keyword = keyword;

        if (historyItems == null) {
            historyItems = new ArrayList<CourseSearchKeyword>();
        }

        // Matching uses CourseSearchKeyword's equals, so whatever it treats as equal counts as the
        // same keyword.
        if (historyItems.contains(item)) {
            historyItems.remove(item);
        }

        historyItems.add(0, item);

        if (historyItems.size() > 10) {
            historyItems.remove(historyItems.size() - 1);
        }

        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Asks manager 4 for stored history; the list arrives in
     * historyListener.onGetCourseSearchData.
     */
    private void loadHistory() {
        ((EventManager) appRuntime.getManager(4)).fireGetSearchCourseData();
    }

    /**
     * Also used by the "change next" button; the keyword views are rebuilt when the hot-keyword
     * response arrives.
     */
    private void loadHotKeywords() {
        ((QaManager) appRuntime.getManager(3)).fireGetHotKeywords();
    }

    /**
     * Shows the loading state and requests the page held in page with 20 items;
     * onClassificationNames treats a reply of fewer than 20 as the last page.
     */
    private void loadClassifications() {
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING_WITH_VIEW);
        ((QaManager) appRuntime.getManager(3)).fireGetClassificationNames(page, 20);
    }

    /**
     * One handler serves the buttons, the delete icon of every history row and every inflated
     * hot-keyword view, told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtCancel:
                finish();
                break;
            case R.id.imgDeleteEdit:
                // Emptying the text also fires SearchTextWatcher, which makes the same visibility
                // changes.
                searchEdit.setText("");
                setHotKeywordsVisible(true);
                setHistoryVisible(true);
                setSearchMode(false);
                break;
            case R.id.imgDelete: {

                // The tag is the history entry that getView stored on this row's delete icon.
                Object tag = v.getTag();
                if (tag instanceof CourseSearchKeyword) {
                    historyItems.remove(tag);
                    // Removing the last entry also hides the list.
                    historyAdapter.notifyDataSetChanged();
                    if (historyItems.size() == 0) {
                        setHistoryVisible(false);

                    }
                }
            }
            break;
            case R.id.txtChangeNext: {
                loadHotKeywords();
            }
            break;
            case R.id.search_edittext: {
                searchEdit.setCursorVisible(true);
                searchEdit.setFocusable(true);
                searchEdit.setFocusableInTouchMode(true);
            }
            break;
            case R.id.txtHotKeyword: {
                TextView tv = (TextView) v;
                // The local keyword shadows the field, so the field is set explicitly before
                // doSearch reads it.
                final String keyword = tv.getText().toString();
                searchEdit.setText(keyword);
                this.keyword = keyword;
                closeInputMethod(SearchCourseActivity.this);
                doSearch();
            }
            break;
            case R.id.ll_classification_group://切换到分类信息
                // Flips between the two modes: visible classifications switch to search (1),
                // otherwise to classifications (0).
                switchContent(emptyContainer.getVisibility() == View.VISIBLE ? 1 : 0);
                break;

        }
    }

    /**
     * Saves the now empty list at once rather than waiting for onStop.
     */
    private void clearHistory() {
        historyItems.clear();
        ((EventManager) appRuntime.getManager(4)).firePutSearchCourseKeyword(historyItems);
        historyAdapter.notifyDataSetChanged();
        setHistoryVisible(false);
    }

    /**
     * Each stop writes the current history back, so saved keywords and deletions survive leaving
     * the screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        ((EventManager) appRuntime.getManager(4)).firePutSearchCourseKeyword(historyItems);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(historyListener);
        appRuntime.removeObserver(searchListener);
    }

    /**
     * Handles stored history arriving from manager 4; null or empty data hides the history
     * section, otherwise the list is merged and shown.
     */
    private BaseActionObserver historyListener = new BaseActionObserver() {

        @Override
        public void onGetCourseSearchData(ApiResponse<List<CourseSearchKeyword>> response) {
            List<CourseSearchKeyword> data = response.data;
            if (data != null && !data.isEmpty()) {
                // Appends entries not already in the list, such as a keyword saved before this
                // response arrived, up to the cap of 10.
                for (CourseSearchKeyword stored : data) {
                    if (historyItems.size() >= 10) {
                        break;
                    }
                    if (!historyItems.contains(stored)) {
                        historyItems.add(stored);
                    }
                }
                historyAdapter.notifyDataSetChanged();
                setHistoryVisible(true);
            } else {
                setHistoryVisible(false);
            }
        }
    };

    /**
     * Receives search, hot-keyword and classification responses for this screen.
     */
    private ResponseDispatcher searchListener = new ResponseDispatcher() {
        @Override
        public void onStudyArrangeSearch(boolean result, ApiResponse<StudyArrangeSearchEn> response) {

            // A response can ask for the first tab; the pager only moves when it is elsewhere.
            if (response.extras.getBoolean("needShowFirstTab", false) &&
                    tabPager.getCurrentItem() != 0) {

                tabPager.setCurrentItem(0);
            }

            // A response reaches only the fragment whose search type equals the "type" extra; a
            // missing type reaches none.
            String type = response.extras.getString("type");
            for (int i = 0; i < resultFragments.size(); i++) {
                SearchResultFragment fragment = resultFragments.get(i);
                if (type == null || !type.equals(fragment.getSearchType())) {
                    continue;
                }

                //更新标签显示
                if (response.data != null && response.data.page != null) {
                    // Replaces every digit run in the title with the total, e.g. "Elective(0)"
                    // with a total of 12 becomes "Elective(12)".
                    String title = tabAdapter.getTitle(i).replaceAll("\\d+", Integer.toString(response.data.page.total_size));
                    tabAdapter.setTitle(i, title);
                    tabIndicator.notifyDataSetChanged();
                }

                // The fragment is called on failure too, with result false.
                fragment.onDataLoaded(result, response);
            }
        }

        @Override
        public void onStudyArrangeHotKeywords(boolean result, ApiResponse<List<HotKeyword>> response) {
            // Any failure or missing list hides the hot-keyword area rather than showing an old
            // one.
            if (!result || response == null || response.data == null || !(response.data instanceof List)) {
                setHotKeywordsVisible(false);
                return;
            }
            List<HotKeyword> hotKeywords = (List<HotKeyword>) response.data;
            // Old views are removed first, so each "change next" replaces the keywords instead of
            // adding to them.
            hotKeywordView.removeAllViews();
            for (HotKeyword keyword : hotKeywords) {
                TextView tv = (TextView) getLayoutInflater().inflate(R.layout.hot_keyword, hotKeywordView, false);
                // Every keyword view gets the same id so onClick routes it to the txtHotKeyword
                // case and reads the text from the view.
                tv.setId(R.id.txtHotKeyword);
                tv.setText(keyword.name);
                tv.setOnClickListener(SearchCourseActivity.this);
                hotKeywordView.addView(tv);
            }
            setHotKeywordsVisible(true);

        }

        // Page 1 replaces the list and later pages are appended; an empty first page shows
        // no-data, anything else shows the list.
        @Override
        public void onClassificationNames(boolean result, ApiResponse<ClassificationNameEn> response) {
            if (response != null && response.data != null &&
                    response.data.page != null) {
                if (response.data.page.current_index == 1) {
                    classifications.clear();
                }
            }
            if (response != null && response.data != null &&
                    response.data.items != null) {
                classifications.addAll(response.data.items);
                if (response.data.items.size() == 0 && response.data.page.current_index == 1) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                }
                classificationAdapter.notifyDataSetChanged();
                // Passes whether the page came back short of 20: 20 items give false, 7 give true.
                classificationList.onLoadComplete(response.data.items.size() < 20);
                // Advances even when the item list is empty.
                page++;
            } else {
                // With no items and page 1, no-data is shown. Otherwise retry is offered only
                // when nothing has been loaded yet.
                if (response != null && response.data != null && response.data.page != null && response.data.page.current_index == 1) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                } else {
                    emptyContainer.setType(classifications.isEmpty() ? EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY : EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                }
                classificationList.onLoadComplete(false);
            }

        }
    };

    /**
     * Requests the same page again, since page only advances on a response with items.
     */
    @Override
    public void onRetry() {
        loadClassifications();
    }

    @Override
    public void onLoadMore() {
        loadClassifications();
    }

    @Override
    public void onStartPullDown() {
    }

    /**
     * Starts over from the first page; onClassificationNames clears the list when page 1 comes
     * back.
     */
    @Override
    public void onRefresh() {
        page = 1;
        loadClassifications();

    }

    /**
     * Presents historyItems plus one trailing clear-history row; with no entries it shows no rows
     * at all.
     */
    private class HistoryAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getHistoryItem(position);
        }

        @Override
        public int getCount() {
            // Three entries give 4 rows; none give 0, so the clear row never appears alone.
            return null == historyItems || 0 == historyItems.size() ? 0 : historyItems.size() + 1;
        }

        /**
         * Returns null for any position past the entries, e.g. position 3 of 3 entries, which is
         * how the clear row is told apart.
         */
        public CourseSearchKeyword getHistoryItem(int position) {
            return null != historyItems && historyItems.size() >= position + 1 ? (CourseSearchKeyword) historyItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new HistoryViewHolder();
                // Inflated with no parent, so the item layout's root layout params are not
                // applied.
                convertView = LayoutInflater.from(self).inflate(R.layout.sc_history_list_item, null);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.history_content_text);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.imgDelete);
            } else {
                viewHolder = (HistoryViewHolder) convertView.getTag();
            }
            // The holder is stored again each time; recycled rows already carry it.
            convertView.setTag(viewHolder);
            CourseSearchKeyword item = getHistoryItem(position);
            if (item != null) {
                viewHolder.iconView.setVisibility(View.VISIBLE);
                // The entry rides on the icon so onClick can remove that exact item.
                viewHolder.iconView.setTag(item);
                viewHolder.iconView.setOnClickListener(SearchCourseActivity.this);
                viewHolder.titleView.setText(item.keyword);
                viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.module_lg_search_history_item_time_icon, 0, 0, 0);
                viewHolder.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            } else { //最后一项，目前用于清空历史
                viewHolder.iconView.setVisibility(View.GONE);
                viewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                viewHolder.titleView.setText(R.string.clear_search_history2);
                viewHolder.titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
            }
            return convertView;
        }

    }

    private static class HistoryViewHolder {
        TextView titleView;
        ImageView iconView;
    }

    /**
     * Watches the box: empty text hides the delete icon and returns to the history and hot-keyword
     * view; any text shows the delete icon.
     */
    private class SearchTextWatcher implements android.text.TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Guards against changes that arrive before the delete button has been looked up.
            if (deleteEditButton != null) {
                if (s != null && s.length() == 0) {
                    deleteEditButton.setVisibility(View.INVISIBLE);
                    setHistoryVisible(true);
                    setHotKeywordsVisible(true);
                    setSearchMode(false);
                } else {
                    deleteEditButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
