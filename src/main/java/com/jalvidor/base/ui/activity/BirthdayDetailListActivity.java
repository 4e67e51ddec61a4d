/*
 * Lists the people who sent blessings for one date, passed in as the time extra, in pages of ten.
 * Paging is keyed on the id of the last loaded item. loadData sends timeKey and lastId to
 * AccountManager. When the reply is for lastId 0, onBlessmePersons clears items; it then appends
 * the page and moves lastId to the new last item. Pull-to-refresh and retry reset lastId to 0 to
 * start over, while load-more reuses the current lastId.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.BirthdayDetail;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class BirthdayDetailListActivity extends TitlebarActivity implements XListView.IXListViewListener {
    private String timeKey;
    private XListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    private View headerView;

    private BirthdayDetailAdapter adapter;
    private List<BirthdayDetail> items;
    /**
     * 0 asks for the first page. After each non-empty reply it holds the id of the last item
     * shown.
     */
    private long lastId = 0;

    public static void start(Context context, String datetime) {
        if (context != null) {
            Intent intent = new Intent(context, BirthdayDetailListActivity.class);
            intent.putExtra("time", datetime);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birth_list_act);
        setTitle(getString(R.string.bless_detail));

        appRuntime.addObserver(callback);

        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(callback);
        super.onDestroy();
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        // The date key sent with every page request.
        timeKey = intent.getStringExtra("time");
    }

    public void loadData() {
        // The full-screen loading style shows only for a first load into an empty list, so later
        // pages and refreshes keep the list visible.
        if (lastId == 0 && (items == null || items.size() == 0)) {
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        }
        AccountManager accountManager = (AccountManager) appRuntime.getManager(1);
        // 10 is the page size. The callback treats a page of at least 10 as possibly not the last.
        accountManager.loadBlessmePersons(timeKey, lastId, 10);
    }

    private void initViews() {
        items = new ArrayList<>();
        headerView = View.inflate(this, R.layout.birth_list_header, null);
        listView = (XListView) findViewById(R.id.listview);
        listView.addHeaderView(headerView);
        // Refresh is enabled from the start. Load-more is switched off here and again on each
        // reset.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        adapter = new BirthdayDetailAdapter(items);
        listView.setAdapter(adapter);

        // The header stays hidden until a successful reply shows it.
        headerView.setVisibility(View.GONE);
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                lastId = 0;
                listView.setPullLoadEnable(false);
                headerView.setVisibility(View.GONE);
                loadData();
            }
        });
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
    }

    @Override
    public void onRefresh() {
        lastId = 0;
        listView.setPullLoadEnable(false);
        loadData();
    }

    @Override
    public void onLoadMore() {
        loadData();
    }

    @Override
    public void onStartPullDown() {
        // This listener method only forwards to listView.stopRefresh().
        listView.stopRefresh();
    }

    private ApiResponseObserver callback = new ApiResponseObserver() {

        @Override
        public void onBlessmePersons(boolean isSucceed, String timeKey, long lastId, List<BirthdayDetail> details) {
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            if (isSucceed) {
                // This lastId is the reply's parameter, which hides the field. 0 marks a first
                // page, so earlier items are dropped.
                if (lastId == 0) {
                    items.clear();
                }
                headerView.setVisibility(View.VISIBLE);
                if (details != null) {
                    // A full page keeps load-more possible: 10 items pass false, while 4 items
                    // pass true and end paging.
                    listView.onLoadComplete(details.size() >= 10 ? false : true);
                    items.addAll(details);
                    if (items.size() == 0) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    } else {
                        // The field is set through the outer this because the parameter has the
                        // same name.
                        BirthdayDetailListActivity.this.lastId = items.get(items.size() - 1).id;
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A null list shows retry only on a first page. On later pages the items
                    // already loaded stay in place.
                    if (lastId == 0) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    }
                    listView.onLoadComplete(items.size() >= 10 ? false : true);
                }
            } else {
                if (lastId == 0) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
                listView.onLoadComplete(false);
            }
        }
    };

    /**
     * Binds each BirthdayDetail's name, department and avatar URI (header_url through
     * FrescoHelper.appendSizeSuffix) into mn_birthday_layout_cell.
     */
    private static class BirthdayDetailAdapter extends BaseListAdapter<BirthdayDetail> {

        public BirthdayDetailAdapter(List<BirthdayDetail> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.mn_birthday_layout_cell;
        }

        @Override
        protected void bindView(ViewHolder holder, BirthdayDetail item, int position) {
            holder.findTextView(R.id.name_tv).setText(item.staff_name);
            holder.findTextView(R.id.dept_tv).setText(item.dept_name);
            SimpleDraweeView headIV = (SimpleDraweeView) holder.findView(R.id.head_iv);
            headIV.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(item.header_url)));
        }
    }
}
