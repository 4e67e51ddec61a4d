/*
 * Shows one reward tab, chosen by the int argument stored under "TYPE_TYPE": 0 shows a credit
 * summary header over a paged list of credit records, and 1 shows a coin summary header over a
 * paged list of coin records. onCreateView registers dataListener with appRuntime and requests
 * page 0. The AccountManager answers through the observer callbacks, which bind the header and add
 * each page to coinList or creditList. Pull-to-refresh restarts at 0, and load-more passes the
 * last loaded item's id as the start of the next page. onDestroy removes the observer again.
 */
package com.jalvidor.base.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.ui.activity.RewardRuleActivity;
import com.jalvidor.base.ui.adapter.CreditRecordAdapter;
import com.jalvidor.base.ui.adapter.GoldRecordAdapter;
import com.jalvidor.base.ui.entity.CreditCount;
import com.jalvidor.base.ui.entity.CreditItem;
import com.jalvidor.base.ui.entity.GoldGainCost;
import com.jalvidor.base.ui.entity.GoldItem;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.lib.util.EnvironmentUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the header links and the collapsible note, and as the
 * XListView's refresh and load-more listener.
 */
public class RewardDetailFragment extends BaseFragment implements View.OnClickListener, XListView.IXListViewListener {
    private XListView listView;

    private GoldRecordAdapter coinAdapter;
    private CreditRecordAdapter creditAdapter;
    private View loadingStatus;

    private List<GoldItem> coinList = new ArrayList<>();
    private List<CreditItem> creditList = new ArrayList<>();

    private final int tabCount = 3;
    /**
     * 0 is the credit tab and 1 the coin tab. It is read from the arguments before initViews runs,
     * so only that tab's header views and adapter are created and the other tab's fields stay
     * null.
     */
    public int type = 0;

    private TextView totalCoin;
    private TextView gainCoin;
    private TextView costCoin;

    private TextView currentCredit;
    private TextView cycleDate;
    private TextView totalCredit;
    private TextView weekCredit;
    private TextView monthCredit;
    private TextView creditNote;

    /**
     * The two versions of the credit note. setCollapsibleText builds them when the description
     * runs past three lines, and onClick swaps between them on each tap.
     */
    private SpannableString expandedNote;
    private SpannableString collapsedNote;

    /**
     * Receives AccountManager results for every request. Each callback first checks type, so the
     * credit tab ignores coin results and the reverse; this also keeps a callback from using the
     * other tab's header views, which were never looked up.
     */
    private ApiResponseObserver dataListener = new ApiResponseObserver() {
        @Override
        public void onGoldGainCost(boolean isSuccess, ApiResponse<GoldGainCost> res) {

            if (isSuccess && type == 1) {
                GoldGainCost gs = res.data;

                if (gs != null) {
                    bindCoinSummary(gs);
                }

            }
        }

        @Override
        public void onCreditCount(boolean isSuccess, ApiResponse<CreditCount> res) {
            if (isSuccess && type == 0) {
                final CreditCount creditSummary = res.data;

                if (creditSummary != null) {
                    bindCreditSummary(creditSummary);
                }
            }
        }

        @Override
        public void onGoldList(boolean isSuccess, ApiResponse<List<GoldItem>> res) {
            if (type != 1) {
                return;
            }
            showLoading(false, "");

            final List<GoldItem> goldItems = res.data;
            if (isSuccess && goldItems != null && type == 1) {
                final Long start = res.start;// 获取上一次结束的位置
                // A page whose start is 0 is a first load or a refresh, so it replaces the list;
                // any other start is appended.
                if (start == 0) {
                    coinList.clear();
                }

                coinList.addAll(goldItems);
                coinAdapter.notifyDataSetChanged();
                // True is passed when the page holds fewer than the 20 items that loadPage asks
                // for; for example, 12 items gives true and 20 gives false.
                listView.onLoadComplete(goldItems.size() < 20);
            } else {
                // On failure, true is passed only when nothing is
                // loaded yet.
                if (coinList.isEmpty()) {
                    listView.onLoadComplete(true);
                } else {
                    listView.onLoadComplete(false);
                }
            }
        }

        @Override
        public void onCreditList(boolean isSuccess, ApiResponse<List<CreditItem>> res) {
            if (type != 0) {
                return;
            }
            showLoading(false, "");

            final List<CreditItem> items = res.data;
            if (isSuccess && items != null && type == 0) {
                final Long start = res.start;// 获取上一次结束的位置
                // Same rule as the coin list: a start of 0 replaces the list, and anything else
                // appends.
                if (start.intValue() == 0) {
                    creditList.clear();
                }

                creditList.addAll(items);
                creditAdapter.notifyDataSetChanged();
                listView.onLoadComplete(items.size() < 20);
            } else {
                if (creditList.isEmpty()) {
                    listView.onLoadComplete(true);
                } else {
                    listView.onLoadComplete(false);
                }
            }

        }
    };

    /**
     * onCreateView reads the tab index back from these arguments, so fragments are meant to be
     * built through this factory.
     */
    public static RewardDetailFragment newInstance(int index) {

        RewardDetailFragment fragment = new RewardDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("TYPE_TYPE", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // type must be set before initViews and loadData, because both branch on it.
        type = getArguments().getInt("TYPE_TYPE");
        appRuntime.addObserver(dataListener);
        View v = inflater.inflate(R.layout.fragment_reward_detail, container, false);
        loadingStatus = v.findViewById(R.id.loading_status);
        initViews(v);
        loadData();
        return v;
    }

    /**
     * An empty text keeps whatever message is already shown; only the visibility changes.
     */
    private void showLoading(boolean show, String text) {
        if (!TextUtils.isEmpty(text)) {
            TextView tv = (TextView) loadingStatus.findViewById(R.id.loading_message);
            tv.setText(text);
        }
        loadingStatus.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void initViews(View v) {
        listView = (XListView) v.findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(this);

        // Both headers are inflated and wired, but only the one matching type is added to the
        // list.
        final View creditHeader = View.inflate(getActivity(), R.layout.reward_credit_header, null);
        creditHeader.findViewById(R.id.tv_more_credit).setOnClickListener(this);

        final View coinHeader = View.inflate(getActivity(), R.layout.reward_coin_header, null);
        coinHeader.findViewById(R.id.tv_more_coin).setOnClickListener(this);

        if (type == 0) {
            listView.addHeaderView(creditHeader);

            currentCredit = (TextView) creditHeader.findViewById(R.id.tv_current_credit);
            creditNote = (TextView) creditHeader.findViewById(R.id.tv_credit_note);
            cycleDate = (TextView) creditHeader.findViewById(R.id.tv_time);
            totalCredit = (TextView) creditHeader.findViewById(R.id.tv_total_credit);
            weekCredit = (TextView) creditHeader.findViewById(R.id.tv_week_credit);
            monthCredit = (TextView) creditHeader.findViewById(R.id.tv_month_credit);

            creditAdapter = new CreditRecordAdapter(getActivity(), creditList);
            listView.setAdapter(creditAdapter);

        } else if (type == 1) {
            listView.addHeaderView(coinHeader);

            totalCoin = (TextView) coinHeader.findViewById(R.id.tv_total_coin);
            gainCoin = (TextView) coinHeader.findViewById(R.id.tv_gain_coin);
            costCoin = (TextView) coinHeader.findViewById(R.id.tv_cost_coin);

            coinAdapter = new GoldRecordAdapter(getActivity(), coinList);
            listView.setAdapter(coinAdapter);
        }

        // Reports a completed load with true before any page arrives; the first page's callback
        // then passes its own value.
        listView.onLoadComplete(true);

    }

    private void loadData() {
        showLoading(true, "");
        loadPage(0);
    }

    /**
     * Every call asks for the header summary and for one page of 20 records for the current tab,
     * so each refresh and each load-more also refreshes the summary. The credit request narrows
     * start to int, while the coin request keeps the long.
     */
    private void loadPage(long start) {
        final AccountManager accountManager = (AccountManager) appRuntime.getManager(1);

        if (type == 0) {
            accountManager.requestCreditCount();
            accountManager.requestCreditItems((int) start, 20);

        } else if (type == 1) {
            accountManager.requestGoldGainCost();
            accountManager.requestGoldItems(start, 20);
        }
    }


    @Override
    public void onClick(View view) {


        switch (view.getId()) {

            case R.id.tv_more_credit:
                // The credit link opens the rules with 1 and the coin link with 0, which is the
                // reverse of this fragment's own type numbering.
                RewardRuleActivity.start(getActivity(), 1);
                break;

            case R.id.tv_more_coin:
                RewardRuleActivity.start(getActivity(), 0);
                break;
            // The selected flag marks that the collapsed text is showing. A tap on a selected view
            // shows the expanded text and clears the flag; a tap on an unselected view collapses
            // the text again.
            case R.id.tv_credit_note:

                if (view.isSelected()) {
                    creditNote.setText(expandedNote);
                    creditNote.setSelected(false);

                } else {
                    creditNote.setText(collapsedNote);
                    creditNote.setSelected(true);
                }

                break;
        }

    }

    private void bindCoinSummary(GoldGainCost s) {


        totalCoin.setText(s.getTotal_count());

        gainCoin.setText(mActivity.getString(R.string.total_has_reward));
        gainCoin.append(buildAmountText(s.getGain_count()));
        gainCoin.append(mActivity.getString(R.string.text_gold));

        costCoin.setText(mActivity.getString(R.string.my_has_cost));
        final String cost = s.getCost_count();
        // Drops a leading minus so the cost shows as a positive amount; for example, "-30" becomes
        // "30". A string without a minus is used unchanged.
        final String costStr = cost.contains("-") ? cost.substring(1) : cost;

        costCoin.append(buildAmountText(costStr));
        costCoin.append(mActivity.getString(R.string.text_gold));

    }

    /**
     * Keeps at most one decimal place and drops a zero fraction; for example, 12.34 gives "12.3"
     * and 5.0 gives "5".
     */
    private String formatAmount(double data) {
        DecimalFormat df = new DecimalFormat("#.#");
        return df.format(data);
    }

    private void bindCreditSummary(CreditCount creditSummary) {

        //显示和隐藏
        if (!TextUtils.isEmpty(creditSummary.getDescription())) {

            creditNote.setVisibility(View.VISIBLE);
            // Longer descriptions are cut to three lines with a tap-to-expand toggle; shorter ones
            // are shown whole.
            setCollapsibleText(creditNote, 3, creditSummary.getDescription());

        } else {
            creditNote.setVisibility(View.GONE);
        }


        totalCredit.setText(formatAmount(creditSummary.getTotal_credit()));

        //积分周期规则
        if (creditSummary.getCycle_credit() > 0) {

            cycleDate.setVisibility(View.VISIBLE);
            cycleDate.setText(creditSummary.getCycle_date_str() + " " + mActivity.getString(R.string.current_credit_require) + " " + formatAmount(creditSummary.getCycle_credit()) + "分");
        } else {
            cycleDate.setVisibility(View.GONE);

        }

        // Uses the same cycle-credit test as the cycle line. INVISIBLE, rather than GONE, keeps
        // the view's space in the header.
        if (creditSummary.getCycle_credit() > 0) {

            currentCredit.setVisibility(View.VISIBLE);
            String value = formatAmount(creditSummary.getCurrent_cycle_credit());
            String key = mActivity.getString(R.string.current_cycle_credit);
            String txt = key + "" + value;
            SpannableString ss = new SpannableString(txt);

            // Colors only the trailing value. With a 6-character key and the value "12.5", txt is
            // 10 characters long and the span covers 6 to 10.
            ss.setSpan(new ForegroundColorSpan(0xFFFDB32E), txt.length() - value.length(),
                    txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


            currentCredit.setText(ss);
        } else {
            currentCredit.setVisibility(View.INVISIBLE);
        }


        //本周积分
        String value = formatAmount(creditSummary.getWeek_credit());
        String key = mActivity.getString(R.string.week_credit);
        String txt = key + "" + value;
        SpannableString ss = new SpannableString(txt);

        ss.setSpan(new ForegroundColorSpan(0xFFFDB32E), txt.length() - value.length(),
                txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        weekCredit.setText(ss);


        //本月积分
        value = formatAmount(creditSummary.getMonth_credit());
        key = mActivity.getString(R.string.month_credit);
        txt = key + "" + value;
        ss = new SpannableString(txt);

        ss.setSpan(new ForegroundColorSpan(0xFFFDB32E), txt.length() - value.length(),
                txt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        monthCredit.setText(ss);

    }


    @Override
    public void onRefresh() {
        // Restarts at 0, which the list callbacks treat as a replace, and also requests the
        // summary again.
        loadPage(0);
    }

    @Override
    public void onLoadMore() {
        // The last loaded item's id is the start of the next page, so nothing is requested while
        // the list is empty. The coin id is a String, so it is parsed to a long first.
        if (type == 0) {
            final int length = creditList.size();
            if (length > 0) {
                final CreditItem s = creditList.get(length - 1);
                loadPage(s.getItem_id());
            }

        } else if (type == 1) {
            final int length = coinList.size();
            if (length > 0) {
                final GoldItem s = coinList.get(length - 1);
                loadPage(Long.parseLong(s.getItem_id()));
            }
        }
    }

    @Override
    public void onStartPullDown() {

    }

    @Override
    public void onDestroy() {
        // Pairs with addObserver in onCreateView.
        appRuntime.removeObserver(dataListener);

        super.onDestroy();
    }

    /**
     * A null or empty amount is shown as "0". The whole amount is colored with the same highlight
     * color used for the credit values.
     */
    private SpannableString buildAmountText(String str) {

        if (TextUtils.isEmpty(str)) {
            str = "0";
        }
        SpannableString sp = new SpannableString(str);
        sp.setSpan(new ForegroundColorSpan(0xFFFDB32E), 0, str.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    private void setCollapsibleText(TextView textView, int headLine, String fullStr) {


        TextPaint paint = textView.getPaint();

        // Line breaks are measured with the TextView's own paint against the screen width minus
        // 17dp on each side.
        int width = EnvironmentUtils.getScreenWidth() - EnvironmentUtils.dip2px(17.0F) * 2;

        StaticLayout staticLayout = new StaticLayout(fullStr, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);

        int lineCount = staticLayout.getLineCount();

        // Only text longer than headLine lines gets the two toggle versions and a click listener.
        // Shorter text is shown whole, and its click listener is cleared.
        if (lineCount > headLine) {

            // The span over the last 2 characters colors only the appended two-character label.
            String expanded = fullStr + "收起";

            expandedNote = new SpannableString(expanded);
            expandedNote.setSpan(new ForegroundColorSpan(Color.parseColor("#0079e2")), expanded.length() - 2,
                    expanded.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            int lineStart = staticLayout.getLineStart(headLine);

            // Cuts 5 characters before the start of line headLine, the first line past the limit,
            // to leave room for the 4-character suffix. For example, with headLine 3 and that line
            // starting at index 120, endIdx is 115, and the collapsed text is the first 115
            // characters plus the suffix.
            int endIdx = lineStart - 1 - 4;

            String collapsed = fullStr.substring(0, endIdx) + "..展开";
            collapsedNote = new SpannableString(collapsed);
            collapsedNote.setSpan(new ForegroundColorSpan(Color.parseColor("#0079e2")), collapsed.length() - 2,
                    collapsed.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(collapsedNote);
            textView.setOnClickListener(this);

            // Marks the collapsed text as showing; onClick reads this flag.
            textView.setSelected(true);

        } else {
            textView.setText(fullStr);
            textView.setOnClickListener(null);
        }
    }

}
