package com.jalteren.sdk.ui.widget;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The pages a {@link PagerSlidingTabStrip} shows tabs for: their adapter, the current page, and
 * page change events. A ViewPager or a tab host can provide them.
 */
public interface PagerProvider {
    PagerAdapter getAdapter();

    int getCurrentItem();

    void setCurrentItem(int index);

    void addOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
