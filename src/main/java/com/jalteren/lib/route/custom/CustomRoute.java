/*
 * Holds a user-defined route that can be parcelled: its start, end and waypoints, its name, its
 * server ids, and flags that record whether it must be saved to the server or recalculated. The
 * setters for points, waypoints, name and route entity mark the route as changed and stamp it with
 * server time, so the constructors, clone and parcel reading set the flags again after calling
 * them. Static helpers convert between this route and the server's JSON shape. requestIAT first
 * makes sure a route entity exists, then calculateIAT may request a temporary route from the
 * current location; that route's entity becomes the dynamic entity that getTravelTimeMS prefers.
 */
package com.jalteren.lib.route.custom;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.jalteren.lib.JalterenApplication;
import com.jalteren.lib.R;
import com.jalteren.lib.connectedservices.CsDataStore;
import com.jalteren.lib.connectedservices.CsEvent;
import com.jalteren.lib.connectedservices.entities.RouteEntity;
import com.jalteren.lib.core.Globals;
import com.jalteren.lib.push.pretrip.notification.PreTripNotification;
import com.jalteren.lib.push.pretrip.notification.PreTripNotificationParser;
import com.jalteren.lib.route.IOnRoutesResultListener;
import com.jalteren.lib.route.JalterenRoute;
import com.jalteren.lib.route.PointDescription;
import com.jalteren.lib.route.RouteTracker;
import com.jalteren.lib.route.RoutesCollection;
import com.jalteren.lib.util.JSONUtils;
import com.jalteren.lib.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomRoute extends JalterenRoute {

	/**
	 * Server id of the custom route; it stays null until it is set by setCRID or copied from
	 * parsed or parcelled data.
	 */
	private String CRID;

	public static final int INVALID_ROUTEID = -1;
	public static final int MAX_WAYPOINTS = 8;
	public static final Parcelable.Creator<CustomRoute> CREATOR = new Parcelable.Creator<CustomRoute>() {
		@Override
		public CustomRoute createFromParcel(Parcel in) {
			return new CustomRoute(in);
		}

		@Override
		public CustomRoute[] newArray(int size) {
			return new CustomRoute[size];
		}
	};
	private String name = "";
	/**
	 * Stays INVALID_ROUTEID until a non-null route entity supplies an id through setRouteEntity.
	 */
	private int routeID = INVALID_ROUTEID;
	private PointDescription startPoint;
	private PointDescription endPoint;
	private RouteTracker.OnRouteStatus onRouteStatus = RouteTracker.OnRouteStatus.Unknown;
	private boolean isPromoted = false;
	private boolean isSavedRemotely = false;
	/**
	 * Starts true so that a new route counts as needing a route calculation until a route entity
	 * gives it a route id.
	 */
	private boolean isRouteRecalculationNeeded = true;
	private RouteEntity semiDynamicEntity;
	/**
	 * Server-time stamp of the last change; -1 until updateTimeStamp or a copy sets it.
	 */
	private long lastUpdateTS = -1;
	
	/**
	 * Stays null unless setAlerts is called, which parseResultObject does.
	 */
	private List<PreTripNotification> alerts;

	public CustomRoute() {
		super();
	}
	
	public CustomRoute(Parcel in) {
		super(in);
		CRID = in.readString();
		startPoint = in.readParcelable(PointDescription.class.getClassLoader());
		endPoint = in.readParcelable(PointDescription.class.getClassLoader());

		name = in.readString();
		routeID = in.readInt();

		// Order must match writeToParcel
		boolean[] bools = new boolean[3];
		// The three flags are read into locals and applied only at the end, because setWaypoints
		// below clears isSavedRemotely, sets isRouteRecalculationNeeded and overwrites
		// lastUpdateTS.
		in.readBooleanArray(bools);

		final long parcelledTS = in.readLong();
		
		final int numWaypoints = in.readInt();
		ArrayList<PointDescription> wps = new ArrayList<PointDescription>();
		for(int i=0;i<numWaypoints;i++) {
			wps.add(in.<PointDescription>readParcelable(PointDescription.class.getClassLoader()));			
		}
		
		setWaypoints(wps);		

		// Rebuilds the enum from its ordinal, so both sides must use the same declaration order of
		// OnRouteStatus.
		onRouteStatus = RouteTracker.OnRouteStatus.values()[in.readInt()];
		semiDynamicEntity = in.readParcelable(RouteEntity.class.getClassLoader());
		
		// Restores the parcelled flags and stamp after setWaypoints has changed them, so a route
		// parcelled with isSavedRemotely true comes back with it still true.
		setCustom(true);
		isPromoted = bools[0];
		isSavedRemotely = bools[1];
		isRouteRecalculationNeeded = bools[2];
		lastUpdateTS = parcelledTS;
	}

	/**
	 * setRouteEntity(null) sets isRouteRecalculationNeeded and clears the dynamic entity. A
	 * non-null entity copies its route id, which clears the saved, promoted and recalculation
	 * flags.
	 */
	public CustomRoute(PointDescription start, PointDescription end, String name, RouteEntity routeEntity) {
		CRID = null;
		this.startPoint = start;
		this.endPoint = end;
		this.name = name;
		setRouteEntity(routeEntity);
		setCustom(true);
		updateTimeStamp();
	}

	public CustomRoute(CustomRoute other) {
		CRID = other.getCRID();
		startPoint = other.getStartPoint();
		endPoint = other.getEndPoint();
		name = other.getName();
		routeID = other.getRouteID();

		// The setters here change flags and the stamp, so the other route's flags and stamp are
		// copied in after them.
		setRouteEntity(other.getRouteEntity());
		routeID = other.getRouteID();
		setWaypoints(other.getWaypoints());
		lastUpdateTS = other.getLastUpdateTS();
		onRouteStatus = other.getOnRouteStatus();
		semiDynamicEntity = other.getDynamicRouteEntity();
		setCustom(true);
		isPromoted = other.isPromoted;
		isSavedRemotely = other.isSavedRemotely;
		isRouteRecalculationNeeded = other.isRouteRecalculationNeeded;
	}

	/**
	 * Used only by the parsers and clone, which fill in the rest of the fields themselves.
	 */
	private CustomRoute(String CRID) {
		this.CRID = CRID;
		setCustom(true);		
	}

	public CustomRoute(PointDescription start, PointDescription end, String name){
		this(start, end, name, null);
	}
	public int describeContents() {
		return 0;
	}

	public RouteEntity getDynamicRouteEntity() {
		return semiDynamicEntity;
	}

	/**
	 * Writes after the base fields, in the exact order the Parcel constructor reads them back.
	 */
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);

		// Order must match reader
		out.writeString(CRID);
		out.writeParcelable(startPoint, flags);
		out.writeParcelable(endPoint, flags);

		out.writeString(name);
		out.writeInt(routeID);
		out.writeBooleanArray(new boolean[] { isPromoted, isSavedRemotely, isRouteRecalculationNeeded });
		
		out.writeLong(lastUpdateTS);
		
		out.writeInt(getWaypoints().size());
		for(PointDescription point : getWaypoints()) {
			out.writeParcelable(point, flags);
		}

		out.writeInt(onRouteStatus.ordinal());
		out.writeParcelable(semiDynamicEntity, flags);
		
	}

	/**
	 * Returns the travel time of semiDynamicEntity when IAT was calculated for this route,
	 * otherwise JalterenRoute.getTravelTimeMS().
	 */
	public long getTravelTimeMS() {
		return 	semiDynamicEntity != null 
				? semiDynamicEntity.getTravelTimeMS()
				: super.getTravelTimeMS();
	}

	public static final CustomRoute parseResultObject(JSONObject resultinfo) {
		final int CRID = JSONUtils.getIntValue(resultinfo, "CustomRouteId");
		// The numeric CustomRouteId becomes the string CRID, so for example 42 becomes "42".
		final CustomRoute result = new CustomRoute(Integer.toString(CRID));
		final int routeId = JSONUtils.getIntValue(resultinfo, "RouteId");
		final String name = JSONUtils.getStringValue(resultinfo, "Name");

		final JSONObject startObj = JSONUtils.getObject(resultinfo, "Start");
		final PointDescription start = parsePointDescription(startObj);

		final JSONObject endObj = JSONUtils.getObject(resultinfo, "Destination");
		final PointDescription end = parsePointDescription(endObj);

		// Fields are assigned directly so that no change stamp is taken for them, but setWaypoints
		// below still marks the parsed route unsaved and stamps it with server time.
		result.routeID = routeId;
		result.name = name;
		result.startPoint = start;
		result.endPoint = end;

		final ArrayList<PointDescription> waypoints = new ArrayList<PointDescription>();
		JSONArray array = JSONUtils.getArray(resultinfo, "Waypoints");
		if(array != null) {
			for(int i=0;i<array.length();i++) {
				// A waypoint entry that is not a JSON object is logged and skipped, so the list
				// can be shorter than the array.
				try {
					JSONObject waypoint = array.getJSONObject(i);
					PointDescription point = parsePointDescription(waypoint);
					waypoints.add(point);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		result.setWaypoints(waypoints);


		ArrayList<PreTripNotification> alerts = new ArrayList<PreTripNotification>();
		JSONArray notifications =JSONUtils.getArray(resultinfo, "Alerts");
		if (notifications != null) {
			for (int i = 0; i < notifications.length(); i++) {
				// Alerts are parsed the same way; an entry that is not an object is skipped, and
				// an empty list is stored when the array is absent.
				try {
					JSONObject notification = notifications.getJSONObject(i);
					PreTripNotification preTripNotification = PreTripNotificationParser.parseResultObject(notification);
					alerts.add(preTripNotification);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		result.setAlerts(alerts);
		
		return result;
	}


	public static final PointDescription parsePointDescription(JSONObject resultinfo) {
		final String description = JSONUtils.getStringValue(resultinfo, "Name");
		final String address = JSONUtils.getStringValue(resultinfo, "Address");
		final int locationID = JSONUtils.getIntValue(resultinfo, "LocationId");
		final String latStr = JSONUtils.getStringValue(resultinfo, "Latitude");
		final String lonStr = JSONUtils.getStringValue(resultinfo, "Longitude");
		// Degrees as text become integer microdegrees for GeoPoint, for example "52.5" becomes
		// 52500000.
		int lat =(int) (Float.parseFloat(latStr) * 1e6);
		int lon =(int) (Float.parseFloat(lonStr) * 1e6);

		GeoPoint pos = new GeoPoint(lat, lon);
		return new PointDescription(description, pos, locationID, address);
	}

	/**
	 * Writes name, route id, start, destination and waypoints in the server shape; CRID, flags and
	 * alerts are not included. A JSONException is logged and the object is returned as far as it
	 * was filled.
	 */
	public static final JSONObject convertToJson(CustomRoute route) {
		JSONObject object = new JSONObject();
		try {
			object.put("Name", route.getName());
			object.put("RouteId", route.getRouteID());

			JSONObject pointObj = convertToJson(route.getStartPoint());
			object.put("Start", pointObj);

			pointObj = convertToJson(route.getEndPoint());
			object.put("Destination", pointObj);
			final ArrayList<PointDescription> waypoints = route.getWaypoints();
			JSONArray array = new JSONArray();
			for(PointDescription point : waypoints) {
				pointObj = convertToJson(point);
				array.put(pointObj);
			}
			object.put("Waypoints", array);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	public static final JSONObject convertToJson(PointDescription point) {
		JSONObject object = new JSONObject();
		try {
			object.put("placeId",0);
			object.put("Name", point.getDescription());
			object.put("LocationId", point.getLocationID());
			object.put("Address", point.getAddress());
			// Microdegrees become degrees again, for example 52500000 / 1e6 gives 52.5.
			object.put("Latitude", point.getPos().getLatitudeE6() / 1e6);
			object.put("Longitude", point.getPos().getLongitudeE6() / 1e6);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}	

	public String getCRID() {
		return CRID;
	}

	public void setCRID(String CRID) {
		// Checked only when assertions are enabled; otherwise an existing CRID is simply replaced.
		assert this.CRID == null;
		this.CRID = CRID;
	}

	@Override
	public void setRouteEntity(RouteEntity routeEntity) {
		// A non-null entity sets the route id from the entity. A null entity resets the id to
		// INVALID_ROUTEID, requests recalculation and drops the dynamic entity, so getTravelTimeMS
		// falls back to the base value.
		super.setRouteEntity(routeEntity);
		if (routeEntity != null) {
			setRouteID(routeEntity.getRouteId());
		}
		else {
			setRouteID(CustomRoute.INVALID_ROUTEID);
			isRouteRecalculationNeeded = true;
			setDynamicEntity(null);
		}
	}

	public PointDescription getEndPoint() {
		return endPoint;
	}

	public void setEndPoint(PointDescription endPoint) {
		this.endPoint = endPoint;
		isSavedRemotely = false;
		isRouteRecalculationNeeded = true;
		updateTimeStamp();
	}

	public PointDescription getStartPoint() {
		return startPoint;
	}

	public void setStartPoint(PointDescription startPoint) {
		this.startPoint = startPoint;
		isSavedRemotely = false;
		isRouteRecalculationNeeded = true;
		updateTimeStamp();
	}

	public boolean isPromoted() {
		return isPromoted;
	}

	public void setPromoted(boolean isPromoted) {
		this.isPromoted = isPromoted;
	}

	public String getName() {
		return name;
	}

	/**
	 * An empty or null name is replaced by getDefaultName without marking the route unsaved. A
	 * new, different name marks it unsaved and stamps it, and the same name changes nothing.
	 */
	public void setName(String customRouteName) {
		if (TextUtils.isEmpty(customRouteName)){
			this.name = getDefaultName();
		}
		else {
			if (!customRouteName.equals(this.name)) {
				this.name = validateName(customRouteName);
				isSavedRemotely = false;
				updateTimeStamp();
			}
		}
	}

	public static String validateName(String customRouteName) {
		return customRouteName;
	}

	/**
	 * This method returns a copy that can be added to the list
	 * to represent another distinct, but equal Route object.
	 */
	@Override
	public CustomRoute clone() {
		// Each setter called below can change flags or the stamp, so the stamp and all three flags
		// are copied last to match this route.
		CustomRoute result = new CustomRoute(CRID);
		// Name and end points are copied into new objects; waypoints and entities are passed as
		// they are.
		result.name = (name == null) ? null : new String(name);
		result.endPoint = (endPoint == null) ? null : new PointDescription(endPoint);
		result.startPoint = (startPoint != null) ? new PointDescription(startPoint) : null;
		ArrayList<PointDescription> waypoints = getWaypoints();
		result.setWaypoints(waypoints);
		result.setRouteEntity(getRouteEntity());

		result.setDynamicEntity((getDynamicRouteEntity()));
		result.setRouteID(routeID);
		result.setLastUpdateTS(lastUpdateTS);
		result.setPromoted(isPromoted());
		result.setSavedRemotely(isSavedRemotely());
		result.setRouteRecalculationNeeded(isRouteRecalculationNeeded);
		result.setCustom(true);
		return result;
	}

	public int getRouteID() {
		return routeID;
	}

	/**
	 * A real change of id clears the saved, promoted and recalculation flags and stamps the route;
	 * setting the same id does nothing.
	 */
	private void setRouteID(int routeID) {
		if (routeID != this.routeID){
			isSavedRemotely = false;
			isPromoted = false;
			isRouteRecalculationNeeded = false;
			this.routeID = routeID;
			updateTimeStamp();
		}
	}

	public RouteTracker.OnRouteStatus getOnRouteStatus() {
		return onRouteStatus;
	}

	public void setOnRouteStatus(RouteTracker.OnRouteStatus onRouteStatus) {
		this.onRouteStatus = onRouteStatus;
	}

	public void setDynamicEntity(RouteEntity semiDynamicEntity) {
		this.semiDynamicEntity = semiDynamicEntity;
	}

	/**
	 * Uses the data store's server time rather than the device clock, so stamps can be compared
	 * with server data.
	 */
	private void updateTimeStamp(){
		lastUpdateTS = CsDataStore.getInstance().getServerTimeMs();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{\n");
		sb.append("Name: " + name + "\n");
		sb.append("CRID: " + CRID + "\n");
		sb.append("Last updated: " + Utility.getCsTimeFormatFromMs(lastUpdateTS) + "\n");
		sb.append("RouteID: " + routeID + "\n");
		sb.append("Location: " + (endPoint == null ? "null" : endPoint.getLocationID() + "(" + endPoint.getDescription() + ")") + "\n");
		sb.append("Promoted: " + isPromoted + "\n");
		sb.append("Needs route recalculation: " + isRouteRecalculationNeeded + "\n");
		sb.append("Saved to server: " + isSavedRemotely + "\n");
		sb.append("RouteEntity: " + ((getRouteEntity() == null)? "null" : "present") + "\n");
		sb.append("}\n");
		return sb.toString();
	}

	public boolean isSavedRemotely() {
		return isSavedRemotely;
	}

	public void setSavedRemotely(boolean isSavedRemotely) {
		this.isSavedRemotely = isSavedRemotely;
	}

	public long getLastUpdateTS() {
		return lastUpdateTS;
	}

	public void setLastUpdateTS(long lastUpdateTS) {
		this.lastUpdateTS = lastUpdateTS;
	}

	public interface IOnIATResultListener{
		void onError(CustomRoute route, CsEvent status);
		void onComplete(CustomRoute route);
	}

	/**
	 * Requests IAT for this CustomRoute
	 * @param callback - will return success or fail.
	 * @param departureTimeMS - departure time in milliseconds
	 * @param isForced - if true, the route is requested again even when a route entity is present.
	 * @param forceCalculateDynamicIAT - if true, the dynamic IAT is calculated even when not on route.
	 */
	public void requestIAT(
			final IOnIATResultListener callback, 
			final long departureTimeMS, 
			boolean isForced, 
			final boolean forceCalculateDynamicIAT){
		Log.d("test","requestIAT"); 
		// Without a route entity, or when forced, a route is requested first, and the IAT is
		// calculated after it completes; the returned collection itself is not read here.
		if(getRouteEntity() == null || isForced){
			CustomRouteManager.getInstance().requestRoute(this, departureTimeMS, 10, false, false, new IOnRoutesResultListener() {
				@Override
				public void onError(CsEvent status, boolean isCancel) {
					if (callback != null){
						callback.onError(CustomRoute.this, status);
					}
				}
				@Override
				public void onComplete(RoutesCollection routes, boolean isCancelledByUser) {
					calculateIAT(callback, departureTimeMS, forceCalculateDynamicIAT);
				}
			}
					);			
		}
		else {
			calculateIAT(callback, departureTimeMS, forceCalculateDynamicIAT);
		}
	}

	/**
	 * Calculates IAT. This requires existence of routeEntity.
	 */
	private void calculateIAT(
			final IOnIATResultListener callback, 
			final long departureTimeMS, 
			final boolean forceCalculateDynamicIAT) {
		Log.d("test","calculateIAT"); 
		// With a null callback nothing is done at all. Without a known location the NA error is
		// reported at once on the calling thread.
		if (callback != null){
			if (!Globals.hasLocation){
				callback.onError(CustomRoute.this, new CsEvent(CsEvent.Status.NA));
			}
			else {
				// Each call starts its own handler thread, and every branch below quits it once
				// the callback has been invoked.
				HandlerThread thread = new HandlerThread("IAT requester");
				thread.start();
				Handler handler = new Handler(thread.getLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						GeoPoint currentLocation = Globals.getCurrentLocation();					
						// The on-route status is stored on this route from the background thread
						// before the decision is made.
						onRouteStatus = RouteTracker.getOnRouteStatus(getRouteEntity(), currentLocation);
						if (onRouteStatus == RouteTracker.OnRouteStatus.OnRoute || forceCalculateDynamicIAT) {				
							Log.d("test","calculate dynamic IAT"); 
							PointDescription currentPointDescr = new PointDescription("current location", currentLocation);
							// The temporary route runs from the current location to this route's
							// end, through the waypoints that RouteTracker still counts as ahead.
							CustomRoute cr = new CustomRoute(currentPointDescr , CustomRoute.this.endPoint, name + "(temp)");

							//set remaining waypoints
							cr.setWaypoints(RouteTracker.remainingWayPoints(CustomRoute.this, currentLocation));

							//request new temp CustomRoute
							CustomRouteManager.getInstance().requestRoute(cr, departureTimeMS, tolerance, false, false, new IOnRoutesResultListener() {
								@Override
								public void onError(CsEvent status,	boolean isCancel) {
									// On failure the dynamic entity is cleared, so getTravelTimeMS
									// returns the base travel time.
									semiDynamicEntity = null;
									callback.onError(CustomRoute.this, status);
									thread.quit();									
								}

								@Override
								public void onComplete(RoutesCollection routes, boolean isCancelledByUser) {
									//store and notify that IAT was success
									semiDynamicEntity = routes.get(0).getRouteEntity();							
									callback.onComplete(CustomRoute.this);
									thread.quit();
								}
							});
						}
						else {//not on route and dynamic IAT not forced
							callback.onComplete(CustomRoute.this);
							thread.quit();
						}
					}
				});				
			}
		}

	}	

	/**
	 * Returns default name based on startPoint
	 * and endPoint descriptions. Used when name is empty
	 */
	public String getDefaultName() {
		String result;
		// With both ends present the name reads start, the localized connecting word, then end.
		// trim drops the outer spaces, so an empty start description gives a name that begins with
		// the connecting word.
		if((startPoint != null) && (endPoint != null)) {
			String format = "%s %s %s";
			result = String.format(format, startPoint.getDescription(),
					JalterenApplication.getAppContext().getResources().getString(R.string.customroute_to),
					endPoint.getDescription());
		} else {
			result = JalterenApplication.getAppContext().getResources().getString(R.string.customroute_name_default);
		}
		return result.trim();
	}

	public boolean hasValidRouteID() {
		return routeID != INVALID_ROUTEID;
	}

	/**
	 * False for null or empty, for example on a route built locally before setCRID.
	 */
	public boolean hasValidCRID() {
		return !TextUtils.isEmpty(CRID);
	}

	public boolean isRouteRecalculationNeeded() {
		return isRouteRecalculationNeeded;
	}

	public void setRouteRecalculationNeeded(boolean isRouteRecalculationNeeded) {
		this.isRouteRecalculationNeeded = isRouteRecalculationNeeded;
	}

	@Override
	public boolean equals(Object obj) {
		// Compares CRID, change stamp, name, both end points and the waypoints in order; route id,
		// flags and entities are not compared.
		boolean equal = true;
		if (obj instanceof CustomRoute){
			CustomRoute another = (CustomRoute)obj;
			final ArrayList<PointDescription> thisWPs = getWaypoints();
			final ArrayList<PointDescription> anotherWPs = another.getWaypoints();
			if (another == null
					|| !Utility.safeEquals(CRID, another.getCRID()) 
					|| lastUpdateTS != another.getLastUpdateTS()
					|| thisWPs.size() != anotherWPs.size()
					|| !Utility.safeEquals(name, another.getName())
					|| !Utility.safeEquals(endPoint, another.endPoint)
					|| !Utility.safeEquals(startPoint, another.startPoint)){
				equal = false;
			}
			else {
				for (int i = 0; i < thisWPs.size() && equal; i++) {
					if (!Utility.safeEquals(thisWPs.get(i), anotherWPs.get(i))){
						equal = false;
					}
				}
			}
		}
		else{
			equal = false;
		}
		return equal;
	}

	@Override
	public int hashCode() {
		// Combines the same fields as equals except the stamp, so equal routes always hash alike.
		int hash = 5;
		hash = 89 * hash + (this.CRID != null ? this.CRID.hashCode() : 0);
		hash = 89 * hash + (this.name != null ? this.name.hashCode() : 0);
		hash = 89 * hash + (this.endPoint != null ? this.endPoint.hashCode() : 0);
		hash = 89 * hash + (this.startPoint != null ? this.startPoint.hashCode() : 0);
		for (int i = 0; i < getWaypoints().size(); i++) {
			final PointDescription point = getWaypoints().get(i);
			hash = 89 * hash + (point != null ? point.hashCode() : 0);
		}
		return hash;
	}

	/**
	 * Override that ensures marking route as being "dirty"
	 */
	@Override
	public void setWaypoints(ArrayList<PointDescription> wPs) {
		super.setWaypoints(wPs);
		isSavedRemotely = false;
		isRouteRecalculationNeeded = true;
		updateTimeStamp();
	}

	public List<PreTripNotification> getAlerts() {
		return alerts;
	}

	public void setAlerts(List<PreTripNotification> alerts) {
		this.alerts = alerts;
	}
}
