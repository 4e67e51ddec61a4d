/*
 * Shows one mall product and lets the user exchange gold coins for it. onCreate reads the cached
 * coin balance, registers detailListener with appRuntime and requests the detail. The reply fills
 * the page through showDetail. The exchange button opens a quantity dialog whose confirm path
 * calls exchange(). A successful exchange reply lowers the shared goldCoin balance, saves it to
 * UserSession and opens MallExchangeSuccessActivity. The fields detail, productId and goldCoin are
 * read by the listener, the dialog and the click handler, so every exchange path assumes detail
 * has been loaded first.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.CommonDialog;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.MallDetailEn;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

public class MallExchangeDetailActivity extends TitlebarActivity implements View.OnClickListener {

    /**
     * Session object that both supplies the starting balance and receives the reduced balance
     * after each successful exchange.
     */
    private UserSession goldCoinManager;
    private String productId;
    private CommonDialog exchangeDialog;
    private EmptyEmbeddedContainer emptyContainer;
    /**
     * Local copy of the coin balance. It is used for every affordability check and is lowered
     * after each successful exchange.
     */
    private int goldCoin = 0;
    private MallDetailEn detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mall_exchange_detail_act);
        setTitle(R.string.mall_item_detail_title);

        // The observer is registered before the first request so the detail reply cannot be
        // missed. onDestroy removes it again.
        appRuntime.addObserver(detailListener);

        goldCoinManager = UserSession.getInstance(this);
        // The stored balance is narrowed to int here, and all later cost comparisons use this
        // narrowed value.
        goldCoin = (int) goldCoinManager.getGoldCoin();

        emptyContainer = ((EmptyEmbeddedContainer) findViewById(R.id.empty_container));
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadDetail();
            }
        });
        // The loading state stays until onProductDetail switches it to normal or retry.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);

        loadDetail();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(detailListener);
    }

    @Override
    protected void onSaveData(Bundle outState) {
        // Both the loaded detail and the id are kept, so a restored screen can show the detail
        // again.
        outState.putParcelable("data", detail);
        outState.putString("id", productId);
    }

    @Override
    protected void onRestoreData(Bundle inState) {
        detail = inState.getParcelable("data");
        productId = inState.getString("id");
    }

    @Override
    protected void onResolveIntent(Intent intent) {
        // The key "product_id" must match the one written by start().
        productId = intent.getStringExtra("product_id");
    }

    public static void start(Context context, String productId) {
        Intent intent = new Intent(context, MallExchangeDetailActivity.class);
        intent.putExtra("product_id", productId);
        context.startActivity(intent);
    }

    private ApiResponseObserver detailListener = new ApiResponseObserver() {
        @Override
        public void onProductDetail(boolean isSuccess, String id, MallDetailEn data) {
            if (isSuccess) {
                // Replies carrying another product's id are ignored. The observer hears every
                // product-detail reply, including those for other open detail screens, such as one
                // started from the success page's grid.
                if (id.equals(productId)) { // 防止极端的一种情况
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                    detail = data;
                    if (detail != null) {
                        showDetail();
                    } else {
                        // A successful reply with no data is treated like a failure, so the user
                        // gets the retry view.
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    }
                }
            } else {
                // A failure only shows retry when nothing was loaded before. Otherwise the earlier
                // detail stays on screen.
                if (detail == null) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
            }
        }

        @Override
        public void onProductExchanged(boolean isSuccess, String id, int qty, String message) {
            if (!TextUtils.isEmpty(message)) {
                ToastUtil.showToast(MallExchangeDetailActivity.this, message);
            }
            if (isSuccess) {
                // The balance is lowered locally by cost times quantity. For example, cost 50 and
                // quantity 2 take 100 coins off, and the result is written back to the session.
                goldCoin -= detail.cost_fee * qty;
                goldCoinManager.setGoldCoin(goldCoin);

                // 兑换成功，转入另一页
                MallExchangeSuccessActivity.start(MallExchangeDetailActivity.this, detail, qty);
            }

        }
    };

    private void loadDetail() {
        // This only sends the request. The screen changes state only when detailListener's
        // onProductDetail is called.
        AccountManager manager = (AccountManager) appRuntime.getManager(1);
        manager.requestProductDetail(productId);
    }

    private void showDetail() {
        ((TextView) findViewById(R.id.item_name)).setText(detail.product_name);
        ((TextView) findViewById(R.id.cost_gold)).setText(detail.cost_fee + (detail.cost_fee_object == null ? "" : detail.cost_fee_object));
        
        // item image fresco
        SimpleDraweeView icon = (SimpleDraweeView)findViewById(R.id.item_image);
        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder();
        // Fresco shows the size-suffixed URL as a low-resolution placeholder until the full
        // img_url finishes loading.
        builder.setLowResImageRequest(ImageRequest.fromUri(FrescoHelper.appendSizeSuffix(detail.img_url)));
        builder.setImageRequest(ImageRequest.fromUri(detail.img_url));
        builder.setTapToRetryEnabled(false); // 加载失败时不允许点击重试加载
        // Handing over the old controller lets Fresco reuse it when showDetail runs again.
        builder.setOldController(icon.getController());
        builder.setAutoPlayAnimations(true);
        DraweeController controller = builder.build();
        icon.setController(controller);


        TextView spec = (TextView) findViewById(R.id.product_spec);
        // A null spec shows only the label, with nothing after it.
        String specString = detail.product_spec == null ? "" : detail.product_spec;
        spec.setText(getString(R.string.spec_model) + "：\t" + specString);

        ((TextView) findViewById(R.id.product_desc)).setText(detail.product_desc);

        TextView exchange = (TextView) findViewById(R.id.exchange_button);
        // A non-exchangeable product gets a disabled button with the done-exchanged text and no
        // click listener, so onClick cannot be reached from it.
        if (detail.exchangeable) {
            exchange.setOnClickListener(this);
            exchange.setEnabled(true);
        } else {
            exchange.setOnClickListener(null);
            exchange.setText(R.string.done_exchanged);
            exchange.setEnabled(false);
        }
    }

    private void exchange(int count) {
        AccountManager manager = (AccountManager) appRuntime.getManager(1);
        // The outcome arrives in onProductExchanged, which deducts coins and moves on to the
        // success page.
        manager.exchangeProduct(productId, count);
    }

    private void showExchangeDialog() {
        exchangeDialog = new CommonDialog.Builder(this).setLayoutRes(R.layout.mall_exchange_select_qty_dialog)
                .setPositiveButton(getString(R.string.okay), new CommonDialog.OnDialogButtonClick() {
                    @Override
                    public void onClick(CommonDialog dialog, View button) {
                        // The typed text is read again on confirm, because the user may have
                        // edited it by hand rather than with the plus and minus buttons.
                        String strQty = ((EditText) exchangeDialog.findViewById(R.id.exchange_qty)).getText().toString();
                        try {
                            int qty = Integer.parseInt(strQty);
                            // A quantity below 1, or above inventory for a limited product, takes
                            // the same catch path as unparsable text. For example, inventory 3
                            // with quantity 5 shows the toast and keeps the dialog open.
                            if (qty < 1 || (detail.is_num_limit == 1 && qty > detail.inventory)) {
                                throw new NumberFormatException();
                            }
                            // With cost 50 and a balance of 120, quantity 2 (total 100) is sent,
                            // while quantity 3 (total 150) shows the not-enough-coin dialog
                            // instead.
                            if (detail.cost_fee * qty <= goldCoin) {
                                exchange(qty);
                            } else {
                                showDialog(getString(R.string.no_enough_coin));
                            }
                        } catch (Exception e) {
                            Toast.makeText(MallExchangeDetailActivity.this, getString(R.string.enter_right_num), Toast.LENGTH_LONG).show();
                            // The dialog stays open so the user can correct the quantity.
                            dialog.suppressDismiss();
                        }
                    }
                }).setNegativeButton(getString(R.string.cancel), null).show();
        
        TextView inventoryTV = (TextView) exchangeDialog.findViewById(R.id.tv_inventory);
        // Only a product with is_num_limit set shows its remaining stock, worded through a plural
        // resource.
        if (detail.is_num_limit == 0) {
            inventoryTV.setVisibility(View.GONE);
        } else {
            inventoryTV.setVisibility(View.VISIBLE);
            inventoryTV.setText(getResources().getQuantityString(R.plurals.stocks_left,detail.inventory,detail.inventory));
        } ((TextView) exchangeDialog.findViewById(R.id.dialog_goldTV)).setText(String.format(getString(R.string.mall_item_exchange_my_gold), goldCoin));
        final TextView costGold = ((TextView) exchangeDialog.findViewById(R.id.cost_gold));
        // The cost label starts at one unit's price. The plus and minus handlers then rewrite it
        // as the total for the current quantity.
        costGold.setText(detail.cost_fee + (detail.cost_fee_object == null ? "" : detail.cost_fee_object));

        final EditText editText = ((EditText) exchangeDialog.findViewById(R.id.exchange_qty));
        // A limited product with no stock starts at 0, which confirm then rejects as below 1. Any
        // other product starts at 1.
        int qty = Math.min(detail.inventory, 1);
        editText.setText(String.valueOf(detail.is_num_limit != 0?qty:1));
        ((ImageView) exchangeDialog.findViewById(R.id.plus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = editText.getText().toString();
                try {
                    int cur = Integer.parseInt(str);
                    // For "course" products this check returns for every current value of 0 or
                    // more, so this button leaves the quantity unchanged for them.
                    if (detail.product_type != null && detail.product_type.equals("course") && (!detail.exchangeable || cur+1 >= 1)) {
                        return;
                    }
                    // A limited product cannot go above its inventory. For example, with inventory
                    // 4, the value 4 stays at 4.
                    if (detail.is_num_limit == 1 && cur+1 > detail.inventory) {
                        return;
                    }

                        // The step up only happens if the new total is affordable. With cost 40
                        // and a balance of 100, pressing plus at 2 would need 120, so the value
                        // stays at 2.
                        int costfee = detail.cost_fee * (cur+1);
                        if (costfee <= goldCoin) {
                            editText.setText(String.valueOf(cur + 1));
                            costGold.setText(costfee + (detail.cost_fee_object == null ? "" : detail.cost_fee_object));
                        }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(MallExchangeDetailActivity.this, getString(R.string.enter_right_num), Toast.LENGTH_LONG).show();
                }
            }
        });

        ((ImageView) exchangeDialog.findViewById(R.id.minus)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = editText.getText().toString();
                try {
                    int cur = Integer.parseInt(str);
                    // The quantity never drops below 1: pressing minus at 1 does nothing. Stepping
                    // down needs no stock or balance check, since the total only shrinks.
                    if (cur - 1 > 0) {
                        int costfee = detail.cost_fee * (cur-1);
                        editText.setText(String.valueOf(cur - 1));
                        costGold.setText(costfee + (detail.cost_fee_object == null ? "" : detail.cost_fee_object));
                    }
                } catch (Exception e) {
                    Toast.makeText(MallExchangeDetailActivity.this, getString(R.string.enter_right_num), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showDialog(String errTip) {
        CommonDialog.showSimpleDialog(MallExchangeDetailActivity.this, getString(R.string.dlg_title), errTip, getString(R.string.i_known));
    }

    @Override
    public void onClick(View v) {
        // The dialog opens only if the balance covers at least one unit. For example, with cost
        // 30, a balance of 20 gets the not-enough-coin dialog instead.
        if (goldCoin >= detail.cost_fee) {
            showExchangeDialog();
        } else {
            showDialog(getString(R.string.no_enough_coin));
        }
    }
}
