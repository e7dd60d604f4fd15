/*
 * Shows a 0–10 traffic index for the visible map area, as a number and as a caret that slides
 * along a bar. Map changes arrive through onMapChange, which asks for new data only while the view
 * is visible and only once the visible area has left the larger area loaded last time.
 * requestContent converts that microdegree rectangle to degrees and starts a realtime box
 * operation. The response handler turns segment travel times into trafficIndex and redraws the
 * caret. initialize must run before any caret update, because it binds the child views and
 * computes indexStep.
 */
package com.jalteren.lib.traffic.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalteren.lib.R;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsOperationUtils;
import com.jalteren.lib.connectedservices.CsRequest;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.trafficnews.map.IMapViewFunctionsProvider;
import com.jalteren.lib.util.GeoRect;
import com.jalteren.lib.util.ScreenUtils;
import com.jalteren.lib.util.analytics.AnalyticsAssistant;
import com.jalteren.lib.util.analytics.AnalyticsEvent;

import java.lang.ref.WeakReference;
import java.util.List;

public class TrafficIndexView extends LinearLayout {

	private TextView textIndex;

	private ImageView caretImage;

	/**
	 * Latest box operation, kept so it can be cancelled when a newer request starts.
	 */
	private RealtimeBoxOperation tmcOperation;

	/**
	 * One handler shared by every operation this view starts.
	 */
	private TrafficIndexResponseHandler incidentsResponseHandler;

	private Animation inAnimation;
	private Animation outAnimation;
	
	/**
	 * Area last requested, in the same E6 units as the map centre; it starts as all zeros.
	 */
	private GeoRect lastGeoRect = new GeoRect(0, 0, 0, 0);
	
	/**
	 * Caret pixels per index point, computed in initialize.
	 */
	private int indexStep = 0;
	
	/**
	 * Last computed index; it is shown until a response brings a new one, and updateLayout reuses
	 * it.
	 */
	private Long trafficIndex = 0L;

	public TrafficIndexView(Context context) {
		super(context);
		initialize(context);
		incidentsResponseHandler = new TrafficIndexResponseHandler(this);
	}

	public TrafficIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
		incidentsResponseHandler = new TrafficIndexResponseHandler(this);
	}

	@SuppressLint("NewApi")
	public TrafficIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
		incidentsResponseHandler = new TrafficIndexResponseHandler(this);
	}

	/**
	 * Holds the view weakly, so a pending operation keeps no strong reference to it; if the view
	 * has been collected, the result is dropped.
	 */
	static final class TrafficIndexResponseHandler extends RealtimeBoxOperation.EventHandler {
		WeakReference<TrafficIndexView> dispatcher;
		public TrafficIndexResponseHandler(TrafficIndexView reference) {
			this.dispatcher = new WeakReference<TrafficIndexView>(reference);
		}

		@Override
		public void onComplete(boolean success, List<TMCObject> obj) {
			TrafficIndexView callback = dispatcher.get();
			if (callback != null) {
				if (success) {
					if (obj != null) {
					    if (!obj.isEmpty()) {
                            // tta sums every segment's travel time, while bad and good sum only
                            // segments whose delta is below -17 or above 14; segments in between
                            // count only towards tta.
                            double tta = 0;
                            double good = 0;
                            double bad = 0;

                            for (TMCObject tmcObject : obj) {
                                tta += tmcObject.getTravelTimeMinutes();
                                int delta = tmcObject.getDelta();
                                if (delta < -17) {
                                    bad += tmcObject.getTravelTimeMinutes();
                                }
                                if (delta > 14) {
                                    good += tmcObject.getTravelTimeMinutes();
                                }
                            }

                            // A zero total skips the update, which avoids dividing by zero.
                            // Example: tta 100, bad 20, good 10 gives min(40, 100) - 10 = 30, then
                            // -5 * 30 / 100 = -1.5, which Math.round makes -1, so the index is 4.
                            // An empty list updates and logs nothing.
                            if (tta > 0) {
                                // index 0..10, weighted by travel time of slow and fast segments
                                callback.trafficIndex = Math.round(-5.0 * (Math.min(2.0 * bad, tta) - good) / tta) + 5L;
                                callback.updateCaretPositionAndText();
                            }
                        }
					} else {
						JalterenDebug.LogE("RealtimeBoxOperation - CsEvent.obj is null for "
								+ "CsEvent.Status.Success");
					}
				} else {
					JalterenDebug.LogE("RealtimeBoxOperation - failed");
				}
			}
		}
	}

	public void onMapChange(IMapViewFunctionsProvider mapView) {
		// isSignificantMove already refreshes lastGeoRect when it returns true, so the request
		// below uses the new area.
		if(this.getVisibility() == View.VISIBLE && isSignificantMove(mapView)) {
			this.requestContent(lastGeoRect);
		}
	}
	
	public void requestContent(GeoRect georect) {
		double top;
		double left;
		double right;
		double bottom;
		
		try {
			// GeoRect values are microdegrees, and dividing by one million gives degrees; a null
			// georect throws here and the catch below logs it.
			top = (double)georect.top / 1E6f;
			left = (double)georect.left / 1E6f;
			bottom = (double)georect.bottom / 1E6f;
			right = (double)georect.right / 1E6f;
	
			// Any corner outside the valid latitude or longitude range drops the request silently.
			if ((Math.abs(top) > 90) || (Math.abs(bottom) > 90) || (Math.abs(left) > 180) || (Math.abs(right) > 180)) {
				return;
			}
	
			requestRealtimeBox(top, left, bottom, right);
		} catch (NullPointerException ex) {
			JalterenDebug.LogE("Unable to request real time traffic box", ex);
		}
	}
	
	/**
	 * Recomputes lastGeoRect from the map before requesting, with no significant-move check.
	 */
	public void requestContent(IMapViewFunctionsProvider mapView) {
		updateLastPosition(mapView);
		requestContent(lastGeoRect);
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev) {

        final int action = ev.getAction();

        // On press the parent is told not to intercept, so the gesture stays with this view; on
        // release interception is allowed again, and returning true consumes every event.
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true );
                break;

            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false );
                break;
        }

        super.onTouchEvent(ev);

        return true;
    }

	public void toggleVisibility() {
		if (this.getVisibility() == View.VISIBLE) {
			// Hiding disables the comparative traffic tile mode in the preferences and logs an
			// analytics event; showing does the reverse.
			UserPreferences.setTrafficTileComparativeModeEnabled(false);
			AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_TRAFFIC_INDEX_OFF);
			// The animation starts before the visibility change.
			if (outAnimation != null){
				this.startAnimation(outAnimation);
			}

			this.setVisibility(View.GONE);
		} else {
			UserPreferences.setTrafficTileComparativeModeEnabled(true);
			AnalyticsAssistant.reportEvent(AnalyticsEvent.MAP_TRAFFIC_INDEX_ON);
			if (inAnimation != null){
				this.startAnimation(inAnimation);
			}

			this.setVisibility(View.VISIBLE);
		}
	}

	private void requestRealtimeBox(double top, double left, double bottom, double right) {
		// Corners are sent as {latitude, longitude} pairs in degrees, together with the auth token
		// from the shared data store.
		final CsRequest request = new CsRequest(CsRequest.Type.MobileTrafficRealtimeBox);
		request.setParameter("token", CsDataStore.getInstance().getAuthToken());
		request.setParameter("corner1", new double[] {top, left});
		request.setParameter("corner2", new double[] {bottom, right});

		// The previous operation is handed to forceCancelOperation before it is replaced; the new
		// one reports to the shared handler.
		CsOperationUtils.forceCancelOperation(tmcOperation);
		tmcOperation = new RealtimeBoxOperation(incidentsResponseHandler);
		tmcOperation.doExecute(request);
	}

	public void updateLayout() {
		// Re-inflates the children, which also recomputes indexStep from the current display
		// width, then redraws the caret with the stored index.
		this.removeAllViews();
		initialize(this.getContext());

		updateCaretPositionAndText();

		// Assumes the view already has layout params; only the height is replaced, using
		// map_control_height.
		int h = (int)getResources().getDimension(R.dimen.map_control_height);
		ViewGroup.LayoutParams params = this.getLayoutParams();
		params.height = h;
		this.setLayoutParams(params);
	}
	
	protected final void updateLastPosition(IMapViewFunctionsProvider mapView) {
		int distance = 1;
		// Each side extends 1.41 spans from the centre. Example: latitude span 10000 and centre
		// 52000000 give top 51985900 and bottom 52014100.
		double latDistDegrees = mapView.getLatitudeSpan() * distance * 1.41;
		double lonDistDegrees = mapView.getLongitudeSpan() * distance * 1.41;

		int centerLat = mapView.getMapCenter().getLatitudeE6();
		int centerLon = mapView.getMapCenter().getLongitudeE6();

		int loadLatTop = (int) (centerLat - latDistDegrees);
		int loadLonLeft = (int) (centerLon - lonDistDegrees);
		int loadLatBottom = (int) (centerLat + latDistDegrees);
		int loadLonRight = (int) (centerLon + lonDistDegrees);

		lastGeoRect.left = loadLonLeft;
		lastGeoRect.top = loadLatTop;
		lastGeoRect.right = loadLonRight;
		lastGeoRect.bottom = loadLatBottom;
	}

	protected boolean isSignificantMove(IMapViewFunctionsProvider mapView) {
		boolean result = false;
		
		int distance = 1;
		// This check area reaches only one span from the centre, inside the 1.41-span area loaded,
		// so small pans stay within lastGeoRect and trigger no request.
		int latDistDegrees = mapView.getLatitudeSpan() * distance;
		int lonDistDegrees = mapView.getLongitudeSpan() * distance;
		
		int centerLat = mapView.getMapCenter().getLatitudeE6();
		int centerLon = mapView.getMapCenter().getLongitudeE6();
		
		int loadLatTop = centerLat - latDistDegrees;
		int loadLonLeft = centerLon - lonDistDegrees;
		int loadLatBottom = centerLat + latDistDegrees;
		int loadLonRight = centerLon + lonDistDegrees;

		GeoRect currentGeoRect = new GeoRect(loadLonLeft, loadLatTop, loadLonRight, loadLatBottom);

		// The loaded area is recomputed and a move reported only when the current area is no
		// longer contained in it.
		if (!lastGeoRect.contains(currentGeoRect)) {
			updateLastPosition(mapView);
			result = true;
		}
		
		return result;
	}

	private void updateCaretPositionAndText() {
		textIndex.setText(String.valueOf(trafficIndex));

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)caretImage.getLayoutParams();
		// Offset is the index times the step, minus 10 pixels. Example: width 1080 and control
		// width 140 give a step of (1080 - 280) / 10 = 80, so index 4 puts the caret at 310. The
		// cast assumes the caret's parent is a RelativeLayout.
		lp.leftMargin = indexStep * trafficIndex.intValue() - 10;
		caretImage.setLayoutParams(lp);
		caretImage.forceLayout();
	}

	private final void initialize(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates into this view, so the findViewById calls below find the children here.
		inflater.inflate(R.layout.view_traffic_index, this);

		textIndex = (TextView) findViewById(R.id.traffic_index_title);
		caretImage = (ImageView) findViewById(R.id.traffic_index_caret);

		inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in);
		outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out);
		
		DisplayMetrics dm = ScreenUtils.getDisplayMetrics(context);
		int controlsWidthPx = context.getResources().getDimensionPixelSize(R.dimen.map_control_width);
		
		// The width left after two control widths is split into ten steps, using integer division.
		indexStep = (dm.widthPixels - (controlsWidthPx * 2)) / 10;
	}

}
