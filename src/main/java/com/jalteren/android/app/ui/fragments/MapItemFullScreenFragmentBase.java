/*
 * Shows a list of parcelable items as full-screen swipeable pages inside a dialog, one page per
 * item. onCreate reads the list from the ":data" argument. onCreateView binds the pager and
 * indicator and gives the pager an adapter that inflates the subclass's item layout for each
 * position. onDestroyView releases the binding. The items list is the state shared by the fragment
 * and its adapter, so it has to be filled before the view is created; subclasses only supply the
 * item layout.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalteren.android.app.ui.view.MapItemDetailsViewBase;
import com.jalteren.sdk.ui.util.CompatUtils;
import com.jalteren.sdk.ui.widget.IconPageIndicator;
import com.jalteren.sdk.ui.widget.IconPagerAdapter;

import androidx.viewpager.widget.PagerAdapter;

import jalteren.android.ui.R;

import java.util.ArrayList;

public abstract class MapItemFullScreenFragmentBase<TItem extends Parcelable, TItemView extends MapItemDetailsViewBase<TItem>>
        extends AppDialogFragment {
    @BindView(R.id.pager) public ViewPager viewPager;
    @BindView(R.id.indicator) public IconPageIndicator indicator;

    /**
     * Must be non-null by onCreateView, since both the indicator check and the adapter's getCount
     * call size() on it.
     */
    public ArrayList<TItem> items;
    /**
     * Kept from onCreateView so onDestroyView can drop the bound view references.
     */
    public Unbinder binder;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            items = getArguments().getParcelableArrayList(":data");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // Binding has to come first, because viewPager and indicator stay null until it runs.
        binder = ButterKnife.bind(this, view);
        viewPager.setAdapter(new ItemPagerAdapter());
        // The adapter is set before the indicator is linked, so the indicator is attached to a
        // pager that already has its pages.
        indicator.setViewPager(viewPager);

        // With zero or one item there is nothing to swipe between, so the dots are hidden; with
        // three items they stay visible.
        if (items.size() <= 1) {
            indicator.setVisibility(View.GONE);
        }

        // toolbar is an inherited field, which the base onCreateView has already set up by this
        // point.
        toolbar.setBackgroundColor(CompatUtils.getColor(getContext(), R.color.map_item_full_screen_action_bar_color));
        toolbar.setNavigationIcon(R.drawable.back_arrow);
        toolbar.setNavigationOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back arrow closes the whole dialog rather than moving back one page.
                        dismiss();
                    }
                }
        );

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears viewPager and indicator when the view goes away; the next onCreateView binds them
        // again.
        binder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // This runs on every resume and relies on getDialog() being non-null, so the fragment has
        // to be shown as a dialog.
        super.onResume();
        //make full screen
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Only valid after onCreateView, because viewPager is null before binding.
     */
    public void addPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
    }

    /**
     * The root of this layout must be a TItemView, because instantiateItem casts the inflated root
     * to that type.
     */
    @LayoutRes
    public abstract int getItemLayoutId();


    @Override
    public int getLayoutId() {
        return R.layout.fragment_map_items_fullscreen;
    }

    @Override
    public int getDialogTheme() {
        return R.style.MapItemsFullScreen_Dialog;
    }

    /**
     * Each page object is the inflated item view itself, which is why isViewFromObject compares by
     * identity.
     */
    public class ItemPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        public LayoutInflater inflater;

        public ItemPagerAdapter() {
            super();
            this.inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // With attachToRoot false, inflate returns the layout root, not the container. Because
            // of erasure, the cast checks only against MapItemDetailsViewBase.
            @SuppressWarnings("unchecked")
            TItemView itemView = (TItemView) inflater.inflate(getItemLayoutId(), container, false);
            itemView.setModel(items.get(position));
            // The page is added by hand because inflate did not attach it, and ViewPager expects
            // instantiateItem to put the page into the container.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Lets a detail view release its own resources before removal; objects of other types
            // are only removed.
            if (object instanceof MapItemDetailsViewBase) {
                ((MapItemDetailsViewBase) object).release();
            }

            container.removeView((View) object);
        }

        @Override
        public int getIconResId(int position) {
            // Every page uses the same dot, so only the indicator's position shows the current
            // page.
            return R.drawable.small_dot_page_indicator;
        }
    }
}
