/*
 * Builds request tokens by joining fields with "|" in a fixed order, lowercasing the result with
 * Locale.US and hashing it to a 40-character lowercase hex SHA-1 string. The register-email and
 * reset-password tokens read vendor and device fields from one shared ConfigurationAdapter, while
 * the plain register token takes all of its fields as arguments. A static table also maps service
 * ServerType values to the names used for them.
 */
package com.jalteren.sdk.auth;

import com.jalteren.sdk.transport.ServerType;
import com.jalteren.sdk.utils.ConfigurationAdapter;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthHelper {
    private static final Logger logger = LoggerFactory.getLogger(AuthHelper.class);

    /**
     * Shared by the email and reset-password builders; it supplies every field that is not passed
     * in.
     */
    private static final ConfigurationAdapter configAdapter = new ConfigurationAdapter();

    /**
     * Filled once in the static block below; ServerType values not put here, such as BASE_URL or
     * REGISTER, resolve to null.
     */
    private static HashMap<ServerType, String> serverTypeStringMap = new HashMap<>();

    static {
        serverTypeStringMap.put(ServerType.MOBILE, "Mobile");
        serverTypeStringMap.put(ServerType.TTS, "TTS");
        serverTypeStringMap.put(ServerType.ANALYTICS, "Analytics");
        serverTypeStringMap.put(ServerType.CAMERAS, "Cameras");
        serverTypeStringMap.put(ServerType.COMPOSITE_TILES, "CompositeTiles");
        serverTypeStringMap.put(ServerType.DUST, "DustMosi");
        serverTypeStringMap.put(ServerType.FUEL, "Fuel");
        serverTypeStringMap.put(ServerType.INCIDENTS, "IncidentMosi");
        serverTypeStringMap.put(ServerType.PARKING, "Parking");
        serverTypeStringMap.put(ServerType.SETTINGS, "Settings");
        serverTypeStringMap.put(ServerType.TRAFFIC_STATE, "TrafficState");
        serverTypeStringMap.put(ServerType.TRAVEL_DATA, "TravelData");
        serverTypeStringMap.put(ServerType.ROUTING, "RoutingMosi");
        serverTypeStringMap.put(ServerType.TRIP_LIBRARY, "TripLibrary");
        serverTypeStringMap.put(ServerType.SERVICES, "Services");
    }

    public static String getTokenForDeviceRegister(String hardwareId, String appVersion, String vendorId, String deviceModel,
                                                   String systemVersion, String vendorToken) {
        // The receiving side must rebuild the string in exactly this order to get the same hash; a
        // null argument is formatted as the text "null".
        final String params = String.format("%s|%s|%s|%s|%s|%s",
                vendorId, hardwareId, appVersion, deviceModel, systemVersion, vendorToken);

        logger.debug("Built register token string.");
        // Lowercasing the whole joined string makes the token ignore letter case in every field.
        return AuthHelper.getSha1String(params.toLowerCase(Locale.US));
    }

    public static String getTokenForDeviceRegisterEmail(String hardwareId, String locale, String email, String password) {
        // Ten fields in a fixed order, with the email, locale and password placed between the
        // configured device fields.
        final String params = String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s",
                configAdapter.getVendorId(), hardwareId, configAdapter.getAppVersion(),
                configAdapter.getDeviceModel(), configAdapter.getSystemVersion(), email,
                configAdapter.getDeviceName(), locale, password, configAdapter.getVendorToken());

        logger.debug("Built register-email token string.");
        return AuthHelper.getSha1String(params.toLowerCase(Locale.US));
    }

    public static String getTokenForResetPassword(String email) {
        final String params = String.format("%s|%s|%s", configAdapter.getVendorId(), email,
                configAdapter.getVendorToken());

        logger.debug("Built auth token string.");
        return AuthHelper.getSha1String(params.toLowerCase(Locale.US));
    }

    /**
     * Returns null instead of throwing if SHA1 or UTF-8 is unavailable, so every token builder can
     * return null.
     */
    private static String getSha1String(String stringToEncode) {
        String resultHash;
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("SHA1");
            byte[] messageDigest = md.digest(stringToEncode.getBytes("UTF-8"));

            // The signum of 1 reads the digest as a positive number, but toString(16) drops
            // leading zeros; for example, a digest that starts with byte 0x0a yields 39 digits,
            // and the loop pads it to 40 (20 bytes times 2).
            resultHash = new BigInteger(1, messageDigest).toString(16);
            while (resultHash.length() < 40) {
                resultHash = "0" + resultHash;
            }
        } catch (NoSuchAlgorithmException nsae) {
            logger.error(nsae.getMessage());
            resultHash = null;
        } catch (UnsupportedEncodingException uee) {
            logger.error(uee.getMessage());
            resultHash = null;
        }

        return resultHash;
    }

    /**
     * Returns null for any type that has no entry in the table.
     */
    public static String resolveServerStringFromType(ServerType type) {
        return serverTypeStringMap.get(type);
    }

}
