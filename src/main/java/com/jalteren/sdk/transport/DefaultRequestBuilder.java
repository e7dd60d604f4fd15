/*
 * Builds and starts a generic token-protected SDK request from loosely typed values. Callers set
 * the action, parameters, region, listeners and optional endpoint through chained setters, which
 * only store the values. execute then copies them into a JalterenRequest.Builder, turns each
 * parameter into a string, boolean or number, and installs a parser. That parser posts the raw
 * response body to the main thread and hands back a stub entity whose status is always zero, so
 * the base parser's status checks never fail for it. Each execute reads the current fields, so the
 * builder can be changed and executed again to issue another request.
 */
package com.jalteren.sdk.transport;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalteren.sdk.GeolocationController;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.IEntity;
import com.jalteren.sdk.utils.JalterenDateUtils;

import com.android.volley.Response;

import java.util.Date;
import java.util.Map;

public class DefaultRequestBuilder implements RequestBuilder
{
	public final RequestManager requestManager;
	public final IGeolocationController geolocationController;

	public Map<String, Object> parameters;
	public String action;
	public Response.Listener<String> responseListener;
	public Response.ErrorListener errorListener;
	public String endpoint;
	public GeoPoint region;
	/**
	 * Bound to the main looper, so responseListener always runs on the main thread, whatever
	 * thread the parser runs on.
	 */
	public final Handler mainHandler;

	public DefaultRequestBuilder(RequestManager requestManager,
						  IGeolocationController geolocationController)
	{
		this.requestManager = requestManager;
		this.geolocationController = geolocationController;

		mainHandler = new Handler(Looper.getMainLooper());
	}

	public DefaultRequestBuilder()
	{
		// Uses the shared RequestManager and GeolocationController singletons.
		this(RequestManager.getInstance(), GeolocationController.getInstance());
	}

	@Override
	public RequestBuilder setAction(final String action)
	{
		this.action = action;
		return this;
	}

	@Override
	public RequestBuilder setParameters(final Map<String, Object> parameters)
	{
		this.parameters = parameters;
		return this;
	}

	@Override
	public RequestBuilder setRegion(final GeoPoint region)
	{
		this.region = region;
		return this;
	}

	@Override
	public RequestBuilder setResponseListener(final Response.Listener<String> listener)
	{
		this.responseListener = listener;
		return this;
	}

	@Override
	public RequestBuilder setErrorListener(final Response.ErrorListener errorListener)
	{
		this.errorListener = errorListener;
		return this;
	}

	/**
	 * An empty or null endpoint makes execute fall back to the default CSL URL.
	 */
	public RequestBuilder setEndpoint(String endpoint)
	{
		this.endpoint = endpoint;
		return this;
	}

	@Override
	public ICancellable execute()
	{
		final JalterenRequest.Builder<IEntity> builder =
				new JalterenRequest.Builder<>(requestManager, geolocationController, IEntity.class);

		// TextUtils.isEmpty treats null and "" alike, so either one selects the CSL URL from the
		// default provider.
		builder.setEndpoint(TextUtils.isEmpty(endpoint) ? DefaultEndpointProvider.DEFAULT.getCslUrl() : endpoint);
		builder.setParameter("action", action);
		// Marked as needing a token, so RequestManager queues or rejects it when no authentication
		// is available.
		builder.tokenRequired(true);
		builder.setRegion(region);
		builder.setErrorListener(errorListener);


		if (parameters != null)
		{
			for (String key : parameters.keySet())
			{
				Object value = parameters.get(key);

				// Null values are skipped, so they never reach the request as "null" strings.
				if (value == null)
				{
					continue;
				}

				// Boolean is checked before Number, and any value matching no branch falls back to
				// String.valueOf; for example, an Integer 5 takes the Number overload, and a
				// String "abc" ends in the last branch.
				if (value instanceof Boolean)
				{
					builder.setParameter(key, (Boolean) value);
				}
				else if (value instanceof Number)
				{
					builder.setParameter(key, (Number) value);
				}
				else if (value instanceof GeoPoint)
				{
					builder.setParameter(key, ((GeoPoint) value).toQueryParam());
				}
				else if (value instanceof Date)
				{
					// Dates are sent as UTC strings built by JalterenDateUtils.
					builder.setParameter(key, JalterenDateUtils.getStringFromDateUtc((Date) value,
							true));
				}
				else
				{
					builder.setParameter(key, String.valueOf(value));
				}
			}
		}
		// The factory ignores its entityClass and method arguments and always returns this
		// body-forwarding parser.
		builder.setParser(new ParserFactory<IEntity>()
		{
			@Override
			public IResponseParser<IEntity> createParser(Class<IEntity> entityClass, String method)
			{
				return new BaseResponseParser<IEntity>(IEntity.class)
				{
					@Override
					public IEntity parseBody(final String body) throws com.android.volley.ParseError
					{
						// The body is posted to the main thread and dropped there if JalterenCore is
						// no longer initialized when the task runs.
						if (responseListener != null)
						{
							// Posting, instead of calling directly, moves the callback off the
							// parsing thread. The isInitialized check runs when the post executes,
							// so a body that arrives after the SDK has been shut down is dropped.
							mainHandler.post(new Runnable()
							{
								@Override
								public void run()
								{
									if (JalterenCore.isInitialized())
										responseListener.onResponse(body);
								}
							});
						}

						// Stub entity with status 0, so BaseResponseParser.parse neither throws
						// ParseError nor TokenError and returns normally; the real payload has
						// already gone out through the post above.
						return new IEntity()
						{
							@Override
							public boolean isValid()
							{
								return true;
							}

							@Override
							public int getStatusId()
							{
								return 0;
							}

							@Override
							public String getStatusText()
							{
								return null;
							}

							@Override
							public void postParse() {
							}
						};
					}
				};
			}
		});
		// The request is started here and also returned, so the caller can cancel it through
		// ICancellable.
		IJalterenRequest request = builder.build();

		request.execute();
		return request;
	}
}
