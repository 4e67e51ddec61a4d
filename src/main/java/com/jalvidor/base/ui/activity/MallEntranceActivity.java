/*
 * Shows the user's gold mall: a header with name, avatar and gold balance above a list of
 * exchangeable products. Both kinds of data come from the account manager and come back through
 * mallListener, which is registered for the activity's lifetime. Products are fetched in pages of
 * 20, keyed by lastProductId, and each page is appended to products before the adapter is
 * refreshed. onResume requests fresh user info, and its answer updates only the gold count.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.ProductDetailEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class MallEntranceActivity extends TitlebarActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener {

    private TextView userNameView;    // 登录的用户名
    private SimpleDraweeView avatarView; // 帐户头像
    private TextView goldView;        // 金币数量
    private XListView listView;

    private ProductAdapter adapter;

    /**
     * Id of the last product received, sent as the paging cursor; it starts at 0 for the first
     * page.
     */
    private int lastProductId;
    private EmptyEmbeddedContainer emptyContainer;
    UserSession user;
    private List<ProductDetailEn> products = new ArrayList<ProductDetailEn>();
    private long gold = 0;


    public static void start(Context context){
        Intent intent = new Intent();
        intent.setClass(context, MallEntranceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_entrance_activity_layout);

        setTitle(R.string.mall_title);
        appRuntime.addObserver(mallListener);
        initViews();

        // Fills the header from the locally held session straight away; onResume then asks the
        // server for current values.
        user = UserSession.getInstance(this);
        refreshUser(user);

        // The loading view stays up until onExchangeableProducts changes it.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);

        loadProducts();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(mallListener);
    }

    private void initViews() {
        // Slot 2 is the right titlebar item, shown here as text that opens the exchange history.
        setTitlebarShowTextOrDrawable(2, 1);
        setTitlebarText(2, R.string.mall_exchange_history_title);
        setTitlebarTextColor(2, getResources().getColor(R.color.exchange_history));
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View view) {
                MallExchangeHistoryActivity.start(MallEntranceActivity.this);
                return true;
            }
        });

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadProducts();
            }
        });

        View header = View.inflate(this, R.layout.mall_entrance_activity_list_header, null);
        userNameView = (TextView) header.findViewById(R.id.user_name);
        header.findViewById(R.id.txt_tip).setOnClickListener(new View.OnClickListener() {
            //点击跳转至金币规则页面
            @Override
            public void onClick(View v) {
                RewardRuleActivity.start(MallEntranceActivity.this, 0);
            }
        });
        avatarView = (SimpleDraweeView) header.findViewById(R.id.user_avator);
        goldView = (TextView) header.findViewById(R.id.user_gold);

        listView = (XListView) findViewById(R.id.mall_listview);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        // Added as an unselectable header, so it takes a list row ahead of the products but cannot
        // be clicked.
        listView.addHeaderView(header, null, false);


        adapter = new ProductAdapter(products);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void refreshUser(UserSession userSession) {
        if (userSession != null) {
            userNameView.setText(userSession.getPersonName());
            gold = userSession.getGoldCoin();
            avatarView.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(userSession.getHeaderUrl())));
            // The gold value is cast to int to pick the plural form, while the full long is passed
            // as the format argument.
            goldView.setText(getResources().getQuantityString(R.plurals.mall_user_gold, (int) gold, gold));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUserInfo();
    }

    private void refreshUserInfo() {
        AccountManager am = (AccountManager) appRuntime.getManager(1);
        am.requestUserInfo();
    }

    private void loadProducts() {
        AccountManager am = (AccountManager) appRuntime.getManager(1);
        // Requests the 20 products that follow lastProductId; retry and load-more both repeat this
        // with the current cursor.
        am.getMallProducts(lastProductId, 20);
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
        loadProducts();
    }

    @Override
    public void onStartPullDown() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The product index is the list position minus 2, so position 2 maps to products.get(0).
        // The product_id of that item is passed on as a string.
        MallExchangeDetailActivity.start(this, "" + products.get(position - 2).product_id);
    }

    private ApiResponseObserver mallListener = new ApiResponseObserver() {
        @Override
        public void onLoginInfo(boolean success, final UserSession userSession) {
            // Only the gold balance is refreshed from the new session; name and avatar keep what
            // refreshUser set.
            if (success) {
                user = userSession;
                gold = user.getGoldCoin();
                goldView.setText(getResources().getQuantityString(R.plurals.mall_user_gold, (int) gold, gold));
            }
        }

        @Override
        public void onExchangeableProducts(boolean success, int id, List<ProductDetailEn> productDetailEnList){
            if (success) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                if (productDetailEnList != null) {
                    // Appends rather than replaces, so each page extends the list; a page equal to
                    // the size of the list still counts as new rows.
                    products.addAll(productDetailEnList);
                    if (products.isEmpty()) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    } else {
                        // The cursor is read from the id field of the last item, while item clicks
                        // use product_id.
                        lastProductId = products.get(products.size() - 1).id;
                    }
                    adapter.notifyDataSetChanged();
                    // A page shorter than 20 (for example 7 items) passes true, marking a short,
                    // final page.
                    listView.onLoadComplete(productDetailEnList.size() < 20);
                } else {
                    // A null list with nothing loaded yet shows retry. If rows already exist, the
                    // list is told to finish loading, with true when fewer than 20 products are
                    // held overall.
                    if (products.isEmpty()) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    }else{
                        listView.onLoadComplete(products.size() >= 20 ? false : true);
                    }
                }
            } else {
                // A failed call shows retry only when no products are loaded yet; already loaded
                // rows stay visible.
                if (products.isEmpty()) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
            }
        }
    };




    private static class ProductAdapter extends BaseListAdapter<ProductDetailEn> {
        public ProductAdapter(List<ProductDetailEn> detailList) {
            super(detailList);
        }

        @Override
        protected void bindView(ViewHolder holder, ProductDetailEn item, int position) {
            TextView view = holder.findTextView(R.id.item_name);
            view.setText(item.product_name);
            // Cost text uses the plural resource, with cost_fee used both to pick the form and as
            // the shown number.
            holder.findTextView(R.id.cost_gold).setText(view.getResources().getQuantityString(R.plurals.mall_item_cost_gold, item.cost_fee, item.cost_fee));
            SimpleDraweeView draweeView = (SimpleDraweeView) holder.findView(R.id.item_image);
            draweeView.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(item.product_img_url)));
            // Both branches set the badge visibility, so it shows only for is_num_limit == 1
            // whatever state the row's view was in before.
            if (item.is_num_limit == 1) {
                holder.findView(R.id.iv_limit).setVisibility(View.VISIBLE);
            } else {
                holder.findView(R.id.iv_limit).setVisibility(View.GONE);

            }
        }

        @Override
        protected int getLayoutId() {
            return R.layout.mall_entrance_activity_list_item;
        }
    }
}
