/*
 * Models the device authentication response. Gson fills the nested entity with a token, its UTC
 * expiry string and a list of server paths. parseEndPointsFromServer then copies the paths for the
 * current region into one URL field per service type. storeEndPointsInUserPreferences persists
 * those fields, and tryParseStoredAuthToken later rebuilds an instance from the same preferences
 * without parsing a response. getUrl reads the fields back by ServerType, while isExpired relies
 * on getExpirationDate, which parses and caches the expiry string.
 */
package com.jalteren.sdk.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.jalteren.sdk.auth.AuthHelper;
import com.jalteren.sdk.transport.ServerRegion;
import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.JalterenDateUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps the auth payload found under the JSON key result; the expiry Date is derived lazily from
 * the entity and can be overridden through setExpirationDate.
 */
public class DeviceAuth extends JsonEntityBase {
	private static final Logger logger = LoggerFactory.getLogger(DeviceAuth.class);

    /**
     * One ServerPaths entry: endPointType is looked up in varNameMap to pick the target field, and
     * region is compared against the user's region, so entries for other regions are ignored.
     */
    public class ServerUrlEntity {
        @SerializedName("href")
        public String url;
        @SerializedName("type")
        public String endPointType;
        @SerializedName("region")
        public String region;
    }

	/**
	 * Holds the token and the resolved per-service URLs; the URL fields start as empty strings and
	 * are set either from the server list or from stored preferences.
	 */
	public static class DeviceAuthEntity {
		@SerializedName("Token")
		public String token;
		@SerializedName("TokenExpireDtUtc")
		public String tokenExpireDateUTC;
        @SerializedName("ServerPaths")
        public List<ServerUrlEntity> serverUrls;
        /**
         * The names of these public fields must match the values put into varNameMap by
         * buildVarNameMap, because storeServerEndPoint sets them by reflection using those names;
         * renaming one without updating the map leaves it unset.
         */
        public String mobileServer = "";
        public String ttsServer = "";
        public String analyticsServer = "";
        public String camerasServer = "";
        public String compositeTilesServer = "";
        public String dustServer = "";
        public String fuelServer = "";
        public String incidentsServer = "";
        public String parkingServer = "";
        public String settingsServer = "";
        public String trafficStateServer = "";
        public String travelDataServer = "";
        public String routingServer = "";
        public String tripLibraryServer = "";
        public String servicesServer = "";
        public HashMap<String, String> varNameMap = null;

        /**
         * Building the map here means every instance, including ones Gson creates through this
         * no-argument constructor, can resolve endpoint types before parseEndPointsFromServer
         * runs.
         */
        public DeviceAuthEntity() {
            buildVarNameMap();
        }

		public String getTokenExpirationUtcString() {
			return tokenExpireDateUTC;
		}
		public String getToken() { return token; }

        /**
         * Returns true when at least one server path matches the region, even if its type has no
         * mapped field, and false for a null or empty list. The region comes from preferences and
         * falls back to the name of the NA constant when empty.
         */
        public boolean parseEndPointsFromServer() {
            boolean bReturn = false;
            String region = UserPreferences.getRegion();
            if (TextUtils.isEmpty(region)) {
                region = ServerRegion.NA.name();
            }
            if (serverUrls != null && !serverUrls.isEmpty()) {
                for (ServerUrlEntity urlEnt : serverUrls) {
                    // Matching ignores case and every match is applied in list order, so a later
                    // entry of the same type overwrites an earlier one. Example: region na with
                    // entries (type A, region NA) and (type B, region EU) stores only the first
                    // and returns true.
                    if (urlEnt.region.equalsIgnoreCase(region)) {
                        bReturn = true;
                        storeServerEndPoint(urlEnt);
                    }
                }
            }
            return bReturn;

        }

        /**
         * Writes all fifteen URL fields, empty ones included, to preferences;
         * tryParseStoredAuthToken reads the same fifteen values back and yields nothing if any of
         * them is empty.
         */
        public void storeEndPointsInUserPreferences() {
            UserPreferences.setMobileServer(mobileServer);
            UserPreferences.setTTSServer(ttsServer);
            UserPreferences.setAnalyticsServer(analyticsServer);
            UserPreferences.setCamerasServer(camerasServer);
            UserPreferences.setCompositeTilesServer(compositeTilesServer);
            UserPreferences.setDustServer(dustServer);
            UserPreferences.setFuelServer(fuelServer);
            UserPreferences.setIncidentsServer(incidentsServer);
            UserPreferences.setParkingServer(parkingServer);
            UserPreferences.setSettingsServer(settingsServer);
            UserPreferences.setTrafficStateServer(trafficStateServer);
            UserPreferences.setTravelDataServer(travelDataServer);
            UserPreferences.setRoutingServer(routingServer);
            UserPreferences.setTripLibraryServer(tripLibraryServer);
            UserPreferences.setServicesServer(servicesServer);
        }

        /**
         * Maps the entry's type string to a field name and assigns the URL to that field; null
         * entries and unmapped types change nothing, and any reflection exception is caught, so
         * the field keeps its previous value.
         */
        private void storeServerEndPoint(ServerUrlEntity urlEnt) {
            // sets the per-server variable if set
            if (urlEnt != null) {
                String field = varNameMap.get(urlEnt.endPointType);
                if (field != null) {
                    try {
                        // getField only finds public fields, so the URL fields must stay public
                        // for this assignment to succeed.
                        this.getClass().getField(field).set(this, urlEnt.url);
                    } catch (Exception ex) {
                    }
                }
            }

        }

        /**
         * Returns null for a null type; otherwise the URL field for that type, which is still the
         * empty string if no server path or stored value supplied it.
         */
        public String getUrl(ServerType endPointType) {
            String returnURL = null;
            if (endPointType != null) {
                switch (endPointType) {
                    case MOBILE:
                        returnURL = mobileServer;
                        break;
                    case TTS:
                        returnURL = ttsServer;
                        break;
                    case ANALYTICS:
                        returnURL = analyticsServer;
                        break;
                    case CAMERAS:
                        returnURL = camerasServer;
                        break;
                    case COMPOSITE_TILES:
                        returnURL = compositeTilesServer;
                        break;
                    case DUST:
                        returnURL = dustServer;
                        break;
                    case FUEL:
                        returnURL = fuelServer;
                        break;
                    case INCIDENTS:
                        returnURL = incidentsServer;
                        break;
                    case PARKING:
                        returnURL = parkingServer;
                        break;
                    case SETTINGS:
                        returnURL = settingsServer;
                        break;
                    case TRAFFIC_STATE:
                        returnURL = trafficStateServer;
                        break;
                    case TRAVEL_DATA:
                        returnURL = travelDataServer;
                        break;
                    case ROUTING:
                        returnURL = routingServer;
                        break;
                    case TRIP_LIBRARY:
                        returnURL = tripLibraryServer;
                        break;
                    case SERVICES:
                        returnURL = servicesServer;
                        break;
                    // Any ServerType value without its own case falls back to the mobile server
                    // URL.
                    default:
                        returnURL = mobileServer;
                        break;
                }
            }
            return returnURL;
        }

        /**
         * Keys are the endpoint type strings that AuthHelper produces for each ServerType, as they
         * appear in the server paths; values are the names of the matching fields in this class.
         */
        private void buildVarNameMap() {
            varNameMap = new HashMap<String, String>();
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.MOBILE), "mobileServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.TTS), "ttsServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.ANALYTICS), "analyticsServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.CAMERAS), "camerasServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.COMPOSITE_TILES), "compositeTilesServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.DUST), "dustServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.FUEL), "fuelServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.INCIDENTS), "incidentsServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.PARKING), "parkingServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.SETTINGS), "settingsServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.TRAFFIC_STATE), "trafficStateServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.TRAVEL_DATA), "travelDataServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.ROUTING), "routingServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.TRIP_LIBRARY), "tripLibraryServer");
            varNameMap.put(AuthHelper.resolveServerStringFromType(ServerType.SERVICES), "servicesServer");
        }

    }

	/**
	 * Gson reads the result object of the response into this entity; it stays null when that key
	 * is absent, and getExpirationDate reads from it.
	 */
	@SerializedName("result")
	private DeviceAuthEntity entity;

    public DeviceAuthEntity getEntity() {
		return entity;
	}

    /**
     * Cache for the parsed expiry; null means it has not been parsed yet or parsing failed.
     */
    private Date expirationDate = null;

    /**
     * Returns null unless the token, its expiry and each of the fifteen endpoint URLs are
     * non-empty in preferences, so a partially stored state yields no instance. The expiry itself
     * is not checked here; callers use isExpired for that.
     */
    public static DeviceAuth tryParseStoredAuthToken() {
		logger.debug("tryParseStoredAuthToken");
		DeviceAuth auth = null;

		String authToken = UserPreferences.getAuthToken();
		String authExpireTime = UserPreferences.getAuthTokenExpireTime();
        String mobileServer = UserPreferences.getMobileServer();
        String ttsServer = UserPreferences.getTTSServer();
        String analyticsServer = UserPreferences.getAnalyticsServer();
        String camerasServer = UserPreferences.getCamerasServer();
        String compositeTilesServer = UserPreferences.getCompositeTilesServer();
        String dustServer = UserPreferences.getDustServer();
        String fuelServer = UserPreferences.getFuelServer();
        String incidentsServer = UserPreferences.getIncidentsServer();
        String parkingServer = UserPreferences.getParkingServer();
        String settingsServer = UserPreferences.getSettingsServer();
        String trafficStateServer = UserPreferences.getTrafficStateServer();
        String travelDataServer = UserPreferences.getTravelDataServer();
        String routingServer = UserPreferences.getRoutingServer();
        String triplibraryServer = UserPreferences.getTripLibraryServer();
        String servicesServer = UserPreferences.getServicesServer();

		if (!TextUtils.isEmpty(authToken) && !TextUtils.isEmpty(authExpireTime) && !TextUtils.isEmpty(mobileServer) &&
                !TextUtils.isEmpty(ttsServer) && !TextUtils.isEmpty(analyticsServer) && !TextUtils.isEmpty(camerasServer) &&
                !TextUtils.isEmpty(compositeTilesServer) && !TextUtils.isEmpty(dustServer) && !TextUtils.isEmpty(fuelServer) &&
                !TextUtils.isEmpty(incidentsServer) && !TextUtils.isEmpty(parkingServer) && !TextUtils.isEmpty(settingsServer) &&
                !TextUtils.isEmpty(trafficStateServer) && !TextUtils.isEmpty(travelDataServer) && !TextUtils.isEmpty(routingServer) &&
                !TextUtils.isEmpty(triplibraryServer) && !TextUtils.isEmpty(servicesServer)) {
			auth = new DeviceAuth();
			auth.entity = new DeviceAuthEntity();
			auth.entity.token = authToken;
			auth.entity.tokenExpireDateUTC = authExpireTime;
            auth.entity.mobileServer = mobileServer;
            auth.entity.ttsServer = ttsServer;
            auth.entity.analyticsServer = analyticsServer;
            auth.entity.camerasServer = camerasServer;
            auth.entity.compositeTilesServer = compositeTilesServer;
            auth.entity.dustServer = dustServer;
            auth.entity.fuelServer = fuelServer;
            auth.entity.incidentsServer = incidentsServer;
            auth.entity.parkingServer = parkingServer;
            auth.entity.settingsServer = settingsServer;
            auth.entity.trafficStateServer = trafficStateServer;
            auth.entity.travelDataServer = travelDataServer;
            auth.entity.routingServer = routingServer;
            auth.entity.tripLibraryServer = triplibraryServer;
            auth.entity.servicesServer = servicesServer;

            logger.debug("found token in prefs, expires: " + auth.entity.tokenExpireDateUTC);
		} else {
			logger.debug("no token stored in prefs");
		}
		return auth;
	}

	/**
	 * A missing or unparseable expiry counts as expired; otherwise the token is expired once its
	 * expiry instant lies before the current time.
	 */
	public boolean isExpired() {
		Date expiration = getExpirationDate();
		return expiration == null ? true : expiration.before(new Date());
	}

	/**
	 * Parses the entity's expiry string on the first call and caches the Date. After a
	 * ParseException the cache stays null, so each later call tries to parse again and logs the
	 * failing string.
	 */
	@SuppressLint("SimpleDateFormat")
	public Date getExpirationDate() {
		if (expirationDate == null) {
			try {
                expirationDate = JalterenDateUtils.getDateFromString(entity.tokenExpireDateUTC);
			} catch (ParseException e) {
				e.printStackTrace();
				logger.debug(String.format("cannot parse token expiration date: %s", entity.tokenExpireDateUTC) );
			}
		}
		return expirationDate;
	}

	/**
	 * Replaces the cached expiry, so getExpirationDate and isExpired use this value instead of
	 * parsing the entity string; passing null makes the next call parse again.
	 */
	public void setExpirationDate(Date value) {
		expirationDate = value;
	}

	/**
	 * Serializes the whole object with Gson, allowing NaN and infinite floats, and returns a
	 * message naming the class and the exception if serialization throws.
	 */
	@Override
	public final String toString() {
		try {
			Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();
			return gson.toJson(this);
		} catch (Exception ex) {
			return String.format("Failed to serialize %s to JSON. Reason: %s.", this.getClass().getSimpleName(),
					ex.toString());
		}
	}
}
