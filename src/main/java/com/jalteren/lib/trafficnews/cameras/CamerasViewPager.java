/*
 * Pager for the camera pages. It caps its off-screen page limit at three, or at the item count if
 * that is smaller, when the data set changes. It asks its parent view to redraw whenever the
 * adapter reports an updated page view.
 */
package com.jalteren.lib.trafficnews.cameras;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.jalteren.lib.trafficnews.IOnDataSetChangeListener;

public class CamerasViewPager extends ViewPager implements 
    IOnDataSetChangeListener, CamerasAdapter.IOnViewUpdatedListener {

	public CamerasViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CamerasViewPager(Context context) {
		super(context);
	}	

	@Override
	public void onDataSetChanged() {
		setOffscreenPageLimit( Math.min( getAdapter().getCount(), 3 ) );
	}

	/**
	 * postInvalidate schedules the redraw from any thread.
	 */
	@Override
	public void onViewUpdated(View v) {
		((View)getParent()).postInvalidate();
	}

}
