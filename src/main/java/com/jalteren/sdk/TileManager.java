/*
 * Builds URLs for traffic map tiles. The x/y/zoom form of getTileUrl checks the tile coordinates,
 * turns them into a quad key with quadKeyFromTile and hands off to the quad-key form. That form
 * assembles a Uri from the default endpoint's tile path, the access token from the
 * AuthenticationProvider and query parameters taken from TileOptions. It then appends the quad key
 * as a path segment and adds a "region" parameter computed by quadKeyToGeoPoint. With no non-empty
 * access token no URL is built and null is returned; TileOptions setters check their input, return
 * the instance for chaining and, like the URL methods, report bad input as a TileManagerException
 * whose numeric code maps to a message.
 */
package com.jalteren.sdk;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.config.TrafficTilesConfig;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.transport.DefaultEndpointProvider;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.ZoomLevel;

import java.util.Date;
import java.util.LinkedList;

/**
 * Traffic tiles manager that builds URLs of map traffic tiles.
 */
public class TileManager {

  public final TrafficTilesConfig config;

  public final AuthenticationProvider authProvider;

  public TileManager(AuthenticationProvider authProvider, TrafficTilesConfig config) {

    this.authProvider = authProvider;
    this.config = config;
  }

  public TrafficTilesConfig getConfiguration() {
    return this.config;
  }

  /**
   * Generates traffic layer tile that can be used with OpenStreetMap, Google Map or any other popular mapping system.
   * {@link #showTrafficTiles} can be used to check for the traffic tiles visibility prior to call to this method
   * @param x tile x coordinate
   * @param y tile y coordinate
   * @param zoom zoom level (0-21)
   * @param options tile options
   * @return URL of a map traffic tile addressed by its quad key or null
   * if no access token is available
   */
  public String getTileUrl(int x, int y, int zoom, TileOptions options) {

    // Zoom is checked before x and y because their upper bounds are derived from it.
    if (!ZoomLevel.valid(zoom)) {
      throw new TileManagerException(8010);
    }

    // At zoom z the grid is 2^z tiles wide, so x must lie in 0..2^z-1; for example, at zoom 3
    // valid x values are 0 to 7. The same bound applies to y below.
    if (0 > x || x > (int)Math.pow(2, zoom) - 1) {
      throw new TileManagerException(8013);
    }

    if (0 > y || y > (int)Math.pow(2, zoom) - 1) {
      throw new TileManagerException(8014);
    }

    // The x/y/zoom form only reduces the tile to its quad key; all URL building happens in the
    // quad-key overload.
    return getTileUrl(quadKeyFromTile(x, y, zoom), options);
  }

  public final boolean showTrafficTiles(int zoom) {

    // Both ends of the configured display range are inclusive.
    return ((zoom >= config.getDisplayMinZoomLevel()) && (zoom <= config.getDisplayMaxZoomLevel()));
  }


  public final String getTileUrl(String quadKey, TileOptions options) {

    // TextUtils.isEmpty treats null as empty, so a null key is also rejected here with 8001.
    if (TextUtils.isEmpty(quadKey)) {
      throw new TileManagerException(8001);
    }

    Uri.Builder tileSpec = new Uri.Builder();

    // The token is read on every call, so each URL carries whatever token the provider holds at
    // that moment.
    String token = authProvider.getAccessToken();

    // Add authentication token
    if (!TextUtils.isEmpty(token)) {

      // The base is set as an encoded path so Uri.Builder does not escape the endpoint string
      // again.
      tileSpec.encodedPath(DefaultEndpointProvider.getDefault().getTileUrl());
      tileSpec.appendQueryParameter("accessToken", token);
      tileSpec.appendQueryParameter("opacity", String.valueOf(options.getOpacity()));
      tileSpec.appendQueryParameter("penwidth", String.valueOf(options.getPenWidth()));
      tileSpec.appendQueryParameter("roadSegmentType", options.getRoadType());
      // A value of -1 means "not set" and leaves speedbucketid out of the URL.
      if (options.getSpeedBucketId() != -1) {
        tileSpec.appendQueryParameter("speedbucketid", String.valueOf(options.getSpeedBucketId()));
      }

      // A value of -1 means "not set"; otherwise the value is treated as epoch milliseconds by
      // Date and sent as a UTC date string.
      if (options.getStartTime() != -1) {
        tileSpec.appendQueryParameter("starttime", JalterenDateUtils.getStringFromDateUtc(new Date(options.getStartTime())));
      }

      int frcLevel = options.getFrcLevel();
      String frclevel = "";

      // When all eight low bits are set (the 0xFF default), no filter is sent. Otherwise bits 0 to
      // 6 map to road classes 1 to 7. For example, frcLevel 5 (bits 0 and 2) yields "1,3". Bit 7
      // maps to no class.
      if ((frcLevel & 0xFF) < 255) {
        LinkedList<String> frcLevels = new LinkedList<String>();

        if ((frcLevel & 1) == 1) {
          frcLevels.add(String.valueOf(1));
        }
        if ((frcLevel & 2) == 2) {
          frcLevels.add(String.valueOf(2));
        }
        if ((frcLevel & 4) == 4) {
          frcLevels.add(String.valueOf(3));
        }
        if ((frcLevel & 8) == 8) {
          frcLevels.add(String.valueOf(4));
        }
        if ((frcLevel & 16) == 16) {
          frcLevels.add(String.valueOf(5));
        }
        if ((frcLevel & 32) == 32) {
          frcLevels.add(String.valueOf(6));
        }
        if ((frcLevel & 64) == 64) {
          frcLevels.add(String.valueOf(7));
        }

        frclevel = TextUtils.join(",", frcLevels);
      }
      // A mask of 0, or one with only bit 7 set, gives an empty list, so the parameter is omitted.
      if (!TextUtils.isEmpty(frclevel)) {
        tileSpec.appendQueryParameter("frclevel", frclevel);
      }
    } else {
      tileSpec = null;
    }

    // A null builder stands for "no token", so the caller gets null rather than a URL without
    // credentials.
    if (tileSpec == null) {
      return null;
    }

    // Uri.Builder keeps path and query apart, so appending the path after the query parameters
    // still puts the key before the "?".
    tileSpec.appendPath(quadKey);

    // A key containing a character other than 0 to 3 makes quadKeyToGeoPoint throw 8002, so
    // malformed keys fail here.
    GeoPoint regionCenter = quadKeyToGeoPoint(quadKey);
    if (regionCenter != null) {
      tileSpec.appendQueryParameter("region", regionCenter.toQueryParam());
    }

    return tileSpec.build().toString();
  }

  /**
   * Interleaves the bits of x and y from the highest bit down; each digit is 0 to 3, where an x
   * bit adds 1 and a y bit adds 2. For example, x=3 (011), y=5 (101), zoom 3 gives '2', '1', '3',
   * that is "213". Zoom 0 yields an empty string, which the quad-key overload rejects.
   */
  public static String quadKeyFromTile(int tileX, int tileY, int zoom) {

    StringBuilder quadKeyBuilder = new StringBuilder();
    for (int i = zoom; i > 0; i--) {
      char digit = '0';
      int mask = 1 << (i - 1);
      if ((tileX & mask) != 0) {
        digit++;
      }
      if ((tileY & mask) != 0) {
        digit++;
        digit++;
      }
      quadKeyBuilder.append(digit);
    }

    return quadKeyBuilder.toString();
  }

  /**
   * Reverses quadKeyFromTile, then converts the tile's top-left pixel to latitude and longitude
   * with the inverse Web Mercator projection. The returned point is the tile's north-west corner.
   */
  public static GeoPoint quadKeyToGeoPoint(String quadKey) {

    int tileX = 0;
    int tileY = 0;
    int level = quadKey.length();

    for (int i = quadKey.length(); i > 0; i--){

      int mask = 1 << (i - 1);

      // Characters are read left to right, so the first one sets the highest bit.
      switch (quadKey.charAt(quadKey.length() - i)) {
        case '0' : {
          break;
        }
        case '1' : {
          tileX |= mask;
          break;
        }
        case '2' : {
          tileY |= mask;
          break;
        }
        case '3' : {
          tileY |= mask;
          tileX |= mask;
          break;
        }
        default : throw new TileManagerException(8002);
      }
    }

    Pair<Pair<Integer, Integer>, Integer> tile = new Pair<Pair<Integer, Integer>, Integer>(
        new Pair(tileX, tileY),
        level);

    // Pixel coordinates of the tile's top-left corner
    Pair<Integer, Integer> coordinates = new Pair<Integer, Integer>(
        tile.first.first * 256,
        tile.first.second * 256);


    double x = coordinates.first;
    double y = coordinates.second;

    // The world width in pixels at this level; for example, level 3 gives 2048.
    double resolution = 256 << tile.second;

    // Clamping keeps the pixel inside the map.
    x = Math.min(Math.max(x, 0), resolution - 1);
    y = Math.min(Math.max(y, 0), resolution - 1);

    // Normalises both axes to -0.5..0.5, with y flipped so that north is positive.
    double xNorm = (x / resolution) - 0.5;
    double yNorm = 0.5 - (y / resolution);

    // Inverse Mercator for latitude; longitude is linear. For "213": pixel (768,1280) of 2048
    // gives xNorm=yNorm=-0.125, so the longitude is -45 and the latitude is about -40.98.
    double latitude = 90.0 - 360.0 * Math.atan(Math.exp(-yNorm * 2.0 * Math.PI)) / Math.PI;
    double longitude = 360.0 * xNorm;

    return new GeoPoint(latitude, longitude);
  }

  /**
   * Traffic tile options
   */
  public final static class TileOptions {

    public static String ROAD_TYPE_CONGECTION = "XDS";
    public static String ROAD_TYPE_SPEED = "TMC";

    /**
     * -1 means unset; setSpeedBucketId accepts any value, so -1 can be set again.
     */
    public int speedBucketId = -1;

    /**
     * -1 means unset; setStartTime rejects negatives, so once set it cannot return to -1.
     */
    public long startTime = -1;

    /**
     * Map tile alpha channel.
     */
    public int opacity = 80;

    /**
     * Map tile pen width
     */
    public int penWidth = 9;

    /**
     * FRC (Functional Road Class) bitmask of road classes to include. Default of 0xFF is all road classes.
     */
    public int frcLevel = 0xFF;

    public String roadType = ROAD_TYPE_CONGECTION;

    public TileOptions() {}

    public int getFrcLevel() {
      return frcLevel;
    }

    public int getOpacity() {
      return opacity;
    }

    public int getPenWidth() {
      return penWidth;
    }

    public int getSpeedBucketId() {
      return speedBucketId;
    }

    public long getStartTime() {
      return startTime;
    }

    public String getRoadType() {
      return roadType;
    }

    public TileOptions setFrcLevel(int frcLevel) {

      // 255 (the default 0xFF) means all classes, and no frclevel parameter is sent.
      if (0 > frcLevel || frcLevel > 255) {
        throw new TileManagerException(8006);
      }

      this.frcLevel = frcLevel;
      return this;
    }

    public TileOptions setOpacity(int opacity) {

      // The accepted range is 0 to 100 inclusive.
      if ((0 > opacity || opacity > 100)) {
        throw new TileManagerException(8000);
      }

      this.opacity = opacity;
      return this;
    }

    public TileOptions setPenWidth(int penWidth) {

      // Zero is rejected as well as negative values.
      if (penWidth <= 0) {
        throw new TileManagerException(8003);
      }

      this.penWidth = penWidth;
      return this;
    }

    public TileOptions setRoadType(String roadType) {

      // Unlike the other setters, invalid input (null or empty) is ignored rather than thrown, and
      // the current road type is kept.
      if (roadType != null && !roadType.isEmpty()) {
        this.roadType = roadType;
      }
      return this;
    }

    public TileOptions setSpeedBucketId(int speedBucketId) {
      this.speedBucketId = speedBucketId;
      return this;
    }

    public TileOptions setStartTime(long startTime) {

      if (startTime < 0) {
        throw new TileManagerException(8015);
      }

      this.startTime = startTime;
      return this;
    }

    @Override
    public String toString() {
      // roadType is not included in this text.
      return TileOptions.class.getSimpleName() +
          " = {" +
          "opacity: \"" + opacity + "\"" +
          ", penWidth: \"" + penWidth + "\"" +
          ", frcLevel: \"" + frcLevel + "\"" +
          ", speedBucketId: \"" + speedBucketId + "\"" +
          ", startTime: \"" + startTime + "\"" +
          "}";
    }
  }

  public final static class TileManagerException extends JalterenException {

    static {

      // Registers the messages for the codes thrown by TileManager and TileOptions in the table
      // shared through JalterenException.
      messages.put(8000, "Opacity value is out of range. Should be between 0 and 100.");
      messages.put(8001, "Quad key value cannot be empty.");
      messages.put(8002, "Invalid quad key digit sequence.");
      messages.put(8003, "Pen width must be a positive value.");
      messages.put(8006, "Invalid FRC level.");
      messages.put(8010, "Invalid zoom level. Must be between 0 and 21.");
      messages.put(8013, "Invalid tile X value.");
      messages.put(8014, "Invalid tile Y value.");
      messages.put(8015, "Invalid tile start time value.");
    }

    public TileManagerException(int errorCode) {
      super(errorCode);
    }

    public TileManagerException(String message, int errorCode) {
      super(message, errorCode);
    }
  }
}
