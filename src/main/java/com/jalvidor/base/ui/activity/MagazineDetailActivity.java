/*
 * Shows one magazine's volumes three to a row, loading them from the Q&A manager in pages of 20.
 * The magazine comes in as a Parcelable extra. Page 1 replaces it and fills the header, and later
 * pages are added to its volume list. The callback records currentPage and tells XListView whether
 * more pages may follow. A preference keyed by person id and magazine id holds the volume id last
 * opened from the first cell, and that decides the first volume's "new" badge;
 * MagazineListActivity writes the same key.
 */
package com.jalvidor.base.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.FrescoHelper;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.common.entity.UserSession;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.thirdpart.list.XListView;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.MagazineEn;
import com.jalvidor.base.ui.entity.MagazineSubItemEn;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class MagazineDetailActivity extends TitlebarActivity implements XListView.IXListViewListener {

    /**
     * 启动杂志详情，传入magazine对象
     */
    public static void launch(final Context context, MagazineEn magazine) {
        // The "EXTRA_DATA" key is read back with getParcelableExtra in onCreate.
        Intent magazineDetail = new Intent();
        magazineDetail.setClass(context, MagazineDetailActivity.class);
        magazineDetail.putExtra("EXTRA_DATA", magazine);
        context.startActivity(magazineDetail);
    }

    XListView listView;
    VolumeAdapter adapter;
    MagazineEn magazine;
    EmptyEmbeddedContainer emptyContainer;
    View headerRight;

    /**
     * Sets the empty view to normal, then to retry on failure or null data; currentPage changes
     * only on success, so a failed load-more asks for the same page again.
     */
    private ResponseDispatcher callback = new ResponseDispatcher() {
        @Override
        public void onMagazineVolume(boolean ok, long volumeId, int page, MagazineEn data) {
            emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
            if (!ok || data == null) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
                listView.onLoadComplete(false);
                return;
            }
            currentPage = page;
            ArrayList<MagazineSubItemEn> items = data.getVolumes();
            // Page 1 replaces the whole magazine object, so refreshing the first page drops any
            // pages added before.
            if (page == 1) {
                magazine = data;
                showMagazine(magazine);
            } else if (items != null && magazine.getVolumes() != null) {
                // later pages are appended to the volumes already shown
                MagazineDetailActivity.this.magazine.getVolumes().addAll(items);
            }

            // A page with fewer than 20 items is taken as the last one, e.g. 7 items end loading
            // and 20 allow another request; a null list leaves load-more on.
            if (items != null && items.size() < 20) {
                listView.onLoadComplete(true);
            } else {
                listView.onLoadComplete(false);
            }

            // The refresh runs on failure-free paths only; the early return above skips it.
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present, since its title is read right away.
        magazine = getIntent().getParcelableExtra("EXTRA_DATA");
        setContentView(R.layout.activity_magazine_detail);
        setTitle(magazine.getTitle());

        // Added before loadFirstPage so the first response is received; onDestroy removes it.
        appRuntime.addObserver(callback);
        View head = View.inflate(this, R.layout.magazine_detail_header, null);
        coverView = (SimpleDraweeView) head.findViewById(R.id.mgdetail_image);
        titleView = (TextView) head.findViewById(R.id.mgdetail_title);
        totalView = (TextView) head.findViewById(R.id.mgdetail_total);
        updateView = (TextView) head.findViewById(R.id.mgdetail_to);
        listView = (XListView) findViewById(R.id.mgdetail_list);
        // Pull-to-refresh is off, and onStartPullDown stops any refresh that starts anyway.
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        // The header is added before setAdapter, as older ListView versions require.
        listView.addHeaderView(head);
        adapter = new VolumeAdapter(this);
        listView.setAdapter(adapter);

        headerRight = head.findViewById(R.id.mgdetail_rightcontain);
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);

        loadFirstPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(callback);
    }

    /**
     * Joins person id, "_pagecache" and magazine id, e.g. person p7 and magazine 42 give
     * "p7_pagecache42"; the key is per user and per magazine.
     */
    public static String pageCacheKey(Context context, long magazineId) {
        return UserSession.getInstance(context).getPersonId() + "_pagecache" + magazineId;
    }

    /**
     * Shows the loading state and asks manager slot 3 for page 1 with a size of 20.
     */
    void loadFirstPage() {
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        QaManager magazineManager = (QaManager) appRuntime.getManager(3);
        magazineManager.getMagazineVolumes(magazine.getId(), 1, 20);
    }

    /**
     * Same request as loadFirstPage without the loading state, so the rows already shown stay
     * visible.
     */
    void loadPage(int page) {
        QaManager magazineManager = (QaManager) appRuntime.getManager(3);
        magazineManager.getMagazineVolumes(magazine.getId(), page, 20);
    }

    /**
     * Last page that loaded successfully; onLoadMore asks for the one after it.
     */
    int currentPage = 1;

    /**
     * One list row holds three volume cells: left, middle and right.
     */
    class VolumeRowHolder {
        VolumeCellHolder leftCell;
        VolumeCellHolder middleCell;
        VolumeCellHolder rightCell;
    }

    class VolumeCellHolder {
        ImageView newBadge;
        SimpleDraweeView cover;
        TextView volumeText;
        View root;
    }

    /**
     * Each list row shows three consecutive volumes of the current magazine field, which the
     * callback can replace or extend.
     */
    class VolumeAdapter extends BaseAdapter {
        LayoutInflater inflater;

        VolumeAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            int count = 0;
            if (magazine != null && magazine.getVolumes() != null) {
                // Rows are size divided by three, rounded up: 7 volumes give 2 + 1 = 3 rows, and 6
                // give 2.
                count += magazine.getVolumes().size() % 3 == 0 ? 0 : 1;
                count += magazine.getVolumes().size() / 3;
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            return getVolume(position);
        }

        /**
         * Takes a volume index, not a row index.
         */
        public MagazineSubItemEn getVolume(int position) {
            return magazine.getVolumes().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            VolumeRowHolder holder = null;
            if (convertView == null) {
                holder = new VolumeRowHolder();
                convertView = inflater.inflate(R.layout.magazine_detail_item, parent, false);
                View v0 = convertView.findViewById(R.id.mgdetail_item_contain0);
                View v1 = convertView.findViewById(R.id.mgdetail_item_contain1);
                View v2 = convertView.findViewById(R.id.mgdetail_item_contain2);
                holder.leftCell = createHolder(v0);
                holder.middleCell = createHolder(v1);
                holder.rightCell = createHolder(v2);
                convertView.setTag(holder);
            } else {
                holder = (VolumeRowHolder) convertView.getTag();
            }

            int count = magazine.getVolumes().size();
            // Row r covers volumes 3r to 3r+2, e.g. row 2 covers 6, 7 and 8. The left volume
            // always exists because the row count is rounded up, and the middle and right become
            // null past the end.
            int posLeft = position * 3;
            int posMiddle = posLeft + 1;
            int posRight = posLeft + 2;

            MagazineSubItemEn itemLeft = this.getVolume(posLeft);
            MagazineSubItemEn itemMiddle = posMiddle < count ? getVolume(posMiddle) : null;
            MagazineSubItemEn itemRight = posRight < count ? getVolume(posRight) : null;

            bindVolume(itemLeft, holder.leftCell, posLeft);
            bindVolume(itemMiddle, holder.middleCell, posMiddle);
            bindVolume(itemRight, holder.rightCell, posRight);

            return convertView;
        }

        VolumeCellHolder createHolder(View root) {
            VolumeCellHolder h = new VolumeCellHolder();
            h.cover = (SimpleDraweeView) root.findViewById(R.id.mgdetail_item_image);
            h.volumeText = (TextView) root.findViewById(R.id.mgdetail_item_txt);
            h.newBadge = (ImageView) root.findViewById(R.id.mgdetail_item_new);
            h.root = root;
            return h;
        }

        public void bindVolume(final MagazineSubItemEn item, VolumeCellHolder holder, final int position) {
            if (item == null) {
                // INVISIBLE keeps the cell's space, so a short last row stays in its three
                // columns.
                holder.root.setVisibility(View.INVISIBLE);
            } else {
                holder.root.setVisibility(View.VISIBLE);
                String coverUrl = item.getCover();
                // TextUtils.isEmpty is also true for null, so Uri.parse always receives a non-null
                // string.
                if (TextUtils.isEmpty(coverUrl)) {
                    coverUrl = "";
                }
                holder.cover.setImageURI(Uri.parse(coverUrl));
                holder.volumeText.setText(item.getVolume());

                // Only the first volume can carry the badge. It is hidden only when the stored id
                // equals this volume's id, e.g. stored "15" and volume 15; a missing or different
                // value shows it.
                if (position == 0) {//第一项的显示
                    String pageCacheValue = PrefsHelper.getInstance().getString(pageCacheKey(MagazineDetailActivity.this, magazine.getId()));
                    if (TextUtils.isEmpty(pageCacheValue)) {
                        holder.newBadge.setVisibility(View.VISIBLE);
                    } else if (pageCacheValue.equals("" + item.getVolume_id())) {
                        holder.newBadge.setVisibility(View.GONE);
                    } else {
                        holder.newBadge.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }

                holder.root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (position == 0) {
                            // Opening the first volume stores its id, so the badge is gone when
                            // onResume rebinds the rows.
                            PrefsHelper.getInstance().putString(pageCacheKey(MagazineDetailActivity.this, magazine.getId()), "" + item.getVolume_id()).commit();
                        }
                        MagazineReadActivity.start(MagazineDetailActivity.this, item.getVolume(), magazine.getId(), item.getVolume_id(), item.getType(), item.getUrl());
                    }
                });
            }
        }
    }

    SimpleDraweeView coverView;
    TextView titleView;
    TextView totalView;
    TextView updateView;
    int itemWidth;
    int itemHeight;

    void showMagazine(MagazineEn magazine) {
        itemWidth = getResources().getDimensionPixelOffset(R.dimen.magazine_detail_image_width) + getResources().getDimensionPixelOffset(R.dimen.magazine_detail_image_text_margin);
        itemHeight = getResources().getDimensionPixelOffset(R.dimen.magazine_detail_image_height) -
                getResources().getDimensionPixelOffset(R.dimen.magazine_detail_right_height) + getResources().getDimensionPixelOffset(R.dimen.magazine_detail_image_text_margin);

        adapter.notifyDataSetChanged();
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);

        titleView.setText(magazine.getTitle());
        // The plural form is chosen from the total count, which also fills the number into the
        // text.
        totalView.setText(getResources().getQuantityString(R.plurals.n_episode, magazine.getTotal_count(), magazine.getTotal_count()));
        updateView.setText(getResources().getString(R.string.update_to) + magazine.getLast_update_vol());
        // The cover URL gets a size suffix from FrescoHelper before it is parsed.
        coverView.setImageURI(Uri.parse(FrescoHelper.appendSizeSuffix(magazine.getCover())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinds on return so the badge reflects an id stored while the screen was hidden.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        loadFirstPage();
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last successful one.
        loadPage(currentPage + 1);
    }

    @Override
    public void onStartPullDown() {
        listView.stopRefresh();
    }
}
