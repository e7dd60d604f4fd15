/*
 * Hosts fragment tabs in a FrameLayout, showing one tab's fragment at a time in a container
 * through FragmentManager transactions, while acting toward a PagerSlidingTabStrip as if it were a
 * ViewPager. setup stores the context, manager and container and appends tab descriptors, and
 * setTabPager gives the strip a PagerProvider backed by a count-and-title PagerAdapter and keeps
 * the strip's page-change listener. setCurrentTab and selectTab run switchTab, which detaches the
 * current fragment and adds or reattaches the new one. When animated, it also plays a
 * ValueAnimator whose fractions reach the listener as onPageScrolled calls, so the strip's
 * indicator slides as if a pager were scrolling. onAttachedToWindow matches fragments the manager
 * already holds to the tab list, and the saved state carries the current tab by tag. setup must
 * run before attachment or selection, since switchTab needs fragmentManager and context.
 */
package com.jalteren.sdk.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.jalteren.sdk.ui.tabs.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 
 * Works as {@link android.widget.TabHost}, but drives its tabs indicator as if it were a {@link ViewPager}.
 * Uses {@link PagerSlidingTabStrip} as tabs indicator. In order to use this feature
 * call {@link #setTabPager(PagerSlidingTabStrip)} method. Page switch events are fired
 * by tabs
 * 
 */
public final class PagerTabHost extends FrameLayout {

    /**
     * Describes one tab: a tag that identifies it in switchTab and also tags its fragment in the
     * manager, a label string resource, and the fragment class created on first visit. equals and
     * hashCode use only tag, label and class, so the fragment field does not affect tabs.indexOf.
     */
    public static final class TabDescriptor {

        public final String tag;

        public final Class<?> contentClass;

        /**
         * Null until switchTab creates the fragment or setup or onAttachedToWindow finds one in
         * the manager under this tag.
         */
        public Fragment fragment;

        public final int labelResId;

        public TabDescriptor(String tag, int labelResId, Class<?> contentClass) {
            this.tag = tag;
            this.labelResId = labelResId;
            this.contentClass = contentClass;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            TabDescriptor that = (TabDescriptor)o;

            if (labelResId != that.labelResId) return false;
            // tag and contentClass are dereferenced here, so a descriptor with either one null
            // throws NullPointerException when compared.
            if (!tag.equals(that.tag)) return false;
            if (!contentClass.equals(that.contentClass)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = tag.hashCode();
            result = 31 * result + labelResId;
            result = 31 * result + contentClass.hashCode();
            return result;
        }
    }

    /**
     * List order defines the page index used by the adapter, the strip and the slide direction;
     * setup only appends.
     */
    public final ArrayList<TabDescriptor> tabs = new ArrayList<>();

    /**
     * Index into tabs, set only by setCurrentTab and onRestoreInstanceState and not by switchTab;
     * out of range makes getCurrentTabTag return null.
     */
    public int currentTab;

    public FragmentManager fragmentManager;

    public int containerId;

    public Context context;

    /**
     * Descriptor whose fragment is currently shown; null before the first switch, and compared by
     * reference in switchTab.
     */
    public TabDescriptor currentDescriptor;

    /**
     * Transactions run from selectTab only while this is true; when it is false, selectTab only
     * notifies the listener.
     */
    public boolean attached;

    public TabHost.OnTabChangeListener tabChangeListener;

    /**
     * At most one slide animation is live; a new switch cancels the previous one.
     */
    public ValueAnimator animator;

    /**
     * Set by the strip through addOnPageChangeListener; a later registration replaces the earlier
     * one.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Reports only count and titles to the strip; fragments are shown by switchTab, not through
     * this adapter.
     */
    public PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return false;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the context stored by setup, so titles can only be read after setup.
            return context.getString(tabs.get(position).labelResId);
        }
    };

    public PagerTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private String getCurrentTabTag() {
        // Example: with three tabs, a currentTab of 3 or -1 gives null.
        return currentTab >= 0 && currentTab < tabs.size() ? tabs.get(currentTab).tag : null;
    }

    @SuppressWarnings("deprecation")
    public final FragmentTransaction switchTab(String tag, FragmentTransaction ft, boolean animated) {
        TabDescriptor newTab = null;
        for (int i = 0; i < tabs.size(); i++) {
            TabDescriptor td = tabs.get(i);
            if (td.tag.equals(tag)) {
                newTab = td;
            }
        }

        if (newTab == null) {
            throw new IllegalStateException("No tab known for tag " + tag);
        }

        if (currentDescriptor != newTab) {
            // indexOf gives -1 for a null current descriptor, and the clamp treats that as index
            // 0. Example: a first switch to tab 2 runs forward from 0; a first switch to tab 0
            // counts as backward.
            int oldIndex = Math.max(tabs.indexOf(currentDescriptor), 0);
            int index = Math.max(tabs.indexOf(newTab), 0);
            final boolean forward = index > oldIndex;

            int enterAnimation = forward ? R.anim.slide_in_right : R.anim.slide_in_left;
            int exitAnimation = forward ? R.anim.slide_out_left : R.anim.slide_out_right;
            // Custom animations are set only on a transaction created here; a caller's transaction
            // keeps its own settings.
            if (ft == null) {
                ft = fragmentManager.beginTransaction();
                if (animated) {
                    ft.setCustomAnimations(enterAnimation, exitAnimation);
                }
            }

            if (currentDescriptor != null && currentDescriptor.fragment != null) {
                ft.detach(currentDescriptor.fragment);
            }

            // The first visit creates the fragment with an empty Bundle and adds it under the
            // tab's tag, so later lookups by tag find it; later visits reattach the same instance.
            if (newTab.fragment == null) {
                newTab.fragment =
                    Fragment.instantiate(context, newTab.contentClass.getName(), new Bundle());
                ft.add(containerId, newTab.fragment, newTab.tag);
            } else {
                ft.attach(newTab.fragment);
            }

            currentDescriptor = newTab;

            if (animator != null) {
                // ValueAnimator.cancel also delivers onAnimationEnd, so the listener first sees
                // the previous target settle before the new slide starts.
                animator.cancel();
                animator = null;
            }

            if (animated) {
                animator = ValueAnimator.ofFloat(0.01f, 0.99f);
                animator.setInterpolator(
                    AnimationUtils.loadInterpolator(context, R.anim.default_interpolator));
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        // Interpolated fraction from 0 to 1, reported against the old index:
                        // positive forward, negative backward. Example: from tab 1 to tab 3,
                        // halfway gives onPageScrolled(1, 0.5, 0).
                        float value = animation.getAnimatedFraction();
                        if (pageChangeListener != null) {
                            pageChangeListener.onPageScrolled(
                                oldIndex, forward ? value : -value, 0);
                        }
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (pageChangeListener != null) {
                            // Snaps the strip to the target with zero offset, then reports idle
                            // and selection; onPageSelected is sent only on this animated path.
                            pageChangeListener.onPageScrolled(index, 0, 0);
                            pageChangeListener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                            pageChangeListener.onPageSelected(index);
                        }
                        animator = null;
                    }
                });
                animator.start();
            }
        }

        return ft;
    }

    /**
     * While attached, switches with animation and commits allowing state loss; the change listener
     * fires whether or not a transaction ran. An unknown tag makes switchTab throw while attached.
     */
    public final void selectTab(String tag) {
        if (attached) {
            // Ideally, we'd have a way to tell if we're restoring the tab stack
            // from a previous state
            // and not spend any effort on animations.
            FragmentTransaction ft = switchTab(tag, null, true);
            // Null when the requested tab was already current.
            if (ft != null) {
                ft.commitAllowingStateLoss();
            }
        }

        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(tag);
        }
    }

    public int getCurrentTab() {
        return currentTab;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        String currentTabTag = getCurrentTabTag();
        // With no valid current index, such as an empty tab list, nothing is reconciled.
        if (currentTabTag == null) return;
        FragmentTransaction ft = null;
        for (int i = 0, count = tabs.size(); i < count; ++i) {
            TabDescriptor td = tabs.get(i);
            td.fragment = fragmentManager.findFragmentByTag(td.tag);
            if (td.fragment != null && !td.fragment.isDetached()) {
                if (td.tag.equals(currentTabTag)) {
                    currentDescriptor = td;
                } else {
                    if (ft == null) {
                        ft = fragmentManager.beginTransaction();
                    }
                    ft.detach(td.fragment);
                }
            }
        }

        // Force a selection of the current tab.
        ft = switchTab(currentTabTag, ft, false);
        if (ft != null) {
            ft.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // From here on selectTab only notifies the change listener until reattached.
        attached = false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState)state;
        super.onRestoreInstanceState(ss.getSuperState());
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).tag.equals(ss.tag)) {
                currentTab = i;
            }
        }
        selectTab(ss.tag);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Stores the tag, not the index, and the tag is null when currentTab is out of range.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.tag = getCurrentTabTag();
        return ss;
    }

    /**
     * The index is stored before selecting so getCurrentTabTag resolves it; the strip calls this
     * through setCurrentItem.
     */
    public void setCurrentTab(int tabIndex) {
        currentTab = tabIndex;
        selectTab(getCurrentTabTag());
    }

    public void setOnTabChangedListener(TabHost.OnTabChangeListener l) {
        tabChangeListener = l;
    }

    public void setTabPager(PagerSlidingTabStrip pager) {
        // Exposes this host to the strip through the pager calls it uses: adapter, current index,
        // selection and one page-change listener.
        pager.setPagerProvider(new PagerProvider() {
            @Override
            public PagerAdapter getAdapter() {
                return pagerAdapter;
            }

            @Override
            public int getCurrentItem() {
                return currentTab;
            }

            @Override
            public void setCurrentItem(int index) {
                PagerTabHost.this.setCurrentTab(index);
            }

            @Override
            public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
                PagerTabHost.this.pageChangeListener = listener;
            }
        });
        // Tells the strip the tab count and titles may have changed.
        pagerAdapter.notifyDataSetChanged();
    }

    /**
     * Setup the tab host object
     * 
     * @param activity
     *            parent context
     * @param manager
     *            parent activity's fragment manager
     * @param containerId
     *            id of the container
     * @param primary
     *            first tab to include
     * @param additional
     *            further tabs to include
     */
    public void setup(Context activity, FragmentManager manager, int containerId,
        TabDescriptor primary, TabDescriptor... additional) {
        // Each call replaces context, manager and container and appends descriptors after any
        // existing tabs.
        this.context = activity;
        this.fragmentManager = manager;
        this.containerId = containerId;

        // Marks where the new descriptors start, so only they are matched with fragments below.
        int firstNew = tabs.size();
        tabs.add(primary);

        // additional is null only when a caller passes an explicit null array.
        if (additional != null && additional.length > 0) {
            tabs.addAll(Arrays.asList(additional));
        }

        if (attached) {
            for (int i = firstNew; i < tabs.size(); i++) {
                TabDescriptor td = tabs.get(i);
                // When already attached, a fragment found under a new tab's tag is detached in its
                // own transaction so it stays hidden until selected.
                Fragment detachedFragment = fragmentManager.findFragmentByTag(td.tag);
                td.fragment = detachedFragment;
                // Detach each added tab's fragment if it is already attached.
                if (td.fragment != null && !td.fragment.isDetached()) {
                    final FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.detach(td.fragment);
                    ft.commitAllowingStateLoss();
                }
            }
        }

        // A child with the id android.R.id.tabs that is a PagerSlidingTabStrip is wired
        // automatically.
        View actualTabs = findViewById(android.R.id.tabs);
        if (actualTabs instanceof PagerSlidingTabStrip) {
            setTabPager((PagerSlidingTabStrip)actualTabs);
        }
    }

    /**
     * Carries the current tab's tag, which may be null, after the superclass state; the Parcel
     * constructor must read fields in the same order writeToParcel writes them.
     */
    public static class SavedState extends View.BaseSavedState {

        public String tag;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(tag);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
            new Parcelable.Creator<SavedState>() {
                @Override
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }

                @Override
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };

        public SavedState(Parcel in) {
            super(in);
            tag = in.readString();
        }
    }
}
