/*
 * Lists the level descriptions under a fixed header, loading 20 at a time. loadPage sends the
 * request and, for the first page, clears items and shows the loading state. Results come back
 * through onLevelDescriptions, which appends them to items, tells the list whether the page was
 * short, and picks the empty or normal state from the total. Each later page is keyed by the
 * item_id of the last loaded description.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.LevelDescription;

import java.util.ArrayList;
import java.util.List;

public class LevelIntroActivity extends TitlebarActivity implements XListView.IXListViewListener {
    private XListView listView;
    private LayoutInflater inflater;
    private EmptyEmbeddedContainer emptyContainer;

    private LevelIntroAdapter adapter;

    private List<LevelDescription> items = new ArrayList<>();

    /**
     * A null context starts nothing.
     */
    public static void start(Context from) {
        if (from == null) {
            return;
        }
        Intent intent = new Intent(from, LevelIntroActivity.class);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = getLayoutInflater();
        // Registered before the first request so that its response reaches dataCallback.
        appRuntime.addObserver(dataCallback);
        initViews();
        loadPage(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(dataCallback);
    }

    private void initViews() {
        setContentView(R.layout.activity_level_intro);
        setTitle(R.string.level_intro);

        View header = getLayoutInflater().inflate(R.layout.level_intro_header, null);
        listView = (XListView) findViewById(R.id.lv_level);
        // The header is added before the adapter is set.
        listView.addHeaderView(header);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        adapter = new LevelIntroAdapter();
        listView.setAdapter(adapter);

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadPage(0);
            }
        });
    }

    /**
     * Values other than 0 are the item_id of the last description, not a page index.
     */
    private void loadPage(int page) {
        if (page == 0) {
            items.clear();
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        }
        ((AccountManager) appRuntime.getManager(1)).requestLevelList(page, 20);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // With no items there is no key to continue from, so nothing is requested.
        if (items != null && items.size() > 0) {
            int lastpage = items.get(items.size() - 1).item_id;
            loadPage(lastpage);
        }
    }

    @Override
    public void onStartPullDown() {
    }

    private class LevelIntroAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return getLevelItem(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public LevelDescription getLevelItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row gets its holder tag only when setTag runs at the end of the bind.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.level_intro_item, null);
                holder = new ViewHolder();
                holder.levelNameView = (TextView) convertView.findViewById(R.id.tv_level_name);
                holder.expAmountView = (TextView) convertView.findViewById(R.id.tv_exp_amount);
                holder.expRangeView = (TextView) convertView.findViewById(R.id.tv_exp_range);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            LevelDescription item = getLevelItem(position);
            holder.levelNameView.setText(item.level_name);
            // Written back onto the item, so the row shows "0" and not "null" when the server
            // leaves this field out.
            if (item.upgrade_need_exp == null)
                item.upgrade_need_exp = 0;

            holder.expAmountView.setText(item.upgrade_need_exp + "");
            holder.expRangeView.setText(item.start_exp + "");
            convertView.setTag(holder);
            return convertView;
        }


    }

    private static class ViewHolder {
        TextView levelNameView;
        TextView expAmountView;
        TextView expRangeView;
    }

    private ApiResponseObserver dataCallback = new ApiResponseObserver() {
        @Override
        public void onLevelDescriptions(boolean isSuccess, int pageNumber, List<LevelDescription> items) {
            if (isSuccess) {
                boolean stop = true;
                if (items != null && items.size() != 0) {
                    // Appended only; the list is cleared in loadPage(0), not here.
                    LevelIntroActivity.this.items.addAll(items);
                    // A page of fewer than 20 sets stop to true, and an empty or null page does
                    // too.
                    stop = items.size() >= 20 ? false : true;
                } else {
                    stop = true;
                }

                listView.onLoadComplete(stop);

                adapter.notifyDataSetChanged();
                // Decided from the whole list, so an empty later page keeps rows already shown.
                if (LevelIntroActivity.this.items == null || LevelIntroActivity.this.items.size() == 0) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                } else
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            } else {
                // A failed first page offers retry; a failed later page ends loading with false
                // and keeps its rows.
                if (pageNumber == 0) {
                    listView.onLoadComplete(true);
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                } else {
                    listView.onLoadComplete(false);
                }
            }
        }
    };
}
