/*
 * Searches the knowledge base by keyword and shows the results page by page. Pressing Enter in the
 * search box stores the trimmed keyword, resets page to 1 and asks QaManager for that page.
 * Results come back asynchronously to knowledgeListener, which is registered on appRuntime in
 * onCreate and removed in onDestroy. The shared items list and page counter tie the two sides
 * together: page 1 replaces items, later pages append, and page advances after each response that
 * leaves items non-empty. Pull-to-refresh restarts at page 1, load-more and retry request the
 * current page, and emptyContainer switches between loading, normal, no-data and retry states.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.entity.KnowledgeEn;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.KnowledgeListAdapter;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.lib.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchKnowledgeActivity extends TitlebarActivity implements View.OnClickListener ,XListView.IXListViewListener{
    private EditText searchEdit;
    private View cancelView;
    private ImageView deleteView;
    private XListView listView;
    private KnowledgeListAdapter adapter;
    /**
     * Last submitted search text, already trimmed. Every fetch uses it, and it is passed to
     * adapter.setKeyword after each successful response that carries a list.
     */
    private String keyword = "";
    private ArrayList<KnowledgeEn.KnowledgeItem> items = new ArrayList<>();
    /**
     * Next page to request, starting at 1. The response handler increments it, so after a page
     * with results it points at the following page.
     */
    private int page = 1;
    private EmptyEmbeddedContainer emptyContainer;

    public static void start(BaseActivity act){
        Intent intent = new Intent(act,SearchKnowledgeActivity.class);
        act.startActivity(intent);
    }

    @Override
    public boolean fixTransparentStatusBarWhiteTextColor(View rootView, View appbar) {
        // Substitutes the status_bar_background view found under rootView for the appbar argument
        // before delegating to the base implementation.
        return super.fixTransparentStatusBarWhiteTextColor(rootView, rootView.findViewById(R.id.status_bar_background));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewNoTitlebar(R.layout.activity_search_knowledge);
        // The observer is registered before initSearchBar, so it is in place before any search can
        // be fired from the search box.
        appRuntime.addObserver(knowledgeListener);
        initSearchBar();
        initListView();
    }

    private void initSearchBar(){
        cancelView = findViewById(R.id.txtCancel);
        cancelView.setOnClickListener(this);
        deleteView = (ImageView) findViewById(R.id.imgDeleteEdit);
        deleteView.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edittext);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The delete icon is shown only while the box has text. Clearing the box through
                // the icon or by deleting characters hides it again.
                if (editable.length() > 0) {
                    deleteView.setVisibility(View.VISIBLE);
                } else {
                    deleteView.setVisibility(View.GONE);
                }
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                // Only the ENTER key-down is handled and consumed by returning true. The matching
                // key-up and all other keys return false, so the EditText keeps its normal
                // handling.
                if (KeyEvent.KEYCODE_ENTER == i
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    String strkey = searchEdit.getText().toString();
                    if (!TextUtils.isEmpty(strkey)) {
                        // Text made only of spaces passes the isEmpty check but trims to "". In
                        // that case keyword becomes "", the prompt is shown and the box is
                        // cleared. Any non-blank text starts a fresh search from page 1.
                        keyword = strkey.trim();
                        if (TextUtils.isEmpty(keyword)) {
                            ToastUtil.showToast(self, R.string.input_the_search_keyword);
                            searchEdit.setText("");
                        } else {
                            page = 1;
                            searchKnowledge(page);
                            // The loading state is set after the request is issued. The response
                            // handler later replaces it with normal, no-data or retry.
                            if (emptyContainer != null) {
                                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
                            }
                            hideKeyboard(SearchKnowledgeActivity.this);
                        }
                    } else {
                        ToastUtil
                                .showToast(self, R.string.input_the_search_keyword);
                    }

                    return true;
                }
                return false;

            }
        });
    }

    private void initListView(){
        listView = (XListView) findViewById(R.id.list);
        listView.setXListViewListener(this);
        adapter = new KnowledgeListAdapter(this, items, true);
        listView.setAdapter(adapter);
        listView.setPullRefreshEnable(true);
        // Load-more starts disabled. After each response, onLoadComplete receives whether fewer
        // than 20 items arrived.
        listView.setPullLoadEnable(false);
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);//当listview数据为0时展示的默认图片页面
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {//重试
            @Override
            public void onRetry() {
                // Retries with the current page value. This is still 1 after a failed first
                // search, because page only advances on a response that leaves items non-empty.
                searchKnowledge(page);
            }
        });
        emptyContainer.setNoDataDefault(R.drawable.icon_knowledge_base_empty);
        emptyContainer.setNoDataDefault(getString(R.string.no_data));
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
    }

    /**
     * The parameter shadows the page field. The other arguments are fixed, so requests differ only
     * by page number and the current keyword field.
     */
    private void searchKnowledge(int page ){
        final QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.fetchKnowledgeList(page, "", "newest", KnowledgeEn.SortOrder.desc.name(), keyword, 1);
    }

    @Override
    public void onClick(View src) {
        switch(src.getId()){
            case R.id.txtCancel:
                finish();
                break;
            case R.id.imgDeleteEdit:
                searchEdit.setText("");
                break;
            default:break;
        }
    }

    @Override
    public void onRefresh() {
        page = 1;
        searchKnowledge(page);
    }

    @Override
    public void onLoadMore() {
        searchKnowledge(page);
    }

    @Override
    public void onStartPullDown() {

    }

    public static void hideKeyboard(BaseActivity activity) {
        // Returns quietly when there is no activity or no focused view, since the window token is
        // taken from the focused view.
        if (activity == null || activity.getCurrentFocus() == null) {
            return;
        }
        InputMethodManager im = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 隐藏软键盘
        if (im.isActive()) {
            im.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    ResponseDispatcher knowledgeListener = new ResponseDispatcher(){
        @Override
        public void onKnowledgeList(boolean isSuccess, ApiResponse<KnowledgeEn> msg) {
            // Example: a first search gets 20 items, so page is 1, items are cleared and filled
            // with 20, the list scrolls to the top, onLoadComplete gets false and page becomes 2.
            // Load-more then gets 5 items, so items grows to 25, onLoadComplete gets true and page
            // becomes 3.
            if(isSuccess){
                KnowledgeEn data = msg.data;
                List<KnowledgeEn.KnowledgeItem> list = data.items;
                KnowledgeEn.KnowledgePage pageInfo = data.page;
                if(list != null){
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                    if(page == 1)
                        items.clear();
                    items.addAll(list);
                    adapter.setKeyword(keyword);
                    adapter.notifyDataSetChanged();
                    // Jumps back to the top only for a first page with results, so appended pages
                    // keep the current scroll position.
                    if (page == 1 && listView != null && !items.isEmpty()) {
                        listView.setSelection(0);
                    }
                    listView.onLoadComplete(list.size() < 20);
                    // When the accumulated list is still empty, the adapter's keyword is cleared
                    // and the no-data view is shown. Page is left unchanged, so a retry
                    // re-requests the same page.
                    if(items.isEmpty()){
                        adapter.setKeyword("");
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    }else{
                        page++;
                    }
                }else{
                    // A successful response with a null list changes the screen only when nothing
                    // is shown yet. Existing results stay visible.
                    if(items.isEmpty()) {
                        adapter.setKeyword("");
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    }
                }
            }else{
                // On failure, existing results likewise stay, and onLoadComplete gets true no
                // matter how many items are shown.
                if(items.isEmpty()) {
                    adapter.setKeyword("");
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
                listView.onLoadComplete(true);

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the observer here stops responses that arrive after destruction from reaching
        // this activity's views.
        appRuntime.removeObserver(knowledgeListener);
    }
}
