/*
 * Loads a list of traffic cameras, either along a route (a POST request carrying the route) or
 * within a radius around a point, and hands the list to a CamerasAdapter that is held only through
 * a weak reference. tryReload uses the start and success timestamps to decide whether a new
 * request is due, and the camera operation reports back through onComplete or onError. setContent
 * sorts the cameras by distance from location before passing them on. Results reach the adapter
 * only while its loadAttempt field still refers to this instance, so an older attempt cannot
 * overwrite the content of a newer one.
 */
package com.jalteren.lib.trafficnews.cameras;

import android.net.Uri;

import com.android.compatibility.InrixAsyncTask;
import com.google.android.maps.GeoPoint;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.CsStatus;
import com.jalteren.lib.connectedservices.entities.LocationEntity;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.json.JSONAbstractBaseOperation;
import com.jalteren.lib.mapitems.cameras.CameraObject;
import com.jalteren.lib.mapitems.cameras.CameraOperationMOSI;
import com.jalteren.lib.mapitems.cameras.CameraRadiusOperation;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.util.GeoUtils;
import com.jalteren.lib.view.msgbox.MessageBoxBroadcasts;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class CamerasListLoadAttempt extends CsEvent.EventHandler implements
    CameraOperationMOSI.IMOSICameraOperationCallback {
	/**
	 * Weak, so this attempt does not keep the adapter alive; dettachCamerasAdapter sets it to
	 * null, and every delivery path checks for null before use.
	 */
	private WeakReference<CamerasAdapter> parent;
	public JalterenRoute route;
	public int locationId;	// location id

	/**
	 * Zero means no load has started yet or a failed load was reset, and it forces the next
	 * tryReload to start a request.
	 */
	public long loadStartTime = 0; // End points for attempts in Milliseconds since Epoch
	public long loadSuccTime = 0;

	public GeoPoint location; // Supplied center point for radius search

	private ArrayList<CameraObject> cameras;

	/**
	 * 1000 * 60 * 60 = 3,600,000 ms; the retry time works out to 60,000 ms.
	 */
	public static final int CAMERA_LIST_REFRESH_TIME = 1000 * 60 * 60; 	// reload camera list after an hour if it has been successful
	public static final int CAMERA_LIST_RETRY_TIME = 1000 * 60; // try again after a minute if it isn't

    public static final int QUERY_RADIUS = 2;

    public static final double ON_ROUTE_DISTANCE_IN_MILES = 0.125;
	    
	/**
	 * Route attempts leave location null, so their results are not sorted and keep the order they
	 * were returned in.
	 */
	public CamerasListLoadAttempt(LocationEntity le,  CamerasAdapter csMOSICallback) {
		this.cameras = new ArrayList<CameraObject>(5);
		this.locationId = le.getLocationId();
		this.location = le.getGeoPoint();
    	attachCamerasAdapter(csMOSICallback);
	}
	
	public CamerasListLoadAttempt(GeoPoint location,  CamerasAdapter csMOSICallback) {
		this.cameras = new ArrayList<CameraObject>(5);
		this.location = location;
    	attachCamerasAdapter(csMOSICallback);
	}

    public CamerasListLoadAttempt(JalterenRoute route,  CamerasAdapter csMOSICallback) {
        this.cameras = new ArrayList<CameraObject>(5);
        this.route = route;
        this.locationId = route.getRouteEntity().getLocationId();
        attachCamerasAdapter(csMOSICallback);
    }

    public void attachCamerasAdapter(CamerasAdapter csMOSICallback) {
    	parent = new WeakReference<CamerasAdapter>(csMOSICallback);
    }

    public void dettachCamerasAdapter() {
    	parent = null;
    }

    /**
     * Any list already loaded is delivered first, then a new request may follow. Example: success
     * and start both at time T; at T+30 min the success is not older than an hour, so nothing
     * loads; at T+61 min both conditions hold and a reload starts. If no load ever succeeded,
     * loadSuccTime stays 0, so only the one-minute start check applies.
     */
    public void tryReload(Boolean reloadPage) {

    	if (loadSuccTime != 0)
    		triggerCallback();

    	long time = new Date().getTime();

    	// not yet loaded or forced reload or it is been an hour since success (if any time this session) and a minute since start
    	// then we will try to load
    	if (loadStartTime == 0 || reloadPage || (
    			(loadSuccTime < (time - CAMERA_LIST_REFRESH_TIME) && (loadStartTime < (time - CAMERA_LIST_RETRY_TIME))))) {

    		loadStartTime = new Date().getTime();

            // Route requests ask for cameras within ON_ROUTE_DISTANCE_IN_MILES of the route body.
            if(route != null) {
                cameraOperationMOSI = new CameraOperationMOSI(this);
                cameraOperationMOSI.setRequestType( JSONAbstractBaseOperation.RequestType.Post );
                cameraOperationMOSI.entityString = CameraOperationMOSI.buildOnRouteRequestPostBody(route);
                cameraOperationMOSI.execute(new Uri[]{CameraOperationMOSI.buildOnRouteRequest(ON_ROUTE_DISTANCE_IN_MILES)});

            } else {
                // An unfinished earlier radius request is cancelled so that only the newest one
                // stays running.
                if(cameraOperationMOSI != null && cameraOperationMOSI.getStatus() != InrixAsyncTask.Status.FINISHED){
                    JalterenDebug.LogD("Cancelling previous camera request.");
                    cameraOperationMOSI.cancel(true);
                }
                cameraOperationMOSI = new CameraOperationMOSI(this);
                cameraOperationMOSI.execute(new Uri[]{CameraOperationMOSI.buildRadiusRequest(location, QUERY_RADIUS)});
            }
    	}
    }

    private void triggerCallback() {
    	CamerasAdapter cs = null;
    	
    	if(parent != null) {
    		cs = parent.get();
    		// Only the attempt the adapter currently owns may push content.
    		if (cs != null && cs.loadAttempt == this) {
    			cs.setContent(cameras);
    		}
    	}
    }

    private CameraOperationMOSI cameraOperationMOSI;
   	private CameraRadiusOperation cameraOperation;

    /**
     * A successful event carrying a List replaces the content but does not set loadSuccTime. Any
     * other event is treated as an error.
     */
    @Override
    public void onCsEvent(CsEvent event) {   
		// replace contents of camera list
    	if(event.EventStatus == CsEvent.Status.Success && event.obj != null && event.obj instanceof List) {
    		cameraOperation = null;
    		setContent((List<CameraObject>)event.obj);
    	} else {
    		CsStatus status = event.csStatus;
			setError(status);
    	}
    }
    
    /**
     * Clears the adapter's content, broadcasts network failures only, and resets loadStartTime
     * when no cameras are held, so the next tryReload retries at once. If cameras were already
     * held, the timestamps stay and the normal retry timing applies.
     */
    private void setError(CsStatus status) {

    	if(parent != null) {
    		CamerasAdapter cs = parent.get();
            if(cs != null && cs.loadAttempt == this) {
                cs.setContent(null);
            }
    	}

        if(status != null && status.csReason == CsStatus.CsReason.NetworkError) {
            MessageBoxBroadcasts.sendCSError(status.csReason);
        }

    	// Try again 
    	if(cameras != null && cameras.size() <= 0) {
    		loadStartTime = 0;
    	}
    }

	/**
	 * The shared list is cleared and refilled in place, so the adapter always receives the same
	 * list object.
	 */
	private void setContent(Collection<CameraObject> content) {  		
		cameras.clear();
		cameras.addAll(content);

		if(cameras.size() > 0 && location != null) {
			Collections.sort(cameras, new Comparator<CameraObject>() {
				
				@Override
				public int compare(CameraObject obj1, CameraObject obj2) {
					// The E6 coordinates are micro-degrees, so 52370000 / 1E6 gives 52.37 degrees;
					// each comparison computes both distances in km.
					double dis1 = GeoUtils.distanceKM(location.getLatitudeE6() / 1E6, 
													  location.getLongitudeE6() / 1E6, 
													  obj1.getLatitude(), 
													  obj1.getLongitude());

					double dis2 = GeoUtils.distanceKM(location.getLatitudeE6() / 1E6, 
					  								  location.getLongitudeE6() / 1E6,
					  								  obj2.getLatitude(), 
					  								  obj2.getLongitude());
					if(dis1 < dis2) {
						return -1;
					}

					if(dis1 == dis2) {
						return 0;
					}

					return 1;
				}
			});
		}

    	if(parent != null) {
    		CamerasAdapter cs = parent.get();
    		if (cs != null && cs.loadAttempt == this) {
    			cs.setContent(cameras);
    		}
    	}
	}

	@Override
	public void onComplete(List<CameraObject> cameraList) {
		// The success time is stamped before delivery, so it counts even if no adapter is
		// attached.
		loadSuccTime = new Date().getTime();
		setContent(cameraList);
	}

	@Override
	public void onError(CsStatus cameraStatus) {
		setError( cameraStatus );
	}

}
