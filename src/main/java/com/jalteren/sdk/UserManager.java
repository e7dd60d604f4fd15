package com.jalteren.sdk;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.authentication.AuthenticationException;
import com.jalteren.sdk.authentication.AuthenticationProvider;
import com.jalteren.sdk.authentication.EmailAddress;
import com.jalteren.sdk.authentication.PasswordChangeRequest;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.push.IPushChannel;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;
import com.jalteren.sdk.utils.StringUtils;
import com.jalteren.sdk.utils.UserPreferences;

import java.util.Locale;

/**
 * The <code>UserManager</code> class provides functionality for an app to talk with the 
 * user web service for account activity, such as sign in and managing 
 * user information. 
 * 
 * @see JalterenCore#getAuthenticator()
 * @see UserManagerException
 * @see AuthenticationProvider
 */
public class UserManager
{	
	/**
	 * Every account call here goes through this provider. Only getSignInName allows it to be null.
	 */
	public final AuthenticationProvider authenticationProvider;	
	
	public final RequestFactory requestFactory;
	
	/**
	 * Takes the authenticator from JalterenCore once, at construction. The field is final, so this
	 * instance keeps that provider from then on.
	 */
	public UserManager()
	{
		this(JalterenCore.getAuthenticator(), new RequestFactory());
	}
	
	/**
	 * Both arguments are stored as given, without null checks.
	 */
	public UserManager(AuthenticationProvider authenticationProvider, RequestFactory requestFactory)
	{
		this.authenticationProvider = authenticationProvider;
		this.requestFactory = requestFactory;
	}

	/**
	 * Changes the password of the user. On success the cached token is cleared.
	 * 
	 * @param options
	 * 		The old and the new password of the user.
	 * @param listener
	 * 		Your callback listener to receive successful password change or error results.
	 * @return
	 *     a <code>ICancellable</code>, with which you can cancel the entire operation.
	 */
	
	public ICancellable changePassword(final ChangePasswordOptions options,
		final ChangePasswordListener listener)
	{
		// Arguments are checked before any request is built. A missing options or listener fails
		// synchronously with a UserManagerException, and nothing is sent.
		if (options == null)
		{
			throw JalterenException.getOptionsRequiredException()
				.as(UserManagerException.class);
		}
		
		if (listener == null) 
		{
			throw JalterenException.getCallbackRequiredException()
				.as(UserManagerException.class);
		}
		
		final Response.Listener<JsonRestEntityBase> okay = 
		new Response.Listener<JsonRestEntityBase>()
		{
			@Override
			public void onResponse(JsonRestEntityBase response)
			{
				// The cached token is cleared before the listener runs, so the listener already
				// sees no cached token.
				authenticationProvider.clearToken();
				listener.onResult(true);
			}
		};
		
		final Response.ErrorListener error = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				// Transport failures are wrapped in a new Error and reported only through onError.
				// This method never calls onResult with false.
				listener.onError(new Error(error));
			}
		};
		
		// The request is executed before it is returned, so the caller cancels through the same
		// object that was started.
		IJalterenRequest ap = requestFactory.changePassword(options.getCredentials(), 
			okay, error);
		ap.execute();
		return ap;
	} 
	
	/**
	 * Gets sign-in name (aka email address) of the signed-in user.
	 * 
	 * @return
	 *     The signed-in user's email address, or <code>null</code> if there is no
	 *     authentication provider.
	 */
	public synchronized String getSignInName()
	{
		return authenticationProvider == null ? null : authenticationProvider.getSignInName();
	}
	
	/**
	 * Gets the properties of the signed-in user from the user web service.
	 * 
	 * @param options
	 * 		Your options for the operation.
	 * @param callback
	 * 		Your callback listener implementation that will be called once the operation completes.
	 * @return
	 *     a <code>ICancellable</code>, with which you can cancel the entire operation.
	 */
	public ICancellable getUserInformation(UserGetOptions options, UserGetListener callback)
	{
		// A null options throws NullPointerException here. Only AuthenticationException is
		// converted to UserManagerException.
		try
		{
			return authenticationProvider.get(options.getUserGetRequest(), callback);
		}
		catch (AuthenticationException e)
		{
			throw new UserManagerException(e);
		}
	}
	
	/**
	 * Returns <code>true</code> if the authentication provider holds an access token.
	 * @return 
	 * 		<code>true</code> if the authentication provider holds an access token.
	 *      Otherwise, <code>false</code>.
	 */
	public synchronized boolean isAuthenticated()
	{
		return authenticationProvider.hasAccessToken();
	}
	
	/**
	 * Specifies whether the user is currently signed in.
	 * @return 
	 * 	<code>true</code> if the user is signed in.
	 */
	public synchronized boolean isSignedIn()
	{
		return authenticationProvider.isSignedIn();
	}
	
	/**
	 * Requests a password reset for the account with the given sign-in name.
	 * 
	 * @param options
	 * 		The account's email address, as well as the user's Locale.
	 * @param listener
	 * 		Your callback listener to receive  password reset success or error results.
	 * @return
	 *     a <code>ICancellable</code>, with which you can cancel the entire operation.
	 */
	public ICancellable resetPassword(final ResetPasswordOptions options,
		final ResetPasswordListener listener)
	{
		if (options == null) 
		{
			throw JalterenException.getOptionsRequiredException()
				.as(UserManagerException.class);
		}
		
		if (listener == null) 
		{
			throw JalterenException.getCallbackRequiredException()
				.as(UserManagerException.class);
		}
		
		// App id and hash token are read once, when the call is made, not when the response
		// arrives.
		final String id = JalterenCore.getConfiguration().getAppId();
		final String digest = authenticationProvider.getHashToken(false);
		final Response.Listener<JsonRestEntityBase> okay = 
		new Response.Listener<JsonRestEntityBase>()
		{
			@Override
			public void onResponse(JsonRestEntityBase response)
			{
				listener.onResult(true);
			}
		};
		
		final Response.ErrorListener error = new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				listener.onError(new Error(error));
			}
		}; 
		
		// ResetPasswordOptions has already checked the sign-in name as an email. getLocale falls
		// back to the preferred locale if none was set.
		IJalterenRequest ap = requestFactory.resetPassword(
			new EmailAddress(options.getSignInName2()), id, digest, options.getLocale(), 
			okay, error);
		ap.execute();
		return ap;
	}
	
	/**
	 * Asks whether an account with the e-mail address of the options exists.
	 * 
	 * @param options
	 * 		The e-mail address to look up.
	 * @param listener
	 * 		Receives true when the address is in use, false when no account has it.
	 * @return
	 *     a <code>ICancellable</code>, with which you can cancel the operation.
	 */
	public ICancellable isUserAvailable(final IsUserAvailableOptions options,
		final IDataResponseListener<Boolean> listener)
	{
		if (options == null) 
		{
			throw JalterenException.getOptionsRequiredException()
				.as(UserManagerException.class);
		}
		
		if (listener == null) 
		{
			throw JalterenException.getCallbackRequiredException()
				.as(UserManagerException.class);
		}
		
		IJalterenRequest ap = requestFactory.isUserAvailable(
			new EmailAddress(options.getSignInName2()), JalterenCore.getConfiguration().getAppId(),
			authenticationProvider.getHashToken(false),
			new Response.Listener<JsonRestEntityBase>()
			{
				@Override
				public void onResponse(JsonRestEntityBase response)
				{
					listener.onResult(Boolean.TRUE.equals(((java.util.Map<?, ?>) response.getResult()).get("exists")));
				}
			},
			new Response.ErrorListener()
			{
				@Override
				public void onErrorResponse(VolleyError error)
				{
					listener.onError(new Error(error));
				}
			});
		ap.execute();
		return ap;
	}
	
	/**
	 * Signs in the user with the credential properties supplied in the options.
	 * 
	 * @param options
	 * 		The sign-in credentials, an email address and a password.
	 * @param callback
	 * 		Your callback listener to receive success or error results.
	 * @return
	 *     a <code>ICancellable</code>, with which you can cancel the entire operation.
	 */
	public ICancellable signIn(UserSignInOptions options,
		UserSignInListener callback)
	{
		try
		{
			// Options and callback are not null-checked here, unlike changePassword. The provider
			// receives the callback directly.
			return authenticationProvider.signIn(options.getSignInRequest(), callback);
		}
		catch (AuthenticationException e)
		{
			throw new UserManagerException(e);
		}
	}
	
	/**
	 * Signs in the user using an OAuth access token supplied by a social network 
	 * such as Facebook.
	 * 
	 * @param options
	 * 		The OAuth sign-in credentials.
	 * @param callback
	 * 		Your callback listener to receive success or error results.
	 * @return
	 *     a <code>ICancellable</code>, with which you can cancel the entire operation.
	 */
	public ICancellable signInWithOAuth(final OAuthSignInOptions options,
		final OAuthSignInListener callback)
	{
		try
		{
			return authenticationProvider.signIn(options.getAuthParams(), callback);
		}
		catch (AuthenticationException e)
		{
			throw new UserManagerException(e);
		}
	}
	
	/**
	 * Signs out the user.
	 * 
	 * @param callback
	 * 		Specify a callback listener to receive the results.
	 * @return
	 *     a <code>ICancellable</code>, with which you can cancel the entire operation.
	 */
	public ICancellable signOut(UserSignOutListener callback)
	{
		try
		{
			// The callback goes straight to the provider, which reports the sign-out result.
			return authenticationProvider.signOut(callback);
		}
		catch (AuthenticationException e)
		{
			throw new UserManagerException(e);
		}	
	}
	
	public ICancellable update(UserUpdateOptions options, 
		final UserUpdateListener callback)
	{
		try
		{
			// Sends the request object held in the options, including every field set through its
			// fluent setters.
			return authenticationProvider.update(options.getUserUpdateRequest(), callback);
		}
		catch (AuthenticationException e)
		{
			throw new UserManagerException(e);
		}
	}
	
	/**
	 * Updates the OAuth token.
	 * @param options
	 * 		The OAuth credentials.
	 */
	public void updateOAuthCredentials(UpdateOAuthCredentialsOptions options)
	{
		try
		{
			// Runs synchronously and returns nothing to cancel.
			authenticationProvider.updateOAuthToken(options.getOAuthToken());
		} 
		catch (AuthenticationException e)
		{
			throw new UserManagerException(e);
		}
	}

	
	/**
	 * Updates the device information of the user with the push channel given in the options.
	 * 
	 * @param options
	 * 		The options for the operation.
	 * @param callback
	 * 		Your callback listener implementation that will be called once the operation completes.
	 * @return
	 *     a <code>ICancellable</code>, with which you can cancel the entire operation.
	 */
	public ICancellable updatePushNotificationInformation(UpdatePushNotificationInformationOptions options,
		UpdatePushNotificationInformationListener callback)
	{
		try
		{
			// The options object itself is passed, since it extends the provider's
			// DeviceInfoBuilder.
			return authenticationProvider.updateDevice(options, callback);
		}
		catch (AuthenticationException e)
		{
			throw new UserManagerException(e);
		}
	}
	
	/**
	 * Defines a valid set of options for calling <code>{@link UserManager#changePassword(ChangePasswordOptions, ChangePasswordListener)}</code>:
     * <ul>
     * <li>Old password for the signed-in account</li>
     * <li>New password for the signed-in account</li>
     * </ul>
	 */
	public static final class ChangePasswordOptions
	{
		public PasswordChangeRequest credentials;
		
		/**
		 * Creates an instance for the specified arguments.
		 * 
		 * @param oldPassword
		 * 		the old password of the user
		 * @param newPassword
		 * 		the new password of the user
		 */
		public ChangePasswordOptions(String oldPassword, String newPassword)
		{
			// The old password is checked first, so when both are empty the old-password code is
			// thrown. TextUtils.isEmpty treats null and "" alike.
			if (TextUtils.isEmpty(oldPassword))
			{
				throw new UserManagerException(2002);					 
			}
			
			if (TextUtils.isEmpty(newPassword))
			{
				throw new UserManagerException(2003);					 
			}		
			
			// Built only after both checks pass, so construction leaves two non-empty passwords in
			// it.
			credentials = new PasswordChangeRequest(oldPassword, newPassword);
		}
		
		public PasswordChangeRequest getCredentials()
		{
			return credentials;
		}
	}		
	
	/**
	 * Defines a valid set of options for calling <code>{@link UserManager#resetPassword(ResetPasswordOptions, ResetPasswordListener)}</code>:
     * <ul>
     * <li>Email address of the account to reset.</li>
     * <li>Locale; the preferred locale is used if none is set.</li>
     * </ul>
	 */
	/**
	 * Defines a valid set of options for calling <code>{@link UserManager#isUserAvailable(IsUserAvailableOptions, IDataResponseListener)}</code>:
	 * the e-mail address to look up, checked as <code>ResetPasswordOptions</code> checks it.
	 */
	public static class IsUserAvailableOptions extends ResetPasswordOptions
	{
		public IsUserAvailableOptions (String signInEmailAddress)
		{
			super(signInEmailAddress);
		}
	}
	
	public static class ResetPasswordOptions
	{
		public String signInName;
		public Locale locale;
		
		/**
		 * Creates an instance for the specified arguments.
		 * 
		 * @param signInEmailAddress
		 * 		the email address of the user account.
		 */
		public ResetPasswordOptions (String signInEmailAddress)
		{
			setSignInName(signInEmailAddress);
		}
		
		public Locale getLocale()
		{
			// The fallback is evaluated on each call, so an unset locale follows the preferred
			// locale at the time the request is made.
			return locale != null ? locale : UserPreferences.getPreferredLocale();
		}
		
		public String getSignInName2()
		{
			return this.signInName;
		}
		
		/**
		 * Sets the email address of the user account.
		 * @param signInEmailAddress
		 * 		the email address of the user account; must not be empty and must be a valid email address.
		 * @return a reference to this instance.
		 */
		public ResetPasswordOptions setSignInName (String signInEmailAddress)
		{			
			// Emptiness is checked before format, so null or "" yields the empty-name code rather
			// than the invalid-email code. On either failure the stored name is left unchanged.
			if (TextUtils.isEmpty(signInEmailAddress))
			{
				throw new UserManagerException(2001);
			}
			
			if (!StringUtils.isValidEmail(signInEmailAddress))
			{
				throw new UserManagerException(2000);
			}
			
			this.signInName = signInEmailAddress;
			
			return this;
		}		
	}
	
	/**
	 * Defines a valid set of options for calling <code>{@link UserManager#getUserInformation(UserGetOptions, UserGetListener)}</code>. 
	 */
	public static class UserGetOptions
	{
		public final AuthenticationProvider.UserRequest userGetRequest;		
		
		/**
		 * An AuthenticationException from building the request is rethrown as
		 * UserManagerException, keeping only its error code.
		 */
		public UserGetOptions()
		{
			try
			{
				userGetRequest = new AuthenticationProvider.UserRequest();
			}
			catch(AuthenticationException e)
			{
				throw new UserManagerException(e);
			}
		}
				
		public AuthenticationProvider.UserRequest getUserGetRequest()
		{
			return userGetRequest;
		}
		
	}
	
	/**
	 * Defines a valid set of options for calling <code>{@link UserManager#signIn(UserSignInOptions, UserSignInListener)}</code>.
	 * <ul>
	 * <li>The email address of the account</li>
	 * <li>The account password</li>
	 * </ul>
	 */
	public static class UserSignInOptions
	{
		public final AuthenticationProvider.SignInRequest signInRequest;
		
		/**
		 * Creates an instance for the specified arguments.
		 * 
		 * @param signInName
		 * 		the email address of the user
		 * @param password
		 * 		the password of the user
		 */
		public UserSignInOptions(String signInName, String password)
		{
			try
			{
				// Field checks belong to SignInRequest. Its AuthenticationException surfaces as
				// UserManagerException.
				signInRequest = new AuthenticationProvider.SignInRequest(signInName, password);
			}
			catch (AuthenticationException e)
			{
				throw new UserManagerException(e);
			}
		}
				
		public AuthenticationProvider.SignInRequest getSignInRequest()
		{
			return this.signInRequest;
		}
	}
	
	/**
	 * Defines a valid set of options for calling <code>{@link UserManager#signInWithOAuth(OAuthSignInOptions, OAuthSignInListener)}</code>.
	 */
	public static class OAuthSignInOptions
	{
		public final AuthenticationProvider.SignInRequest authParams;
		
		
		public static OAuthSignInOptions getFacebookSignInOptions(String sessionToken, String appId, String appSecret)
		{
			return new OAuthSignInOptions(sessionToken, appId, appSecret, OAuthProvider.FACEBOOK);
		}
		
		/**
		 * Creates a new options request for signing in with an OAuth access token, with its appId and appSecret.
		 * @param sessionToken
		 * 		an OAuth access token
		 * @param appId
		 * 		the app id at the OAuth provider
		 * @param appSecret
		 * 		the app secret at the OAuth provider
		 * @param provider
		 * 		an <code>OAuthProvider</code> value; must not be <code>null</code>
		 */
		public OAuthSignInOptions(String sessionToken, String appId, String appSecret, OAuthProvider provider)
		{
			// The provider is checked here because its name is read below.
			if (provider == null) 
				throw new UserManagerException(2008);	
			try
			{
			 authParams = new AuthenticationProvider.SignInRequest(sessionToken, appId, appSecret, provider.getName());
			}
			catch (AuthenticationException e)
			{
				throw new UserManagerException(e);
			}
		}
		
		public AuthenticationProvider.SignInRequest getAuthParams()
		{
			return this.authParams;
		}
		
		/**
		 * Supported OAuth providers, with the names passed on in the sign-in request.
		 */
		public enum OAuthProvider 
		{
			/**
			 * This name string is what SignInRequest receives. Supporting another provider means
			 * adding a constant with its name.
			 */
			FACEBOOK("facebook");
					
			public final String name;
			
			private OAuthProvider(String name)
			{
				this.name = name;
			}
			
			public String getName()
			{
				return name;
			}
		}
		
	}
	
	/**
	 * Defines a valid set of options for calling <code>{@link UserManager#updateOAuthCredentials(UpdateOAuthCredentialsOptions)}</code>.
	 */
	public static class UpdateOAuthCredentialsOptions
	{
		public String oauthToken;
		
		public UpdateOAuthCredentialsOptions(String token)
		{
			this.setOAuthToken(token);
		}
		
		public String getOAuthToken()
		{
			return this.oauthToken;
		}
		
		/**
		 * Sets the OAuth token, which must not be empty.
		 * 
		 * @param token
		 * 		the OAuth token
		 * @return a reference to this instance.
		 */
		public UpdateOAuthCredentialsOptions setOAuthToken(String token)
		{
			// Rejects null and empty. On failure the previous token is kept.
			if (TextUtils.isEmpty(token)) 
				throw new UserManagerException(2007);
			this.oauthToken = token; 
			return this;
		}	
	}
	
	public static class UpdatePushNotificationInformationOptions extends AuthenticationProvider.DeviceInfoBuilder
	{
		/**
		 * Creates a new options request.
		 * @param androidRegistrationId
		 * 		the required push channel of the device.
		 */
		public UpdatePushNotificationInformationOptions(IPushChannel androidRegistrationId)
		{
			// Calls the overriding setter, so the constructor gets the same null check.
			this.setPushChannel(androidRegistrationId);
		}
		
		/**
		 * Sets the required push channel.
		 * 
		 * @param pushChannel
		 * 		the required push channel of the device.
		 * @return a reference to this instance.
		 */
		public UpdatePushNotificationInformationOptions setPushChannel(IPushChannel pushChannel)
		{
			// Null is rejected before the builder sees it.
			if (pushChannel == null)
				throw new UserManagerException(1003);			
			super.setPushChannel(pushChannel);
			return this;
		}
	}

	/**
	 * Builder over one UpdateRequest. Each setter mutates that same object, and update() later
	 * sends it as is.
	 */
	public static class UserUpdateOptions
	{
		public final AuthenticationProvider.UpdateRequest userUpdateRequest;
		public UserUpdateOptions()
		{
			try
			{
				userUpdateRequest = new AuthenticationProvider.UpdateRequest();
			}
			catch(AuthenticationException e)
			{
				throw new UserManagerException(e);
			}
		}
		
		public AuthenticationProvider.UpdateRequest getUserUpdateRequest()
		{
			return userUpdateRequest;	
		}
		
		public UserUpdateOptions setAvatarId(String avatarId)
		{
			try
			{
				// Every setter below converts AuthenticationException to UserManagerException in
				// the same way.
				userUpdateRequest.setAvatarId(avatarId);
			}
			catch(AuthenticationException e)
			{
				throw new UserManagerException(e);
			}
			return this;
		}
		
		public UserUpdateOptions setGender(String gender)
		{
			try
			{
				userUpdateRequest.setGender(gender);
			}
			catch(AuthenticationException e)
			{
				throw new UserManagerException(e);
			}
			return this;
		}
		
		public UserUpdateOptions setGivenName(String givenName)
		{
			try
			{
				userUpdateRequest.setGivenName(givenName);
			}
			catch(AuthenticationException e)
			{
				throw new UserManagerException(e);
			}
			return this;
		}
		
		public UserUpdateOptions setPassword(String password)
		{
			try
			{
				userUpdateRequest.setPassword(password);
			}
			catch(AuthenticationException e)
			{
				throw new UserManagerException(e);
			}
			return this;
		}
		
		public UserUpdateOptions setProfileName(String profileName)
		{
			try
			{
				userUpdateRequest.setProfileName(profileName);
			}
			catch(AuthenticationException e)
			{
				throw new UserManagerException(e);
			}
			return this;
		}
		
		public UserUpdateOptions setSignInName(String signInName)
		{
			try
			{
				userUpdateRequest.setSignInName(signInName);
			}
			catch(AuthenticationException e)
			{
				throw new UserManagerException(e);
			}
			return this;
		}
		
		public UserUpdateOptions setSurname(String surname)
		{
			try
			{
				userUpdateRequest.setSurname(surname);
			}
			catch(AuthenticationException e)
			{
				throw new UserManagerException(e);
			}
			return this;
		}
	}	
	
	public static final class UserManagerException extends AuthenticationException
	{
		public UserManagerException(int errorCode)
		{
			super(errorCode);
		}
		
		public UserManagerException(String message, int errorCode) {
			super(message, errorCode);
		}
		
		/**
		 * Only the error code is carried over. The wrapped exception's message and cause are
		 * dropped.
		 */
		public UserManagerException(AuthenticationException ex)
		{
			super(ex.getErrorCode());
		} 
	}
		
	/**
	 * Result listeners for changePassword and resetPassword receive true on success.
	 */
	public interface ChangePasswordListener extends IDataResponseListener<Boolean> {}	
	
	public interface ResetPasswordListener extends IDataResponseListener<Boolean> {}	
	
	public interface UserGetListener extends AuthenticationProvider.UserInfoListener {}
	
	public interface UserSignInListener extends AuthenticationProvider.SignInListener {}
	public interface OAuthSignInListener extends AuthenticationProvider.SignInListener {}
		
	public interface UserSignOutListener extends AuthenticationProvider.SignOutListener	{}
	
	public interface UserUpdateListener extends AuthenticationProvider.UpdateListener {}
	public interface UpdatePushNotificationInformationListener extends AuthenticationProvider.DeviceUpdateListener {}
	
}
