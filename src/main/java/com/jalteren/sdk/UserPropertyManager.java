package com.jalteren.sdk;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalteren.sdk.model.JsonRestEntityBase;
import com.jalteren.sdk.model.UserProperties;
import com.jalteren.sdk.model.response.UserPropertiesResponse;
import com.jalteren.sdk.transport.IJalterenRequest;
import com.jalteren.sdk.transport.RequestFactory;

/**
 * The UserPropertyManager class provides functionality for an app to use to access user properties.
 *
 * @see JalterenCore#getUserPropertyManager()
 *
 */
public class UserPropertyManager {

	/**
	 * All requests are built by this factory. It is not checked for null.
	 */
	public final RequestFactory requestFactory;

	public UserPropertyManager(RequestFactory requestFactory) {
		this.requestFactory = requestFactory;
	}

	/**
	 * Retrieves properties associated to a user account.
	 *
	 * @param options a <code>{@link GetUserPropertiesOptions}</code> object.
	 *            The result callback listener will return a
	 *            <code>{@link UserProperties}</code> containing the user properties.
	 * @param listener Your callback listener implementation that will be called once the operation completes.
	 * @return a <code>ICancellable</code>, with which you can cancel the entire operation.
	 */
	public ICancellable getUserProperties(GetUserPropertiesOptions options, final IGetUserPropertiesListener listener) {

		// The options carry no data, but a null options still fails synchronously, before any
		// request is created.
		if (options == null) {
			throw JalterenException.getOptionsRequiredException()
					.as(UserPropertyManagerException.class);
		}

		if (listener == null) {
			throw JalterenException.getCallbackRequiredException()
					.as(UserPropertyManagerException.class);
		}

		// Request the user properties
		final IJalterenRequest request = requestFactory.getUserProperties(new Response.Listener<UserPropertiesResponse>() {

			@Override
			public void onResponse(UserPropertiesResponse response) {
				// The response is expected to be a UserPropertiesResponse. Any other type throws
				// ClassCastException inside the callback.
				listener.onResult(response.getResult());

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(new Error(error));

			}
		});

		request.execute();

		return request;
	}

	/**
	 * Saves properties associated to a user account.
	 *
	 * @param options a <code>{@link SaveUserPropertiesOptions}</code> object holding the properties to save.
	 * The result callback listener will return a <code>boolean</code> of
	 * <br>
	 * <b>true</b>  if the response is valid.
	 * <br>
	 * <b>false</b> otherwise.
	 *
	 * @param listener Your callback listener implementation that will be called once the operation completes.
	 * @return a <code>ICancellable</code>, with which you can cancel the entire operation.
	 */
	public ICancellable saveUserProperties(final SaveUserPropertiesOptions options, final ISaveUserPropertiesListener listener) {

		if (options == null) {
			throw JalterenException.getOptionsRequiredException()
					.as(UserPropertyManagerException.class);
		}

		if (listener == null) {
			throw JalterenException.getCallbackRequiredException()
					.as(UserPropertyManagerException.class);
		}


		// Request saving of the user properties
		final IJalterenRequest request = requestFactory.updateUserProperties(options.getUserProperties(), new Response.Listener<JsonRestEntityBase>() {

			@Override
			public void onResponse(JsonRestEntityBase response) {
				// A response that arrives but is not valid is reported as onResult(false), not as
				// onError. Only transport failures reach onError.
				listener.onResult(response.isValid());
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onError(new Error(error));
			}
		});

		request.execute();

		return request;
	}

	/**
	 * Has no fields. Only its non-null presence is checked.
	 */
	public static final class GetUserPropertiesOptions {
	}


	/**
	 * Defines a valid set of options for calling <code>{@link UserPropertyManager#saveUserProperties(SaveUserPropertiesOptions, ISaveUserPropertiesListener)}</code>:
	 * <ul>
	 * <li><code>(Required)</code> Instance of the <code>{@link UserProperties}</code> object to save</li>
	 * </ul>
	 */
	public static final class SaveUserPropertiesOptions {

		public final UserProperties userProperties;

		/**
		 * Creates an instance for the specified arguments.
		 *
		 * @param userProperties
		 *            an <code>{@link UserProperties}</code> object; must not be <code>null</code>
		 */
		public SaveUserPropertiesOptions(UserProperties userProperties) {
			// Null is rejected here, so saveUserProperties never sends a request without
			// properties.
			if (userProperties == null) {
				throw new UserPropertyManagerException(24000);
			}
			this.userProperties = userProperties;
		}

		public UserProperties getUserProperties() {
			return userProperties;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(SaveUserPropertiesOptions.class.getSimpleName());
			sb.append(" = {userProperties=" + userProperties + "}");
			return sb.toString();
		}
	}
	
    public static interface IGetUserPropertiesListener extends IDataResponseListener<UserProperties> { }

    public static interface ISaveUserPropertiesListener extends IDataResponseListener<Boolean> { }

	public static final class UserPropertyManagerException extends JalterenException {

		static {
			// Registers the message for code 24000 in the inherited messages map when this class
			// is first initialized.
			messages.put(24000, "UserProperties are null.");
		}

		public UserPropertyManagerException(String message, int errorCode) {
			super(message, errorCode);
		}

		public UserPropertyManagerException(int errorCode) {
			super(errorCode);
		}
	}
}
