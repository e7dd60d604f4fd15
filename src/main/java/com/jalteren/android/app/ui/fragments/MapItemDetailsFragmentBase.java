/*
 * Shows a swipeable pager of map item details over the map, with a dimming backdrop and a progress
 * bar that closes the panel on its own. The item list, location and showing flag arrive through
 * the fragment's arguments, and the same bundle also stores progress and showing across
 * recreation. On the first pre-draw, the anchor margin is measured and a PlaceMarker is posted to
 * the event bus. Swipe callbacks move the backdrop and animate the anchor, and a dismiss posts an
 * OptionalFlag and pops the back stack. The first touch, click or swipe stops auto-dismiss.
 * Subclasses supply only the item layout.
 */
package com.jalteren.android.app.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.maps.model.LatLng;
import com.jalteren.android.app.ui.view.AutoDismissProgress;
import com.jalteren.android.app.ui.view.AutoDismissProgress.AutoDismissListener;
import com.jalteren.android.app.ui.view.MapItemDetailsViewBase;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout;
import com.jalteren.android.app.ui.view.SwipeToDismissLayout.SwipeCallback;
import com.jalteren.sdk.ui.widget.IconPageIndicator;
import com.jalteren.sdk.ui.widget.IconPagerAdapter;

import app.model.Listener;
import app.model.OptionalFlag;
import app.model.PlaceMarker;
import app.base.activity.BaseActivity;
import app.ui.injection.OverlayAwareFragment;

import jalteren.android.ui.R;

import java.util.ArrayList;

import javax.inject.Inject;

/**
 * basic class for showing map item details
 *
 * @param <TItem>     map item type
 * @param <TItemView> map item details view type
 */
public abstract class MapItemDetailsFragmentBase<TItem extends Parcelable, TItemView extends MapItemDetailsViewBase<TItem>>
    extends Fragment implements SwipeCallback, OverlayAwareFragment {
  /**
   * Keys in the arguments bundle; they are used both for the initial data and for state written
   * back by onSaveInstanceState and stopProgress.
   */
  private static final String DATA_KEY = ":data";
  private static final String LOCATION_KEY = ":location";
  private static final String PROGRESS_KEY = ":progress";
  private static final String SHOWING_KEY = ":showing";

  //region injected dependencies
  @Inject
  public Listener eventBus;
  //endregion

  //region Views
  /**
   * swipe mode layout
   */
  @BindView(R.id.swipe_to_dismiss_root) public SwipeToDismissLayout swipeToDismissLayout;
  /**
   * backdrop for dimming background
   */
  @BindView(R.id.backdrop) public View backdrop;
  /**
   * anchor view for getting initial position of the scrolled view
   */
  @BindView(R.id.anchor) public View anchor;
  /**
   * progress with auto dismiss
   */
  @BindView(R.id.auto_dismiss_progress) public AutoDismissProgress autoDismissProgress;
  /**
   * pager for showing the items
   */
  @BindView(R.id.pager) public ViewPager viewPager;
  /**
   * indicator for showing items count
   */
  @BindView(R.id.indicator) public IconPageIndicator indicator;
  //endregion

  //region state
  /**
   * fragment state: showing or not
   */
  public boolean showing;
  /**
   * top margin the anchor animates to; starts as the height of the map window
   */
  public int mapWindowHeight;
  /**
   * margin animation instance
   */
  public MarginAnimation marginAnimation;
  //endregion

  //region private data
  public ArrayList<TItem> items;
  public Unbinder unbinder;
  public TItemView currentView;
  public com.jalteren.android.app.ui.view.SwipeToDismissLayout.SwipeCallback swipeListener;
  public LatLng location;
  //endregion

  /**
   * @return layout id for the item view
   */
  public abstract int getItemLayoutResId();

  /**
   * updates the bottom padding for the container
   */
  public void updateBottomPadding() {
    // Assumes the host activity is a BaseActivity; the cast fails for any other activity.
    final BaseActivity activity = (BaseActivity) getActivity();

    final com.nispok.snackbar.Snackbar snackbar = activity.getSnackbar();
    final int snackbarId = activity.getSnackbarId();
    // While a snackbar is showing, the value from getSnackbarId is applied as bottom padding;
    // otherwise the padding is reset to zero.
    if (snackbar != null && snackbar.isShowing()) {
      this.swipeToDismissLayout.setPadding(0, 0, 0, snackbarId);
    } else {
      this.swipeToDismissLayout.setPadding(0, 0, 0, 0);
    }
  }

  /**
   * update margin for anchor view according to diff between scroll view height and scrolled view height
   */
  public final void updateAnchorMargin() {
    // Returns without doing anything until the pager has created its first item view and that view
    // exposes both scroll views.
    if (this.currentView == null
        || this.currentView.getScrolledView() == null
        || this.currentView.getScrollView() == null) {
      return;
    }

    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.anchor.getLayoutParams();
    // Example: anchor topMargin 600, scrolled content 900 tall, scroll view 500 tall gives a diff
    // of 400, so mapWindowHeight is 200 and the margin becomes 200. If the diff exceeds the
    // margin, mapWindowHeight goes negative but the applied margin is clamped to 0.
    final int heightDiffToAnchor = this.currentView.getScrolledView().getHeight()
        - this.currentView.getScrollView().getHeight();
    this.mapWindowHeight = layoutParams.topMargin - heightDiffToAnchor;
    layoutParams.setMargins(0, Math.max(this.mapWindowHeight, 0), 0, 0);
    this.anchor.setLayoutParams(layoutParams);
  }

  /**
   * stops progress bar
   */
  public void stopProgress() {
    // Returns early once the views have been unbound, so late touch or scroll events are harmless.
    if (this.autoDismissProgress == null) {
      return;
    }

    // Detaches the listener before reset so the reset cannot trigger an automatic dismiss.
    this.autoDismissProgress.setOnAutoDismissListener(null);
    this.autoDismissProgress.reset();

    // Records the maximum as the saved progress, so a recreated view restores the bar at its
    // maximum value; onSaveInstanceState later overwrites this key with getProgress().
    getArguments().putInt(PROGRESS_KEY, this.autoDismissProgress.getMax());
  }

  //region fragment overrides
  @Override public void onAttach(final Activity activity) {
    super.onAttach(activity);

    // Scroll events are forwarded only when the activity implements SwipeCallback.
    if (activity instanceof SwipeCallback) {
      this.swipeListener = (SwipeCallback) activity;
    }

    // Starting value only; updateAnchorMargin replaces it once the item view has been measured.
    this.mapWindowHeight = activity.getResources().getDimensionPixelSize(R.dimen.map_items_details_map_window);
  }

  @Override public final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // eventBus must already be injected before this runs; this registration is undone in
    // onDestroy.
    this.eventBus.register(this);
    if (getArguments() != null) {
      //noinspection unchecked
      this.items = getArguments().getParcelableArrayList(DATA_KEY);
      this.location = getArguments().getParcelable(LOCATION_KEY);
      this.showing = getArguments().getBoolean(SHOWING_KEY);
    }
  }

  @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.fragment_map_items_details, container, false);
    this.unbinder = ButterKnife.bind(this, view);

    // Continues from the saved progress when the view is recreated, and from 0 the first time.
    this.autoDismissProgress.setProgress(getArguments().getInt(PROGRESS_KEY, 0));
    this.autoDismissProgress.start();

    this.viewPager.setAdapter(new ItemPagerAdapter());
    // The first touch on the pager stops auto-dismiss and then removes this listener; returning
    // false lets the pager still handle the touch.
    this.viewPager.setOnTouchListener(new View.OnTouchListener() {
      @Override public boolean onTouch(final View view, final MotionEvent event) {
        stopProgress();

        view.setOnTouchListener(null);
        return false;
      }
    });
    this.indicator.setViewPager(this.viewPager);
    // The page indicator is hidden when there are zero items or one item.
    if (this.items.size() <= 1) {
      this.indicator.setVisibility(View.GONE);
    }
    view.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(final View view) {
        MapItemDetailsFragmentBase.this.swipeToDismissLayout.settle();
      }
    });

    // Runs once, before the first draw, once the pager and indicator have sizes.
    this.viewPager.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override public boolean onPreDraw() {
        // If showing was restored as true, an OptionalFlag is posted before the new marker.
        if (showing) {
          eventBus.post(new OptionalFlag());
        }
        updateAnchorMargin();
        viewPager.getViewTreeObserver().removeOnPreDrawListener(this);

        // The marker carries the item location and the panel's visible height, which is the pager
        // height plus the indicator height.
        final PlaceMarker itemMarker = new PlaceMarker(location, viewPager.getHeight() + indicator.getHeight());
        eventBus.post(itemMarker);

        showing = true;
        // Returning true lets this frame draw.
        return true;
      }
    });

    this.swipeToDismissLayout.setSwipeCallback(this);
    updateBottomPadding();

    return view;
  }

  @Override public void onDestroy() {
    this.eventBus.unregister(this);

    super.onDestroy();
  }

  @Override public void onDestroyView() {
    // Nulls the bound views; later callbacks that reach them must tolerate that, as stopProgress
    // does.
    this.unbinder.unbind();

    super.onDestroyView();
  }

  @Override public void onDetach() {
    this.swipeListener = null;

    super.onDetach();
  }

  @Override public void onPause() {
    // Paired with onResume, so an auto-dismiss cannot fire while the fragment is paused.
    this.autoDismissProgress.setOnAutoDismissListener(null);

    super.onPause();
  }

  @Override public void onResume() {
    super.onResume();

    this.autoDismissProgress.setOnAutoDismissListener(new AutoDismissListener() {
      @Override public void onAutoDismiss() {
        // When the progress runs out, the panel is settled through the swipe layout rather than
        // closed directly.
        MapItemDetailsFragmentBase.this.swipeToDismissLayout.settle();
      }
    });

    if (getActivity() instanceof BaseActivity) {
      com.nispok.snackbar.Snackbar snackbar =
          ((BaseActivity) getActivity()).getSnackbar();
      if (snackbar != null && snackbar.isShowing()) {
        // Brings the host's snackbar back above this overlay when resuming.
        snackbar.bringToFront();
      }
    }
  }

  @Override public void onSaveInstanceState(final Bundle outState) {
    super.onSaveInstanceState(outState);

    // Writes into the arguments rather than outState, because onCreate and onCreateView read these
    // values back from the arguments.
    getArguments().putInt(PROGRESS_KEY, this.autoDismissProgress.getProgress());
    getArguments().putBoolean(SHOWING_KEY, this.showing);
  }
  //endregion

  //region swipe callback implementation

  @Override
  public void onScroll(final float scrollY) {
    // Only a positive scroll moves the backdrop, by its height times scrollY; for example, height
    // 1000 and scrollY 0.3 move it 300 px.
    if (scrollY > 0) {
      this.backdrop.setTranslationY(this.backdrop.getHeight() * scrollY);
      this.anchor.setVisibility(View.VISIBLE);
      if (this.marginAnimation != null) {
        this.marginAnimation.cancel();
      }
      // The anchor animates down to mapWindowHeight over 100 ms only while its top is at or above
      // 0, meaning it has not yet moved down.
      if (this.anchor.getTop() <= 0) {
        this.marginAnimation = new MarginAnimation(this.anchor, this.mapWindowHeight);
        this.marginAnimation.setDuration(100);
        this.anchor.startAnimation(this.marginAnimation);
      }
    }


    // Any non-zero scroll, in either direction, stops auto-dismiss.
    if (scrollY != 0) {
      stopProgress();
    }

    if (this.swipeListener != null) {
      this.swipeListener.onScroll(scrollY);
    }
  }

  @Override
  public void onReset() {
    // Hides the anchor and animates its top margin back to 0, cancelling any margin animation
    // still running.
    this.anchor.setVisibility(View.GONE);
    if (this.marginAnimation != null) {
      this.marginAnimation.cancel();
    }
    this.marginAnimation = new MarginAnimation(this.anchor, 0);
    this.marginAnimation.setDuration(100);
    this.anchor.startAnimation(this.marginAnimation);
  }

  @Override
  public void onDismiss() {
    // Completing a swipe closes the fragment.
    closeFragment();
  }
  //endregion

  //region open/closing

  /**
   * handles dismiss
   */
  public final void closeFragment() {
    // Posts the flag and clears showing even when the pop below is skipped.
    this.eventBus.post(new OptionalFlag());
    this.showing = false;

    final FragmentActivity activity = getActivity();
    // popBackStack is skipped when the fragment is detached or its state is already saved, because
    // the fragment manager rejects the pop after state has been saved.
    if (activity != null && !isStateSaved()) {
      activity.getSupportFragmentManager().popBackStack();
    }
  }

  @Override
  public boolean hasOverlay() {
    // Back presses or other overlay checks settle the panel, and the method always reports that an
    // overlay is present.
    this.swipeToDismissLayout.settle();
    return true;
  }

  //endregion

  /**
   * pager adapter for viewing the items
   */
  public class ItemPagerAdapter extends PagerAdapter implements IconPagerAdapter {
    public LayoutInflater inflater;

    public ItemPagerAdapter() {
      super();

      this.inflater = LayoutInflater.from(getActivity());
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
      return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
      //noinspection unchecked
      final TItemView container2 = (TItemView) this.inflater.inflate(getItemLayoutResId(), container, false);
      // Only the view for position 0 becomes currentView, so updateAnchorMargin always measures
      // the first item.
      if (position == 0) {
        currentView = container2;
      }
      container2.setModel(items.get(position));
      container.addView(container2);
      // Tapping an item stops auto-dismiss once, then removes this listener.
      container2.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(final View view) {
          stopProgress();

          view.setOnClickListener(null);
        }
      });

      return container2;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
      // Calls refreshContent on the item view before it is removed from the pager.
      if (object instanceof MapItemDetailsViewBase) {
        ((MapItemDetailsViewBase) object).refreshContent();
      }
      container.removeView((View) object);
    }

    @Override
    public int getCount() {
      return items.size();
    }

    @Override
    public int getIconResId(final int position) {
      // Every page uses the same indicator icon.
      return R.drawable.map_items_details_pager_icon;
    }
  }

  /**
   * animation instance to move anchor view from one place to another
   * change top margin and redraw view
   */
  public class MarginAnimation extends Animation {
    public View view;
    public int startMargin;
    public int endMargin;
    public int marginDelta;

    public MarginAnimation(final View view, final int endMargin) {
      this.view = view;
      // The start margin is read when the animation is created, so it begins from wherever the
      // view sits at that moment.
      this.startMargin = ((RelativeLayout.LayoutParams) view.getLayoutParams()).topMargin;
      this.endMargin = endMargin;
      this.marginDelta = endMargin - this.startMargin;

      setFillAfter(true);
      setRepeatCount(0);
      setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void applyTransformation(final float interpolatedTime, final Transformation t) {
      final RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) this.view.getLayoutParams();
      // Linear in the interpolated time; for example, start 0, end 200 and time 0.5 give a margin
      // of 100, applied by requesting layout.
      viewParams.topMargin = this.startMargin + (int) (this.marginDelta * interpolatedTime);
      this.view.requestLayout();
    }

    @Override
    public void initialize(final int width, final int height, final int parentWidth, final int parentHeight) {
      super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
      // Returns true because each frame changes the view's layout margin and not just how it is
      // drawn.
      return true;
    }
  }
}
