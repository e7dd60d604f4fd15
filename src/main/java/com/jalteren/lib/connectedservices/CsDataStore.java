/*
 * Holds connected-services session state in one shared instance: a main auth token and a second
 * token, each with an expire time, API and tile server addresses for two regions, the current
 * region, and an offset between the device and server clocks. Setters write tokens, expire times
 * and servers through to UserPreferences, and the private constructor reads them back when
 * preferences are loaded. The region and the clock offset live only in memory. Expiry checks and
 * expire-time setters use getServerTimeMs, which equals device time until setServerTimeOffset
 * runs. isConnectedToCS combines the server checks with the main token check.
 */
package com.jalteren.lib.connectedservices;

import android.text.TextUtils;

import com.jalteren.lib.BasePreferences;
import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.Utility;

@SuppressWarnings("unused")
public class CsDataStore {

    public static enum ServerRegion {
        Europe,
        NorthAmerica
    }

    /**
     * Created on the first getInstance call; every later call returns this same object.
     */
    private static CsDataStore INSTANCE;
    private ServerRegion mCurrentRegion;
    private String AuthToken;
    private long AuthTokenExpireTimeMs;
    private long MosiAuthTokenExpireTimeMs;
    /**
     * Device clock minus server clock in ms. It stays 0 until setServerTimeOffset runs, so server
     * time then equals device time.
     */
    private long ServerTimeOffsetMs;
    private String ServerMobileNA; // North America
    private String ServerTtsNA;
    private String ServerMobileEU; // Europe
    private String ServerTtsEU;
    private String MosiAuthToken;


    public static CsDataStore getInstance() {
        if (INSTANCE == null) INSTANCE = new CsDataStore();

        return INSTANCE;
    }

    /**
     * The region starts as NorthAmerica every time because it is not stored. If preferences are
     * not loaded yet, tokens and servers stay null and expire times stay 0, so hasAuthToken and
     * isConnectedToCS return false.
     */
    private CsDataStore() {
        this.mCurrentRegion = ServerRegion.NorthAmerica;
        if (BasePreferences.loaded()) {
            AuthToken = UserPreferences.getAuthToken();
            AuthTokenExpireTimeMs = UserPreferences.getAuthTokenExpireTime();
            MosiAuthTokenExpireTimeMs = UserPreferences.getMosiAuthTokenExpireTime();
            ServerMobileNA = UserPreferences.getCsApiServerNA();
            ServerTtsNA = UserPreferences.getCsTileServerNA();
            ServerMobileEU = UserPreferences.getCsApiServerEU();
            ServerTtsEU = UserPreferences.getCsTileServerEU();
            MosiAuthToken = UserPreferences.getMOSIAuthToken();
        }
    }

    /**
     * Clears the main token, its expire time, the clock offset and all four servers in memory
     * only. Stored preferences are left as they were, and so are the second token and its expire
     * time, so a new instance built after a restart reads the stored values again.
     */
    public void breakConnectionToCS() {
        AuthToken = null;
        AuthTokenExpireTimeMs = 0;
        ServerTimeOffsetMs = 0;
        ServerMobileNA = null;
        ServerTtsNA = null;
        ServerMobileEU = null;
        ServerTtsEU = null;
    }

    public String getApiServer() {
        return mCurrentRegion == ServerRegion.NorthAmerica ? ServerMobileNA : ServerMobileEU;
    }

    /**
     * Picks a server by longitude in millionths of a degree and ignores mCurrentRegion.
     * -30,000,001 (just west of 30°W) gives the NA server; -30,000,000 and anything east gives EU,
     * the same split isEurope uses.
     */
    public String getApiServer(int longitudeE6) {
        return (longitudeE6 < -(30 * 1000000)) ? ServerMobileNA : ServerMobileEU;
    }

    public String getAuthToken() {
        return AuthToken;
    }

    /**
     * Clears the token both in memory and in preferences. hasAuthToken then stays false until a
     * new token and a new expire time are both set.
     */
    public void resetAuthToken(){
        AuthToken = null;
        AuthTokenExpireTimeMs = 0;

        UserPreferences.setAuthToken(null);
        UserPreferences.setAuthTokenExpireTime(0L);
    }

    public void resetMOSIAuthToken(){
        MosiAuthToken = null;
        MosiAuthTokenExpireTimeMs = 0;

        UserPreferences.setMOSIAuthToken(null);
        UserPreferences.setMosiAuthTokenExpireTime(0L);
    }


    public String getAuthTokExpireTimeAsString() {
        return Utility.getTimeFormatFromMs("h:mm aa", AuthTokenExpireTimeMs);
    }

    public String getMosiAuthTokExpireTimeAsString() {
        return Utility.getTimeFormatFromMs("h:mm aa", MosiAuthTokenExpireTimeMs);
    }

    public long getAuthTokExpireTimeMs() {
        return AuthTokenExpireTimeMs;
    }

    public long getMosiAuthTokExpireTimeMs() {
        return MosiAuthTokenExpireTimeMs;
    }


    public String getServerTimeAsString() {
        return Utility.getTimeFormatFromMs("h:mm aa", getServerTimeMs());
    }

    /**
     * Estimated server time. With device time 100,000 and an offset of 5,000 (device 5 s ahead),
     * this returns 95,000.
     */
    public long getServerTimeMs() {
        return System.currentTimeMillis() - ServerTimeOffsetMs;
    }

    public String getTileServer() {
        return mCurrentRegion == ServerRegion.NorthAmerica ? ServerTtsNA : ServerTtsEU;
    }

    /**
     * True only for a non-empty token whose expire time has not passed. The expiry check logs a
     * warning whenever it finds the token expired.
     */
    public boolean hasAuthToken() {
        return !TextUtils.isEmpty(AuthToken) && !isAuthTokenExpired();
    }

    public boolean hasMOSIAuthToken(){
        return !TextUtils.isEmpty(MosiAuthToken) && !isMosiAuthTokenExpired();
    }

    /**
     * Expired when the expire time is 0 or less (never set, or reset) or earlier than server time.
     * An expire time equal to server time still counts as valid.
     */
    public boolean isAuthTokenExpired() {
        // Expired if there is no expire time set
        boolean expired = (AuthTokenExpireTimeMs > 0 && AuthTokenExpireTimeMs >= getServerTimeMs()) == false;
        if(expired)
        {
            JalterenDebug.LogW("Auth Exired!  Token Expire Time: "+AuthTokenExpireTimeMs+"Server Time: "+getServerTimeMs());
        }
        return expired;
    }

    public boolean isMosiAuthTokenExpired() {
        // Expired if there is no expire time set
        boolean expired = (MosiAuthTokenExpireTimeMs > 0 && MosiAuthTokenExpireTimeMs >= getServerTimeMs()) == false;
        if(expired)
        {
            JalterenDebug.LogW("Auth Exired!  Token Expire Time: "+MosiAuthTokenExpireTimeMs+"Server Time: "+getServerTimeMs());
        }
        return expired;
    }

    /**
     * Needs both the API and the tile server for at least one region, not necessarily the current
     * one, plus a valid main token.
     */
    public boolean isConnectedToCS() {
        boolean hasServersNA = ServerMobileNA != null && ServerTtsNA != null;
        boolean hasServersEU = ServerMobileEU != null && ServerTtsEU != null;
        boolean hasAuth = hasAuthToken();

        return (hasServersNA || hasServersEU) && hasAuth;
    }

    /**
     * A null value is rejected with an exception before anything is stored. Otherwise the value is
     * kept in memory and in preferences.
     */
    public void setApiServerEU(String csApiServerEu) {
        if (csApiServerEu == null) throw new IllegalArgumentException("Attempt to change EU api server with null path");
        this.ServerMobileEU = csApiServerEu;
        UserPreferences.setCsServer(csApiServerEu, ServerType.ApiServer, ServerRegion.Europe);
    }

    public void setApiServerNA(String csApiServerNa) {
        if (csApiServerNa == null) throw new IllegalArgumentException("Attempt to change NA api server with null path");
        this.ServerMobileNA = csApiServerNa;
        UserPreferences.setCsServer(csApiServerNa, ServerType.ApiServer, ServerRegion.NorthAmerica);
    }

    /**
     * Stores the token only; its expire time must be set separately. A zero expire time keeps
     * hasAuthToken false.
     */
    public void setAuthToken(String authToken) {
        if (authToken == null) throw new NullPointerException("Auth Token cannot be null");
        this.AuthToken = authToken;
        UserPreferences.setAuthToken(authToken);
    }

    public void setMOSIAuthToken(String authToken) {
        if (authToken == null) throw new NullPointerException("Mosi Auth Token cannot be null");
        this.MosiAuthToken = authToken;
        UserPreferences.setMOSIAuthToken(authToken);
    }

    public String getMOSIAuthToken(){
        return this.MosiAuthToken;
    }

    /**
     * Parses a date with a numeric zone offset and passes the millis on, so a parsed value of 0 or
     * less makes the setter throw IllegalArgumentException.
     */
    public void setAuthTokenExpireTimeFromCsDateString(String dateStringInCsTime) {
        setAuthTokenExpireTimeMs(Utility.parseTimeToMs(dateStringInCsTime, "yyyy-MM-dd'T'HH:mm:ssZ"));

    }

    public void setMosiAuthTokenExpireTimeFromCsDateString(String dateStringInCsTime) {
        setMosiAuthTokenExpireTimeMs(Utility.parseTimeToMs(dateStringInCsTime, "yyyy-MM-dd'T'HH:mm:ssZ"));

    }

    /**
     * Stores the midpoint between the current server time and the given expiry, so the token
     * counts as expired early. With server time 1,000,000 and expiry 1,600,000, the stored time is
     * 1,300,000. An expiry already in the past gives a time between that expiry and now, which
     * isAuthTokenExpired then reports as expired. Values of 0 or less throw.
     */
    public void setAuthTokenExpireTimeMs(long authTokenExpirationDateTime) {
        if (authTokenExpirationDateTime <= 0) {
            throw new IllegalArgumentException("Attemp to set auth token expiration time with invalid datetime of: " + authTokenExpirationDateTime);
        }
        JalterenDebug.LogD("Auth token expiration time received: " + Utility.getCsTimeFormatFromMs(authTokenExpirationDateTime));

        // Use half of the remaining time until the received expiration time.
        long adjustedExpireTime =  getServerTimeMs() + ((authTokenExpirationDateTime - getServerTimeMs()) / 2);

        this.AuthTokenExpireTimeMs = adjustedExpireTime;
        UserPreferences.setAuthTokenExpireTime(adjustedExpireTime);

        JalterenDebug.LogD("Auth token expiration time set to: " + Utility.getCsTimeFormatFromMs(adjustedExpireTime));
    }

    public void setMosiAuthTokenExpireTimeMs(long authTokenExpirationDateTime) {
        if (authTokenExpirationDateTime <= 0) {
            throw new IllegalArgumentException("Attemp to set MOSI auth token expiration time with invalid datetime of: " + authTokenExpirationDateTime);
        }
        JalterenDebug.LogD("MOSI Auth token expiration time received: " + Utility.getCsTimeFormatFromMs(authTokenExpirationDateTime));

        // Use half of the remaining time until the received expiration time.
        long adjustedExpireTime =  getServerTimeMs() + ((authTokenExpirationDateTime - getServerTimeMs()) / 2);

        this.MosiAuthTokenExpireTimeMs = adjustedExpireTime;
        UserPreferences.setMosiAuthTokenExpireTime(adjustedExpireTime);

        JalterenDebug.LogD("MOSI Auth token expiration time set to: " + Utility.getCsTimeFormatFromMs(adjustedExpireTime));
    }

    /**
     * A longitude at or east of -30,000,000 (30°W) selects Europe; anything west selects
     * NorthAmerica.
     */
    public void setRegion(int longitudeE6){
        if(isEurope(longitudeE6)){
            setRegion(ServerRegion.Europe);
        }else{
            setRegion(ServerRegion.NorthAmerica);
        }
    }

    public static boolean isEurope(int longitudeE6){
        return longitudeE6 >= -(30 * 1000000);
    }

    public void setRegion(ServerRegion region){
        this.mCurrentRegion = region;
    }

    public ServerRegion getRegion(){
        return this.mCurrentRegion;
    }

    /**
     * Empty or null input leaves the offset unchanged. Example: device time 1,010,000 and a parsed
     * server time of 1,000,000 give an offset of 10,000.
     */
    public void setServerTimeOffset(String dateTimeAttribute) {
        if (TextUtils.isEmpty(dateTimeAttribute) == false) {
            final long t = Utility.parseTimeToMs(dateTimeAttribute, "yyyy-MM-dd'T'HH:mm:ssZ");
            ServerTimeOffsetMs = System.currentTimeMillis() - t;
        }
    }

    public void setTileServerEU(String csTilesServerEu) {
        if (csTilesServerEu == null) throw new IllegalArgumentException("Attempt to change tile server with null path");
        this.ServerTtsEU = csTilesServerEu;
        UserPreferences.setCsServer(csTilesServerEu, ServerType.TileServer, ServerRegion.Europe);
    }

    public void setTileServerNA(String csTilesServerNa) {
        if (csTilesServerNa == null) throw new IllegalArgumentException("Attempt to change tile server with null path");
        this.ServerTtsNA = csTilesServerNa;
        UserPreferences.setCsServer(csTilesServerNa, ServerType.TileServer, ServerRegion.NorthAmerica);
    }

    public enum ServerType {
        ApiServer,
        TileServer
    }

}
