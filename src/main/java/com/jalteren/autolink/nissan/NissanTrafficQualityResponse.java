package com.jalteren.autolink.nissan;

import com.jalteren.sdk.model.TrafficQuality;

import java.util.Date;

/**
 * Object that specifies the Nissan SAL format for traffic quality.
 */
final class NissanTrafficQualityResponse {
	
	// MEMBERS ///////////////////////////
	private float delayTime;
	private int value, bucket;
	private String text, cityName;
	private Date collectionTime;
	
	// METHODS ///////////////////////////
	
	/**
	 * Creates a new instance using the given parameters.
	 * @param initData The data used to populate the response.
	 */
	public NissanTrafficQualityResponse(TrafficQuality initData) {
		
		this.delayTime = initData.getDelayTime();
		this.value = initData.getValue();
		this.bucket = initData.getBucket();
		this.text = initData.getText();
		this.cityName = initData.getCityName();
		// Values are copied once, but collectionTime shares the same Date object, so changes to
		// that Date show here.
		this.collectionTime = initData.getCollectionTime();
	}
	
	public final float getDelayTime() {
		return delayTime;
	}
	public final int getValue() {
		return value;
	}
	public final int getBucket() {
		return bucket;
	}
	public final String getText() {
		return text;
	}
	public final String getCityName() {
		return cityName;
	}
	public final Date getCollectionTime() {
		return collectionTime;
	}
}
