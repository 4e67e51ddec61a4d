/*
 * Lists the user's past mall exchanges in pages of LOAD_COUNT. Each request passes lastId, the id
 * of the last record held, so each reply is appended to the one records list that the adapter also
 * displays. historyListener updates records, lastId and the empty or retry state, and onLoadMore
 * requests the next page with the current lastId. The adapter turns each record into a line of
 * date, count, unit and name, plus a cost.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.ExchangeRecordEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MallExchangeHistoryActivity extends TitlebarActivity implements XListView.IXListViewListener {

    private static final int LOAD_COUNT = 20;

    /**
     * The same list instance is handed to the adapter, so adding to it and then calling
     * notifyDataSetChanged is enough to update the list.
     */
    private List<ExchangeRecordEn> records = new ArrayList<>();

    private EmptyEmbeddedContainer emptyContainer;
    private XListView listView;
    private ExchangeHistoryAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_exchange_history_activity_layout);

        // The listener is registered before loadHistory, so the first page's reply is delivered to
        // it.
        appRuntime.addObserver(historyListener);
        initViews();
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        loadHistory();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MallExchangeHistoryActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(historyListener);
    }

    private void initViews() {
        setTitle(R.string.mall_exchange_history_title);

        emptyContainer = ((EmptyEmbeddedContainer) findViewById(R.id.empty_container));
        emptyContainer.setNoDataDefault(getString(R.string.tip_mall_no_data));
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadHistory();
            }
        });

        listView = (XListView) findViewById(R.id.mall_exchange_history_listview);
        // Pull-to-load and pull-to-refresh both start disabled. Paging state after each reply is
        // then reported through onLoadComplete.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);

        adapter = new ExchangeHistoryAdapter(records);
        listView.setAdapter(adapter);
    }


    /**
     * Starts at 0 for the first page. After each non-empty reply it becomes the id of the last
     * record.
     */
    private int lastId = 0;
    private void loadHistory() {
        AccountManager kService = (AccountManager) appRuntime.getManager(1);
        kService.requestExchangeHistory(lastId, LOAD_COUNT);
    }

    private ApiResponseObserver historyListener = new ApiResponseObserver() {
        @Override
        public void onExchangedHistory(boolean isSuccess, int id, List<ExchangeRecordEn> data) {
            // Every reply first resets the container to normal. The branches below switch it to
            // no-data or retry when needed.
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);

            if (isSuccess) {
                if (data != null) {
                    records.addAll(data);
                    // The list can only still be empty here if the first page came back empty,
                    // which shows the no-data message instead of retry.
                    if (records.isEmpty()) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    } else {
                        lastId = records.get(records.size() - 1).id;
                        adapter.notifyDataSetChanged();
                    }
                    // This passes whether the page was short. For example, 12 records against
                    // LOAD_COUNT 20 gives true, and a full page of 20 gives false.
                    listView.onLoadComplete(data.size() < LOAD_COUNT);
                } else {
                    if (records.isEmpty()) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    } else {
                        // With no page data, the flag comes from the total held instead. For
                        // example, 25 records give false and 8 give true.
                        listView.onLoadComplete(records.size() >= LOAD_COUNT ? false : true);
                    }
                }
            } else {
                // A failed request only replaces the list with retry when nothing is shown yet.
                if (records.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
            }
        }
    };

    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {
        // This asks for the page that follows lastId.
        loadHistory();
    }

    @Override
    public void onStartPullDown() {

    }

    private static class ExchangeHistoryAdapter extends BaseListAdapter<ExchangeRecordEn> {

        public ExchangeHistoryAdapter(List<ExchangeRecordEn> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.mall_exchange_history_activity_list_item;
        }

        @Override
        protected void bindView(ViewHolder cache, final ExchangeRecordEn item, int position) {
            // Only the part before the first space of exchange_date is shown. A null or empty date
            // leaves this blank.
            String split = "";
            if (!TextUtils.isEmpty(item.exchange_date)) {
                String[] datetime = item.exchange_date.split(" ");
                if (datetime.length >0) {
                    split = datetime[0];
                }
            }

            SimpleDraweeView icon = (SimpleDraweeView)cache.findView(R.id.item_image);
            icon.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(item.product_img_url)));

            // Number, unit name and product name are joined with no separator, for example 2, then
            // the unit, then the name.
            String count = Integer.toString(item.exchange_num) + item.unit_name + item.product_name;
            String desc = cache.getItemView().getResources().getString(R.string.exchange_date_res, split, count);

            cache.findTextView(R.id.item_name).setText(desc);
            // The cost is worded through a plural resource keyed by cost_fee.
            cache.findTextView(R.id.cost_gold).setText(icon.getResources()
                    .getQuantityString(R.plurals.mall_item_cost_gold, item.cost_fee, item.cost_fee));
        }
    }
}
