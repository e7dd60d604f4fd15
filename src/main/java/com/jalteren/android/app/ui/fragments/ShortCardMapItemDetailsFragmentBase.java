/*
 * Base fragment for a pager of short map-item cards. It reads items, location and flags from its
 * arguments and shows one page per item. An auto-dismiss progress pops the fragment off the back
 * stack when it completes. The first touch on the pager, or a click on a page, stops auto-dismiss
 * and auto-select. State lives in the arguments bundle: onSaveInstanceState writes it back there,
 * and onCreate and onCreateView read it again on recreation. Subclasses supply the page layout,
 * whose root view must be a MapItemDetailsViewBase.
 */
package com.jalteren.android.app.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.view.AutoDismissProgress;
import com.jalteren.android.app.ui.view.MapItemDetailsViewBase;
import com.jalteren.sdk.ui.widget.IconPagerAdapter;

import app.base.activity.BaseActivity;
import app.model.Listener;
import app.model.OptionalFlag;
import app.model.PlaceMarker;
import app.ui.injection.OverlayAwareFragment;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.nispok.snackbar.Snackbar;

import jalteren.android.ui.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public abstract class ShortCardMapItemDetailsFragmentBase<TItem extends Parcelable, TItemView extends MapItemDetailsViewBase<TItem>> extends Fragment implements OverlayAwareFragment {
    /**
     * Loaded from ":data" and written back there on save. Stays null when the fragment has no
     * arguments.
     */
    public ArrayList<TItem> items;
    /**
     * Set true after the first pre-draw and false on dismiss. It is saved under ":showing" so a
     * recreated card knows it was already visible.
     */
    public boolean showing;

    @Inject
    public Listener eventBus;

    public LatLng location;

    public boolean autoSelectEnabled;
    /**
     * Set by the adapter to the first page's view when that view implements AutoSelectListener.
     * Only one is kept, and onDestroyView clears it.
     */
    public AutoSelectListener autoSelectListener;

    @BindView(R.id.pager)
    public ViewPager viewPager;

    @BindView(R.id.auto_dismiss_progress)
    public AutoDismissProgress autoDismissProgress;

    public Unbinder unbinder;
    public ItemsPagerAdapter pagerAdapter;

    public abstract int getItemLayoutResId();

    /**
     * Final, so subclasses cannot hook in here. eventBus must already be non-null, since it is
     * used before anything else in this method.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus.register(this);
        if(getArguments() != null) {
            items = getArguments().getParcelableArrayList(":data");
            location = getArguments().getParcelable(":location");
            showing = getArguments().getBoolean(":showing");
            autoSelectEnabled = getArguments().getBoolean(":enable_auto_select");
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_short_map_items_details, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Resumes from the stored progress, which is 0 on the first show.
        autoDismissProgress.setProgress(getArguments().getInt(":progress", 0));
        autoDismissProgress.start();

        pagerAdapter = new ItemsPagerAdapter();
        if(items != null) {
            pagerAdapter.replaceItems(items);
        }
        viewPager.setAdapter(pagerAdapter);
        // A one-shot listener: the first touch removes it, saves the dismiss progress and stops
        // auto-select. Returning false lets the pager still handle the swipe.
        viewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                saveAutoDismissProgress();
                cancelAutoSelect();
                view.setOnTouchListener(null);
                return false;
            }
        });
        // Runs once, before the first draw, when the pager's height is known. If showing was
        // restored as true, OptionalFlag(true) is posted first. PlaceMarker then carries the
        // location and the pager height, and showing becomes true.
        viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if(showing) {
                    eventBus.post(new OptionalFlag(true));
                }
                viewPager.getViewTreeObserver().removeOnPreDrawListener(this);
                eventBus.post(new PlaceMarker(location, viewPager.getHeight(), true));
                showing = true;
                return true;
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Auto-select is stopped before unbinding, because the listener is a page view inside this
        // layout.
        if(autoSelectListener != null) {
            autoSelectListener.stopAutoSelect();
        }
        autoSelectListener = null;
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // The listener is removed while paused, so a progress that completes in the background
        // does not dismiss the fragment. onResume attaches it again.
        autoDismissProgress.setOnAutoDismissListener(null);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        autoDismissProgress.setOnAutoDismissListener(new AutoDismissProgress.AutoDismissListener() {
            @Override
            public void onAutoDismiss() {
                dismissFragment();
            }
        });
        if (getActivity() instanceof BaseActivity) {
            Snackbar snackbar = ((BaseActivity) getActivity()).getSnackbar();
            // Brings a visible activity snackbar to the front so the card does not cover it.
            if (snackbar != null && snackbar.isShowing()) {
                snackbar.bringToFront();
            }
        }
    }

    /**
     * Returns early once the views are unbound. Otherwise it detaches the dismiss listener, resets
     * the progress and stores getMax under ":progress", so a recreated view starts from that
     * value.
     */
    public void saveAutoDismissProgress() {
        if(autoDismissProgress == null) return;
        autoDismissProgress.setOnAutoDismissListener(null);
        autoDismissProgress.reset();
        getArguments().putInt(":progress", autoDismissProgress.getMax());
    }

    public void cancelAutoSelect() {
        if(autoSelectListener == null) return;
        autoSelectListener.stopAutoSelect();
    }

    public void dismissFragment() {
        // Posts the flag and clears showing before popping. When the fragment is detached and has
        // no activity, only those two steps happen.
        eventBus.post(new OptionalFlag(true));
        showing = false;
        FragmentActivity activity = getActivity();
        if(activity != null) {
            activity.getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // State goes into the arguments bundle rather than outState, and onCreate and onCreateView
        // read it back under the same keys.
        getArguments().putParcelableArrayList(":data", items);
        if(autoDismissProgress != null) {
            getArguments().putInt(":progress", autoDismissProgress.getProgress());
        }
        getArguments().putBoolean(":showing", showing);
        if(autoSelectListener != null) {
            getArguments().putInt(":auto_select_progress", autoSelectListener.getAutoSelectProgress());
        }
    }

    @Override
    public boolean hasOverlay() {
        // Dismisses the card as a side effect and always reports true.
        dismissFragment();
        return true;
    }

    public void setItems(List<TItem> items) {
        // An ArrayList argument is kept as is, and any other list is copied. pagerAdapter must
        // already exist, so this works only after onCreateView.
        this.items = items instanceof ArrayList ? (ArrayList<TItem>)items : new ArrayList<>(items);
        pagerAdapter.replaceItems(this.items);
    }

    public static boolean isShowing(ShortCardMapItemDetailsFragmentBase<?, ?> instance) {
        return instance.showing;
    }

    /**
     * Returns the value it was given.
     */
    public static boolean setShowing(ShortCardMapItemDetailsFragmentBase<?, ?> instance, boolean showing) {
        instance.showing = showing;
        return showing;
    }

    public static boolean isAutoSelectEnabled(ShortCardMapItemDetailsFragmentBase<?, ?> self) {
        return self.autoSelectEnabled;
    }

    public interface AutoSelectListener {
        void startAutoSelect();
        void stopAutoSelect();
        int getAutoSelectProgress();
        void setAutoSelectProgress(int value);
    }

    public class ItemsPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        /**
         * The adapter's own list, separate from the fragment's items. replaceItems copies into it.
         */
        public List<TItem> items = new ArrayList<>();
        /**
         * Uses getActivity() when the adapter is constructed, so the adapter must be built while
         * the fragment is attached, as onCreateView does.
         */
        public LayoutInflater inflater = LayoutInflater.from(getActivity());

        public void replaceItems(List<TItem> items) {
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages being removed get refreshContent before they leave the container.
            if (object instanceof MapItemDetailsViewBase<?>) {
                ((MapItemDetailsViewBase<?>) object).refreshContent();
            }
            container.removeView(((View) object));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            @SuppressWarnings("unchecked")
            TItemView view = (TItemView) inflater.inflate(getItemLayoutResId(), container, false);
            view.setModel(items.get(position));
            // Auto-select starts only for page 0, only when it is enabled, and only when no
            // listener is held yet. It resumes from the saved ":auto_select_progress", which
            // defaults to 0.
            if (position == 0 && isAutoSelectEnabled(ShortCardMapItemDetailsFragmentBase.this)
                && autoSelectListener == null && view instanceof AutoSelectListener) {
                autoSelectListener = (AutoSelectListener)view;
                autoSelectListener.setAutoSelectProgress(getArguments().getInt(":auto_select_progress", 0));
                autoSelectListener.startAutoSelect();
            }
            container.addView(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // One-shot, like the pager touch listener: the first click on a page removes
                    // itself and stops both timers.
                    view.setOnClickListener(null);
                    saveAutoDismissProgress();
                    cancelAutoSelect();
                }
            });
            return view;
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public int getIconResId(int index) {
            // Every page shows the same indicator icon.
            return R.drawable.map_items_details_pager_icon;
        }
    }
}
