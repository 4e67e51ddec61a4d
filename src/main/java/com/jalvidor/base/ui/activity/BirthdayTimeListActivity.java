/*
 * Shows the dates on which blessings were received, each with its count and a formatted gregorian
 * and lunar date. onCreate registers the observer, builds the views and then calls loadData, which
 * asks AccountManager for the date list. onBlessCountBefore appends the reply to items and picks
 * the empty-container style. Tapping a row opens BirthdayDetailListActivity for that row's
 * new_date.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.ui.adapter.BaseListAdapter;
import com.jalvidor.base.ui.adapter.ViewHolder;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.BirthdayTimeItem;
import com.jalvidor.lib.base.BaseApplication;
import com.jalvidor.lib.log.FLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BirthdayTimeListActivity extends TitlebarActivity {
    private ListView listView;
    private EmptyEmbeddedContainer emptyContainer;
    /**
     * Filled only by onBlessCountBefore, and read by position in the row click listener.
     */
    private List<BirthdayTimeItem> items;
    private BirthdayTimeAdapter adapter;

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, BirthdayTimeListActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_time_list_act);
        setTitle(getString(R.string.bless_received));

        appRuntime.addObserver(callback);

        // Must run before loadData, which uses emptyContainer created here. It builds the list,
        // adapter and empty container.
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(callback);
    }

    private void initViews() {
        items = new ArrayList<>();
        adapter = new BirthdayTimeAdapter(items);
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // position indexes items directly because no header view is added to this
                    // ListView. Any exception is logged with FLog instead of being thrown.
                    BirthdayDetailListActivity.start(BirthdayTimeListActivity.this, items.get(position).new_date);
                } catch (Exception e) {
                    FLog.e("BirthdayTimeListActivity", e, null);
                }
            }
        });
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadData();
            }
        });
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        // The two overloads set the image and the text shown for the no-data style.
        emptyContainer.setNoDataDefault(R.drawable.icon_no_blessing);
        emptyContainer.setNoDataDefault(getString(R.string.no_bless_yeah));
    }

    private void loadData() {
        // The loading style stays until onBlessCountBefore replaces it.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        AccountManager accountManager = (AccountManager) appRuntime.getManager(1);
        accountManager.loadBirthdayTimes();
    }

    private ApiResponseObserver callback = new ApiResponseObserver() {

        @Override
        public void onBlessCountBefore(boolean isSucceed, List<BirthdayTimeItem> items) {
            // Resets the style first. Each failure path then shows retry, whose onRetry calls
            // loadData again.
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            if (isSucceed) {
                if (items != null) {
                    // Appends without clearing, so a reply adds to whatever the list already
                    // holds.
                    BirthdayTimeListActivity.this.items.addAll(items);
                    adapter.notifyDataSetChanged();
                    // A successful empty reply shows the no-data style with the icon and text set
                    // in initViews.
                    if (BirthdayTimeListActivity.this.items.size() == 0) {
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    }
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
            } else {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }
    };

    private static class BirthdayTimeAdapter extends BaseListAdapter<BirthdayTimeItem> {

        public BirthdayTimeAdapter(List<BirthdayTimeItem> items) {
            super(items);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.birthday_time_list_item;
        }

        @Override
        protected void bindView(ViewHolder holder, BirthdayTimeItem item, int position) {
            TextView countTV = holder.findTextView(R.id.tv_count);
            // The count both picks the plural form and fills its placeholder.
            countTV.setText(countTV.getResources().getQuantityString(R.plurals.bless_received_statistic, item.count, item.count));
            holder.findTextView(R.id.tv_time).setText(formatDate(item.new_date, item.lunar_date));
        }
    }

    /**
     * Builds year, month and day from a yyyy-MM-dd gregorian string with localized unit strings,
     * then adds the lunar text in parentheses. Calendar returns plain ints, so a month field of 03
     * and a day of 05 print as 3 and 5. A ParseException is thrown before anything is appended, so
     * in that case the result is an empty string.
     */
    private static String formatDate(String gregorian, String lunar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date = null;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            date = sdf.parse(gregorian);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);

            stringBuilder.append(calendar.get(Calendar.YEAR));
            stringBuilder.append(BaseApplication.getInstance().getString(R.string.year));
            stringBuilder.append((calendar.get(Calendar.MONTH) + 1));// first month is 0
            stringBuilder.append(BaseApplication.getInstance().getString(R.string.month));
            stringBuilder.append(calendar.get(Calendar.DAY_OF_MONTH));
            stringBuilder.append(BaseApplication.getInstance().getString(R.string.day));

            stringBuilder.append("(").append(lunar).append(")");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
