/*
 * A tab strip that builds one equal-width TextView per page of the bound ViewPager inside a
 * horizontally scrolling LinearLayout. It subscribes itself to the pager so the selected tab is
 * highlighted and centred as pages change. Tab taps move the pager. Page events are forwarded to
 * an optional caller listener. setViewPager must come before notifyDataSetChanged or
 * setCurrentItem, which both read the pager.
 */
package com.jalvidor.base.thirdpart.pager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvidor.base.R;

/**
 * A row of tabs, one per page of a ViewPager, that follows the pager and switches it on tap. When
 * the adapter is an IconPagerAdapter each tab shows its icon above the title.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    /**
     * The only child of the scroll view; child i is the tab of page i.
     */
    private final LinearLayout tabLayout;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Kept across rebuilds so the same tab stays selected if it still exists.
     */
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the row to the view's width when the tabs are narrower than it.
        setFillViewport(true);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Rebinding the same pager returns early, so this listener is never added twice.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        // Checked because notifyDataSetChanged reads the adapter at once.
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds the tabs from the pager's adapter, e.g. after its titles changed.
     */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        IconPagerAdapter iconAdapter = adapter instanceof IconPagerAdapter ? (IconPagerAdapter) adapter : null;
        // 8 dp converted to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            // A final copy of the loop index for the click listener.
            final int index = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            // An icon id of 0 means no icon; a non-zero one is drawn in the top slot, above the
            // title.
            if (iconAdapter != null && iconAdapter.getIconResId(i) != 0) {
                tab.setCompoundDrawablesWithIntrinsicBounds(0, iconAdapter.getIconResId(i), 0, 0);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            // Width 0 with weight 1 gives every tab an equal share of the row.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // A selection past the new page count falls back to the first tab: with 4 selected and a
        // rebuild to 3 pages, tab 0 is used.
        if (selectedIndex >= adapter.getCount()) {
            selectedIndex = 0;
        }
        setCurrentItem(selectedIndex);
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // If the page changes, the pager also calls onPageSelected, which repeats the highlight
        // with the same result.
        viewPager.setCurrentItem(item);
        setSelectedTab(item, false);
    }

    /**
     * Highlights the tab at position. With forceSelected the pager is also moved to that page.
     */
    public void setSelectedTab(int position, boolean forceSelected) {
        selectedIndex = position;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            tab.setTextColor(getResources().getColor(selected ? R.color.widget_tab_selected : R.color.widget_tab_normal));
            if (selected) {
                // Centres the tab: with a 1000 px strip, a 200 px tab at left 900 scrolls to 900 -
                // 400 = 500.
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        }
        // The pager is moved only when forced and on a different page, so highlighting from
        // onPageSelected does not loop back.
        if (forceSelected && viewPager != null && viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The highlight is updated before the caller's listener runs.
        setSelectedTab(position, false);
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
