/*
 * Gathers shared constants: string keys named after map and camera settings, two format patterns,
 * a sysfs path, coordinate bounds, zoom levels and integer codes for scale thresholds. The
 * latitude and longitude bounds back the range checks in SKTileManager.getExistingTilePercentage.
 * Because every field is a compile-time constant, Java inlines its value into the classes that
 * read it, so after a change those classes must be recompiled too.
 */
package com.zentatec.ngx.util;

/**
 * Contains constants used in the library
 */
public class Constants {

    /**
     * Each key's text from here through MAP_PANNING_ENABLED is its field name in lower camel case,
     * e.g. CAMERA_SETTINGS_TILT is "cameraSettingsTilt".
     */
    public static final String HEADING_MODE = "headingMode";
    public static final String CAMERA_SETTINGS_TILT = "cameraSettingsTilt";
    public static final String CAMERA_SETTINGS = "cameraSettings";
    public static final String CAMERA_SETTINGS_CENTER = "cameraSettingsCenter";
    public static final String CAMERA_SETTINGS_DISTANCE = "cameraSettingsDistance";
    public static final String CURRENT_POSITION_SHOWN = "currentPositionShown";
    public static final String COMPASS_SHOWN = "compassShown";
    public static final String GENERATED_POIS_SHOWN = "generatedPoisShown";
    public static final String CITY_POIS_SHOWN = "cityPoisShown";
    public static final String IMPORTANT_POIS_SHOWN = "importantPoisShown";
    public static final String STREET_NAME_POPUPS_SHOWN = "streetNamePopupsShown";
    public static final String MAP_STYLE = "mapStyle";
    public static final String ONE_WAY_ARROWS = "oneWayArrows";
    public static final String ORIENTATION_INDICATOR_TYPE = "orientationIndicatorType";
    public static final String COMPASS_POSITION = "compassPosition";
    public static final String ZOOM_LIMITS = "zoomLimits";
    public static final String MAP_INTERNATIONALIZATION = "mapInternationalization";
    public static final String FRAME_RATE = "frameRate";
    public static final String IS_TERRAIN_ENABLED = "isTerrainEnabled";
    public static final String IS_TERRAIN_DISABLED_IF_NO_ELEVATION = "isTerrainDisabledIfNoElevation";
    public static final String DRAWING_ORDER = "drawingOrder";
    public static final String TRAIL_SETTINGS = "trailSettings";
    public static final String FOLLOW_POSITIONS = "followPositions";
    public static final String INERTIA_ROTATING_ENABLED = "inertiaRotatingEnabled";
    public static final String INERTIA_PANNING_ENABLED = "inertiaPanningEnabled";
    public static final String INERTIA_ZOOMING_ENABLED = "inertiaZoomingEnabled";
    public static final String TRAFFIC_MODE = "trafficMode";
    public static final String MAP_POI_ICONS = "mapPoiIcons";
    public static final String HOUSE_NUMBERS_SHOWN = "houseNumbersShown";
    public static final String SHOW_BICYCLE_LANES = "showBicycleLanes";
    public static final String MAP_DISPLAY_MODE = "mapDisplayMode";
    public static final String MAP_ROTATION_ENABLED = "mapRotationEnabled";
    public static final String MAP_ZOOMING_ENABLED = "mapZoomingEnabled";
    public static final String ZOOM_WITH_ANCHOR_ENABLED = "zoomWithAnchorEnabled";
    public static final String MAP_PANNING_ENABLED = "mapPanningEnabled";
    /**
     * Patterns for String.format: INTEGER_STRING_PRINT_PATTERN takes an int, then a string, e.g. 5
     * and "km" give "5 km"; TWO_STRINGS_PRINT_PATTERN joins two strings with one space.
     */
    public static final String INTEGER_STRING_PRINT_PATTERN = "%d %s";
    public static final String TWO_STRINGS_PRINT_PATTERN = "%s %s";
    /**
     * Linux sysfs directory for CPU entries; the trailing slash lets an entry name be appended
     * directly, e.g. CPU_PATH + "cpu0".
     */
    public static final String CPU_PATH = "/sys/devices/system/cpu/";
    /**
     * Inclusive bounds: getExistingTilePercentage rejects only values strictly outside them, so
     * latitude 90.0 passes and 90.5 throws IllegalArgumentException.
     */
    public static final float MIN_LATITUDE = -90f;
    public static final float MAX_LATITUDE = 90f;
    public static final float MAX_LONGITUDE = 180f;
    public static final float MIN_LONGITUDE = -180f;
    public static final double EPSILON = 1e-11;

    public static final byte DEFAULT_ZOOM_LEVEL = 17;

    /**
     * Threshold codes step by tens per group (10, 20, 30), and the last digit adds a
     * SCALE_TEXTINDEX value, e.g. FT_THRESHOLD_PASSED_SCALE_TEXTINDEX_2 is 20 + 2 = 22.
     */
    public static final int METERS_THRESHOLD_PASSED = 10;
    public static final int METERS_THRESHOLD_PASSED_SCALE_TEXTINDEX_1 = 11;
    public static final int METERS_THRESHOLD_PASSED_SCALE_TEXTINDEX_2 = 12;
    public static final int METERS_THRESHOLD_PASSED_SCALE_TEXTINDEX_3 = 13;
    public static final int FT_THRESHOLD_PASSED = 20;
    public static final int FT_THRESHOLD_PASSED_SCALE_TEXTINDEX_1 = 21;
    public static final int FT_THRESHOLD_PASSED_SCALE_TEXTINDEX_2 = 22;
    public static final int FT_THRESHOLD_PASSED_SCALE_TEXTINDEX_3 = 23;
    public static final int THRESHOLD_NOT_PASSED = 30;
    public static final int THRESHOLD_NOT_PASSED_SCALE_TEXTINDEX_1 = 31;
    public static final byte MINIMUM_ZOOM_LEVEL = 19;
    public static final int THRESHOLD_NOT_PASSED_SCALE_TEXTINDEX_2 = 32;
    public static final int THRESHOLD_NOT_PASSED_SCALE_TEXTINDEX_3 = 33;
    public static final byte MAXIMUM_ZOOM_LEVEL = 1;
    /**
     * Text indices 1 to 3 match the last digit of the threshold codes above.
     */
    public static final int SCALE_TEXTINDEX_1 = 1;
    public static final int SCALE_TEXTINDEX_2 = 2;
    public static final int SCALE_TEXTINDEX_3 = 3;
}
