/*
 * Shows a paged list of past lectures. Pages of 20 rows are requested through
 * QaManager.getLiveHistory, and the results arrive through callback, which is registered with
 * appRuntime before the first load and removed in onDestroy. Each response is appended to items,
 * the list that LiveAdapter2 shares. Refresh and retry reset page to 1, so the next response
 * replaces the list, while load-more asks for the page that the last successful response advanced
 * to.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.LiveAdapter2;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.LiveItem;

import java.util.ArrayList;
import java.util.List;

public class LiveHistoryActivity extends TitlebarActivity implements XListView.IXListViewListener, EmptyEmbeddedContainer.EmptyListener {

    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    private LiveAdapter2 adapter = null;
    private List<LiveItem> items = new ArrayList<>();
    /**
     * The next page to request, starting at 1. It advances only after a non-empty response or a
     * later page, so a failed load-more asks for the same page again.
     */
    private int page = 1;

    private ResponseDispatcher callback = new ResponseDispatcher() {
        @Override
        public void onLiveHistory(boolean success, ApiResponse<List<LiveItem>> result) {
            // A page-1 response clears the list and tells the adapter to reset. For example, a
            // first reply of 20 rows moves page from 1 to 2 and keeps load-more open; a following
            // reply of 5 rows gives 25 rows, moves page to 3 and passes true because fewer than 20
            // came back.
            boolean reset = false;
            if (page == 1) {
                items.clear();
                reset = true;
            }

            if (result.data != null) {
                items.addAll(result.data);
                if (result.data.size() == 0 && page == 1) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                    page++;
                }
                adapter.refreshDates(reset);
                listView.onLoadComplete(result.data.size() >= 20 ? false : true);
            } else {
                if (page == 1) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                }
                adapter.refreshDates(reset);
                listView.onLoadComplete(page == 1);
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, LiveHistoryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_history);
        setTitle(R.string.live_history);

        initViews();

        setupList();
    }

    private void initViews() {
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        listView = (XListView) findViewById(R.id.lv_live_history);
    }

    private void setupList() {
        emptyContainer.setEmptyInterface(this);

        listView.setXListViewListener(this);
        adapter = new LiveAdapter2(self, items);
        listView.setAdapter(adapter);

        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // The list starts with onLoadComplete(true), the same flag a short page sets, until the
        // first page arrives.
        listView.onLoadComplete(true);

        // The callback is registered before loadPage so the first response is not missed.
        appRuntime.addObserver(callback);

        loadPage();
    }

    private void loadPage() {
        // Every request shows the loading style, including load-more requests.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING_WITH_VIEW);
        QaManager qaManager = (QaManager) appRuntime.getManager(3);
        qaManager.getLiveHistory(page, 20);
    }


    @Override
    public void onRetry() {
        page = 1;
        loadPage();
    }

    @Override
    public void onRefresh() {
        page = 1;
        loadPage();
    }

    @Override
    public void onLoadMore() {
        loadPage();
    }

    @Override
    public void onStartPullDown() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(callback);
    }
}
