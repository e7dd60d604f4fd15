/*
 * Keeps as many pages on each side of the current page as the adapter has, capped at three,
 * updated each time the adapter reports a data change.
 */
package com.jalteren.lib.trafficnews.places;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;

import com.jalteren.lib.trafficnews.IOnDataSetChangeListener;

public class PlacesCarouselPager extends ViewPager implements IOnDataSetChangeListener {

  public PlacesCarouselPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PlacesCarouselPager(Context context) {
    super(context);
  }

  @Override
  public void onDataSetChanged() {
    if (getAdapter() != null) {
      setOffscreenPageLimit(Math.min(getAdapter().getCount(), 3));
    }

  }

}
