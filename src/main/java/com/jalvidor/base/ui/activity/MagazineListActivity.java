/*
 * Shows the magazine list as a ViewPager with one MagazineFragment per magazine, and shows the
 * current magazine's title and latest volume below it. The list comes from the Q&A manager. The
 * callback fills magazines, shows the first entry and then moves the pager to the first magazine
 * marked top. Swipes keep current in step through onPageSelected, and the view-all button opens
 * details for current. Tapping a magazine inside a fragment stores its latest volume id under the
 * detail screen's key and opens the reader directly.
 */
package com.jalvidor.base.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvidor.base.R;
import com.jalvidor.base.common.util.PrefsHelper;
import com.jalvidor.base.manager.QaManager;
import com.jalvidor.base.manager.ResponseDispatcher;
import com.jalvidor.base.ui.empty.EmptyEmbeddedContainer;
import com.jalvidor.base.ui.entity.MagazineEn;
import com.jalvidor.base.ui.fragment.MagazineFragment;
import com.jalvidor.base.ui.magazine.ForegroundToBackgroundTransformer;

import java.util.ArrayList;

/**
 * 杂志分刊列表
 */
public class MagazineListActivity extends TitlebarActivity implements View.OnClickListener, MagazineFragment.OnMagazineClickListener {

    ViewPager viewPager;
    /**
     * The nested PagerAdapter declared below, not the support library class of the same name.
     */
    PagerAdapter pagerAdapter;
    TextView magazineText;
    TextView titleView;
    TextView versionView;
    Button viewAllButton;
    EmptyEmbeddedContainer emptyContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.magazine_list_act);
        setTitle(getResources().getString(R.string.text_magazine));
        // Registered before initViews, which ends in setupPager and starts the first list
        // request.
        appRuntime.addObserver(dataCallback);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        appRuntime.removeObserver(dataCallback);
    }

    void initViews() {
        viewPager = (ViewPager) findViewById(R.id.magazine_viewpager);
        magazineText = (TextView) findViewById(R.id.magazine_txt);
        titleView = (TextView) findViewById(R.id.magazine_title);
        versionView = (TextView) findViewById(R.id.magazine_version);
        viewAllButton = (Button) findViewById(R.id.magazine_viewall);
        emptyContainer = (EmptyEmbeddedContainer) findViewById(R.id.empty_container);
        emptyContainer.setEmptyInterface(new EmptyEmbeddedContainer.EmptyListener() {
            @Override
            public void onRetry() {
                loadMagazines();
            }
        });
        setupPager();
    }

    void setupPager() {
        pagerAdapter = new PagerAdapter(getSupportFragmentManager());
        final int pageMargin = getResources().getDimensionPixelOffset(R.dimen.magazine_page_margin);
        viewPager.setPageMargin(pageMargin);
        // setOverScrollMode exists only from API 9.
        if (Build.VERSION.SDK_INT >= 9) {
            viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        viewPager.setPageTransformer(true, new ForegroundToBackgroundTransformer());
        // Keeps up to five pages on each side, so nearby fragments are not rebuilt while swiping.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                showMagazine(magazines.get(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Touches on the text are passed to the pager, so swiping the text changes pages;
        // returning true consumes them.
        magazineText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                viewPager.onTouchEvent(motionEvent);
                return true;
            }
        });

        viewAllButton.setOnClickListener(this);
        loadMagazines();
    }

    /**
     * Makes a new fragment for each magazine position; FragmentStatePagerAdapter can drop and
     * rebuild fragments that are off screen.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return MagazineFragment.newInstance(magazines.get(position));
        }

        @Override
        public int getCount() {
            // magazines is null until the first successful response, so the pager starts with no
            // pages.
            return magazines == null ? 0 : magazines.size();
        }
    }

    /**
     * Stores the magazine as current, which the view-all button opens.
     */
    void showMagazine(MagazineEn entity) {
        current = entity;
        titleView.setText(entity.getTitle());
        versionView.setText(getResources().getString(R.string.update_to) + entity.getLast_update_vol());
    }

    MagazineEn current;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.magazine_viewall:
                MagazineDetailActivity.launch(this, current);
                break;
            default:
                break;
        }
    }

    ArrayList<MagazineEn> magazines;
    private ResponseDispatcher dataCallback = new ResponseDispatcher() {
        @Override
        public void onMagazineList(boolean ok, ArrayList<MagazineEn> data) {
            // On success, a null or empty list shows no-data. Otherwise the first magazine is
            // shown and the pager jumps to the first is_top entry; e.g. top at index 2 moves the
            // pager there, and onPageSelected updates the labels.
            if (ok) {
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NORMAL);
                // The response list itself becomes the adapter's data.
                magazines = data;
                if (magazines == null || magazines.size() == 0) {
                    emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_NODATA);
                } else {
                    showMagazine(magazines.get(0));
                    pagerAdapter.notifyDataSetChanged();
                    for (int i = 0; i < magazines.size(); i++) {
                        if (magazines.get(i).is_top()) {
                            viewPager.setCurrentItem(i);
                            return;
                        }
                    }
                }
            } else {
                // On failure the retry state shows, and its listener calls loadMagazines again.
                emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_RETRY);
            }
        }
    };

    void loadMagazines() {
        // Shows the loading state and asks manager slot 3 for the list.
        emptyContainer.setType(EmptyEmbeddedContainer.EmptyStyle.EmptyStyle_LOADING);
        QaManager magazineManager = (QaManager) appRuntime.getManager(3);
        magazineManager.getMagazineList();
    }

    @Override
    public void onMagazineClick(MagazineEn magazine) {
        // Stores the latest volume id under the detail screen's key, so if that volume is first in
        // the detail list its badge is hidden.
        PrefsHelper.getInstance().putString(MagazineDetailActivity.pageCacheKey(MagazineListActivity.this, magazine.getId()), Long.toString(magazine.getLast_update_vol_id())).commit();
        MagazineReadActivity.start(MagazineListActivity.this, magazine.getLast_update_vol(), magazine.getId(), magazine.getLast_update_vol_id(), magazine.getLast_update_type(), magazine.getLast_update_url());
    }
}
