/*
 * Holds one traffic-condition reading as four mutable fields: the condition text, its numeric
 * index, the city name and a bucket number. TrafficConditionObjectParser fills all four through
 * the setters, and the getters return them unchanged.
 */
package com.jalteren.lib.trafficnews.trafficcondition;

public class TrafficConditionObject {
    private String trafficConditionText;
    private int trafficConditionIndex;
    private String cityName;
    /**
     * Filled from the TrafficQualityBucket key; like the index, it stays 0 until a setter runs.
     */
    private int trafficBucket;

    public String getTrafficConditionText() {
        return trafficConditionText;
    }

    public void setTrafficConditionText(String trafficConditionText) {
        this.trafficConditionText = trafficConditionText;
    }

    public int getTrafficConditionIndex() {
        return trafficConditionIndex;
    }

    public void setTrafficConditionIndex(int trafficConditionIndex) {
        this.trafficConditionIndex = trafficConditionIndex;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public int getTrafficBucket() {
        return trafficBucket;
    }

    public void setTrafficBucket(int trafficBucket) {
        this.trafficBucket = trafficBucket;
    }

}
