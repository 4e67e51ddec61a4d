package com.jalvidor.base.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.jalvidor.base.R;
import com.jalvidor.base.thirdpart.pager.TabPageIndicator;
import com.jalvidor.base.ui.adapter.TabFragmentAdapter;

import java.util.List;

/**
 * Base screen with a ViewPager of fragments and a tab indicator. onCreate sets the theme and
 * layout and calls initData first. It then asks the subclass for tab titles, optional icons and
 * fragments, and hands them to one adapter. Subclasses may set currentTab in initData to pick the
 * opening tab, and onPagerReady runs once the pager and indicator are wired.
 */
public abstract class TabPageBaseActivity extends TitlebarActivity implements ViewPager.OnPageChangeListener {

    protected ViewPager tabPager;
    protected TabPageIndicator tabIndicator;
    protected TabFragmentAdapter tabAdapter;
    protected int currentTab;
    private String[] tabTitles;
    private int[] tabIcons;
    private List<? extends Fragment> fragments;

    public TabPageBaseActivity() {
        currentTab = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.StyledIndicators);
        setContentView(R.layout.layout_base_tab_page);
        tabPager = (ViewPager) findViewById(R.id.tab_pager);
        tabIndicator = (TabPageIndicator) findViewById(R.id.tab_indicator);

        // Runs before the subclass hooks below so they can use data it prepares.
        initData();

        tabTitles = getTabTitles();
        tabIcons = getTabIcons();
        fragments = createFragments();
        setupPager();
    }

    protected void initData() {
    }

    private void setupPager() {
        tabAdapter = new TabFragmentAdapter(getSupportFragmentManager(), tabTitles, tabIcons, fragments);
        tabPager.setAdapter(tabAdapter);
        // Keeps every tab's page alive, based on the number of titles.
        tabPager.setOffscreenPageLimit(tabTitles.length);
        tabIndicator.setViewPager(tabPager);
        tabIndicator.setOnPageChangeListener(this);
        // Opens on currentTab, 0 unless a subclass changed it before this point.
        tabIndicator.setCurrentItem(currentTab);

        onPagerReady();
    }

    protected void onPagerReady() {
    }

    /**
     * Null means the adapter gets no icons.
     */
    protected int[] getTabIcons() {
        return null;
    }

    protected abstract String[] getTabTitles();

    protected abstract List<? extends Fragment> createFragments();

    protected void setTabSelected(int position, boolean forceSelected) {
        tabIndicator.setSelectedTab(position, forceSelected);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {
    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the indicator's highlighted tab in step with swipes.
        tabIndicator.setSelectedTab(i, false);
    }

    @Override
    public void onPageScrollStateChanged(int i) {
    }
}
