/*
 * Feeds a tab pager with fragments, titles and optional icons given as parallel collections.
 * titles fixes the page count and must be non-null. getItem checks that the fragment list matches
 * the title count, and titles can be renamed in place through setTitle.
 */
package com.jalvidor.base.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.jalvidor.base.thirdpart.pager.IconPagerAdapter;

import java.util.List;

/**
 * Tab页面数据适配器
 */
public class TabFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private List<? extends Fragment> fragments;
    private String[] titles;
    private int[] iconIds;

    public TabFragmentAdapter(FragmentManager fm, String[] titles, int[] iconIds, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
        this.iconIds = iconIds;
        this.titles = titles;
    }

    @Override
    public int getIconResId(int index) {
        // Wraps the index, so 5 icons and page 7 give icon 2; with no icon array it returns 0.
        return iconIds != null ? iconIds[index % iconIds.length] : 0;
    }


    @Override
    public Fragment getItem(int position) {

        // Checked on every call, so a size mismatch fails as soon as the first page is created.
        if (fragments!= null && fragments.size() != titles.length){
            throw new IllegalArgumentException("Fragment List size must equals title's length");
        }
        return fragments != null ? fragments.get(position):null;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles != null ? titles[position % titles.length] : super.getPageTitle(position);
    }

    public String getTitle(int index) {
        // An index past the end returns null instead of throwing.
        return titles != null && index < titles.length ? titles[index] : null;
    }

    public void setTitle(int index, String title) {

        if (titles != null && index < titles.length) {
            // Writes into the array given to the constructor, so the caller's array changes too.
            titles[index] = title;
        }
    }

}
