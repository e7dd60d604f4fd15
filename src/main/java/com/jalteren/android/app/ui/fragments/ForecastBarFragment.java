package com.jalteren.android.app.ui.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import app.di.AppComponentHolder;
import app.forecast.hourly.ForecastAdapter;
import app.forecast.hourly.ForecastEntry;
import app.forecast.hourly.ForecastGenerator;
import app.forecast.hourly.ForecastViewHolder;
import app.model.Listener;
import app.model.RouteRequest;

import jalteren.android.ui.R;

import java.text.DateFormatSymbols;
import java.util.Date;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Renders a horizontal bar of forecast items. Selecting an item notifies the listener, or posts a
 * route request when no listener is set.
 */
public class ForecastBarFragment extends Fragment implements ForecastAdapter.OnItemClickListener {
  public static final Logger
      LOG =
      LoggerFactory.getLogger(ForecastBarFragment.class);

  /**
   * Keys carry the class name as a prefix so they cannot collide with other entries in a shared
   * bundle.
   */
  public static final String KEY_PREFIX = "fragment_" + ForecastBarFragment.class.getName();
  public static final String ARG_SHOW_DATE_LABEL = KEY_PREFIX + ":show_date_label";
  public static final String STATE_SELECTED_INDEX = KEY_PREFIX + ":selectedIndex";

  @Inject
  public Listener
      eventBus;

  @BindView(R.id.forecast_bar)
  public RecyclerView forecastBar;
  @BindView(R.id.forecast_time_label)
  public TextView forecastTimeLabel;
  @BindView(R.id.forecast_date_label)
  public TextView forecastDateLabel;
  @BindView(R.id.forecast_date)
  public TextView forecastDate;
  @BindView(R.id.forecast_target)
  public View target;

  public Unbinder unbinder;

  /**
   * Kept on the instance across view re-creation. setupRecyclerView maps it back to an index.
   */
  public Date selectedDate;
  public int dateFormatFlags;

  public OnForecastSelectedListener listener;
  public boolean is24HourFormat;

  /**
   * Pixel offset that centres an item on screen. Example: a 1080 px wide screen and a 200 px item
   * give 440. Also applied as the adapter's item margin.
   */
  public int centerOffset;
  public LinearLayoutManager layoutManager;
  public ForecastAdapter adapter;

  // Current item index
  public int selectedIndex;

  /**
   * Only the latest task is kept; updateSelection cancels the previous one. A run of selections
   * therefore fires selectIndex once, 300 ms after the last change.
   */
  public SelectIndexTask pendingSelection;

  public final ScrollListener scrollListener = new ScrollListener();
  /**
   * Uses the looper of the constructing thread. onPause drops every pending callback here,
   * including scrollToSelected and pendingSelection.
   */
  public final Handler handler = new Handler();
  public final Runnable scrollToSelected = new Runnable() {
    @Override
    public void run() {
      // Scroll to the selected item
      View view = layoutManager.findViewByPosition(selectedIndex);
      if (view != null) {
        forecastBar.smoothScrollBy(view.getLeft() - centerOffset, 0);
      }
      // Reselecting also schedules a new SelectIndexTask, so the listener hears the selection
      // again after a reload.
      updateSelection(selectedIndex, true);
    }
  };

  /**
   * Creates an instance of this fragment given a flag that determines if the date label should be
   * shown.
   *
   * @param showDateLabel If true, the date label is shown.
   * @return A new {@code ForecastBarFragment} with the specified configuration
   */
  public static ForecastBarFragment newInstance(boolean showDateLabel) {
    ForecastBarFragment forecastBarFragment = new ForecastBarFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_SHOW_DATE_LABEL, showDateLabel);
    forecastBarFragment.setArguments(args);

    return forecastBarFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AppComponentHolder.INSTANCE.main().inject(this);
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {

    View rootView = inflater.inflate(R.layout.fragment_forecast_widget, container, false);
    unbinder = ButterKnife.bind(this, rootView);

    if (savedInstanceState != null) {
      // setupRecyclerView may still replace this index when selectedDate is set.
      this.selectedIndex = savedInstanceState.getInt(STATE_SELECTED_INDEX, 0);
    }
    // Get the number of pixels to place the center of view items relative to the RecyclerView center
    centerOffset = (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(
        R.dimen.forecast_item_width)) / 2;

    // Apply the layout manager and adapter and update the views with the result
    setupRecyclerView();
    return rootView;
  }

  @Override
  public void onDestroyView() {
    // Removed before unbind nulls forecastBar.
    forecastBar.removeOnScrollListener(scrollListener);
    unbinder.unbind();
    super.onDestroyView();
  }

  @Override
  public void onPause() {
    super.onPause();
    handler.removeCallbacksAndMessages(null);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Rebuilds the items only when they are stale or the clock format changed.
    refreshItems();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (adapter != null) {
      outState.putInt(STATE_SELECTED_INDEX, adapter.getSelectedPosition());
    }
  }

  /**
   * Scrolls the item under the target to the center.
   */
  public final void centerSelectedItem() {
    View center = findCenterView();
    if (center == null) {
      return;
    }
    forecastBar.smoothScrollBy(center.getLeft() - centerOffset, 0);
  }

  /**
   * Replaces the forecast when the first entry is at or before now, or when the 24-hour setting
   * changed. The old selected time is looked up in the new items so the selection follows the same
   * time; -1 is used when nothing was selected.
   */
  public final void refreshItems() {
    ForecastEntry first = adapter.getItem(0);
    if (first == null) {
      return;
    }
    // If the time has changed then reset the items
    final Date now = new Date();
    final Date firstDate = new Date(first.getTimeMillis());
    final boolean is24HourFormat = DateFormat.is24HourFormat(getActivity());

    if (!firstDate.after(now) || is24HourFormat != this.is24HourFormat) {

      // Deselect old selection
      int selectedIndex = adapter.getSelectedPosition();
      ForecastEntry selectedItem = adapter.getItem(selectedIndex);
      Long itemTime = selectedItem != null ? selectedItem.getTimeMillis() : -1L;
      updateSelection(selectedIndex, false);

      // Get new forecast
      adapter =
          new ForecastAdapter(new ForecastGenerator(getActivity()).getForecast(),
              R.layout.view_forecast_item,
              this);
      this.selectedIndex = adapter.indexOfTime(itemTime);
      adapter.setItemMargin(centerOffset);
      forecastBar.swapAdapter(adapter, false);

      // Scroll to the selected item after a delay
      handler.postDelayed(scrollToSelected, 300L);
      layoutManager.scrollToPosition(this.selectedIndex);
    }

    // Stored after the comparison so the next refresh can detect a format change.
    this.is24HourFormat = is24HourFormat;
    // In 24-hour mode the AM/PM label is hidden but keeps its space.
    forecastTimeLabel.setVisibility(is24HourFormat ? View.INVISIBLE : View.VISIBLE);
  }

  /**
   * Probes the bar at the target's horizontal middle, then at its right edge, then at its left.
   * Returns null, and logs, when no item lies under any of them.
   */
  public final View findCenterView() {
    int left = target.getLeft();
    int right = target.getRight();
    float x = (right + left) / 2;
    View center = forecastBar.findChildViewUnder(x, 0);
    if (center == null) {
      center = forecastBar.findChildViewUnder(right, 0);
    }
    if (center == null) {
      center = forecastBar.findChildViewUnder(left, 0);
    }
    if (center == null) {
      LOG.debug("No controls found in screen center");
    }
    return center;
  }

  public final void setupRecyclerView() {
    layoutManager = new LinearLayoutManager(forecastBar.getContext(), RecyclerView.HORIZONTAL, false);
    layoutManager.setStackFromEnd(true);
    forecastBar.setLayoutManager(layoutManager);
    forecastBar.setItemAnimator(new DefaultItemAnimator());

    // Remove focus from view items
    forecastBar.setFocusable(false);
    forecastBar.setFocusableInTouchMode(false);

    // Wait until layout has been done before applying scroll listener
    forecastBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
      @Override
      public boolean onPreDraw() {
        // Until the fragment is resumed and attached, the listener stays registered and keeps
        // returning true, so frames still draw.
        if (!isDetached() && !isRemoving() && isResumed()) {
          forecastBar.getViewTreeObserver().removeOnPreDrawListener(this);

          // Select the item and scroll it to the center
          updateSelection(selectedIndex, true);
          View selectedView = layoutManager.findViewByPosition(selectedIndex);
          if (selectedView != null) {
            forecastBar.smoothScrollBy(selectedView.getLeft() - centerOffset, 0);
          }

          // Start listening for scroll events
          forecastBar.addOnScrollListener(scrollListener);
        }

        return true;
      }
    });

    // Built from the application context.
    adapter = new ForecastAdapter(new ForecastGenerator(getActivity().getApplicationContext()).getForecast(),
        R.layout.view_forecast_item,
        this);

    // Update the position with selected date
    if (selectedDate != null) {
      this.selectedIndex = adapter.indexOfTime(this.selectedDate.getTime());
      // A date not found among the items (negative index) falls back to the first item.
      this.selectedIndex = (selectedIndex < 0) ? 0 : selectedIndex;
    }

    forecastBar.setAdapter(adapter);
    adapter.setItemMargin(centerOffset);
    layoutManager.scrollToPosition(this.selectedIndex);
    is24HourFormat = DateFormat.is24HourFormat(getActivity());

    // Set up the date label
    boolean showDate = getArguments() == null || getArguments().getBoolean(ARG_SHOW_DATE_LABEL, true);
    if (showDate) {
      // With the label shown, month and weekday are abbreviated. Without it, they are written in
      // full and the date text aligns to the start.
      dateFormatFlags = android.text.format.DateUtils.FORMAT_ABBREV_MONTH
          | android.text.format.DateUtils.FORMAT_ABBREV_WEEKDAY
          | android.text.format.DateUtils.FORMAT_SHOW_DATE
          | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY;
    }
    else {
      dateFormatFlags = android.text.format.DateUtils.FORMAT_SHOW_DATE
          | android.text.format.DateUtils.FORMAT_SHOW_WEEKDAY;
      forecastDateLabel.setVisibility(View.GONE);
      forecastDate.setGravity(Gravity.START);
    }
  }

  /**
   * Deferred selectIndex call bound to one index.
   */
  public class SelectIndexTask implements Runnable {
    public int index;

    public SelectIndexTask(int index) {
      this.index = index;
    }

    @Override
    public void run() {
      selectIndex(index);
    }

  }

  /**
   * Commits a selection: records the date, updates the date text, then notifies the listener, or
   * posts a RouteRequest when none is set. An index with no item still sets selectedIndex but does
   * nothing else.
   */
  public final void selectIndex(int index) {
    this.selectedIndex = index;

    // Set the selected date to the time of the selected item
    ForecastEntry item = adapter.getItem(index);
    if (item == null) {
      return;
    }

    selectedDate = new Date(item.getTimeMillis());
    forecastDate.setText(android.text.format.DateUtils.formatDateTime(forecastDate.getContext(),
        selectedDate.getTime(), dateFormatFlags
    ));

    if (listener != null) {
      listener.onForecastSelected(item);
    }
    else {
      eventBus.post(new RouteRequest(item));
    }
  }

  /**
   * Updates the selection state of the item in the specified position. When selecting, this method
   * also schedules the selection of the index after a delay using a Handler.
   *
   * @param index The position of the corresponding ForecastItem
   * @param update Whether the item is selected
   */
  public final void updateSelection(int index, boolean update) {
    // Update the view state
    ForecastViewHolder holder = (ForecastViewHolder) forecastBar.findViewHolderForAdapterPosition(index);
    // When the holder is null, only the adapter's selected position records the change.
    if (holder != null) {
      holder.setSelected(update);
    }

    if (update) {
      ForecastEntry item = adapter.getItem(index);
      adapter.setSelectedPosition(index);

      if (item != null) {
        // Update the AM/PM label
        String[] amPmStrings = new DateFormatSymbols().getAmPmStrings();
        // The default locale's symbols, with index 0 for AM and 1 for PM.
        forecastTimeLabel.setText(item.isAm() ? amPmStrings[0] : amPmStrings[1]);
      }

      // Delay the forecast request
      if (pendingSelection != null) {
        handler.removeCallbacks(pendingSelection);
      }

      pendingSelection = new SelectIndexTask(index);
      handler.postDelayed(pendingSelection, 300L);
    }
  }

  /**
   * Keeps the selection in sync with the item under the target while the bar scrolls.
   */
  public class ScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
      super.onScrollStateChanged(recyclerView, newState);

      // Once scrolling stops, the item under the target is snapped to the centre.
      if (newState == RecyclerView.SCROLL_STATE_IDLE) {
        centerSelectedItem();
      }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
      super.onScrolled(recyclerView, dx, dy);

      View center = findCenterView();
      if (center == null) {
        return;
      }

      // Fire an event if the selection has changed
      int selected = adapter.getSelectedPosition();
      int position = layoutManager.getPosition(center);
      if (selected == position) {
        return;
      }

      // Deselect first so only one holder shows as selected.
      updateSelection(selected, false);
      updateSelection(position, true);
    }
  }

  /**
   * Called when the item at the specified position is clicked.
   *
   * @param v View that was clicked
   * @param position The position of the viewed being clicked
   */
  @Override
  public void onItemClick(View v, int position) {
    // Remove scroll listener while scrolling programmatically
    forecastBar.removeOnScrollListener(scrollListener);

    // Deselect old item and scroll to the touched item
    int selected = adapter.getSelectedPosition();
    updateSelection(selected, false);
    forecastBar.scrollBy(layoutManager.findViewByPosition(position).getLeft() - centerOffset, 0);

    // Fire event for specified position
    updateSelection(position, true);

    // Add scroll listener again to re-enable scroll events
    forecastBar.addOnScrollListener(scrollListener);
  }

  /**
   * Passing null makes selections post a RouteRequest to eventBus instead.
   */
  public void setOnForecastSelectedListener(OnForecastSelectedListener listener) {
    this.listener = listener;
  }

  public interface OnForecastSelectedListener {

    void onForecastSelected(ForecastEntry entry);

  }
}
