/*
 * Confirmation page shown after a successful exchange. It reads the product detail and quantity
 * from its launch intent, then asks for related hot products. The reply is appended to items and
 * laid out two per row in a table. Each grid cell opens that product's detail page. Buttons lead
 * to the exchange history or back to the mall entrance.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.ui.entity.MallDetailEn;
import com.jalvidor.base.ui.entity.ProductEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MallExchangeSuccessActivity extends TitlebarActivity {

    private LayoutInflater inflater;
    private MallDetailEn detail;
    private int exchangeQty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_exchange_success_activity);

        // The observer is added before loadItems, so the hot-products reply reaches
        // successListener.
        appRuntime.addObserver(successListener);
        
        inflater = getLayoutInflater();

        Bundle bundle = getIntent().getExtras();
        // The keys "exchange_qty" and "item_detail" must match the ones written by start().
        exchangeQty = bundle.getInt("exchange_qty");
        detail = bundle.getParcelable("item_detail");

        // initViews must run before loadItems, because it sets itemGrid and fillGrid writes into
        // it.
        initViews();
        loadItems();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(successListener);
    }

    public static void start(Context context, MallDetailEn detail, int qty) {
        Intent intent = new Intent(context, MallExchangeSuccessActivity.class);
        intent.putExtra("item_detail", detail);
        intent.putExtra("exchange_qty", qty);
        context.startActivity(intent);
    }

    private void initViews() {
        setTitle(R.string.mall_exchange_success_title);
        ((TextView) findViewById(R.id.item_name)).setText(detail.product_name);
        TextView view = ((TextView)findViewById(R.id.item_qty));
        // Quantities 1 to 9 are shown as-is, and anything from 10 up is capped in the label. For
        // example, 12 shows as "x9+".
        if(exchangeQty<10){
            view.setText("x"+ exchangeQty);
        }else{
            view.setText("x9+");
        }

        // item image fresco
        ((ImageView) findViewById(R.id.item_image)).setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(detail.img_url)));

        itemGrid = (TableLayout) findViewById(R.id.hot_items_grid);

        TextView historyBtn = ((TextView) findViewById(R.id.history_btn));
        historyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallExchangeHistoryActivity.start(MallExchangeSuccessActivity.this);
            }
        });
        TextView mallBtn = ((TextView) findViewById(R.id.entrance_btn));
        mallBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallEntranceActivity.start(MallExchangeSuccessActivity.this);
                // This page is closed after opening the mall entrance. The history button leaves
                // it open.
                MallExchangeSuccessActivity.this.finish();
            }
        });
    }

    private List<ProductEn> items = new ArrayList<>();
    private ApiResponseObserver successListener = new ApiResponseObserver() {

        @Override
        public void onHotProducts(boolean isSuccess, String id, List<ProductEn> items) {
            // Only a non-empty reply for this page's product id is used. Replies for other ids,
            // failures and empty lists are ignored.
            if (isSuccess && id.equals(detail.product_id) && items != null && items.size() > 0) {
                MallExchangeSuccessActivity.this.items.addAll(items);
                fillGrid();
            }
        }
    };

    private void loadItems() {
        AccountManager kService = (AccountManager) appRuntime.getManager(1);
        kService.requestHotProducts(detail.product_id);
    }

    private TableLayout itemGrid = null;
    private void fillGrid() {
        // Items are placed two to a row. For example, 5 items give rows (0,1), (2,3) and (4), with
        // the last row holding a single cell.
        for (int i = 0; i < items.size(); i += 2) {
            TableRow row = new TableRow(this);
            TableLayout.LayoutParams lp = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            row.setLayoutParams(lp);
            row.addView(createItemView(items.get(i)));
            // An odd item count leaves the second cell of the last row unfilled.
            if (items.size() > (i + 1)) {
                row.addView(createItemView(items.get(i + 1)));
            }
            row.setShowDividers(TableRow.SHOW_DIVIDER_MIDDLE);
            itemGrid.addView(row);
        }
    }

    private View createItemView(final ProductEn product) {
        View view = inflater.inflate(R.layout.mall_exchange_success_activity_grid_item, null);
        TextView name = (TextView) view.findViewById(R.id.item_name);
        ImageView limit = (ImageView) view.findViewById(R.id.iv_limit);
        name.setText(product.product_name);
        ((SimpleDraweeView) view.findViewById(R.id.item_image)).setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(product.product_img_url)));
        // The limit badge shows only when is_num_limit equals 1.
        if (product.is_num_limit == 1){
            limit.setVisibility(View.VISIBLE);
        }else{
            limit.setVisibility(View.GONE);
        }
        view.setTag(product);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cell starts a new detail screen for its own product id. That screen ignores
                // detail replies that carry other ids.
                MallExchangeDetailActivity.start(MallExchangeSuccessActivity.this, product.product_id);
            }
        });
        return view;
    }
}
