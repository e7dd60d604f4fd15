/*
 * Runs sign-in, account creation, profile update, sign-out and token renewal against the account
 * service, keeping AuthStorage and the registered AuthenticationListeners in step. Each operation
 * checks its arguments, builds a request through RequestFactory, executes it, and routes the
 * result to a private handler that writes storage and notifies listeners. pendingRequest is
 * shared: signIn, create, signOut and update cancel whatever is in flight, and refreshToken uses
 * it to tell whether a renewal is running. getAccessToken starts refreshToken when the stored
 * token is missing or expired.
 */
package com.jalteren.sdk.authentication;

import android.content.Context;
import android.text.TextUtils;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.Error;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.IDataResponseListener;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.push.IPushChannel;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.LocaleUtils;
import com.jalteren.sdk.utils.Security;
import com.jalteren.sdk.utils.StringUtils;
import com.jalteren.sdk.utils.UserPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Authentication Provider, which is used for authenticating requests based on
 * the JALTEREN Account API.
 * <p/>
 * Refresh Token is used only to get new Access Tokens. Access Token is used for
 * all other requests. When no valid Access Token is available, a new one is
 * requested with the saved Refresh Token, or a non registered user is created
 * if no Refresh Token is set.
 */
public class AuthenticationProvider {
    /**
     * How many refreshToken calls are counted while one request is pending before that request is
     * cancelled; see refreshToken.
     */
    private static final int N_MAX_AUTHENTICATION_RETRIES = 5;

    /**
     * Copy-on-write list, so the notify loops iterate over a snapshot. A listener may add or
     * remove listeners from inside a callback without disturbing the loop in progress.
     */
    public final CopyOnWriteArrayList<AuthenticationListener> listeners = new CopyOnWriteArrayList<>();

    public final RequestFactory requestFactory;
    public final AuthStorage authStorage;

    public final Configuration configuration;

    /**
     * The request in flight for sign-in, create, sign-out, update or refresh, or null when idle.
     * Each success and failure handler of these operations sets it back to null.
     */
    public ICancellable pendingRequest;

    /**
     * Counts refreshToken calls made while pendingRequest was set. It is reset to 0 only when it
     * reaches the limit.
     */
    public int refreshAttempts;

    public interface UserInfoListener extends IDataResponseListener<Account> {}

    public interface CreateListener extends IDataResponseListener<Account> {}

    public interface SignInListener extends IDataResponseListener<Account> {}

    public interface SignOutListener extends IDataResponseListener<Boolean> {}

    public interface UpdateListener extends IDataResponseListener<Boolean> {}

    public interface DeviceUpdateListener extends IDataResponseListener<Boolean> {}

    public interface AuthenticationListener {
        /**
         * Called when user is authenticated
         *
         * @param token successfully authenticated Access Token
         */
        void onAuthenticated(String token);

        /**
         * Called when user credentials has become unauthorized.
         *
         * @param error contains an error object with a message
         */
        void onAuthenticationFailed(Error error);

        /**
         * Called when renewing the Access Token with the Refresh Token failed.
         * User should authenticate using Account API.
         */
        void onRefreshTokenFailed();
    }

    /**
     * Builds the same DeviceInformation as BaseRequest(Configuration), with AppInfo attached.
     * updateDevice sends it after an optional push channel is set.
     */
    public static class DeviceInfoBuilder {
        public DeviceInformation deviceInfo;

        /**
         * Reads the global configuration from JalterenCore. If that is null, the delegated
         * constructor throws NullPointerException on its first getter call.
         */
        public DeviceInfoBuilder() {
            this(JalterenCore.getConfiguration());
        }

        public DeviceInfoBuilder(Configuration configuration) {
            deviceInfo = new DeviceInformation();

            deviceInfo.setUniqueDeviceId(configuration.getVehicleId());

            deviceInfo.setPlatform(configuration.getDevicePlatform());

            deviceInfo.setOsVersion(configuration.getDevicePlatformVersion());

            // The locale comes from the user's preferred locale as a language tag, not from the
            // configuration.
            deviceInfo.setLocale(LocaleUtils.getLanguageTag(UserPreferences.getPreferredLocale()));

            deviceInfo.setModel(configuration.getDeviceModel());

            AppInfo appInfo = new AppInfo();
            appInfo.setAppId(configuration.getAppId());
            appInfo.setAppVersion(configuration.getAppVersion());
            appInfo.setSdkVersion(configuration.getSdkVersion());
            deviceInfo.withApplication(appInfo);
        }

        public final DeviceInformation getDeviceInfo() {
            return deviceInfo;
        }

        /**
         * Set PushChannel to the {@link DeviceInformation} object.
         *
         * @param pushChannel pushChannel which is used for changes
         *                       notification delivered through Push notifications
         * @return DeviceInfoBuilder
         */
        public DeviceInfoBuilder setPushChannel(IPushChannel pushChannel) {
            // Copies the channel's name, token and type into the device info. A null channel
            // throws NullPointerException inside DeviceInformation.setPushChannel.
            deviceInfo.setPushChannel(pushChannel);
            return this;
        }
    }

    /**
     * Base Request, which contains Account instance used for all agreements.
     */
    public static abstract class BaseRequest<T extends BaseRequest<T>> {
        /**
         * Each request owns a fresh Account, which the constructors and setters fill and which is
         * later handed to RequestFactory.
         */
        public Account account = new Account();
        public DeviceInformation deviceInfo;

        /**
         * Leaves deviceInfo null. UpdateRequest declares no constructor and so goes through this
         * one, which means update requests carry no device info.
         */
        public BaseRequest() {
        }

        public BaseRequest(Configuration configuration) {
            deviceInfo = new DeviceInformation();
            deviceInfo.setUniqueDeviceId(configuration.getVehicleId());
            deviceInfo.setPlatform(configuration.getDevicePlatform());
            deviceInfo.setOsVersion(configuration.getDevicePlatformVersion());
            deviceInfo.setLocale(LocaleUtils.getLanguageTag(UserPreferences.getPreferredLocale()));
            deviceInfo.setModel(configuration.getDeviceModel());

            AppInfo appInfo = new AppInfo();
            appInfo.setAppId(configuration.getAppId());
            appInfo.setAppVersion(configuration.getAppVersion());
            appInfo.setSdkVersion(configuration.getSdkVersion());
            deviceInfo.withApplication(appInfo);
        }

        /**
         * The checks run in order, and the first failure throws. An empty login gives code 2001, a
         * login failing StringUtils.isValidEmail gives 2000, and an empty password gives 2002. The
         * delegated constructor has already built the device info.
         */
        public BaseRequest(String login, String password) {
            this(JalterenCore.getConfiguration());

            if (TextUtils.isEmpty(login)) {
                throw new AuthenticationException(2001);
            }

            if (!StringUtils.isValidEmail(login)) {
                throw new AuthenticationException(2000);
            }

            if (TextUtils.isEmpty(password)) {
                throw new AuthenticationException(2002);
            }

            account.setEmail(login);
            account.setPassword(password);
        }

        /**
         * OAuth variant. accountId, accessToken and provider must be non-empty, checked in that
         * order with codes 2006, 2007 and 2008. accountName is not checked and may be empty or
         * null.
         */
        public BaseRequest(String accountName, String accountId, String accessToken, String provider) {
            this(JalterenCore.getConfiguration());

            if (TextUtils.isEmpty(accountId)) {
                throw new AuthenticationException(2006);
            }

            if (TextUtils.isEmpty(accessToken)) {
                throw new AuthenticationException(2007);
            }

            if (TextUtils.isEmpty(provider)) {
                throw new AuthenticationException(2008);
            }

            account.setOAuthUserName(accountName);
            account.setOAuthUserId(accountId);
            account.setOAuthToken(accessToken);
            account.setProviderName(provider);
        }
    }

    /**
     * Sign In Request, which contains Account instance used for all agreements.
     */
    public static class SignInRequest extends BaseRequest<SignInRequest> {
        /**
         * True only for the OAuth constructor, which makes signIn call socialSignIn instead of
         * signIn on the RequestFactory.
         */
        public final boolean fromToken;

        public SignInRequest(String email, String password) {
            super(email, password);
            this.fromToken = false;
            this.account.setDevice(deviceInfo);
        }

        public SignInRequest(String accountName, String accountId, String accessToken, String provider) {
            super(accountName, accountId, accessToken, provider);
            this.fromToken = true;
            this.account.setDevice(deviceInfo);
        }

        public boolean isFromToken() {
            return fromToken;
        }
    }

    /**
     * Create account request, which contains Account instance used for all agreements.
     */
    public static class CreateRequest extends BaseRequest<CreateRequest> {
        /**
         * Set to true by the constructor. onCreateSucceeded stores the negation as signedIn, so a
         * default CreateRequest leaves the user marked as not signed in.
         */
        public boolean newAccount;

        /**
         * Takes no credentials; refreshToken uses it to create an account when no refresh token is
         * stored.
         */
        public CreateRequest() {
            super(JalterenCore.getConfiguration());
            this.account.addDevice(deviceInfo);
            newAccount = true;
        }

        public final boolean isNewAccount() {
            return newAccount;
        }
    }

    /**
     * Update Account request, which contains Account instance used for all agreements.
     */
    public static class UpdateRequest extends BaseRequest<UpdateRequest> {
        /**
         * Same email checks as the sign-in constructor: empty gives 2001 and invalid gives 2000.
         */
        public UpdateRequest setSignInName(String email) {

            if (TextUtils.isEmpty(email)) {
                throw new AuthenticationException(2001);
            }

            if (!StringUtils.isValidEmail(email)) {
                throw new AuthenticationException(2000);
            }

            this.account.setEmail(email);

            return this;
        }

        public UpdateRequest setGender(String userId) {
            this.account.setGender(userId);
            return this;
        }

        public UpdateRequest setGivenName(String deviceId) {
            this.account.setGivenName(deviceId);
            return this;
        }

        public UpdateRequest setSurname(String countryCode) {
            this.account.setSurname(countryCode);
            return this;
        }

        public UpdateRequest setPassword(String password) {
            if (TextUtils.isEmpty(password)) {
                throw new AuthenticationException(2002);
            }

            this.account.setPassword(password);
            return this;
        }

        /**
         * Whitespace-only names are rejected too: "  " trims to empty and throws 2009.
         */
        public UpdateRequest setProfileName(String profileName) {
            if (TextUtils.isEmpty(profileName)
                    || TextUtils.isEmpty(profileName.trim())) {
                throw new AuthenticationException(2009);
            }

            this.account.setProfileName(profileName);
            return this;
        }

        public UpdateRequest setAvatarId(String avatarId) {
            this.account.setAvatarId(avatarId);
            return this;
        }
    }

    /**
     * Empty argument type for get; only that it is non-null is checked.
     */
    public static class UserRequest {
    }

    /**
     * Create instance of Authentication provider.
     *
     * @param context - current application context.
     */
    public AuthenticationProvider(Context context) {
        // Uses the global configuration and a fresh AuthStorage, whose constructor runs the
        // preference migration.
        this(new RequestFactory(), new AuthStorage(context), JalterenCore.getConfiguration());
    }

    public AuthenticationProvider(
        RequestFactory requestFactory,
        AuthStorage authStorage,
        Configuration configuration) {
        this.requestFactory = requestFactory;
        this.authStorage = authStorage;
        this.configuration = configuration;
    }

    /**
     * A failed creation also clears the access token and tells every AuthenticationListener before
     * the caller's listener gets the error.
     */
    private void onCreateFailed(CreateListener listener, VolleyError error) {
        Error jalterenError = new Error(error);
        onAuthFailed(jalterenError);
        listener.onError(jalterenError);
    }

    private void onSignInFailed(SignInListener listener, VolleyError error) {
        Error jalterenError = new Error(error);
        onAuthFailed(jalterenError);
        listener.onError(jalterenError);
    }

    /**
     * Storage is written before applyToken, so listeners notified there already read the new
     * sign-in name, profile and signed-in state.
     */
    private void onSignInSucceeded(SignInRequest request, SignInListener listener, LoginResult accountTokenResponse) {
        authStorage.saveOAuthToken(request.account
                .getOAuthToken());

        AuthToken session = accountTokenResponse.getToken();
        authStorage.saveSession(session);

        Account account = accountTokenResponse.getAccount();

        authStorage.setSignInName(account.getSignInName());
        authStorage.setPasswordSet(true);
        authStorage.setSignedIn(true);
        authStorage.setProfileName(account.getProfileName());
        authStorage.setAvatarId(account.getAvatarId());

        // applyToken saves the same session again, clears pendingRequest and passes the new access
        // token to each listener.
        applyToken(accountTokenResponse);
        listener.onResult(account);
    }

    /**
     * On failure nothing in storage changes, so the user stays signed in locally.
     */
    private void onSignOutFailed(SignOutListener listener, VolleyError error) {
        pendingRequest = null;
        listener.onError(new Error(error));
    }

    /**
     * A successful sign-out wipes every stored session and profile key through saveSession(null).
     * Listeners are not notified.
     */
    private void onSignOutSucceeded(SignOutListener listener, JsonRestEntityBase response) {
        pendingRequest = null;
        authStorage.saveSession(null);
        listener.onResult(true);
    }

    /**
     * Like sign-in and creation failures, a failed update drops the stored access token and
     * notifies all AuthenticationListeners.
     */
    private void onUpdateFailed(UpdateListener listener, VolleyError error) {
        Error jalterenException = new Error(error);
        onAuthFailed(jalterenException);
        listener.onError(jalterenException);
    }

    /**
     * A renewal result is handled exactly like any other token response.
     */
    private void applySignOut(TokenResult response) {
        applyToken(response);
    }

    public final void onUpdateSucceeded(
            UpdateRequest request,
            UpdateListener listener,
            JsonRestEntityBase response) {
        pendingRequest = null;

        String newEmail = request.account.getSignInName();
        String newSignInPassword = request.account.getPassword();

        boolean hasNewEmail = !TextUtils.isEmpty(newEmail);
        boolean isPasswordSet = !TextUtils.isEmpty(newSignInPassword);

        String signInEmail = hasNewEmail ? newEmail : authStorage.getSignInName();

        if (hasNewEmail) {
            authStorage.setSignInName(newEmail);
        }

        if (isPasswordSet) {
            authStorage.setPasswordSet(true);
        }
        else {
            isPasswordSet = authStorage.isPasswordSet();
        }

        if (!TextUtils.isEmpty(signInEmail) && isPasswordSet) {
            authStorage.setSignedIn(true);
        }

        String profileName = request.account.getProfileName();
        String avatarId = request.account.getAvatarId();

        if (!TextUtils.isEmpty(profileName)) {
            authStorage.setProfileName(profileName);
        }

        if (!TextUtils.isEmpty(avatarId)) {
            authStorage.setAvatarId(avatarId);
        }

        listener.onResult(true);
    }

    /**
     * Subscribe listener to authentication events.
     *
     * @param listener authentication listener to subscribe
     */
    public void addListener(AuthenticationListener listener) {
        // A listener added while an unexpired token exists is called at once, before it joins the list.
        // getAccessToken here starts a refresh when the stored token has expired.
        if (hasAccessToken()) {
            String token = getAccessToken();
            if (token != null) {
                listener.onAuthenticated(token);
            }
        }

        listeners.add(listener);
    }

    /**
     * Get access token. With the cache the stored session token is returned
     * directly, otherwise see {@link #getAccessToken()}.
     *
     * @param useCache use cache or check current session token.
     * @return current token as string.
     */
    public synchronized String getAccessToken(boolean useCache) {
        // The cached path returns the stored token without checking its expiry or starting a
        // refresh.
        return useCache ? authStorage.getSession()
                .getAccessToken()
                .getToken() : getAccessToken();
    }

    public final void onCreateSucceeded(
            CreateRequest request,
            CreateListener listener,
            AccountTokenResponse accountTokenResponse) {

        // The sign-in name comes from the request's account; the profile name and avatar come from
        // the account the server returned.
        Account customer = request.account;
        authStorage.setSignInName(customer.getSignInName());

        // Password-set is marked true even for an account created by refreshToken without
        // credentials.
        authStorage.setPasswordSet(true);
        authStorage.setSignedIn(!request.isNewAccount());
        authStorage.setProfileName(accountTokenResponse.getAccount()
                .getProfileName());
        authStorage.setAvatarId(accountTokenResponse.getAccount().getAvatarId());

        applyToken(accountTokenResponse);
        listener.onResult(accountTokenResponse.getAccount());
    }

    /**
     * Only the access token is dropped and the refresh token stays, so the next getAccessToken can
     * try a renewal. Listeners are told in registration order.
     */
    public void onAuthFailed(Error error) {
        pendingRequest = null;
        resetAccessToken();

        for (AuthenticationListener listener : listeners) {
            listener.onAuthenticationFailed(error);
        }
    }

    /**
     * Also reached for renewal results through applySignOut. If the saved session does not count
     * as authenticated, listeners get onAuthenticationFailed with a "No access token." error
     * instead of a token.
     */
    public void applyToken(AuthTokenProvider accountTokenResponse) {
        pendingRequest = null;
        authStorage.saveSession(accountTokenResponse.getToken());

        if (!hasAccessToken()) {
            for (AuthenticationListener listener : listeners) {
                listener.onAuthenticationFailed(new Error(new VolleyError("No access token.")));
            }
        }
        else {
            for (AuthenticationListener listener : listeners) {
                listener.onAuthenticated(accountTokenResponse.getToken()
                        .getAccessToken()
                        .getToken());
            }
        }
    }

    /**
     * Unsubscribe listener from authentication events
     *
     * @param listener authentication listener to unsubscribe
     */
    public void removeListener(AuthenticationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reset current access token.
     */
    public synchronized void resetAccessToken() {
        // Keeps the refresh token, unlike clearToken, which wipes everything.
        authStorage.clearAccessToken();
    }

    /**
     * Clear token from storage
     */
    public void clearToken() {
        // The same wipe as a successful sign-out, but local only: no request is sent and listeners
        // are not told.
        authStorage.saveSession(null);
    }

    /**
     * Retrieves current Access Token if exists and not expired, otherwise sends renew request.
     * If no Refresh Token is set, a new request to sign in as non registered user will be sent.
     *
     * @return current AccessToken or null in case of token is expired or not set.
     */
    public synchronized String getAccessToken() {
        // Example: a token expiring one minute from now is returned. One that expired a minute ago
        // makes this return null after refreshToken has been started, so the caller gets the new
        // token through onAuthenticated.
        boolean hasToken = hasAccessToken();

        if (hasToken) {
            if (!hasAccessToken()) {
                return authStorage.getSession().getAccessToken().getToken();
            }

            // return the token only while it has not expired
            JalterenAccessToken accessToken = authStorage.getSession().getAccessToken();
            Date now = new Date();
            Date expiryDate = accessToken.getExpiryDate();
            // A null expiry, which JalterenAccessToken returns when parsing fails, counts as expired. A
            // token expiring exactly now is still returned.
            if (expiryDate != null && !expiryDate.before(now)) {
                return authStorage.getSession().getAccessToken().getToken();
            }
        }

        // No valid token found, so try refresh
        refreshToken();
        return null;
    }

    public synchronized String getSignInName() {
        return authStorage.getSignInName();
    }

    /**
     * Goes through getSession, which rebuilds the session from preferences when nothing is cached.
     */
    public synchronized boolean hasAccessToken() {
        AuthToken auth = authStorage.getSession();
        return auth != null && auth.isAuthenticated();
    }

    /**
     * Get a password hash required to sign up the customer
     *
     * @return the hash calculated from combination of the application id,
     *         the vehicle id (on sign up) and application key
     */
    public String getHashToken(boolean isSignUp) {
        // Example: appId "A", vehicle id "V" and app key "K" give "A|V|K" for sign-up and "A|K"
        // otherwise. signIn and create both pass true.
        return Security.getHash(isSignUp ?
                String.format("%s|%s|%s", configuration.getAppId(), configuration.getVehicleId(), configuration.getAppKey()) :
                String.format("%s|%s", configuration.getAppId(), configuration.getAppKey()));
    }

    public ICancellable signIn(SignInRequest request, SignInListener listener) {

        if (request == null) {
            throw new AuthenticationException(1001);
        }

        if (listener == null) {
            throw new AuthenticationException(1002);
        }

        // A new sign-in cancels whatever create, update, sign-out or refresh request is still
        // pending.
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        final Response.Listener<LoginResult> successListener = loginResult -> onSignInSucceeded(request, listener, loginResult);

        final Response.ErrorListener errorListener = error -> onSignInFailed(listener, error);

        Account user = request.account;

        // The same hash is stored in the account and also passed separately to the request
        // factory.
        String hashToken = getHashToken(true);
        user.setHashToken(hashToken);

        if (request.isFromToken()) {
            IJalterenRequest jalterenRequest = requestFactory.socialSignIn(
                    configuration.getAppId(),
                    hashToken,
                    user,
                    successListener,
                    errorListener);

            jalterenRequest.execute();
            pendingRequest = jalterenRequest;
        }
        else {
            IJalterenRequest jalterenRequest = requestFactory.signIn(
                    configuration.getAppId(),
                    hashToken,
                    user,
                    successListener,
                    errorListener);

            jalterenRequest.execute();
            pendingRequest = jalterenRequest;
        }

        return pendingRequest;
    }

    public ICancellable create(CreateRequest request, CreateListener listener) {
        if (request == null) {
            throw new AuthenticationException(1001);
        }

        if (listener == null) {
            throw new AuthenticationException(1002);
        }

        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        String hashToken = getHashToken(true);
        Account user = request.account;

        user.setHashToken(hashToken);

        final Response.Listener<AccountTokenResponse> successListener = accountTokenResponse -> onCreateSucceeded(request, listener, accountTokenResponse);
        final Response.ErrorListener errorListener = error -> onCreateFailed(listener, error);

        IJalterenRequest jalterenRequest = requestFactory.getUsers(
                configuration.getAppId(),
                hashToken,
                user,
                successListener,
                errorListener);

        // Unlike signIn, this keeps the value that execute returns rather than the request itself.
        pendingRequest = jalterenRequest.execute();
        return pendingRequest;
    }

    /**
     * Does not use pendingRequest, so it neither cancels nor is cancelled by the other operations,
     * and it leaves storage untouched. The device id comes from storage, so it is null until a
     * session with a device id has been saved.
     */
    public ICancellable updateDevice(DeviceInfoBuilder deviceInfoBuilder, final DeviceUpdateListener listener) {
        if (deviceInfoBuilder == null) {
            throw new AuthenticationException(1001);
        }

        if (listener == null) {
            throw new AuthenticationException(1002);
        }

        Response.Listener<JsonRestEntityBase> successListener = jsonRestEntityBase -> {
            listener.onResult(true);
        };
        Response.ErrorListener errorListener = error -> listener.onError(new Error(error));

        IJalterenRequest jalterenRequest = requestFactory.registerDevice(
                authStorage.getDeviceId(),
                deviceInfoBuilder.getDeviceInfo(),
                successListener,
                errorListener);

        jalterenRequest.execute();
        return jalterenRequest;
    }

    public ICancellable signOut(SignOutListener listener) {
        if (listener == null) {
            throw new AuthenticationException(1002);
        }

        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        // Sign-out takes no request object; RequestFactory builds the request from the listeners
        // alone.
        IJalterenRequest request = requestFactory.signOut(
                baseAccountsResult -> onSignOutSucceeded(listener, baseAccountsResult),
                error -> onSignOutFailed(listener, error));

        request.execute();
        pendingRequest = request;
        return request;
    }

    public ICancellable update(UpdateRequest account, final UpdateListener listener) {

        if (account == null) {
            throw new AuthenticationException(1001);
        }

        if (listener == null) {
            throw new AuthenticationException(1002);
        }

        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }

        Account user = account.account;

        // A request without a profile name gets the stored one. For example, with "Driver" stored
        // and an empty name in the request, the request is sent with "Driver".
        if (TextUtils.isEmpty(user.getProfileName()) && !TextUtils.isEmpty(authStorage.getProfileName())) {
            user.setProfileName(authStorage.getProfileName());
        }

        final Response.Listener<JsonRestEntityBase> successListener = baseAccountsResult -> onUpdateSucceeded(account, listener, baseAccountsResult);
        final Response.ErrorListener errorListener = error -> onUpdateFailed(listener, error);

        // Addressed by the stored user id, which is passed as it is even when null.
        IJalterenRequest request = requestFactory.getUser(authStorage.getUserId(), account.account, successListener, errorListener);

        request.execute();
        pendingRequest = request;
        return request;
    }

    /**
     * Does not use pendingRequest. On success the stored profile name and avatar are replaced by
     * the server's values, and an empty value clears the stored one.
     */
    public ICancellable get(UserRequest request, final UserInfoListener listener) {

        if (request == null) {
            throw new AuthenticationException(1001);
        }

        if (listener == null) {
            throw new AuthenticationException(1002);
        }

        Response.Listener<AccountResponse> successListener = new Response.Listener<AccountResponse>() {
            @Override
            public void onResponse(AccountResponse response) {
                authStorage.setProfileName(response.getAccount().getProfileName());
                authStorage.setAvatarId(response.getAccount().getAvatarId());
                listener.onResult(response.getAccount());
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(new Error(error));
            }
        };

        IJalterenRequest jalterenRequest = requestFactory.getUserInfo(getUserId(), successListener, errorListener);

        jalterenRequest.execute();
        return jalterenRequest;
    }

    public synchronized boolean isSignedIn() {
        return authStorage.isSignedIn();
    }

    /**
     * Replaces the stored OAuth token, which the next renewal sends together with the refresh
     * token.
     */
    public synchronized void updateOAuthToken(String accessToken) {
        authStorage.saveOAuthToken(accessToken);
    }

    public synchronized String getAvatarId() {
        return authStorage.getAvatarId();
    }

    public synchronized String getProfileName() {
        return authStorage.getProfileName();
    }

    public synchronized String getUserId() {
        return authStorage.getUserId();
    }

    /**
     * Trace with a request pending: calls 1 to 5 raise refreshAttempts to 5, call 6 cancels the
     * request and resets the counter without starting a new one, and call 7 starts a fresh
     * attempt. With nothing pending, a stored refresh token goes to renewToken together with the
     * stored OAuth token; otherwise an account is created through create.
     */
    public void refreshToken() {
        if (pendingRequest != null) {
            if (refreshAttempts == N_MAX_AUTHENTICATION_RETRIES) {
                pendingRequest.cancel();
                pendingRequest = null;
                refreshAttempts = 0;
            }
            else {
                refreshAttempts++;
            }
        }
        else {
            AuthToken session = authStorage.getSession();

            if (session == null || TextUtils.isEmpty(session.getRefreshToken())) {
                //create new user as nonregistered user to get new access token
                pendingRequest = create(new CreateRequest(), new NoOpAccountListener(this));
            }
            else {
                //we have refresh token, try to renew access token
                Response.Listener<TokenResult> successListener = tokenResult -> applySignOut(tokenResult);

                // Every renewal error goes to onRefreshFailed. Success runs through applySignOut
                // into applyToken, which clears pendingRequest.
                pendingRequest = requestFactory.renewToken(
                                                    session.getRefreshToken(),
                                                    authStorage.getOAuthToken(),
                                                    successListener,
                                                    this::onRefreshFailed
                                                    ).execute();
            }
        }
    }

    /**
     * Called when renewing the access token failed. Network errors leave the
     * stored session untouched.
     *
     * @param error a message containing an error string
     */
    public final void onRefreshFailed(VolleyError error) {
        Error jalterenRequest = new Error(error);
        // pendingRequest is cleared before the network check, so a later getAccessToken can start
        // a new attempt even after a network error.
        pendingRequest = null;

        if (jalterenRequest.getErrorType() == Error.Type.NETWORK_ERROR) {
            return;
        }

        // Any other failure wipes the whole stored session and profile, and then each listener
        // gets onRefreshTokenFailed.
        authStorage.saveSession(null);

        for (AuthenticationListener listener : listeners) {
            listener.onRefreshTokenFailed();
        }
    }

}
