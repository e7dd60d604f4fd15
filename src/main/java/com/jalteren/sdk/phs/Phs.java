package com.jalteren.sdk.phs;

import android.location.Location;

import com.jalteren.sdk.utils.JalterenDateUtils;

/**
 * PHS represents single f-call sample - that is, a location of a vehicle in
 * the WGS84 coordinate system along with some metadata.
 *
 * To build a new instance use a constructor.
 */
public final class Phs {
	
	/* All native types here are chosen to match the types used in Android SDK  */
	public final double latitude;
	public final double longitude;
	public final int heading;
	public final float speed;
	public final float horizontalAccuracy;
	public final long time;
	public final String anonymousVehicleId;
	public final float activity;
	
	
	/**
	 * Location values are used as given; callers are expected to check hasSpeed, hasBearing and
	 * hasAccuracy first, as PhsManager does.
	 */
	public Phs(Location location, String anonymousId, float activity) {
		this(location.getLatitude(),
				location.getLongitude(),
				location.getBearing(),
				location.getSpeed(),
				location.getAccuracy(),
				location.getTime(),
				anonymousId,
				activity
		);
	}
	
    public Phs(
    		double latitude,
    		double longitude,
    		float heading,
    		float speed,
    		float horizontalAccuracy,
    		long time,
    		String anonymousVehicleId,
    		float activity) {
    	this.latitude = latitude;
        this.longitude = longitude;
        // The cast truncates toward zero, so a bearing of 359.9 becomes 359. Speed below is scaled
        // so 10 m/s gives about 22.37 mph.
        this.heading = (int) heading;
        // meters per second to miles per hour
        this.speed = speed * 2.2369363F;

        this.horizontalAccuracy = horizontalAccuracy;
        this.time = time;
        this.anonymousVehicleId = anonymousVehicleId;
        this.activity = activity;
    }

    public float[] distanceTo(Phs second) {
        if(second == null) {
            // A null neighbour gives distance 0, so hasMinDistanceTo(null) is false.
            return new float[] { 0 };
        }
        // Location.distanceBetween writes the distance in meters into index 0, overwriting the
        // initial value.
        float[] result = new float[] { 10.1f };
        Location.distanceBetween(       		
        		getLatitude(),
        		getLongitude(),
                second.getLatitude(),
                second.getLongitude(),
                result
        );
        return result;
    }
    
    public boolean hasMinDistanceTo(Phs second) {
    	// Samples closer than 10 meters to the given one do not count as a new position.
    	return distanceTo(second)[0] >= 10.0;
    }
    
    /**
     * Outputs a string as a list of 
     * latitude|longitude|activity|heading|speed|time[|anonymous_vehicle_id]|accuracy
     */
    public String toQueryString(boolean includeVehicleId) {
        // The time is epoch milliseconds, formatted by JalterenDateUtils.
        String time = JalterenDateUtils.getCSTimeFormatFromMS(this.time);
        StringBuilder sb = new StringBuilder();
        // Activity is rounded, so 2.5 becomes 3.
        sb.append(this.latitude).append('|').
        	append(this.longitude).append('|').
        	append(Math.round(this.activity)).append('|').
        	append(this.heading).append('|').
        	append(this.speed).append('|').
        	append(time).append('|');
        // PhsManager.drainQueryString passes true; toString omits the id.
        if (includeVehicleId) {
        	sb.append(anonymousVehicleId).append('|');
        }
        sb.append(horizontalAccuracy);
        return sb.toString();
    }
    
    /**
     * Speed here is already in miles per hour and heading in whole degrees.
     */
    public String toQueryStringAsGeoPointSubstitute(){
    	return latitude+"|"+longitude+"|"+heading+"|"+speed;
    }    
    
    @Override
    public String toString() {
    	return toQueryString(false);
    }

    /* getters */

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getHeading() {
		return heading;
	}

	/**
	 * @return speed in miles per hour (MPH)
	 */
	public float getSpeed() {
		return speed;
	}

	public long getTime() {
		return time;
	}
	
	public String getAnonymousVehicleId() {
		return anonymousVehicleId;
	}	
	
	public float getHorizontalAccuracy() {
		return horizontalAccuracy;
	}

	public float getAct() {
		return activity;
	}


	/**
	 * Time and activity are left out. Equals also ignores time, so samples taken at different
	 * times can compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime
				* result
				+ ((anonymousVehicleId == null) ? 0 : anonymousVehicleId
						.hashCode());
		result = prime * result + heading;
		result = prime * result + Float.floatToIntBits(horizontalAccuracy);
		long temp;
		temp = Double.doubleToLongBits(latitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(longitude);
		result = prime * result + (int) (temp ^ (temp >>> 32));
		result = prime * result + Float.floatToIntBits(speed);
		return result;
	}

	/**
	 * Float and double fields compare by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Phs other = (Phs) obj;
		if (anonymousVehicleId == null) {
			if (other.anonymousVehicleId != null)
				return false;
		} else if (!anonymousVehicleId.equals(other.anonymousVehicleId))
			return false;
		if (heading != other.heading)
			return false;
		if (Float.floatToIntBits(horizontalAccuracy) != Float
				.floatToIntBits(other.horizontalAccuracy))
			return false;
		if (Double.doubleToLongBits(latitude) != Double
				.doubleToLongBits(other.latitude))
			return false;
		if (Double.doubleToLongBits(longitude) != Double
				.doubleToLongBits(other.longitude))
			return false;
		if (Float.floatToIntBits(speed) != Float.floatToIntBits(other.speed))
			return false;
		if (Float.floatToIntBits(activity) != Float.floatToIntBits(other.activity))
			return false;
		return true;
	}	
}
