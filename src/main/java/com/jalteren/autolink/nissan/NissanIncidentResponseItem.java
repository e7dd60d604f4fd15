/*
 * Holds one incident in the form sent in headunit responses, built either from an SDK Incident or
 * from a composite-tile metadata incident. Both constructors copy the same fields, but neither
 * sets the distance. Callers set it afterwards through setDistance, as NissanIncicentResponse and
 * NissanRouteResponse do with each incident's distance from the current location.
 */
package com.jalteren.autolink.nissan;

import com.jalteren.sdk.model.CompositeTileMetadata;
import com.jalteren.sdk.model.Incident;
import com.jalteren.sdk.utils.JalterenDateUtils;

/**
 * Nissan incident response item.
 */
final class NissanIncidentResponseItem {

	private Long id; 
	private Integer version;
	private Integer type;
	private Integer eventCode;
	private Double latitude, longitude;
	private String shortDescription, fullDescription;
	private String startTime, endTime;
	private double straightlineDistance;
	private double delayImpactFromFreeFlowMinutes;
	private double delayImpactFromTypicalMinutes;
	
	/**
	 * Leaves every boxed field null, so getId, getVersion, getType, getEventCode, getLatitude and
	 * getLongitude throw NullPointerException when they unbox.
	 */
	public NissanIncidentResponseItem() { }
	
	public NissanIncidentResponseItem(Incident r) {
		
		this.id = r.getId();
		this.version = r.getVersion();
		// The SDK incident gives its type as an object whose value field holds the integer, while
		// the composite-tile incident returns the integer directly.
		this.type = r.getType().value;
		this.eventCode = r.getEventCode();
		this.latitude = r.getLatitude();
		this.longitude = r.getLongitude();
		this.shortDescription = 
				r.getShortDescription() == null ? null : r.getShortDescription();
		this.fullDescription = 
				r.getFullDescription() == null ? null : r.getFullDescription();
		// SDK incident times are Date values, converted to strings with JalterenDateUtils. The
		// composite-tile variant already carries strings, which are copied as they are.
		this.startTime = JalterenDateUtils.getStringFromDate(r.getStartTime());
		this.endTime = JalterenDateUtils.getStringFromDate(r.getEndTime());
		
		// With no delay impact, both delay fields keep their default 0.0, so a missing impact
		// reads the same as a zero-minute delay.
		if(r.getDelayImpact() != null) {
			
			this.delayImpactFromTypicalMinutes = r.getDelayImpact().getTypicalMinutes();
			this.delayImpactFromFreeFlowMinutes = r.getDelayImpact().getFreeFlowMinutes();
		}
	}
	
	public NissanIncidentResponseItem(CompositeTileMetadata.Incident r) {
		
		this.id = r.getId();
		this.version = r.getVersion();
		this.type = r.getType();
		this.eventCode = r.getEventCode();
		this.latitude = r.getLatitude();
		this.longitude = r.getLongitude();
		this.shortDescription = r.getShortDescription();
		this.fullDescription = r.getFullDescription();
		this.startTime = r.getStartTime();
		this.endTime = r.getEndTime();
		
		if(r.getDelayImpact() != null) {
			
			this.delayImpactFromTypicalMinutes = r.getDelayImpact().getTypicalMinutes();
			this.delayImpactFromFreeFlowMinutes = r.getDelayImpact().getFreeFlowMinutes();
		}
	}
	
	/**
	 * Unboxes the Long id, so it throws NullPointerException if the source incident supplied a
	 * null id; the other primitive getters behave the same way.
	 */
	public final long getId() {
		
		return id;
	}
	
	public final int getVersion() {
		
		return version;
	}
	
	public final int getType() {
		
		return type;
	}
	
	public final int getEventCode() {
		
		return eventCode;
	}
	
	public final double getLatitude() {
		
		return latitude;
	}
	
	public final double getLongitude() {
		
		return longitude;
	}
	
	public final String getShortDescription() {
		
		return this.shortDescription;
	}
	
	public final String getFullDescription() {
		
		return this.fullDescription;
	}

	public final double getDelayFromTypicalMinutes() {
		
		return delayImpactFromTypicalMinutes;
	}
	
	public final double getDelayImpactFromFreeFlowMinutes() {
		
		return delayImpactFromFreeFlowMinutes;
	}
	
	public final String getStartTimeString() {
		
		return startTime;
	}
	
	public final String getEndTimeString() {
		
		return endTime;
	}
	
	public final double getDistance() {
	    
		return straightlineDistance;
	}
	
	/**
	 * The only place straightlineDistance is written; without this call getDistance returns 0.0.
	 */
	public final void setDistance(double distanceInMeters) {
		
		straightlineDistance = distanceInMeters;
	}

}
