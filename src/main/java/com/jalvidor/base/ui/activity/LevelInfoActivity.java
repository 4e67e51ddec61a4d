/*
 * Shows the signed-in user's level summary above a paged list of experience records. onCreate
 * registers dataCallback, draws the cached session through bindLevelInfo, then requests the first
 * record page and fresh level data. Level data comes back through onBaseData and is drawn again.
 * Record pages come back through onExpList, which merges them into records, the list the adapter
 * reads, and sets the empty-state container. Each page after the first is keyed by the item_id of
 * the last loaded record, and currentPage holds the key of the newest request.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.common.util.DateUtil2;
import com.jalvidor.base.manager.AccountManager;
import com.jalvidor.base.manager.ApiResponseObserver;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.ExchangeableProduct;

import java.util.ArrayList;
import java.util.List;

public class LevelInfoActivity extends TitlebarActivity implements XListView.IXListViewListener {

    private XListView listView;
    private LevelInfoAdapter adapter;
    /**
     * Backing list shared with LevelInfoAdapter; replaced on key 0, appended for later keys, and
     * followed by notifyDataSetChanged after each change.
     */
    private List<ExchangeableProduct> records;
    private UserSession levelInfo;
    private EmptyEmbeddedContainer emptyContainer = null;
    private int currentPage = 0;
    private ApiResponseObserver dataCallback = new ApiResponseObserver() {
        @Override
        public void onBaseData(boolean isSuccess, UserSession data) {
            if(isSuccess && data != null ) {
                levelInfo = data;
                bindLevelInfo();
            }
        }

        @Override
        public void onExpList(boolean isSuccess, int item_id, List<ExchangeableProduct> records) {

            // Reset first so that only the no-data or retry cases below put up a different state.
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);

            // responses for a page other than the last requested one are ignored
            if (isSuccess && item_id == currentPage) {
                if (records != null) {
                    // A page shorter than the request size of 20 passes true: 12 records give
                    // true, 20 give false.
                    listView.onLoadComplete(records.size() >= 20 ? false : true);
                    // Key 0 is a first-page load, so it replaces the old records instead of
                    // appending to them.
                    if (item_id == 0)
                        LevelInfoActivity.this.records.clear();
                    LevelInfoActivity.this.records.addAll(records);
                    if(LevelInfoActivity.this.records.size() == 0)
                        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                    adapter.notifyDataSetChanged();
                } else {
                    listView.onLoadComplete(true);
                }
            } else {
                // Reached on failure and also on a successful response whose key no longer matches
                // currentPage. Only key 0 puts up the retry state.
                if (item_id == 0) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                    listView.onLoadComplete(true);
                } else {
                    listView.onLoadComplete(false);
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_info);
        setTitle(R.string.level_detail);

        // Registered before any request is sent so that responses reach dataCallback; onDestroy
        // removes it.
        appRuntime.addObserver(dataCallback);

        self = this;
        records = new ArrayList<ExchangeableProduct>();
        // The cached session fills the header at once, until onBaseData replaces it with fresh
        // data.
        levelInfo = UserSession.getInstance(this);
        // Must run before loadPage, which sets the type of emptyContainer and would fail if that
        // were still null.
        initViews();
        bindLevelInfo();

        loadPage(0);
        requestLevelInfo();
    }

    @Override
    protected void onDestroy() {
        appRuntime.removeObserver(dataCallback);
        super.onDestroy();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LevelInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * item_id is a record key, not a page number; 0 means the first page, and each request asks
     * for 20 records.
     */
    public void loadPage(int item_id) {
        // Remembered so that onExpList can drop responses for any other key.
        currentPage = item_id;

        // Only the first page shows the full loading state; later pages leave the container as it
        // is.
        if(item_id == 0)
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);

        ((AccountManager)appRuntime.getManager(1)).requestExpRecords(item_id, 20);
    }

    private void initViews() {
        listView = (XListView)findViewById(R.id.lv_layout);
        // Pull refresh and pull loading are both switched off when the list is set up.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        adapter = new LevelInfoAdapter(this);
        listView.setAdapter(adapter);

        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                // Retry always starts again from the first page.
                loadPage(0);
            }
        });
    }

    /**
     * Runs twice per screen: once with the cached session and again after onBaseData. Each run
     * looks up the views and sets the tips click listener again, so repeated calls only overwrite.
     */
    private void bindLevelInfo() {
        if (levelInfo != null) {
            TextView nameTxt = (TextView) findViewById(R.id.tv_name);
            TextView levelTxt = (TextView) findViewById(R.id.tv_level);
            TextView accountCodeTxt = (TextView) findViewById(R.id.tv_account_code);
            TextView nextLevelTxt = (TextView) findViewById(R.id.tv_next_level);
            TextView expTxt = (TextView) findViewById(R.id.tv_next_level_exp);
            TextView tipsTxt = (TextView) findViewById(R.id.tv_level_desc);

            tipsTxt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LevelIntroActivity.start(LevelInfoActivity.this);
                }
            });

            ProgressBar progressBar = (ProgressBar) findViewById(R.id.item_progress);
            nameTxt.setText(levelInfo.person_name);
            accountCodeTxt.setText("(" + levelInfo.account_code + ")");
            levelTxt.setText(levelInfo.getLevelName());
            nextLevelTxt.setText(levelInfo.next_level_name);

            TextView totalTxt = (TextView) findViewById(R.id.tv_total);
            totalTxt.setVisibility(View.VISIBLE);

            // Only the experience number is colored; it sits between the "already got" and
            // "experience" strings.
            SpannableString hlText = new SpannableString(levelInfo.getExp() + "");
            hlText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.level_orange)), 0, hlText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            totalTxt.setText(getString(R.string.already_get));
            totalTxt.append(hlText);
            totalTxt.append(getString(R.string.experience));

            long maxExp = levelInfo.getMax_exp();
            long exp = levelInfo.getExp();
            // Float percentage, cut to an int: exp 150 of maxExp 600 gives 25. A maxExp of 0 or
            // less fills the bar to 100 and avoids dividing by zero.
            int expPercentage = maxExp <= 0 ? 100 : (int) ((exp + 0.0f) / (maxExp + 0.0f) * 100);
            if (maxExp <= 0) {
                expTxt.setVisibility(View.GONE);
            } else {
                expTxt.setVisibility(View.VISIBLE);
                // Shows the experience still needed: 600 - 150 = 450.
                expTxt.setText(String.format(getString(R.string.need_exp_to_next_level), String.valueOf(maxExp - exp)));
            }
            progressBar.setProgress(expPercentage);
        }
    }

    @Override
    public void onRefresh() {
        loadPage(0);
    }

    @Override
    public void onLoadMore() {
        // With no records there is no key to page from, so nothing is requested.
        int size = records.size();

        // the id of the last loaded record is used as the next page key
        if (size > 0)
            loadPage(records.get(size - 1).item_id);
    }

    @Override
    public void onStartPullDown() {
        // A pull-down is stopped at once; this screen does not refresh by pulling.
        listView.stopRefresh();
    }

    /**
     * Reads the activity's records directly, so the activity must call notifyDataSetChanged after
     * each change to that list.
     */
    class LevelInfoAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return getLevelRecord(position);
        }

        LevelInfoAdapter(Context context) {
            super();
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return records.size();
        }

        public ExchangeableProduct getLevelRecord(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New rows keep their child views in a ViewHolder tag; recycled rows reuse it.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.level_info_item, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.creditView = (TextView) convertView.findViewById(R.id.tv_credit);
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            ExchangeableProduct item = getLevelRecord(position);

            //展示积分项目：1、积分类型；2、积分名；3、积分数；4、时间
            //预留积分类型空值的处理
            String type = item.type;
            if (!TextUtils.isEmpty(type))
                type += " ";
            else
                type = "";

            // setText clears any text left from a recycled row before the name is appended.
            viewHolder.nameView.setText(type);

            SpannableString hlText = null;
            if (!TextUtils.isEmpty(item.item_name)) {
                hlText = new SpannableString(item.item_name);
                hlText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.z_2_b)), 0, hlText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // With a type "A" and a name "B" the row reads "A B", with only the name colored; an
            // empty name leaves just the type.
            if (hlText != null) {
                viewHolder.nameView.append(hlText);
            }

            // For item_exp 5 the text is "+ 5" followed by the experience suffix string.
            viewHolder.creditView.setText("+ " + item.item_exp + getString(R.string.experience_with_space_before));
            viewHolder.timeView.setText(DateUtil2.formatRelativeTime(item.item_time));

            return convertView;
        }

        class ViewHolder {
            TextView nameView;
            TextView creditView;
            TextView timeView;
        }
    }

    /**
     * The answer arrives in onBaseData, which refreshes the header only on success with non-null
     * data.
     */
    public void requestLevelInfo() {
        ((AccountManager)appRuntime.getManager(1)).requestLevelInfo();
    }
}
