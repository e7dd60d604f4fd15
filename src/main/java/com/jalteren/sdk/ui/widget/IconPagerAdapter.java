package com.jalteren.sdk.ui.widget;

/**
 * A pager adapter that gives an icon for each page, shown by {@link IconPageIndicator}.
 */
public interface IconPagerAdapter {
    /** Drawable resource of the icon for the page at {@code index}. */
    int getIconResId(int index);

    int getCount();
}
