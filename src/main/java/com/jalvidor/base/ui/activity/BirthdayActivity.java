/*
 * Shows staff birthdays in a three-column grid with a bless button for each person, plus a
 * titlebar icon that opens the list of received blessings. onCreate registers an
 * ApiResponseObserver with appRuntime and builds the XListView, its header and the empty
 * container, then loadData asks AccountManager for the birthday index. The reply in
 * onBirthdayIndex replaces birthdayList and fills the header. The XListView's load-more callback
 * calls loadMore, and that reply in onBirthdayListToday appends to the same list. The adapter
 * reads only birthdayList, in groups of three per row, and each change to the list is followed by
 * notifyDataSetChanged.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.base.ApiResponse;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.util.ViewFilter;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.BirthdayIndex;
import com.jalvidor.base.ui.entity.BirthdayItem;
import com.jalvidor.lib.thread.ThreadPool;
import com.jalvidor.lib.util.EnvironmentUtils;
import com.jalvidor.lib.util.ToastUtil;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

public class BirthdayActivity extends TitlebarActivity {

    /**
     * newDay and lunarDate hold the date strings from the last index reply and are used only to
     * build topTipView's text, as newDay(lunar label + lunarDate).
     */
    private String newDay = "";

    private String lunarDate = "";

    // 页索引
    private int pageIndex = 1;

    /**
     * The grid's only data: replaced by each index reply, appended to by each later page, and
     * edited in place by the bless button. The index path checks it for null, and getCount treats
     * null as zero rows.
     */
    private List<BirthdayItem> birthdayList;

    private BirthdayGridAdapter adapter;
    private TextView topTipView;
    private TextView bottomTipView;
    private ImageView noDataImage;
    private XListView listView;

    private EmptyEmbeddedContainer emptyContainer;
    /**
     * Receives AccountManager replies through appRuntime. It is registered in onCreate before the
     * first request and removed in onDestroy.
     */
    private ApiResponseObserver callback = new ApiResponseObserver() {

        @Override
        public void onBirthdayIndex(boolean success, BirthdayIndex index) {
            // Clears the loading style set by loadData before the outcome is known. Both failure
            // paths then switch to the retry style, whose onRetry reloads the index.
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            if (success) {
                if (index != null) {
                    // The index reply also says whether new blessings exist, and that flag picks
                    // the titlebar icon.
                    showMessageButton(index.isNew_bless());
                    // Replaces rather than appends, so a retried index load starts the grid over.
                    birthdayList = index.getBirth_list();
                    newDay = index.getNewDay();
                    lunarDate = index.getLunarDate();
                    topTipView.setText(newDay + "(" + BirthdayActivity.this.getString(R.string.lunar) + lunarDate + ")");
                    if (birthdayList != null && birthdayList.size() > 0) {
                        bottomTipView.setVisibility(View.VISIBLE);
                        noDataImage.setVisibility(View.GONE);
                        // 15 is the page size requested. A shorter page is taken as the last one
                        // and gets listView.onLoadComplete(true).
                        if (birthdayList.size() < 15) {
                            listView.onLoadComplete(true);
                        } else {
                            listView.onLoadComplete(false);
                        }
                    } else {
                        // Empty first page: show the no-data image, hide the bottom tip and tell
                        // the list that no further pages exist.
                        noDataImage.setVisibility(View.VISIBLE);
                        bottomTipView.setVisibility(View.GONE);
                        listView.onLoadComplete(true);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                }
            } else {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }

        @Override
        public void onBirthdayListToday(boolean success, ApiResponse<List<BirthdayItem>> response) {
            List<BirthdayItem> list = response.data;
            if (success) {
                if (list != null && list.size() > 0) {
                    if (list.size() < 15) {
                        listView.onLoadComplete(true);
                    } else {
                        listView.onLoadComplete(false);
                    }
                    // Appends after the items the index reply installed. The row count grows to
                    // the new size over three, rounded up.
                    birthdayList.addAll(list);
                } else {
                    listView.onLoadComplete(true);
                }
                adapter.notifyDataSetChanged();
            } else {
                // Undoes loadMore's pre-increment so the next load-more asks for the same page
                // again. It passes false, as for a full page, so the list is not treated as
                // finished.
                pageIndex--;
                listView.onLoadComplete(false);
            }
        }

        @Override
        public void onBirthdayBless(boolean success) {
            if (success) {
                // Only success gives feedback. The item was already marked blessed when its button
                // was clicked.
                ToastUtil.showToast(BirthdayActivity.this, getString(R.string.bless) + getString(R.string.success));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_main);
        setTitle(R.string.birthday_bless);

        // Registered before loadData runs, so the index reply reaches callback.
        appRuntime.addObserver(callback);
        // The index reply counts as page 1, so the first loadMore requests page 2.
        pageIndex = 1;
        showMessageButton(false);
        listView = (XListView) findViewById(R.id.lv_birth);
        // Inflated without a parent and added as the list header, so the date and tip texts scroll
        // with the grid.
        View birthtitle = getLayoutInflater().inflate(R.layout.birthday_header, null);
        topTipView = (TextView) birthtitle.findViewById(R.id.birthday_main_tip_top_TV);
        bottomTipView = (TextView) birthtitle.findViewById(R.id.birthday_main_tip_bottom_TV);
        // noDataImage comes from the activity layout, unlike the two tip views, which belong to
        // the header.
        noDataImage = (ImageView) findViewById(R.id.iv_nodata);
        birthdayList = new ArrayList<>();
        listView.addHeaderView(birthtitle);
        adapter = new BirthdayGridAdapter();
        listView.setAdapter(adapter);
        // Only load-more is enabled, and onRefresh and onStartPullDown below are empty.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onStartPullDown() {

            }

            @Override
            public void onRefresh() {

            }


            @Override
            public void onLoadMore() {
                loadMore();
            }
        });

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                // Retry calls loadData, which reloads the birthday index.
                loadData();
            }
        });
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(callback);
    }

    /**
     * Sets the titlebar icon. hasNew picks the new-message drawable. A click opens the time list.
     * When hasNew, the icon is reset 250 ms later.
     */
    private void showMessageButton(final boolean hasNew) {
        setTitlebarShowTextOrDrawable(2, 2);
        setTitlebarDrawable(2, hasNew ? R.drawable.birthday_new_message_icon : R.drawable.birthday_message_icon, 0);
        // The listener is replaced on each call, so the hasNew value captured here is the one in
        // force.
        setTitlebarClickListener(2, new ViewFilter() {
            @Override
            public boolean acceptView(View v) {
                BirthdayTimeListActivity.start(BirthdayActivity.this);
                if (hasNew) {
                    // 稍后恢复为普通图标
                    ThreadPool.getUIHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Re-installs the listener with hasNew false, so later clicks schedule
                            // no further reset.
                            showMessageButton(false);
                        }
                    }, 250);
                }
                return true;
            }
        });
    }

    //拉取数据
    private void loadData() {
        // The loading style stays until onBirthdayIndex replaces it. 15 is the same page size the
        // callbacks compare against.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        // The manager is cast to AccountManager. The result does not come back as a return value;
        // it arrives later through callback.
        AccountManager accountManager = (AccountManager) appRuntime.getManager(1);
        accountManager.loadBirthdayIndex(15);
    }

    //加载更多
    private void loadMore() {
        // 读更多数据
        pageIndex++;
        AccountManager accountManager = (AccountManager) appRuntime.getManager(1);
        // pageIndex was already raised, so a failed reply must lower it again, which
        // onBirthdayListToday does.
        accountManager.loadBirthdayList(pageIndex, 15);
    }

    /**
     * Maps birthdayList to rows of three: row r shows the items at 3r, 3r+1 and 3r+2, as far as
     * they exist.
     */
    private class BirthdayGridAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getRowItems(position);
        }

        @Override
        public int getCount() {
            // Rows are the item count divided by three, rounded up: 7 items give 7/3 + 1 = 3 rows,
            // and 6 items give 2.
            return birthdayList == null || birthdayList.size() == 0 ? 0
                    : birthdayList.size() % 3 == 0 ? birthdayList.size() / 3 : birthdayList.size() / 3 + 1;
        }

        /**
         * Copies one row's slice and stops at the end of the list. With 7 items, row 2 starts at
         * index 6 and gets one item.
         */
        public List<BirthdayItem> getRowItems(int position) {
            List<BirthdayItem> newRowItems = new ArrayList<>();
            int startIndex = 3 * position;
            for (int i = 0; i < 3; i++) {
                int staffIndex = startIndex + i;
                if (staffIndex < birthdayList.size()) {
                    newRowItems.add(birthdayList.get(staffIndex));
                } else {
                    break;
                }
            }
            return newRowItems;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            List<BirthdayItem> rowItems = getRowItems(position);
            BirthdayRowHolder birthdayHolder = null;
            // New rows come from createRow, whose item views carry the ids looked up here.
            // Recycled rows carry their holder as a tag.
            if (convertView == null) {
                convertView = createRow();
                birthdayHolder = new BirthdayRowHolder();
                birthdayHolder.leftItem = (BirthdayItemView) convertView.findViewById(R.id.birth_list_item_0);
                birthdayHolder.centerItem = (BirthdayItemView) convertView.findViewById(R.id.birth_list_item_1);
                birthdayHolder.rightItem = (BirthdayItemView) convertView.findViewById(R.id.birth_list_item_2);
            } else {
                birthdayHolder = (BirthdayRowHolder) convertView.getTag();
            }
            // Unused cells become INVISIBLE rather than GONE, so they keep their fixed width and a
            // short last row stays aligned with the full rows above. getCount counts only filled
            // rows, so no row has zero items.
            if (rowItems.size() == 1) {
                birthdayHolder.leftItem.setVisibility(View.VISIBLE);
                birthdayHolder.leftItem.bind(rowItems.get(0));
                birthdayHolder.centerItem.setVisibility(View.INVISIBLE);
                birthdayHolder.rightItem.setVisibility(View.INVISIBLE);
            } else if (rowItems.size() == 2) {
                birthdayHolder.leftItem.setVisibility(View.VISIBLE);
                birthdayHolder.leftItem.bind(rowItems.get(0));
                birthdayHolder.centerItem.setVisibility(View.VISIBLE);
                birthdayHolder.centerItem.bind(rowItems.get(1));
                birthdayHolder.rightItem.setVisibility(View.INVISIBLE);
            } else if (rowItems.size() == 3) {
                birthdayHolder.leftItem.setVisibility(View.VISIBLE);
                birthdayHolder.leftItem.bind(rowItems.get(0));
                birthdayHolder.centerItem.setVisibility(View.VISIBLE);
                birthdayHolder.centerItem.bind(rowItems.get(1));
                birthdayHolder.rightItem.setVisibility(View.VISIBLE);
                birthdayHolder.rightItem.bind(rowItems.get(2));
            }
            // Runs on both paths. For a recycled row it sets the same holder again.
            convertView.setTag(birthdayHolder);
            return convertView;
        }
    }

    private LinearLayout createRow() {
        LinearLayout row = new LinearLayout(BirthdayActivity.this);

        // Three equal columns across the shorter screen side, minus 20dp to match the 10dp row
        // padding on each side. If getScreenMin returns 1080 and dip2px(20) returns 60, each
        // column is 340 px wide.
        int size = (EnvironmentUtils.getScreenMin() - EnvironmentUtils.dip2px(20)) / 3;
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int padding = EnvironmentUtils.dip2px(10);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout line1 = new LinearLayout(BirthdayActivity.this);
        line1.setOrientation(LinearLayout.VERTICAL);
        // setPadding takes pixels, so this 5 is raw pixels, unlike the dp-converted row padding.
        line1.setPadding(5, 5, 5, 5);
        line1.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout line2 = new LinearLayout(BirthdayActivity.this);
        line2.setOrientation(LinearLayout.VERTICAL);
        line2.setPadding(5, 5, 5, 5);
        line2.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout line3 = new LinearLayout(BirthdayActivity.this);
        line3.setOrientation(LinearLayout.VERTICAL);
        line3.setPadding(5, 5, 5, 5);
        line3.setGravity(Gravity.CENTER_HORIZONTAL);

        BirthdayItemView item1 = new BirthdayItemView(BirthdayActivity.this, size, 0, 0);
        // These ids are what getView's findViewById calls use to fill the holder.
        item1.setId(R.id.birth_list_item_0);
        line1.addView(item1);

        BirthdayItemView item2 = new BirthdayItemView(BirthdayActivity.this, size, 0, 0);
        item2.setId(R.id.birth_list_item_1);
        line2.addView(item2);

        BirthdayItemView item3 = new BirthdayItemView(BirthdayActivity.this, size, 0, 0);
        item3.setId(R.id.birth_list_item_2);
        line3.addView(item3);
        row.addView(line1, layoutParam);
        row.addView(line2, layoutParam);
        row.addView(line3, layoutParam);
        return row;
    }

    /**
     * Stored as each row's tag so recycled rows skip the three id lookups.
     */
    private static class BirthdayRowHolder {
        private BirthdayItemView leftItem;
        private BirthdayItemView centerItem;
        private BirthdayItemView rightItem;
    }

    /**
     * One grid cell, holding avatar, bless count, name, department and bless button, inflated from
     * birthday_item into itself.
     */
    private class BirthdayItemView extends LinearLayout {
        /**
         * The item last bound. The click listener reads it when clicked, so a recycled cell acts
         * on the person it now shows.
         */
        private BirthdayItem currentStaff;

        private SimpleDraweeView avatar;
        private TextView blessCountText;
        private TextView nameText;
        private TextView deptText;
        private Button blessButton;

        public BirthdayItemView(Context context) {
            this(context, null);
        }

        public BirthdayItemView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Chains to the one-argument constructor, then inflates birthday_item with this view as
         * parent and keeps its child views.
         */
        public BirthdayItemView(Context context, int size, int screenMargin,
                                int hExpectNum) {
            this(context);
            View view = inflate(context, R.layout.birthday_item, this);
            avatar = (SimpleDraweeView) view.findViewById(R.id.flowview_item_image);
            blessCountText = (TextView) view.findViewById(R.id.tv_bless_count);
            nameText = (TextView) view.findViewById(R.id.flowview_item_text_name);
            deptText = (TextView) view.findViewById(R.id.flowview_item_text_departname);
            blessButton = (Button) view.findViewById(R.id.btn_bless);
        }

        public void bind(BirthdayItem staff) {
            //设置祝福次数
            currentStaff = staff;
            // Concatenating with an empty string passes a CharSequence; TextView.setText(int)
            // would treat the count as a resource id.
            blessCountText.setText("" + staff.blessing_count);
            //显示名字
            nameText.setText(staff.staff_name);
            //显示部门
            deptText.setText(staff.dept_name);
            //显示是否已经祝福
            if (staff.has_blessed) {
                blessButton.setText(R.string.blessDone);
                blessButton.setBackgroundResource(R.drawable.wish_p);
            } else {
                blessButton.setText(R.string.bless);
                blessButton.setBackgroundResource(R.drawable.wish);
            }
            blessButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks on already-blessed items do nothing. Otherwise the request is sent,
                    // and the item is marked blessed with its count raised before any reply.
                    // notifyDataSetChanged then rebinds the cell with the done text and drawable.
                    if (!currentStaff.has_blessed) {
                        blessUser(currentStaff.staff_id);
                        currentStaff.has_blessed = true;
                        currentStaff.blessing_count++;
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            //显示头像
            avatar.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(currentStaff.header_url)));
        }
    }

    /**
     * Sends the bless request. The outcome arrives in callback.onBirthdayBless, which does not
     * change the item.
     */
    private void blessUser(int staffId) {
        AccountManager accountManager = (AccountManager) appRuntime.getManager(1);
        accountManager.bless(staffId);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, BirthdayActivity.class);
        context.startActivity(intent);
    }

}
