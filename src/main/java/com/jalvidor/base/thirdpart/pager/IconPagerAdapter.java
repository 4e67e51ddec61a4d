package com.jalvidor.base.thirdpart.pager;

/**
 * A pager adapter whose tabs also show an icon.
 */
public interface IconPagerAdapter {
    int getIconResId(int index);
}
