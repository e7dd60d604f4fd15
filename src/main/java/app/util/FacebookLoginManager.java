package app.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import app.model.Listener;
import app.ui.settings.MapPreferences;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.jalteren.sdk.UserManager;
import com.jalteren.sdk.authentication.Account;

import app.account.SignOutEvent;

import java.util.Arrays;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Links Facebook login to the JALTEREN user account. A Facebook access token becomes an JALTEREN OAuth
 * sign-in, and later token changes keep the JALTEREN credentials and profile in step. All Facebook
 * work depends on a stored preference, and calls made while it is off return early.
 */
public class FacebookLoginManager {
    public static final Logger LOG = LoggerFactory.getLogger(FacebookLoginManager.class);

    public final Context context;
    public final Listener eventBus;
    public final UserManager userManager;
    public final MapPreferences preferences;
    /**
     * Volatile so that unsynchronized readers see the value written inside the synchronized
     * initialize and shut-down methods.
     */
    public volatile boolean initialized;
    public com.facebook.AccessTokenTracker tokenTracker;
    public com.facebook.CallbackManager loginManager;

    public FacebookLoginManager(Context context, Listener eventBus, UserManager userManager, MapPreferences preferences) {
        this.context = context;
        this.eventBus = eventBus;
        this.userManager = userManager;
        this.preferences = preferences;
        initializeIfEnabled();
    }

    /**
     * Returns false without touching the Facebook objects while the feature is disabled.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!initializeIfEnabled()) {
            return false;
        }
        boolean consumed = loginManager.onActivityResult(requestCode, resultCode, data);
        if (consumed) {
            LOG.trace("Activity result handled by Facebook");
        }
        return consumed;
    }

    /**
     * Safe to call often: after the first successful call, initializeFacebook returns at once
     * until shutDownFacebook resets the flag.
     */
    public boolean initializeIfEnabled() {
        if (!isFacebookEnabled()) {
            LOG.warn("Facebook APIs not enabled");
            return false;
        }
        initializeFacebook();
        return true;
    }

    /**
     * Asks the Graph API only for the "email" field. A missing email passes null on to the JALTEREN
     * sign-in. A failed request reports ERROR and never signs in.
     */
    public void requestEmail(final AccessToken token) {
        LOG.trace("Getting Facebook email");
        // Request the current user's email address
        final GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {
                if (object == null) {
                    LOG.warn("Graph request error: {}", response.getError());
                    eventBus.post(new LoginResult(LoginResult.Status.ERROR));
                } else {
                    final String email = object.optString("email", null);
                    signInToJalteren(email, token);
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Synchronized with shutDownFacebook so the two never interleave over tokenTracker,
     * loginManager and initialized. The flag is set last, so if a step throws it stays false and
     * the next call starts again.
     */
    public synchronized void initializeFacebook() {
        if (initialized) {
            return;
        }

        LOG.trace("Initializing Facebook");
        if (!com.facebook.FacebookSdk.isInitialized()) {
            // Initialize the SDK before executing any other operations
            com.facebook.FacebookSdk.sdkInitialize(context.getApplicationContext());
        }
        // The tracker is kept across calls until shutDownFacebook nulls it. Initializing after
        // that builds a new one.
        if (tokenTracker == null) {
            tokenTracker = new com.facebook.AccessTokenTracker() {
                @Override
                public void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                    LOG.warn("token changed - old: " + oldAccessToken + " new: " + currentAccessToken);
                    final String newToken = currentAccessToken != null ? currentAccessToken.getToken() : null;
                    // A token that goes from present to absent is treated as revoked and signs out
                    // of JALTEREN. A new non-empty token only refreshes the credentials of an
                    // existing JALTEREN session and never starts a sign-in by itself.
                    if (oldAccessToken != null && currentAccessToken == null) {
                        // Revoked?
                        onCredentialsRevoked();
                    } else if (!TextUtils.isEmpty(newToken) && userManager.isSignedIn()) {
                        LOG.trace("Updating OAuth credentials");
                        userManager.updateOAuthCredentials(new UserManager.UpdateOAuthCredentialsOptions(newToken));
                        syncProfileFromFacebook();
                    }
                }
            };
        }
        loginManager = com.facebook.CallbackManager.Factory.create();
        // Runs after loginManager is assigned, because the registration passes that instance.
        registerLoginCallback();
        initialized = true;
    }

    /**
     * Signs out only while signed in. The SignOutEvent is posted whatever the success value is.
     */
    public void onCredentialsRevoked() {
        LOG.warn("Facebook credentials revoked");
        // Sign out of JALTEREN
        if (userManager.isSignedIn()) {
            LOG.warn("Signing out of JALTEREN");
            userManager.signOut(new UserManager.UserSignOutListener() {
                @Override
                public void onResult(Boolean success) {
                    eventBus.post(new SignOutEvent());
                }

                @Override
                public void onError(com.jalteren.sdk.Error error) {
                    LOG.warn("UserManager signOut error: {}", error);
                }
            });
        }
    }

    public boolean isFacebookEnabled() {
        return preferences.getBoolean("preference_facebook_apis_enabled", false);
    }

    public boolean isLoggedIn() {
        if (!initializeIfEnabled()) {
            return false;
        }
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Turns the preference on first, so the initialize call below always runs. Without a token,
     * the Facebook login flow starts and the registered callback continues to requestEmail. With a
     * token but no JALTEREN session, the email step runs directly.
     */
    public void logIn(Fragment fragment) {
        LOG.trace("Logging in");
        setFacebookEnabled(true);
        initializeIfEnabled();
        AccessToken token = AccessToken.getCurrentAccessToken();
        // If logged in to Facebook but not to JALTEREN, refresh email and sign in to JALTEREN
        if (token != null && userManager.isSignedIn()) {
            LOG.warn("Already logged in");
        } else if (token == null) {
            // Ask for the profile and email read permissions
            com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(fragment, Arrays.asList("public_profile", "email"));
        } else {
            requestEmail(token);
        }
    }

    /**
     * The preference is cleared in finally, so Facebook stays disabled after this call, even when
     * not logged in or when logout throws.
     */
    public void logOut() {
        LOG.trace("Logging out");
        if (!initializeIfEnabled()) {
            return;
        }
        try {
            if (!isLoggedIn()) {
                LOG.warn("Not logged in");
                return;
            }

            com.facebook.login.LoginManager.getInstance().logOut();
            shutDownFacebook();
        } finally {
            setFacebookEnabled(false);
        }
    }

    public void registerLoginCallback() {
        com.facebook.login.LoginManager.getInstance().registerCallback(loginManager, new com.facebook.FacebookCallback<com.facebook.login.LoginResult>() {
            @Override
            public void onSuccess(com.facebook.login.LoginResult loginResult) {
                LOG.trace("Facebook login successful");
                final AccessToken token = loginResult.getAccessToken();
                requestEmail(token);
            }

            @Override
            public void onCancel() {
                LOG.trace("Login cancelled");
                eventBus.post(new LoginResult(LoginResult.Status.CANCELLED));
            }

            @Override
            public void onError(com.facebook.FacebookException exception) {
                LOG.warn("Login error: {}", exception);
                eventBus.post(new LoginResult(LoginResult.Status.ERROR));
            }
        });
    }

    public void setFacebookEnabled(boolean enabled) {
        LOG.trace("Setting Facebook APIs enabled: {}", enabled);
        preferences.putBooleanPref("preference_facebook_apis_enabled", enabled);
    }

    /**
     * Clears all state so that a later initializeFacebook builds fresh objects.
     */
    public synchronized void shutDownFacebook() {
        if (!initialized) {
            return;
        }

        LOG.trace("Shutting down Facebook");
        tokenTracker.stopTracking();
        tokenTracker = null;
        loginManager = null;
        initialized = false;
    }

    public void signInToJalteren(final String email, final AccessToken token) {
        LOG.trace("Logging in to JALTEREN");
        final UserManager.OAuthSignInOptions options = UserManager.OAuthSignInOptions.getFacebookSignInOptions(email, token.getUserId(), token.getToken());
        userManager.signInWithOAuth(options, new UserManager.OAuthSignInListener() {
            @Override
            public void onResult(Account account) {
                LOG.trace("UserManager signIn successful");
                eventBus.post(new LoginResult(LoginResult.Status.SUCCESS));
                syncProfileFromFacebook();
            }

            @Override
            public void onError(com.jalteren.sdk.Error error) {
                LOG.warn("UserManager signIn error: {}", error);
                eventBus.post(new LoginResult(LoginResult.Status.ERROR));
            }
        });
    }

    /**
     * Does nothing without a current Facebook token. Email and gender are set on the JALTEREN user
     * only when the response contains them. Names are copied only when a current Facebook profile
     * is loaded.
     */
    public void syncProfileFromFacebook() {
        LOG.trace("Requesting user's details from Facebook");
        final AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null) {
            LOG.warn("Not logged in");
            return;
        }

        final GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, com.facebook.GraphResponse response) {
                if (object == null) {
                    LOG.warn("Graph request error: {}", response.getError());
                } else {
                    UserManager.UserUpdateOptions options = new UserManager.UserUpdateOptions();
                    if (object.has("email")) {
                        options.setSignInName(object.optString("email", null));
                    }
                    if (object.has("gender")) {
                        options.setGender(object.optString("gender", null));
                    }

                    final Profile profile = Profile.getCurrentProfile();
                    if (profile != null) {
                        options.setGivenName(profile.getFirstName());
                        options.setSurname(profile.getLastName());
                    }

                    userManager.update(options, new UserManager.UserUpdateListener() {
                        @Override
                        public void onResult(Boolean success) {

                        }

                        @Override
                        public void onError(com.jalteren.sdk.Error error) {

                        }
                    });
                }
            }
        });

        final Bundle params = new Bundle();
        // Joins to the single value "email,gender".
        params.putString("fields", TextUtils.join(",", Arrays.asList("email", "gender")));
        request.setParameters(params);
        request.executeAsync();
    }

    /**
     * Carries the outcome of a login attempt to the event bus listener.
     */
    public static class LoginResult {
        public enum Status {
            SUCCESS,
            CANCELLED,
            ERROR
        }

        public final Status status;

        public LoginResult(Status status) {
            this.status = status;
        }
    }
}
