package com.jalteren.lib.traffic.index;

import com.jalteren.lib.xml.CreateNew;

/**
 * Simple POJO for holding a single TMC result from a
 * road speed result set.
 * 
 */
public class TMCObject extends CreateNew {
    /** The tmc code. */
    private String tmcCode;
    /** The speed value. */
    private String speed;
    /** The average value. */
    private String average;
    /** The travel time value, in minutes. */
    private double travelTimeMinutes;

    /**
     * Parsed with Integer.parseInt, so a decimal value such as "1.5" throws.
     */
    private int delta;

    private String congestionLevel;

    private String score;

    /**
     * Instantiates a new empty TMCObject.
     */
    public TMCObject() { 
        // Nothing special to do here
    }
    
    /* (non-Javadoc)
     * @see com.jalteren.lib.xml.CreateNew#create()
     */
    @Override
    public CreateNew create() {
        // Called by the parser once per matching element, so every result is a new, empty object.
        return new TMCObject();
    }

    /* (non-Javadoc)
     * @see com.jalteren.lib.xml.CreateNew#getXMLTag()
     */
    @Override
    public String getXMLTag() {
        // The dotted path of nested tags that identifies one TMC element in the response.
        return "Jalteren.RoadSpeedResultSet.RoadSpeedResults.TMC";
    }

    /* (non-Javadoc)
     * @see com.jalteren.lib.xml.CreateNew#setValue(java.lang.String, java.lang.String)
     */
    @Override
    public boolean setValue(String currentTag, String value) {
        // Element text is ignored. All values come from attributes.
        return false;
    }
    
    /* (non-Javadoc)
     * @see com.jalteren.lib.xml.CreateNew#setValueFromAttribute(java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public boolean setValueFromAttribute(String currentTag,
        String attributeName,
        String attributeValue) {
        // Returns false only for attribute names not listed here. Any later match would overwrite
        // an earlier value.
        boolean rc = true;
        
        if (attributeName.equals("code")) {
            setTmcCode(attributeValue);
        } else if (attributeName.equals("speed")) {
            setSpeed(attributeValue);
        } else if (attributeName.equals("average")) {
            setAverage(attributeValue);
        } else if (attributeName.equals("delta")) {
            // A numeric parse failure propagates out of setValueFromAttribute as
            // NumberFormatException.
            setDelta(attributeValue);
        } else if (attributeName.equals("score")) {
            setScore(attributeValue);
        } else if (attributeName.equals("travelTimeMinutes")) {
            setTravelTimeMinutes(attributeValue);
        } else if (attributeName.equals("congestionLevel")) {
            setCongestionLevel(attributeValue);
        } else {
            // Unknown attribute
            rc = false;
        }
        
        return rc;
    }

    /**
     * Gets the tMC code.
     *
     * @return the tmcCode
     */
    public String getTmcCode() {
        return tmcCode;
    }

    /**
     * Sets the tMC code.
     *
     * @param tmcCode the tmcCode to set
     */
    public void setTmcCode(String tmcCode) {
        this.tmcCode = tmcCode;
    }

    /**
     * Gets the speed.
     *
     * @return the speed
     */
    public String getSpeed() {
        return speed;
    }

    /**
     * Sets the speed.
     *
     * @param speed the speed to set
     */
    public void setSpeed(String speed) {
        this.speed = speed;
    }

    /**
     * Gets the average.
     *
     * @return the average
     */
    public String getAverage() {
        return average;
    }

    /**
     * Sets the average.
     *
     * @param average the average to set
     */
    public void setAverage(String average) {
        this.average = average;
    }

    /**
     * Gets the travel time value, in minutes.
     *
     * @return the travel time
     */
    public double getTravelTimeMinutes() {
        return travelTimeMinutes;
    }

    /**
     * Sets the travel time minutes.
     *
     * @param travelTimeMinutes the travel time to set
     */
    public void setTravelTimeMinutes(String travelTimeMinutes) {
        // "12.5" gives 12.5. A null or non-numeric value throws. Speed, average and score stay as
        // unparsed strings.
        this.travelTimeMinutes = Double.parseDouble(travelTimeMinutes);
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(String delta) {
        this.delta = Integer.parseInt(delta);
    }

    public String getCongestionLevel() {
        return congestionLevel;
    }

    public void setCongestionLevel(String congestionLevel) {
        this.congestionLevel = congestionLevel;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}
