package com.jalteren.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of page icons for a {@link ViewPager} whose adapter is an {@link IconPagerAdapter}; the icon
 * of the current page is selected, and tapping an icon shows its page.
 */
public class IconPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    public final LinearLayout iconsLayout;
    public ViewPager viewPager;
    public ViewPager.OnPageChangeListener listener;
    public int selectedIndex;

    public IconPageIndicator(Context context) {
        this(context, null);
    }

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        iconsLayout = new LinearLayout(context);
        iconsLayout.setGravity(Gravity.CENTER);
        addView(iconsLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        view.addOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Rebuilds the icons from the adapter. */
    public void notifyDataSetChanged() {
        iconsLayout.removeAllViews();
        if (viewPager == null) {
            return;
        }
        IconPagerAdapter adapter = (IconPagerAdapter) viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            final int index = i;
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getIconResId(i));
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(index);
                }
            });
            iconsLayout.addView(icon);
        }
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count - 1);
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        selectedIndex = item;
        viewPager.setCurrentItem(item);
        int count = iconsLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = iconsLayout.getChildAt(i);
            boolean selected = i == item;
            child.setSelected(selected);
            if (selected) {
                smoothScrollTo(child.getLeft() - (getWidth() - child.getWidth()) / 2, 0);
            }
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
        setCurrentItem(position);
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
