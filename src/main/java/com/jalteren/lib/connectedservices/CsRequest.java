/*
 * Builds query-string requests for a set of server API actions. A CsRequest is created from a
 * Type, and createDefaultHash uses it to pick a default parameter map from one of the nested
 * Params classes and a server path from CsDataStore or ServerInfo. Callers then set or remove
 * parameters and call getUri or getMOSIUri, which join the path with every parameter whose value
 * is neither null nor empty. Each nested class has a static getDefaultParamHash that starts from a
 * base map, adds its action string and defaults, and sometimes clears the base token. Static
 * helpers create and persist an installation id, and compute SHA-1 tokens from pipe-joined,
 * lowercased fields for registration, authentication and password reset.
 */
package com.jalteren.lib.connectedservices;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.jalteren.lib.UserPreferences;
import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.mapitems.cameras.CameraDetailRequestParams;
import com.jalteren.lib.mapitems.cameras.CameraImageRequestParams;
import com.jalteren.lib.mapitems.gasstations.GasStationBoxRequestParams;
import com.jalteren.lib.mapitems.gasstations.GasStationDetailsRequestParams;
import com.jalteren.lib.predictiongraph.RouteTravelTimesParams;
import com.jalteren.lib.traffic.index.MobileTrafficRealtimeBox;
import com.jalteren.lib.util.Utility;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Class represents one of the request to CS server.
 * It contains current parameters set.
 * 
 */
public class CsRequest {

    /**
     * Algorithm name given to MessageDigest.getInstance when a new installation id is hashed. If
     * the platform has no such digest, getInstallationIdHash logs the exception and stores the
     * unhashed random text instead.
     */
    private static final String ENCRYPTION_TYPE = "MD5";
    
    /**
     * Base path that every built Uri starts from. It is chosen per Type in createDefaultHash, can
     * be replaced by the longitude constructor or setServerPath, and goes into the Uri as already
     * encoded text.
     */
    private String mServerPath;
    /**
     * Query parameters by name. Defaults often hold null or "" as placeholders. Such entries stay
     * in the map, so hasKey reports them, but getUri and getMOSIUri leave them out of the query.
     */
    private HashMap<String, String> mParamHash;
    /**
     * Request kind fixed at construction and copied by clone. It selects the defaults in
     * createDefaultHash and is separate from the action string that getCsApiName returns.
     */
    private Type mCsApiName;
    /**
     * Defaults to GET. clone copies this field and the cookie flag.
     */
    private int mHttpConnectionType = HTTP_TYPE_GET;
    /**
     * Starts false and is only stored, read through isCookiesEnabled and copied by clone within
     * this class.
     */
    private boolean mCookiesEnabled = false;
    
    /**
     * Http request type constant.
     */
    public static final int HTTP_TYPE_GET = 1;
    
    /**
     * Http request type constant.
     */
    public static final int HTTP_TYPE_POST = 2;
    
    /**
     * Creates an instance of request class.
     */
    private CsRequest() {
        // Only clone calls this constructor. It fills the map with the base keys and the current
        // API server, and clone then overwrites both fields, so these values never reach a Uri
        // built from a clone.
        mParamHash = Params.getDefaultParamHash();
        mServerPath = CsDataStore.getInstance().getApiServer();
    }
    
    /**
     * Creates an instance of request class.
     * @param requestType request type.
     */
    public CsRequest(Type requestType) {
        // The type is stored first; createDefaultHash then sets both the map and the server path
        // from it.
        this.mCsApiName = requestType;
        createDefaultHash(this.mCsApiName);
    }
    
    public CsRequest(Type requestType, int longitudeE6) {
        this.mCsApiName = requestType;
        createDefaultHash(requestType);
        // This assignment comes after createDefaultHash, so for every type it replaces the path
        // the type chose, including the tile, Azure or ServerInfo server of the types that use
        // one.
        this.mServerPath = CsDataStore.getInstance().getApiServer(longitudeE6);
    }
    
    /**
     * Sets request type (HTTP_TYPE_GET or HTTP_TYPE_POST). 
     * @param httpConnectionType - request type (HTTP_TYPE_GET or HTTP_TYPE_POST)
     */
    public void setHttpConnectionType(int httpConnectionType) {
        // No check is made. Any int is stored, and a value other than HTTP_TYPE_GET or
        // HTTP_TYPE_POST makes isHttpGet and isHttpPost both return false.
        this.mHttpConnectionType = httpConnectionType;
    }
    
    /**
     * Returns whether request is HTTP GET request. 
     */
    public boolean isHttpGet() {
        // Compared by value against the constant, so the default field value counts as GET until
        // setHttpConnectionType changes it.
        return this.mHttpConnectionType == HTTP_TYPE_GET;
    }

    /**
     * Returns whether request is HTTP POST request. 
     */
    public boolean isHttpPost() {
        return this.mHttpConnectionType == HTTP_TYPE_POST;
    }
    
    /**
     * Returns whether cookies are enabled for HTTP request. 
     */
    public boolean isCookiesEnabled() {
        return mCookiesEnabled;
    }

    /**
     * Sets whether cookies are enabled for HTTP request. 
     */
    public void setCookiesEnabled(boolean cookiesEnabled) {
        this.mCookiesEnabled = cookiesEnabled;
    }

    /**
     * Gets request action name. 
     * @return request action name
     */
    public String getCsApiName() {
        // Reads the action parameter rather than the enum. It returns the action text from the
        // defaults, such as "Mobile.Route.Find", or whatever a caller later stored under that key.
        // It returns null once the key has been removed.
        return getParameter(CsRequest.Params.PARAM_ACTION);
    }
    
    /**
     * Gets request type.  
     * @return request type
     */
    public Type getCsApiType() {
        // Returns the enum from construction. After a caller overwrites the action parameter, this
        // may no longer match getCsApiName.
        return this.mCsApiName;
    }
    
    /**
     * Gets request uri. 
     */
    public Uri getUri() {
        Uri.Builder uriBuilder = new Uri.Builder();
        // encodedPath takes the server path verbatim, so it is not percent-encoded again. Only the
        // query keys and values added below are encoded by the builder.
        uriBuilder.encodedPath(mServerPath);

        // Iteration follows HashMap order, so the order of query parameters in the Uri is not the
        // order in which they were set.
        Set<String> keys = mParamHash.keySet();
        for (String key : keys) {
            String value = mParamHash.get(key);
            // Null and "" are skipped, so placeholder defaults stay out of the query. Setting a
            // parameter to "" therefore drops it from the Uri just as removing it would, though
            // the key stays in the map.
            if (value == null || value.length() == 0)
                continue;
            // appendQueryParameter encodes both key and value. Callers pass raw text such as
            // "47.6|-122.3", and the builder writes the '|' as %7C.
            uriBuilder.appendQueryParameter(key, value);
        }
        
        // Each call builds a new Uri from the current map and path, so parameters set later show
        // up in the next call's result.
        return uriBuilder.build();
    }

    /**
     * Gets request uri for MOSI with Azure
     */
    public Uri getMOSIUri(String APIrequest) {
        // Stays null when APIrequest is null or empty. That null is returned as is, so callers of
        // this method must check for it.
        Uri builtUri = null;
        if (APIrequest != null && !TextUtils.isEmpty(APIrequest)){
            Uri.Builder uriBuilder = new Uri.Builder();
            // The extra segment is joined with one '/' and is not encoded: server path "P" and
            // request "cameras" give the path "P/cameras".
            uriBuilder.encodedPath(mServerPath + "/" + APIrequest);
            
            // Same filtering as getUri: only parameters with a non-null, non-empty value are
            // appended, in HashMap order.
            Set<String> keys = mParamHash.keySet();
            for (String key : keys) {
                String value = mParamHash.get(key);
                if (value == null || value.length() == 0)
                continue;
                uriBuilder.appendQueryParameter(key, value);
            }
            builtUri = uriBuilder.build();
        }
        return builtUri;
    } 
    
    /**
     * Sets string value for request parameter. 
     * If parameter with same name already exists will override it's value.
     * @param name - param name
     * @param value - param value
     */
    public CsRequest setParameter(String name, String value) {
        // HashMap accepts a null value, which keeps the key but leaves it out of the Uri.
        // Returning this lets calls be chained, such as setParameter(a, 1).setParameter(b, "x").
        this.mParamHash.put(name, value);
        return this;
    }

    /**
     * Sets boolean value for request parameter. 
     * If parameter with same name already exists will override it's value.
     */
    public CsRequest setParameter(String name, boolean value) {
        // String.valueOf gives "true" or "false", the same text as Params.TRUE and Params.FALSE.
        String strValue = String.valueOf(value);
        return this.setParameter(name, strValue);
    }
    
    /**
     * Sets integer value for request parameter. 
     * If parameter with same name already exists will override it's value.
     */
    public CsRequest setParameter(String name, int value) {
        // Stored as plain decimal text: -122300000 becomes "-122300000".
        String strValue = String.valueOf(value);
        return this.setParameter(name, strValue);
    }
    
    /**
     * Sets long value for request parameter. 
     * If parameter with same name already exists will override it's value.
     */
    public CsRequest setParameter(String name, long value) {
        // Stored as decimal text with no "L" suffix: 1234567890123L becomes "1234567890123".
        String strValue = String.valueOf(value);
        return this.setParameter(name, strValue);
    }

    /**
     * Sets double value for request parameter. 
     * If parameter with same name already exists will override it's value.
     */
    public CsRequest setParameter(String name, double value) {
        // Uses Double.toString form: 47.6 gives "47.6", 1 gives "1.0", and very small or large
        // values give exponent text such as "1.0E-5".
        String strValue = String.valueOf(value);
        return this.setParameter(name, strValue);
    }
    
    /**
     * Sets double array for request parameter. 
     * If parameter with same name already exists will override it's value.
     */
    public CsRequest setParameter(String name, double... value) {
        // A single double argument binds to the double overload above, because Java prefers a
        // non-varargs match. With two or more values this overload joins the first two with '|'.
        return setParameterSeparated(name, '|', value);
    }
    
    /**
     * Sets the first two doubles with given separator for request parameter. 
     * If parameter with same name already exists will override it's value.
     */
    public CsRequest setParameterSeparated(String name, char separator, double... value) {
        // Only value[0] and value[1] are read. An array shorter than two throws
        // ArrayIndexOutOfBoundsException, and elements after the second are dropped. Example:
        // (name, ',', 47.6, -122.3) stores "47.6,-122.3".
        StringBuilder builder = new StringBuilder();
        builder.append(value[0]);
        builder.append(separator);
        builder.append(value[1]);
        mParamHash.put(name, builder.toString());
        return this;
    }
    
    /**
     * Sets the first two strings with given separator for request parameter. 
     * If parameter with same name already exists will override it's value.
     */
    public CsRequest setParameterSeparated(String name, char separator, String... value) {
        // StringBuilder appends a null element as the text "null", so the parameter is sent rather
        // than skipped: (name, '|', "a", null) stores "a|null".
        StringBuilder builder = new StringBuilder();
        builder.append(value[0]);
        builder.append(separator);
        builder.append(value[1]);
        mParamHash.put(name, builder.toString());
        return this;
    }
    
    /**
     * Sets the first two strings with comma separator for request parameter. 
     * If parameter with same name already exists will override it's value.
     */
    public CsRequest setParameter(String name, String... value) {
    	// A single String argument binds to setParameter(String, String) instead. Like the
    	// separated forms, this reads only the first two values: ("x", "y", "z") stores "x,y".
    	StringBuilder builder = new StringBuilder();
    	builder.append(value[0]);
    	builder.append(',');
    	builder.append(value[1]);
    	
        this.mParamHash.put(name, builder.toString());
        return this;
    }
    
    /**
     * Removes request parameter by it name.
     * @param name - parameter name 
     */
    public String removeParameter(String name) {
        // Returns the value that was removed. It returns null both when the key was absent and
        // when the key held null.
        return this.mParamHash.remove(name);
    }
    
    /**
     * Reads request parameter by it name.
     * @param name - parameter name
     */
    public String getParameter(String name) {
        // Returns null both for a missing key and for a key holding null. Use hasKey to tell these
        // cases apart.
        return this.mParamHash.get(name);
    }
    
    /**
     * Returns whether request has requested parameter.
     * @param name - parameter name
     */
    public boolean hasKey(String name) {
        // True for placeholder keys with null or "" values too, even though those never appear in
        // a built Uri.
        return this.mParamHash.containsKey(name);
    }

    /**
     * Returns request parameters set.
     */
    public Set<String> getParams() {
        // The result is the map's live key view. It reflects later changes, and removing a name
        // from it removes that parameter from this request.
        return this.mParamHash.keySet();
    }
    
    /**
     * Sets request server path.
     * @param serverPath - request server path
     */
    public CsRequest setServerPath(String serverPath) {
        // Replaces the type's server for this request only. A clone made afterwards copies the new
        // path, and a clone made before keeps the old one.
        this.mServerPath = serverPath;
        return this;
    }
    
    /**
     * Creates a copy of this request object.
     */
    @Override
    public CsRequest clone() {
        // The private constructor builds a default map and server path, and both are replaced
        // below. The path, type, parameters, HTTP method and cookie flag are copied.
        CsRequest clone = new CsRequest();

        // A fresh map, so a later setParameter on either request does not affect the other. The
        // String values are shared between the two maps, and Strings cannot change.
        HashMap<String, String> clone_params = new HashMap<String, String>();
        for(Map.Entry<String, String> param:mParamHash.entrySet()) {
        	clone_params.put(param.getKey(), param.getValue());
        }
        clone.mServerPath = mServerPath;
        clone.mCsApiName = mCsApiName;
        clone.mParamHash = clone_params;
        clone.mHttpConnectionType = mHttpConnectionType;
        clone.mCookiesEnabled = mCookiesEnabled;
        
        return clone;
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Static methods region.
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Gets request installation id.
     */
    public static String getInstallationIdHash() {
        // Returns the stored id when one exists. Otherwise it creates, logs and stores a new one,
        // so later calls return that same value for as long as preferences keep it.
        String installationIdHash = UserPreferences.getInstallationIdHash();
        // A null or empty stored value is treated as a new installation, and only in that case is
        // the stored device id cleared.
        if (TextUtils.isEmpty(installationIdHash)) {
            // Clear stored device id for the new installation.
            UserPreferences.setDeviceId(null);
            
            try {
                SecureRandom random = new SecureRandom();
                // 130 random bits written in base 32 give at most 26 characters (130 / 5 = 26).
                // This text only serves as input to the digest below.
                installationIdHash = new BigInteger(130, random).toString(32);
                MessageDigest md = MessageDigest.getInstance(ENCRYPTION_TYPE);
                // getBytes uses the platform default charset. The base-32 text holds only ASCII
                // digits and lowercase letters, so any ASCII-compatible charset gives the same
                // bytes.
                byte[] messageDigest = md.digest(installationIdHash.getBytes());
                // Signum 1 reads the 16-byte digest as a non-negative number, so toString(16)
                // never produces a minus sign.
                BigInteger number = new BigInteger(1, messageDigest);
                // toString drops leading zeros. A digest whose first byte is 0x0a gives 31 hex
                // digits, and one starting with bytes 0x00 0x3f gives 30.
                installationIdHash = number.toString(16);
                
                // Pad to get 32.
                while(installationIdHash.length() < 32) {
                    // Each pass adds one zero: 31 digits "a…" become "0a…". This restores the
                    // fixed 32-character hex form of the 128-bit digest.
                    installationIdHash = "0" + installationIdHash;
                }
                
            } catch (NoSuchAlgorithmException e) {
                // When the digest is unavailable, installationIdHash still holds the base-32
                // random text, and that text is logged and stored as the id.
                JalterenDebug.LogE(e.getMessage());
            }
            
            JalterenDebug.LogD("Generated new installation ID: " + installationIdHash);
            // Persisted so that the next call finds a non-empty value and returns it without
            // generating again.
            UserPreferences.setInstallationIdHash(installationIdHash);
        }
        
        return installationIdHash;
    }
    
    /**
     * Gets application version.
     */
    public static String getApplicationVersion(Context pContext) {
        // Delegates to Utility with the given context and adds nothing of its own.
        return Utility.getAppVersion(pContext);
    }

    /**
     * Create and returns sha1 token for JALTEREN CS service device registration.
     * @param deviceIdAsMd5Hash
     * @param pAppVersion
     * @return sha1 token value.
     */
    public static String getTokenForDeviceRegister(String deviceIdAsMd5Hash, String pAppVersion){
        // Six fields joined by '|' in a fixed order. Changing the order, the separator or the
        // field set changes the SHA-1 result. A null field is formatted as the text "null", so it
        // still takes its place in the string.
        String params = String.format("%s|%s|%s|%s|%s|%s",
                ServerInfo.getCurrentServerInfo().getVendorId(),
                deviceIdAsMd5Hash,
                pAppVersion,
                Utility.getDeviceModel(),
                Utility.getSystemVersion(),
                ServerInfo.getCurrentServerInfo().getVendorToken()
                );
        
        // Lowercasing uses a fixed locale, so device locales with special casing rules, such as
        // Turkish, where "I" does not become "i", do not change the text or the token.
        String paramLower = params.toLowerCase(Locale.US);
         
        // Utility.getSha1String computes the digest of the lowercased text, and that method also
        // decides the output format.
        return Utility.getSha1String(paramLower);
    }
    
    /**
     * Create and returns sha1 token for JALTEREN CS service user registration by e-mail.
     * @param deviceIdAsMd5Hash
     * @param pAppVersion
     * @param email
     * @param password
     * @param locale
     * @return sha1 token value.
     */
    public static String getTokenForDeviceRegisterEmail(String deviceIdAsMd5Hash, String pAppVersion
                                                        , String email, String password, String locale){
        // Ten fields. The first five match getTokenForDeviceRegister, followed by email, device
        // name, locale, password and vendor token, so this result differs from the plain register
        // token for the same device.
        final String params = String.format("%s|%s|%s|%s|%s|%s|%s|%s|%s|%s",
                ServerInfo.getCurrentServerInfo().getVendorId(),
                deviceIdAsMd5Hash,
                pAppVersion,
                Utility.getDeviceModel(),
                Utility.getSystemVersion(),
                email,
                Utility.getDeviceName(),
                locale,
                password,
                ServerInfo.getCurrentServerInfo().getVendorToken()
                );
        
        // Lowercasing also covers the email and password, so two passwords that differ only in
        // letter case give the same token.
        final String paramLower = params.toLowerCase(Locale.US);
         
        return Utility.getSha1String(paramLower);
    }
    
    /**
     * Create and returns sha1 token for JALTEREN CS service device authentication.
     * @param jalterenDeviceId
     * @param deviceIdAsMd5Hash
     * @return sha1 token value.
     */
    public static String getTokenForDeviceAuth(String jalterenDeviceId, 
                                                              String deviceIdAsMd5Hash){
        // Only three fields: vendor id, JALTEREN device id and hashed device id. There is no vendor
        // token and no app version, unlike the register tokens.
        final String params = String.format("%s|%s|%s",
                ServerInfo.getCurrentServerInfo().getVendorId(),
                jalterenDeviceId,
                deviceIdAsMd5Hash
                );
        
        // Same fixed-locale lowercasing as the register tokens. A hashed device id that is already
        // lowercase hex is unchanged by it.
        final String paramLower = params.toLowerCase(Locale.US);
         
        return Utility.getSha1String(paramLower);
    }
    
    /**
     * Create and returns sha1 token for JALTEREN CS service password reset.
     * @param pEmail
     * @return sha1 token value.
     */
    public static String getTokenForResetPassword(String pEmail){
        // Three fields in the order vendor id, email, vendor token: values V, E and T give the
        // text "V|E|T" before lowercasing and hashing.
        final String params = String.format("%s|%s|%s",
        		ServerInfo.getCurrentServerInfo().getVendorId(),
                pEmail,
                ServerInfo.getCurrentServerInfo().getVendorToken()
                );
        
        // Lowercasing makes the token independent of the letter case in which the email was typed.
        final String paramLower = params.toLowerCase(Locale.US);
         
        return Utility.getSha1String(paramLower);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Private methods region.
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Creates request by type.
     */
    private void createDefaultHash(Type type) {
        String serverPath = null;
        // Each case assigns both the map and the path. The single setServerPath call after the
        // switch stores whichever path the case chose.
        switch (type) {
        case CameraImage:
            mParamHash = CameraImageRequestParams.getMosiParamHash();
            // The only case that uses the Azure URL from ServerInfo and the MOSI parameter map.
            serverPath = ServerInfo.getCurrentServerInfo().getAzureInfo().getAzureUrl();
            break;
        case CameraData:
            mParamHash = CameraDetailRequestParams.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;    
        case CommunitySummary:
            mParamHash = CommunitySummary.getDefaultParamHash();
            // This case and the DeviceAuth, DeviceRegister, DeviceVerifyPin, UserCheck and
            // UserResetPassword cases use ServerInfo.getServer() instead of the data store's API
            // server.
            serverPath = ServerInfo.getCurrentServerInfo().getServer();
            break;
        case GasStationBox:
            mParamHash = GasStationBoxRequestParams.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case GasStationGet:
            mParamHash = GasStationDetailsRequestParams.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case ContributorsTop:
            mParamHash = ContributorsTop.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case DeviceAuth:
            mParamHash = DeviceAuth.getDefaultParamHash();
            serverPath = ServerInfo.getCurrentServerInfo().getServer();
            break;
        case DeviceRegister:
            mParamHash = DeviceRegister.getDefaultParamHash();
            serverPath = ServerInfo.getCurrentServerInfo().getServer();
            break;
        case DeviceVerifyPin:
            mParamHash = DeviceVerifyPin.getDefaultParamHash();
            serverPath = ServerInfo.getCurrentServerInfo().getServer();
            break;
        case IncidentCancel:
            mParamHash = IncidentCancel.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case IncidentReport:
            mParamHash = IncidentReport.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case IncidentReview:
            mParamHash = IncidentReview.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case IncidentsBox:
            mParamHash = IncidentsBox.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case IncidentsGet:
            mParamHash = IncidentsGet.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case IncidentsRadius:
            mParamHash = IncidentsRadius.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case LocationCreate:
            mParamHash = LocationCreate.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case LocationUpdate:
            mParamHash = LocationUpdate.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case LocationGet:
            mParamHash = LocationGet.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case LocationDelete:
            mParamHash = LocationDelete.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case LookupGeo:
            mParamHash = LookupGeo.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case RouteFind:
            mParamHash = RouteFind.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case RouteGet:
            mParamHash = RouteGet.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case RoutePromote:
            mParamHash = RoutePromote.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case RouteTravelTimes:
            mParamHash = RouteTravelTimesParams.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case SendPHS:
            mParamHash = SendPHS.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case SpeedsTMCs:
            mParamHash = SpeedsTMCs.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case TileTraffic:
            mParamHash = TileTraffic.getDefaultParamHash();
            // The only case that uses the tile server from CsDataStore.
            serverPath = CsDataStore.getInstance().getTileServer();
            break;
        case UserChangePassword:
            mParamHash = UserChangePassword.getDefaultParamHash();
            // getServer(true) appears only here and for UserRegisterEmail. The flag is passed as
            // is.
            serverPath = ServerInfo.getCurrentServerInfo().getServer(true);
            break;
        case UserCheck:
            mParamHash = UserCheck.getDefaultParamHash();
            serverPath = ServerInfo.getCurrentServerInfo().getServer();
            break;
        case UserRegisterEmail:
            mParamHash = UserRegisterEmail.getDefaultParamHash();
            serverPath = ServerInfo.getCurrentServerInfo().getServer(true);
            break;
        case UserResetPassword:
            mParamHash = UserResetPassword.getDefaultParamHash();
            serverPath = ServerInfo.getCurrentServerInfo().getServer();
            break;
        case UserSummary:
            mParamHash = UserSummary.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case UserUpdate:
            mParamHash = UserUpdate.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case ConsumerSettingsSet:
            mParamHash = ConsumerSettingsSet.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case ConsumerSettingsDelete:
            mParamHash = ConsumerSettingsDelete.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case UserChangeContact:
        	mParamHash = UserChangeContact.getDefaultParamHash();
        	serverPath = CsDataStore.getInstance().getApiServer();
        	break;
        case MobilePositionDecode:
        	mParamHash = MobilePositionDecode.getDefaultParamHash();
        	serverPath = CsDataStore.getInstance().getApiServer();
        	break;
        case MobileRouteEncode:
            mParamHash = MobileRouteEncode.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case MobileLocationEncode:
            mParamHash = MobileLocationEncode.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;
        case MobileTrafficRealtimeBox:
            mParamHash = MobileTrafficRealtimeBox.getDefaultParamHash();
            serverPath = CsDataStore.getInstance().getApiServer();
            break;    
        // CameraBox, CameraRadius and TileSets have no case above and land here. This method gives
        // them neither a map nor a path.
        default:
            break;
        }
        
        // Runs once after the switch for every type, so the path comes only from the matching
        // case, or is null from the default branch.
        setServerPath(serverPath);
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Nested classes region.
    //
    ///////////////////////////////////////////////////////////////////////////

    /**
     * Jalteren parameters abstract class.
     * This class must be superclass of all request parameter classes.
     *
     */
    public static abstract class Params {
        /**
         * Placeholder value: it keeps a key in the map while getUri and getMOSIUri leave it out of
         * the query.
         */
        public static final String EMPTY = "";
        public static final String TRUE = "true";
        public static final String FALSE = "false";
        public static final String PARAM_COMPRESS = "compress";
        public static final String PARAM_ECHO = "echoinputparameters";
        public static final String PARAM_PHS = "phsx";
        public static final String PARAM_FULL_TMC = "fulltmc";
        public static final String PARAM_TOKEN = "token";
        public static final String PARAM_ACTION = "action";
        public static final String PARAM_APP_VERSION = "appversion";
        /**
         * Base map for most request classes. Five keys start as EMPTY and so stay out of a Uri
         * until set. The app version and token are read from UserPreferences and CsDataStore when
         * this runs, so a map built before a token is stored carries the value CsDataStore held at
         * that moment. The static getDefaultParamHash methods in subclasses hide this one rather
         * than override it, so each caller names the class it wants.
         */
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = new HashMap<String, String>();
            paramHash.put(PARAM_ACTION, EMPTY);
            paramHash.put(PARAM_COMPRESS, EMPTY);
            paramHash.put(PARAM_ECHO, EMPTY);
            paramHash.put(PARAM_FULL_TMC, EMPTY);
            paramHash.put(PARAM_PHS, EMPTY);
            paramHash.put(PARAM_APP_VERSION, UserPreferences.getAppVersion());
            paramHash.put(PARAM_TOKEN, CsDataStore.getInstance().getAuthToken());
            return paramHash;
        }
    }

    /**
     * Parameters representation for Azure device authentication.
     */
    public static class DeviceAuthAzure extends Params {
        public static final String PARAM_CONSUMER_ID = "consumerid";
        public static final String PARAM_HARDWARE_ID = "hardwareid";
        public static final String PARAM_LOCALE = "locale";
        public static final String PARAM_VENDOR_ID = "vendorid";

        /**
         * Adds the vendor id, locale "en" and null placeholders for the hardware and consumer ids
         * to the base map. Those two ids stay out of the Uri until set. No case in
         * createDefaultHash builds this class.
         */
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_VENDOR_ID, ServerInfo.getCurrentServerInfo().getVendorId());
            paramHash.put(PARAM_HARDWARE_ID, null);
            paramHash.put(PARAM_CONSUMER_ID, null);
            paramHash.put(PARAM_LOCALE, "en");
            return paramHash;
        }
    }

    public static class UserChangePassword extends Params {
        public static final String PARAM_OLD_PASSWORD = "oldpassword";
        public static final String PARAM_PASSWORD = "password";
        public static final String ACTION = "Mobile.User.ChangePassword";
        
        /**
         * Both password keys start null, so neither is sent until set. createDefaultHash pairs
         * this map with getServer(true).
         */
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_PASSWORD, null);
            paramHash.put(PARAM_OLD_PASSWORD, null);
            return paramHash;
        }
    }
    
    /**
     * Parameters representation for User Check request.
     *
     */
    public static class UserCheck extends UserResetPassword {
        public final static String ACTION = "Mobile.User.Check";
        
        public static HashMap<String, String> getDefaultParamHash() {
            // Starts from the reset-password map, so it also carries the vendor id, a null token
            // and a null email. Only the action text differs.
            HashMap<String, String> paramHash = UserResetPassword.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);

            return paramHash;
        }
    }
    
    /**
     * Parameters representation for User Reset Password request.
     *
     */
    public static class UserResetPassword extends Params {
        public static final String PARAM_VENDOR_ID = "vendorid";
        public final static String ACTION = "Mobile.User.ResetPassword";
        public static final String PARAM_EMAIl = "email";
        
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_VENDOR_ID, ServerInfo.getCurrentServerInfo().getVendorId());
            // Replaces the base auth token with null, so no token is sent unless the caller sets
            // one. getTokenForResetPassword builds a value from vendor id, email and vendor token.
            paramHash.put(Params.PARAM_TOKEN, null);
            paramHash.put(PARAM_EMAIl, null);
            return paramHash;
        }
    }
    
    /**
     * Parameters representation for ConsumerSettingsDelete request.
     *
     */
    public static class ConsumerSettingsDelete extends ConsumerSettingsSet {
        public static final String ACTION = "Mobile.ConsumerSettings.Delete";
        
        public static HashMap<String, String> getDefaultParamHash() {
            // Built from the base map rather than from ConsumerSettingsSet's. The result matches
            // that map apart from the action, because the Set map adds nothing but its action.
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            return paramHash;
        }
    }
    
    /**
     * Parameters representation for ConsumerSettingsSet request.
     *
     */
    public static class ConsumerSettingsSet extends Params {
        public static final String ACTION = "Mobile.ConsumerSettings.Set";
        /**
         * Not in the defaults, so no postdata key exists until a caller sets it.
         */
        public static final String PARAM_POSTDATA = "postdata";
        
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            return paramHash;
        }
    }
    
    /**
     * Parameters representation for UserUpdate request.
     *
     */
    public static class UserUpdate extends Params {
        public static final String PARAM_DISPLAY_NAME = "displayname";
        public static final String ACTION = "Mobile.User.Update";
        
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            // Null placeholder, so the display name is sent only after it is set.
            paramHash.put(PARAM_DISPLAY_NAME, null);
            return paramHash;
        }
    }
    
    /**
     * Parameters representation for UserSummary request.
     *
     */
    public static class UserSummary extends Params {
        public static final String PARAM_OUTPUT_FIELDS = "outputfields";
        public static final String ACTION = "Mobile.User.Summary";
        public static final String OUTPUT_FIELDS_ALL = "all";
        
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            // Output fields default to "all", so this key is sent unless changed or removed.
            paramHash.put(PARAM_OUTPUT_FIELDS, OUTPUT_FIELDS_ALL);
            return paramHash;
        }
    }
    
    /**
     * Parameters representation for User Login request.
     *
     */
    public static class UserLogin extends DeviceRegister {
        public static final String PARAM_PASSWORD = "password";
        public static final String PARAM_USER_ID = "userid";
        public static final String ACTION = "Mobile.User.Login";
        
        public static HashMap<String, String> getDefaultParamHash() {
            // Starts from DeviceRegister's map, so it carries device model, system version, vendor
            // id and a null token, then adds empty userid and password placeholders. No Type case
            // in createDefaultHash builds this class.
            HashMap<String, String> paramHash = DeviceRegister.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_USER_ID, EMPTY);
            paramHash.put(PARAM_PASSWORD, EMPTY);
            return paramHash;
        }
    }
    
    public static class TileTraffic extends Params {
        public static final String PARAM_ZOOM = "zoom";
        public static final String PARAM_WIDTH = "width";
        public static final String PARAM_STARTTIME = "starttime";
        public static final String PARAM_SPEEDBUCKET_ID = "speedbucketid";
        public static final String PARAM_PENWIDTH = "penwidth";
        public static final String PARAM_OPACITY = "opacity";
        public static final String PARAM_HEIGHT = "height";
        public static final String PARAM_FRC_LEVEL = "frclevel";
        public static final String PARAM_FORMAT = "format";
        public static final String PARAM_COVERAGE = "coverage";
        public static final String PARAM_CENTER = "center";
        public static final String PARAM_QUADKEY = "quadkey";
        public static final String COVERAGE_RTEX = "8";
        public static final String COVERAGE_ALL = "255";
        public static final String FORMAT_PNG = "png";
        public static final String FORMAT_GIF = "gif";
        /**
         * One value shared by width and height, so the default tile is 256 by 256.
         */
        public static final String WIDTH_HEIGHT = "256";
        public static final String SPEEDBUCKET_DEFAULT = "364253195";
        public static final String SPEEDBUCKET_DIFFERENCE = "764333297";
        public static final String ACTION = "Mobile.Tile.Traffic";

        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            // Puts the same auth token the base map already holds, read again from CsDataStore.
            paramHash.put(PARAM_TOKEN, CsDataStore.getInstance().getAuthToken());
            paramHash.put(PARAM_ACTION, ACTION);
            // Center, coverage, frc level, pen width and zoom start null and stay out of the Uri
            // until set. Format, size and speed bucket start with real values and are sent as they
            // are.
            paramHash.put(PARAM_CENTER, null);
            paramHash.put(PARAM_COVERAGE, null);
            paramHash.put(PARAM_FORMAT, FORMAT_PNG);
            paramHash.put(PARAM_FRC_LEVEL, null);
            paramHash.put(PARAM_HEIGHT, WIDTH_HEIGHT);
            paramHash.put(PARAM_PENWIDTH, null);
            paramHash.put(PARAM_SPEEDBUCKET_ID, SPEEDBUCKET_DEFAULT);
            paramHash.put(PARAM_WIDTH, WIDTH_HEIGHT);
            paramHash.put(PARAM_ZOOM, null);
            return paramHash;
        }
    }

    public static class SpeedsTMCs extends Params {
        public static final String PARAM_CONGESTION_REPORT_TYPE = "congestionreporttype";
        public static final String PARAM_STARTTIME = "starttime";
        public static final String PARAM_COVERAGE = "coverage";
        public static final String PARAM_FRC_LEVEL = "frclevel";
        public static final String PARAM_TMCS = "tmcs";
        public static final String PARAM_INTERVAL = "interval";
        public static final String PARAM_CONGESTION_FILTER = "congestionfilter";
        public static final String PARAM_DURATION = "duration";
        public static final String PARAM_UNITS = "units";
        public static final String PARAM_INCLUDE_SUMMARY = "includesummary";
        public static final String PARAM_SPEED_FILTER = "speedfilter";
        public static final String PARAM_SPEED_OUTPUT_FIELDS = "speedoutputfields";
        public static final String PARAM_SPEEDBUCKET_OUTPUT_FILTER = "speedbucketoutputfilter";
        public static final String SPEED_OUTPUT_FIELD_ALL = "all";
        public static final String SPEED_OUTPUT_FIELD_REFERENCE = "reference";
        public static final String SPEED_OUTPUT_FIELD_SPEED = "speed";
        public static final String SPEED_OUTPUT_FIELD_AVERAGE = "average";
        public static final String SPEED_OUTPUT_FIELD_DELTA = "delta";
        public static final String SPEED_OUTPUT_FIELD_TTM = "ttm";
        public static final String SPEED_OUTPUT_FIELD_CONGESTION = "congestion";
        public static final String PARAM_SPEEDBUCKET_ID = "speedbucketid";
        public static final String ACTION = "Mobile.Speeds.TMCs";

        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            // Only the output fields get a value here. Every other key in this class is absent
            // until a caller sets it.
            paramHash.put(PARAM_SPEED_OUTPUT_FIELDS, SPEED_OUTPUT_FIELD_ALL);
            return paramHash;
        }
    }
    
    /**
     * SendPHS request parameters representation.
     *
     */
    public static class SendPHS extends Params {
        public static final String PARAM_ANONYMOUS_VEHICLE_ID = "anonymousvehicleid";
        public static final String PARAM_USER_INITIATED = "UserInitiated";
        /**
         * The key "phs" differs from the base PARAM_PHS "phsx", which this constant hides inside
         * the class. The default map holds both keys, each empty.
         */
        public static final String PARAM_PHS = "phs";
        public static final String ACTION = "Mobile.Send.PHS";

        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_ANONYMOUS_VEHICLE_ID, EMPTY);
            paramHash.put(PARAM_PHS, EMPTY);
            paramHash.put(PARAM_USER_INITIATED, EMPTY);
            return paramHash;
        }
    }
    
    public static class RoutePromote extends Params {
        public static final String PARAM_ROUTE_ID = "routeid";
        public static final String PARAM_ENABLED = "enabled";
        public static final String ACTION = "Mobile.Route.Promote";
        
        public static HashMap<String, String> getDefaultParamHash() {
            // Uses RouteFind's map even though the class extends Params, so it carries every
            // route-find placeholder as well as routeid and enabled. The action is then replaced.
            HashMap<String, String> paramHash = RouteFind.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_ROUTE_ID, EMPTY);
            paramHash.put(PARAM_ENABLED, EMPTY);
            return paramHash;
        }
    }

    public static class RouteGet extends RouteFind {
        public static final String PARAM_ROUTE_ID = "routeid";
        public static final String ACTION = "Mobile.Route.Get";

        public static HashMap<String, String> getDefaultParamHash() {
            // Inherits every RouteFind placeholder. Only the action and the empty routeid are
            // changed or added.
            HashMap<String, String> paramHash = RouteFind.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_ROUTE_ID, EMPTY);
            return paramHash;
        }
    }
    
    public static class LookupGeo extends Params {
        public static final String PARAM_FREEFORM = "freeform";
        public static final String PARAM_GEOCODE_INPUT = "geocodeinput";
        public static final String ACTION = "Mobile.Lookup.Geo";

        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_GEOCODE_INPUT, EMPTY);
            // The free-form flag starts as "true", so it is sent by default while the geocode
            // input stays out until set.
            paramHash.put(PARAM_FREEFORM, TRUE);
            return paramHash;
        }
    }
    
    public static class RouteFind extends Params {
        public static final String PARAM_MAX_ALTERNATIVES = "maxalternates";
        public static final String MAX_ALTERNATES_1 = "1";
        public static final String MAX_ALTERNATES_2 = "2";
        public static final String PARAM_DEPARTURE_TIME = "departuretime";
        public static final String PARAM_ARRIVAL_TIME = "arrivaltime";
        public static final String PARAM_USE_TRAFFIC = "usetraffic";
        public static final String PARAM_COLLAPSE_MANEUVERS = "collapsemaneuvers";
        public static final String PARAM_ROUTE_TYPE = "routetype";
        public static final String PARAM_GEOMETRY_TOLERANCE = "geometrytolerance";
        public static final String PARAM_UNITS = "units";
        public static final String PARAM_ROUTE_OUTPUT_FIELDS = "routeoutputfields";
        public static final String ROUTE_OUTPUT_FIELDS_ALL = "all";
        public static final String ROUTE_OUTPUT_FIELDS_DEFAULT = "d,s,m,w,b,i";
        public static final String ROUTE_OUTPUT_FIELDS_BOUNDINGBOX = "boundingbox";
        public static final String ROUTE_OUTPUT_FIELDS_POINTS = "points";
        public static final String ROUTE_OUTPUT_FIELDS_MANEUVERS = "maneuvers";
        public static final String ROUTE_OUTPUT_FIELDS_DESCRIPTIONS = "descriptions";
        public static final String ROUTE_OUTPUT_FIELDS_SUMMARY = "summary";
        public static final String ROUTE_OUTPUT_FIELDS_INCIDENTS = "incidents";
        public static final String ROUTE_OUTPUT_FIELDS_WAYPOINTS = "waypoints";
        public static final String PARAM_WP_FORMAT = "wp_%s";
        public static final String PARAM_WP_1_DESCRIPTION = "wp_1description";
        public static final String PARAM_WP_2_DESCRIPTION = "wp_2description";
        public static final String ACTION = "Mobile.Route.Find";

        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_DEPARTURE_TIME, EMPTY);
            paramHash.put(PARAM_ARRIVAL_TIME, EMPTY);
            paramHash.put(PARAM_USE_TRAFFIC, EMPTY);
            paramHash.put(PARAM_ROUTE_TYPE, EMPTY);
            paramHash.put(PARAM_COLLAPSE_MANEUVERS, EMPTY);
            paramHash.put(PARAM_UNITS, EMPTY);
            paramHash.put(PARAM_ROUTE_OUTPUT_FIELDS, EMPTY);
            // String.format("wp_%s", "1") gives "wp_1" and "2" gives "wp_2", so the MAX_ALTERNATES
            // constants serve here as waypoint numbers. The maxalternates key itself is not in the
            // defaults.
            paramHash.put(String.format(PARAM_WP_FORMAT, MAX_ALTERNATES_1), EMPTY);
            paramHash.put(String.format(PARAM_WP_FORMAT, MAX_ALTERNATES_2), EMPTY);
            paramHash.put(PARAM_WP_1_DESCRIPTION, EMPTY);
            paramHash.put(PARAM_WP_2_DESCRIPTION, EMPTY);
            return paramHash;
        }
    }

    public static class LocationUpdate extends Params {
        public static final String EXTERNAL_ID_SYNC = "4";
        public static final String PARAM_ADDRESS = "address";
        public static final String PARAM_NAME = "name";
        public static final String ACTION = "Mobile.Location.Update";
        public static final String PARAM_EXTERNAL_ID = "externalid";
        /**
         * Sent under the key "externalpointid". LocationCreate's constant of the same name uses
         * the key "externalPointType".
         */
        public static final String PARAM_EXTERNAL_POINT_TYPE = "externalpointid";
        public static final String PARAM_LOCATION_ID = "locationid";

        public static HashMap<String, String> getDefaultParamHash() {
            // Only address and name get placeholders. The location id, external id and external
            // point key are absent until set.
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_ADDRESS, EMPTY);
            paramHash.put(PARAM_NAME, EMPTY);
            return paramHash;
        }
    }
    public static class LocationCreate extends Params {
        public static final String EXTERNAL_ID_SYNC = "4";
        public static final String PARAM_POINT = "point";
        public static final String PARAM_ADDRESS = "address";
        public static final String PARAM_NAME = "name";
        public static final String PARAM_DESCIPTION = "description";
        public static final String PARAM_EXTERNAL_ID = "externalid";
        public static final String PARAM_EXTERNAL_POINT_TYPE = "externalPointType";
        public static final String PARAM_POINT_TYPE = "pointtype";
        public static final String ACTION = "Mobile.Location.Create";

        public static HashMap<String, String> getDefaultParamHash() {
            // Address, name and point start empty. Description, external id and point type are
            // absent until set.
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_ADDRESS, EMPTY);
            paramHash.put(PARAM_NAME, EMPTY);
            paramHash.put(PARAM_POINT, EMPTY);
            return paramHash;
        }
    }

    public static class LocationDelete extends Params {
        public static final String PARAM_LOCATION_ID = "locationid";
        public static final String ACTION = "Mobile.Location.Delete";

        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            // Empty placeholder, so the id is sent only after a caller sets it.
            paramHash.put(PARAM_LOCATION_ID, EMPTY);
            return paramHash;
        }
    }

    public static class LocationGet extends Params {
        public static final String ACTION = "Mobile.Location.Get";

        public static HashMap<String, String> getDefaultParamHash() {
            // Holds only the base keys and the action, and adds no parameters of its own.
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            return paramHash;
        }
    }

    public static class IncidentCancel extends IncidentsGet {
        public static final String ACTION = "Mobile.Incident.Cancel";
        public static final String PARAM_INCIDENT_VERSION = "incidentversion";

        public static HashMap<String, String> getDefaultParamHash() {
            // Built from the base map, not from IncidentsGet's, so there is no output-fields or
            // incident-type key. The incident id key name comes from IncidentsGet.
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_INCIDENT_ID, EMPTY);
            paramHash.put(PARAM_INCIDENT_VERSION, EMPTY);
            return paramHash;
        }
    }

    public static class IncidentReview extends IncidentCancel {
        public static final String ACTION = "Mobile.Incident.Review";
        public static final String PARAM_CONFIRMED = "confirmed";

        public static HashMap<String, String> getDefaultParamHash() {
            // Starts from Incident's map, so it carries incidentoutputfields "all" and Incident's
            // action, which the next line replaces.
            HashMap<String, String> paramHash = Incident.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_INCIDENT_ID, EMPTY);
            paramHash.put(PARAM_INCIDENT_VERSION, EMPTY);
            paramHash.put(PARAM_CONFIRMED, EMPTY);
            return paramHash;
        }
    }

    public static class IncidentReport extends Incident {
        public static final String ACTION = "Mobile.Incident.Report";
        public static final String PARAM_LOCATION = "location";
        public static final String PARAM_CODE = "eventcode";
        public static final String PARAM_ROAD_SIDE = "sideofroad";

        public static final String TYPE_CONSTRUCTION = "1";
        public static final String TYPE_ACCIDENT = "4";
        public static final String TYPE_POLICE = "6";
        public static final String TYPE_HAZARD = "8";

        public static final String CODE_CONSTRUCTION = "701";
        public static final String CODE_ACCIDENT = "201";
        public static final String CODE_HAZARD = "901";
        public static final String CODE_POLICE = "1477";

        public static HashMap<String, String> getDefaultParamHash() {
            // Differs from Incident's map only in the action. The location, eventcode and
            // sideofroad keys are absent until set.
            HashMap<String, String> paramHash = Incident.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            return paramHash;
        }
    }

    /**
     * CameraRadius request parameters class representation.
     *
     */
    public static class CameraRadiusRequestParams extends Params {
       public static final String PARAM_CENTER = "center";
       public static final String PARAM_RADIUS = "radius";
       public static final String PARAM_OUTPUT_FIELDS = "OutputFields";

       public static final String ACTION = "Mobile.Camera.Radius";

       /**
        * Gets default parameters for radius search.
        * @return request parameters map. 
        */
       public static HashMap<String, String> getDefaultParamHash() {
           // No case in createDefaultHash builds this class, since CameraRadius has no case there.
           HashMap<String, String> paramHash = Params.getDefaultParamHash();
           paramHash.put(PARAM_ACTION, ACTION);
           // Repeats the auth token the base map already holds, read again from CsDataStore.
           paramHash.put(PARAM_TOKEN, CsDataStore.getInstance().getAuthToken());
           paramHash.put(PARAM_CENTER, EMPTY);
           paramHash.put(PARAM_RADIUS, EMPTY);
           paramHash.put(PARAM_OUTPUT_FIELDS, "P,N,S");
           return paramHash;
       }
   }

    public static class Incident extends IncidentsGet {
        /**
         * Same action text as IncidentsBox, so a map from this class alone asks for
         * Mobile.Incidents.Box until a subclass replaces the action.
         */
        public static final String ACTION = "Mobile.Incidents.Box";
        public static final String PARAM_INCIDENT_SOURCE = "incidentsource";

        public static final String SOURCE_DEFAULT = "default";
        public static final String SOURCE_COMMUNITY = "community";
        public static final String SOURCE_JALTEREN_MOBILE = "inrixmobile";

        public static HashMap<String, String> getDefaultParamHash() {
            // Built from the base map rather than IncidentsGet's, so unlike IncidentsGet it has no
            // incidenttype key.
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_INCIDENT_OUTPUT_FIELDS, OUTPUT_FIELD_ALL);
            return paramHash;
        }
    }
    
    /**
     * Parameters representation for top contributors request.
     *
     */
    public static class ContributorsTop extends Params {
        public static final String PARAM_COUNT = "count";
        public static final String PARAM_START_RANK = "startrank";
        public static final String ACTION = "Mobile.Contributors.Top";
        
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            // Defaults ask for 25 entries starting at rank 0.
            paramHash.put(PARAM_COUNT, "25");
            paramHash.put(PARAM_START_RANK, "0");
            return paramHash;
        }
    }
    
    public static class CommunitySummary extends Params {
        public static final String PARAM_LATITUDE = "latitude";
        public static final String PARAM_LONGITUDE = "longitude";
        public static final String ACTION = "Mobile.Community.Summary";
        
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            // The latitude and longitude keys are not in the defaults and are absent until set.
            paramHash.put(PARAM_ACTION, ACTION);
            return paramHash;
        }
    }
    
    public static class UserChangeContact extends Params {
    	public static final String PARAM_ADDRESS = "address";
    	public static final String PARAM_ADDRESS_TYPE = "addressType";
    	public static final String DEFAULT_ADDRESS_TYPE = "email";
    	public static final String PARAM_LOCALE = "locale";
    	/**
    	 * Private, so outside code cannot name this key. It appears only through these defaults.
    	 */
    	private static final String PARAM_ENABLED = "enabled";
    	
    	public static final String ACTION = "Mobile.UserContact.Set";
    	
    	public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            
            // Address starts null and is left out until set. Address type, locale and enabled
            // start with values and are sent as they are.
            paramHash.put(PARAM_ADDRESS, null);
            paramHash.put(PARAM_ADDRESS_TYPE, DEFAULT_ADDRESS_TYPE);
            paramHash.put(PARAM_LOCALE, "en-us");
            paramHash.put(PARAM_ENABLED, FALSE);
            
            return paramHash;
        }
    }
    /**
     * DeviceRegister parameters representation.
     *
     */
    public static class DeviceRegister extends Params {
        public static final String PARAM_SYSTEM_VERSION = "systemversion";
        public static final String PARAM_DEVICE_MODEL = "devicemodel";
        public static final String PARAM_VENDOR_ID = "vendorid";
        public static final String PARAM_HARDWARE_ID = "hardwareid";
        public static final String ACTION = "Mobile.Device.Register";
        
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            // Device model and system version are read from Utility each time a map is built.
            paramHash.put(PARAM_DEVICE_MODEL, Utility.getDeviceModel());
            paramHash.put(PARAM_SYSTEM_VERSION, Utility.getSystemVersion());
            paramHash.put(PARAM_VENDOR_ID, ServerInfo.getCurrentServerInfo().getVendorId());
            // Replaces the base auth token with null. The hardwareid key is not put in the
            // defaults.
            paramHash.put(PARAM_TOKEN, null);
            return paramHash;
        }
    }
    
    public static class DeviceVerifyPin extends DeviceRegister {
        public static final String PARAM_PIN = "pin";
        public static final String PARAM_EMAIL = "email";
        public static final String ACTION = "Mobile.Device.Verify";
        
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = DeviceRegister.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            // Vendor id and null token repeat what DeviceRegister's map already holds. Device
            // model and system version are then nulled, so a verify request sends neither unless a
            // caller sets them.
            paramHash.put(PARAM_VENDOR_ID, ServerInfo.getCurrentServerInfo().getVendorId());
            paramHash.put(PARAM_TOKEN, null);
            paramHash.put(PARAM_EMAIL, null);
            paramHash.put(PARAM_PIN, null);
            paramHash.put(PARAM_DEVICE_MODEL, null);
            paramHash.put(PARAM_SYSTEM_VERSION, null);
            return paramHash;
        }
    }
    
    
    public static class UserRegisterEmail extends Params {
        public static final String PARAM_DEVICE_ID = "deviceid";
        public static final String PARAM_HARDWARE_ID = "hardwareid";
        public static final String PARAM_EMAIL = "email";
        public static final String PARAM_PASSWORD = "password";
        public static final String PARAM_LOCALE = "locale";
        public static final String PARAM_DEVICE_MODEL = "devicemodel";
        public static final String PARAM_SYSTEM_VERSION = "systemversion";
        public static final String PARAM_DEVICE_NAME = "devicename";
        public static final String PARAM_VENDOR_ID = "vendorid";
        public static final String ACTION = "Mobile.User.Register";
        
        public static HashMap<String, String> getDefaultParamHash() {
            // Starts from DeviceRegister's map even though the class extends Params. The later
            // lines put device model, system version and vendor id again from the same sources, so
            // the new entries are device name, the null placeholders and the action.
            HashMap<String, String> paramHash = DeviceRegister.getDefaultParamHash();
            paramHash.put(PARAM_DEVICE_NAME, Utility.getDeviceName());
            paramHash.put(PARAM_TOKEN, null);
            paramHash.put(PARAM_EMAIL, null);
            paramHash.put(PARAM_LOCALE, null);
            paramHash.put(PARAM_PASSWORD, null);
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_DEVICE_MODEL, Utility.getDeviceModel());
            paramHash.put(PARAM_SYSTEM_VERSION, Utility.getSystemVersion());
            paramHash.put(PARAM_VENDOR_ID, ServerInfo.getCurrentServerInfo().getVendorId());

            return paramHash;
        }
    }
    
    
    /**
     * DeviceAuth parameters representation.
     *
     */
    public static class DeviceAuth extends DeviceRegister{
        public static final String PARAM_MODEL = "debugmodel";
        public static final String PARAM_DEVICE_ID = "deviceid";
        public static final String ACTION = "Mobile.Device.Auth";
        
        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = DeviceRegister.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_VENDOR_ID, ServerInfo.getCurrentServerInfo().getVendorId());
            paramHash.put(PARAM_TOKEN, null);
            // Build.MODEL is sent under "debugmodel", next to the devicemodel value from Utility
            // that the register map already holds.
            paramHash.put(PARAM_MODEL, Build.MODEL);
            return paramHash;
        }
    }

    public static class IncidentsGet extends Params {
        public static final String PARAM_INCIDENT_ID = "incidentid";
        public static final String PARAM_INCIDENT_OUTPUT_FIELDS = "incidentoutputfields";
        public static final String PARAM_INCIDENT_TYPE = "incidenttype";

        public static final String TYPE_INCIDENTS = "incidents";
        public static final String TYPE_ALL = "all";
        public static final String TYPE_FLOW = "flow";
        public static final String TYPE_CONSTRUCTION = "construction";
        public static final String TYPE_EVENTS = "events";

        public static final String OUTPUT_FIELD_SEVERITY = "severity";
        public static final String OUTPUT_FIELD_EVENTCODE = "eventcode";
        public static final String OUTPUT_FIELD_RDS = "rds";
        public static final String OUTPUT_FIELD_LATLONG = "latlong";
        public static final String OUTPUT_FIELD_ENDTIME = "endtime";
        public static final String OUTPUT_FIELD_STARTTIME = "starttime";
        public static final String OUTPUT_FIELD_TYPE = "type";
        public static final String OUTPUT_FIELD_ALL = "all";
        public static final String OUTPUT_FIELD_ID = "id";
        public static final String OUTPUT_FIELD_AREA = "area";
        public static final String OUTPUT_FIELD_VERSION = "version";
        public static final String OUTPUT_FIELD_IMPACTING = "impacting";

        /**
         * An alias, so TYPE_DEFAULT and TYPE_ALL are the same text "all".
         */
        public static final String TYPE_DEFAULT = TYPE_ALL;

        public static final String ACTION = "Mobile.Incidents.Get";

        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_INCIDENT_OUTPUT_FIELDS, OUTPUT_FIELD_ALL);
            // Empty, so incidenttype is left out of the Uri until set. IncidentsBox and
            // IncidentsRadius set it to "all".
            paramHash.put(PARAM_INCIDENT_TYPE, EMPTY);
            return paramHash;
        }
    }

    public static class IncidentsBox extends Incident {
        public static final String ACTION = "Mobile.Incidents.Box";
        public static final String PARAM_CORNER1 = "corner1";
        public static final String PARAM_CORNER2 = "corner2";

        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Incident.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_CORNER1, EMPTY);
            paramHash.put(PARAM_CORNER2, EMPTY);
            // Set to "all", so box requests send an incident type by default.
            paramHash.put(PARAM_INCIDENT_TYPE, TYPE_ALL);
            return paramHash;
        }
    }

    public static class IncidentsRadius extends Incident {
        public static final String ACTION = "Mobile.Incidents.Radius";
        public static final String PARAM_CENTER = "center";
        public static final String PARAM_RADIUS = "radius";

        public static HashMap<String, String> getDefaultParamHash() {
            HashMap<String, String> paramHash = Incident.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            paramHash.put(PARAM_CENTER, EMPTY);
            paramHash.put(PARAM_RADIUS, EMPTY);
            // Uses the same "all" value as IncidentsBox, so radius requests also send an incident
            // type by default.
            paramHash.put(PARAM_INCIDENT_TYPE, IncidentsGet.TYPE_ALL);
            return paramHash;
        }
    }

    public static class MobileLocationEncode extends Params {
    	public static final String PARAM_ENCODING = "encoding";
    	public static final String PARAM_LOCATION_ID = "locationId";
    	public static final String PARAM_APP_LINK_GPS = "applinkGps";
    	public static final String PARAM_APP_LINK_GPS_SAVE_AS_DUST = "applinkGpsSaveAsDust";
    	public static final String PARAM_APP_LINK_GPS_TIME_STAMP = "applinkGPSTimestamp";
    	
    	public static final String ACTION = "Mobile.Location.Encode";
    	
    	public static HashMap<String, String> getDefaultParamHash() {	
            // Only the action is added. The encoding, location id and applink keys are absent
            // until set.
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            
            return paramHash;
        }
    }
    public static class MobileRouteEncode extends Params {
        public static final String PARAM_ENCODING = "encoding";
        public static final String PARAM_ROUTE_ID = "routeId";
        public static final String PARAM_APP_LINK_GPS = "applinkGps";
        public static final String PARAM_APP_LINK_GPS_SAVE_AS_DUST = "applinkGpsSaveAsDust";
        public static final String PARAM_APP_LINK_GPS_TIME_STAMP = "applinkGPSTimestamp";
        
        public static final String ACTION = "Mobile.Route.Encode";
        
        public static HashMap<String, String> getDefaultParamHash() {    
            // Only the action is added. The encoding, route id and applink keys are absent until
            // set.
            HashMap<String, String> paramHash = Params.getDefaultParamHash();
            paramHash.put(PARAM_ACTION, ACTION);
            
            return paramHash;
        }
    }
    
    public static class MobilePositionDecode extends Params {
    	public static final String PARAM_ENCODING = "encoding";
    	public static final String PARAM_ENCODED_POSITION = "encodedPosition";
    	public static final String PARAM_APP_LINK_GPS = "applinkGps";
    	public static final String PARAM_APP_LINK_GPS_SAVE_AS_DUST = "applinkGpsSaveAsDust";
    	public static final String PARAM_APP_LINK_GPS_TIME_STAMP = "applinkGPSTimestamp";
    	
    	public static final String ACTION = "Mobile.Position.Decode";
    	
    	public static HashMap<String, String> getDefaultParamHash() {
    		// Only the action is added. The encoding, encoded position and applink keys are absent
    		// until set.
    		HashMap<String, String> paramHash = Params.getDefaultParamHash();
    		paramHash.put(PARAM_ACTION, ACTION);
    		
    		return paramHash;
    	}
    }
    
    /**
     * AppConfigParams parameters representation.
     */
    public static class AppConfigParams extends Params {
        public static final String PARAM_PLATFORM = "platform";
        public static final String PARAM_APP_VERSION = "appVersion";
        public static final String PARAM_OS_VERSION = "osVersion";
        public static final String PARAM_DEVICE_MODEL = "deviceModel";
        public static final String PARAM_HARDWARE_ID = "hardwareid";
        
        public static HashMap<String, String> getDefaultParamHash() {
            // A new map, not the base one, so it has no action or token. Its version key is
            // "appVersion" with a capital V, a different key from the base "appversion".
            HashMap<String, String> paramHash = new HashMap<String, String>();
            paramHash.put(PARAM_HARDWARE_ID, UserPreferences.getDeviceId());
            // Platform and deviceModel both receive Utility.getDeviceModel().
            paramHash.put(PARAM_PLATFORM, Utility.getDeviceModel());
            paramHash.put(PARAM_APP_VERSION, Utility.getAppVersion(null));
            paramHash.put(PARAM_OS_VERSION, Utility.getSystemVersion());
            paramHash.put(PARAM_DEVICE_MODEL, Utility.getDeviceModel());
            return paramHash;
        }
    }
    
    /**
     * IVRConfig parameters representation.
     */
    public static class IVRConfig extends Params {
        public static final String PARAM_HARDWARE_ID = "hardwareId";
        public static final String PARAM_LATITUDE = "latitude";
        public static final String PARAM_LONGITUDE = "longitude";
        
        public static HashMap<String, String> getDefaultParamHash() {
            // Returns the base map unchanged. The hardwareId, latitude and longitude keys are
            // absent until set.
            return Params.getDefaultParamHash();
        }
    }
    
    /* Enumerated type for specifying type of request.
     */
    public enum Type {
        /**
         * A constant gets its default map and server path only through a matching case in
         * createDefaultHash.
         */
        CameraImage,
        CameraData,
        CameraBox,
        CameraRadius,
        CommunitySummary,
        GasStationBox,
        GasStationGet,
        ContributorsTop,
        DeviceAuth,
        DeviceRegister,
        DeviceVerifyPin,
        IncidentCancel,
        IncidentReport,
        IncidentReview,
        IncidentsBox,
        IncidentsGet,
        IncidentsRadius,
        LocationCreate,
        LocationDelete,
        LocationGet,
        LocationUpdate,
        LookupGeo,
        SendPHS,
        RouteFind,
        RouteGet,
        RoutePromote,
        RouteTravelTimes,
        SpeedsTMCs,
        TileSets,
        TileTraffic,
        UserChangePassword,
        UserCheck,
        UserRegisterEmail,
        UserResetPassword,
        UserSummary,
        ConsumerSettingsSet,
        ConsumerSettingsDelete,
        UserUpdate,
        UserChangeContact,
        MobilePositionDecode,
        MobileRouteEncode,
        MobileLocationEncode,
        MobileTrafficRealtimeBox
    }
}
