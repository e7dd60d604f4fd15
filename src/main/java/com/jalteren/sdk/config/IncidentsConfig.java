package com.jalteren.sdk.config;

import android.text.TextUtils;

import com.jalteren.sdk.IncidentsManager;
import com.jalteren.sdk.utils.CollectionUtils;
import com.jalteren.sdk.utils.ValueConverter;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The three code sets are parsed on first use and cached in the public fields.
 */
public class IncidentsConfig extends SdkConfigSection {

    public Set<Integer> accidentCodes;
    public Set<Integer> roadClosureCodes;
    public Set<Integer> laneClosureCodes;

    public IncidentsConfig(SdkConfigPreferences preferences) {
        super(preferences, "Incidents");
    }

    /**
     * Parses a comma-separated list of numeric codes into an unmodifiable set. Null or blank text
     * gives an empty set. Pieces with anything but digits are dropped, including empty pieces and
     * pieces with a space or minus sign, and duplicates collapse. Example: "2, 3,,3,x" gives {2,
     * 3}, because " 3" is dropped for its space.
     */
    public static Set<Integer> parseCodes(String text) {
        if (text == null || TextUtils.isEmpty(text.trim())) {
            return Collections.emptySet();
        }
        final List<String> codes = Arrays.asList(text.split(","));
        // The filter runs before the map, so the parse only ever sees digit-only strings.
        return Collections.unmodifiableSet(new HashSet<Integer>(CollectionUtils.map(CollectionUtils.filter(codes, new CollectionUtils.IPredicate() {
            @Override
            public boolean apply(Object o) {
                String code = (String) o;
                return !TextUtils.isEmpty(code) && TextUtils.isDigitsOnly(code);
            }
        }), new CollectionUtils.IFunction() {
            @Override
            public Object apply(Object o) {
                // Only digit strings reach this point, so a parse can fail only on a value beyond
                // int range.
                return ValueConverter.tryParseInt((String) o);
            }
        })));
    }

    /**
     * These incidents are collided vehicles, this represents cars, trucks, vans where maintenance
     * vehicles can be for road operation assistance for cars or trucks.
     *
     * @return collection of accident codes.
     */
    public Set<Integer> getAccidentCodes() {
        // After the first call the cached set is returned, and later changes to the stored entry
        // are not seen by this instance.
        if (accidentCodes != null) return accidentCodes;
        final String defaultValues = "2,3,152,153,154,208,209,210,211,212,213,295,418,615,670,674,708,709,722,771,772,777,780,1010,1011,1166,1225,1494";
        final String value = this.getEntry("AccidentCodes").readValue().orDefault(defaultValues);
        this.accidentCodes = parseCodes(value);
        return this.accidentCodes;
    }

    /**
     * Default incident severities.
     *
     * @return default incident severity flag
     */
    public String getDefaultSeverities() {
        return this.getEntry("DefaultSeverities").readValue().orDefault(IncidentsManager.INCIDENT_SEVERITY_ALL);
    }

    /**
     * Default incident sources.
     *
     * @return default incident source flag
     */
    public int getDefaultSources() {
        // 0xff sets the low eight bits, 255.
        return this.getEntry("DefaultSources").readValue().asInt(0xff);
    }

    /**
     * Default incident types.
     *
     * @return default incident type flag
     */
    public int getDefaultTypes() {
        // 0xffff sets the low sixteen bits, 65535.
        return this.getEntry("DefaultTypes").readValue().asInt(0xffff);
    }

    /**
     * Get maximum zoom level to display incidents
     *
     * @return maximum display zoom level
     */
    public int getDisplayMaxZoomLevel() {
        return this.getEntry("DisplayMaxZoom").readValue().asInt(22);
    }

    /**
     * Get minimum zoom level to display incidents
     *
     * @return minimum display zoom level
     */
    public int getDisplayMinZoomLevel() {
        return this.getEntry("DisplayMinZoom").readValue().asInt(10);
    }

    /**
     * Get the list of laneClosureCodes
     *
     * @return set of laneClosureCodes
     */
    public Set<Integer> getLaneClosureCodes() {
        // This is cached the same way as the accident codes.
        if (laneClosureCodes != null) return laneClosureCodes;
        final String defaultValues = "9,10,265,620,621,829,830,832,1041,1062,1083,1093,1135,1157,1184,1532";
        final String value = this.getEntry("LaneClosureCodes").readValue().orDefault(defaultValues);
        this.laneClosureCodes = parseCodes(value);
        return this.laneClosureCodes;
    }

    /**
     * Get the incidents list refresh interval in milliseconds.
     *
     * @return refresh interval in milliseconds.
     */
    public long getRefreshListInterval() {
        // 180000 ms is 3 minutes.
        return this.getEntry("RefreshList").readValue().asLong(1000 * 60 * 3);
    }

    /**
     * Get the list of road closure incident codes.
     *
     * @return collection of road closure incident codes.
     */
    public Set<Integer> getRoadClosureCodes() {
        // This is cached the same way as the accident codes.
        if (roadClosureCodes != null) return roadClosureCodes;
        final String defaultValues = "8,223,224,262,263,592,632,669,677,678,704,705,845,848,849,850,1035,1097,1129,1158,1200,1209";
        final String value = this.getEntry("RoadClosureCodes").readValue().orDefault(defaultValues);
        this.roadClosureCodes = parseCodes(value);
        return this.roadClosureCodes;
    }
}
