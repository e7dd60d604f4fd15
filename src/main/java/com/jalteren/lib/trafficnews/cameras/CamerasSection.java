/*
 * Shows a titled section of traffic cameras as a horizontal pager with a message line that reads
 * loading, empty or failed. init inflates the layout and connects a CamerasAdapter to the
 * CamerasViewPager, with this view as the adapter's data-set listener. setModel or setRoute shows
 * the loading text and passes the model to the adapter. onDataSetChanged and onDataError then
 * switch between the pager and the message. While attached to a window, a local broadcast receiver
 * feeds new routes in through setRoute. Tapping a camera reports an analytics event and opens its
 * details screen.
 */
package com.jalteren.lib.trafficnews.cameras;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.mapitems.cameras.CameraObject;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.trafficnews.IOnDataSetChangeErrorListener;
import com.jalteren.lib.trafficnews.IRefreshable;
import com.jalteren.lib.util.IntentFactory;
import com.jalteren.lib.util.ScreenUtils;
import com.jalteren.lib.util.Utility;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;
import com.jalteren.lib.view.JalterenScrollView;
import com.jalteren.lib.view.RobotoTextView;
import com.jalteren.lib.view.SelectionPagerContainer;

public class CamerasSection extends LinearLayout implements IRefreshable, 
    IOnDataSetChangeErrorListener, AdapterView.OnItemClickListener {

	private CamerasViewPager camerasList;
	private CamerasAdapter camerasAdapter;
	private JalterenScrollView.IScrollViewInteractionListener interactionListener;

    /**
     * Only routes with a route entity and at least two points are accepted, so incomplete routes
     * never trigger a camera load.
     */
    private class RouteUpdateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            JalterenRoute route = (JalterenRoute) intent.getParcelableExtra("jalteren_parcel_route");
            if((route != null) && (route.getRouteEntity() != null) && (route.getRouteEntity().getRoutePoints().size() >= 2)) {
                setRoute(route);
            }
        }
    }

	private BroadcastReceiver routeUpdateBroadcastReceiver = new RouteUpdateBroadcastReceiver();

	public CamerasSection(Context context) {
		super(context);
		init();	
	}

    public CamerasSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Registration is tied to window attachment and removed on detach, so the receiver is never
     * left registered after the view leaves the window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerBroadcastReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("broadcast_route_ready");
        LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(getContext());
        localBroadcastMgr.registerReceiver(routeUpdateBroadcastReceiver, filter);
    }

    private void unregisterBroadcastReceiver() {
        LocalBroadcastManager localBroadcastMgr = LocalBroadcastManager.getInstance(getContext());
        localBroadcastMgr.unregisterReceiver(routeUpdateBroadcastReceiver);
    }

	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		LayoutInflater.from(getContext()).inflate(R.layout.cameras_section, this);
		
		// In the layout editor only the inflated layout is shown; no adapter or listeners are
		// created.
		if(!isInEditMode()) {
			SelectionPagerContainer container = (SelectionPagerContainer) findViewById(R.id.cameras_list);
			container.setOnItemClickListener(this);

			camerasList = (CamerasViewPager) container.getViewPager();
			camerasAdapter = new CamerasAdapter(getContext());
			camerasAdapter.setOnDataSetChangeListener(this);
			camerasAdapter.setOnViewUpdatedListener(camerasList);
			camerasList.setAdapter(camerasAdapter);
			// The page limit is capped at three pages and never exceeds the adapter's item count.
			camerasList.setOffscreenPageLimit(Math.min(camerasAdapter.getCount(), 3));
			
			camerasList.setPageMargin(ScreenUtils.convertDip2Pixels(getContext(), 15));

			RobotoTextView sectionTitle = (RobotoTextView) findViewById(R.id.section_title);
			sectionTitle.setTextAllCaps(getResources().getString(R.string.traffic_cameras));
			
			// hide configure button
			View v = findViewById(R.id.btn_configure);
			v.setVisibility(View.GONE);
			
			// init interaction listener
			interactionListener = null;
		}
	}
	
	public void setInteractionListener(JalterenScrollView.IScrollViewInteractionListener listener) {
		interactionListener = listener;
	}
	
	@Override
	public void refreshContent() {
		camerasAdapter.refreshContent();
	}

    public void setModel(Object model) {
        setModel(model, true);
    }

	public void setRoute(JalterenRoute route) {
		setModel(route, true);
	}

    /**
     * When the section is not visible, the model is dropped rather than stored, so nothing loads
     * until setModel is called again while visible.
     */
    public void setModel(Object model, boolean useCache) {
        if(getVisibility() == View.VISIBLE) {
            TextView camerasMessage = (TextView)findViewById(R.id.cameras_message);
            camerasMessage.setText(R.string.traffic_cameras_loading_cameras);
            camerasMessage.setVisibility(View.VISIBLE);
            camerasList.setVisibility(View.GONE);

            camerasAdapter.setModel(model, useCache);
        }
    }
	
	@Override
	public void onDataSetChanged() {
		TextView camerasMessage = (TextView)findViewById(R.id.cameras_message);
		if ( camerasAdapter.getCount() == 0 ) {
			camerasMessage.setText( R.string.traffic_cameras_no_cameras );
		}
        camerasList.setVisibility( camerasAdapter.getCount() > 0 ? VISIBLE : GONE);
        camerasMessage.setVisibility( camerasAdapter.getCount() > 0 ? GONE : VISIBLE);
		setOffscreenPageLimit();
	}

	@Override
	public void onDataError() {
		if (camerasList.getVisibility() == View.GONE) {
		    TextView camerasMessage = (TextView)findViewById(R.id.cameras_message);
            camerasMessage.setText( R.string.traffic_cameras_load_failed );
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		CameraObject camera = camerasAdapter.getItem(pos);
		AnalyticsAssistant.reportEvent(AnalyticsEvent.TRAFFICNEWS_CAMERA_SELECTED, "CameraId", String.valueOf(camera.getId()));
		
		IntentFactory.openCameraDetailsActivity(getContext(), camera);

		if (interactionListener != null) {
			interactionListener.onScrollViewUserInteraction();	
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		setOffscreenPageLimit();
	}
	
	/**
	 * With more than three cameras, the limit is widened once a page has been laid out. Example: a
	 * 1080 px screen and 300 px pages give 1080 / 300 + 1 = 4, capped by the count. Returning
	 * false skips that draw pass, and the listener removes itself once it sees a nonzero width.
	 */
	private void setOffscreenPageLimit() {
		camerasList.setOffscreenPageLimit(Math.min(camerasAdapter.getCount(), 3));

		if (camerasAdapter.getCount() > 3) {
			// Increase the off-screen limit to cover at least the width
			// of the current screen (+1 - just as a precaution)
			camerasList.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					View v = camerasList.getChildAt(0);
					if (v != null) {
						int w = v.getWidth();
						if (w > 0) {
							camerasList.getViewTreeObserver().removeOnPreDrawListener(this);
		                    int offScreenlimit = (Utility.metrics.widthPixels / w) + 1;
		                    camerasList.setOffscreenPageLimit(Math.min(camerasAdapter.getCount(), offScreenlimit));
						}
					}
					
					return false;
				}
			});
		}
	}	
}
