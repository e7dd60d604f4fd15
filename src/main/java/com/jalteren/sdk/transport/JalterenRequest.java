package com.jalteren.sdk.transport;

import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jalteren.sdk.GeolocationController;
import com.jalteren.sdk.ICancellable;
import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.SdkConstants;
import com.jalteren.sdk.geolocation.IGeolocationController;
import com.jalteren.sdk.model.GeoPoint;
import com.jalteren.sdk.model.IEntity;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Request implementation of IJalterenRequest.
 */
public class JalterenRequest<T extends IEntity> extends com.android.volley.Request<T>
        implements IJalterenRequest {

    /**
     * Listener interface for responding to JalterenRequest errors
     */
    public interface ITokenErrorListener {

        /**
         * Called from parseNetworkError when a token error with code 43 arrives. Returning true
         * marks the error as handled, so deliverError does not pass it to the error listener.
         */
        boolean onTokenExpired(JalterenRequest<?> request);

        /**
         * Called from parseNetworkError for token error code 42. The return value has the same
         * meaning as in onTokenExpired.
         */
        boolean onTokenRejected(JalterenRequest<?> request);

    }

    /**
     * The queue that execute() submits this request to.
     */
    public final RequestManager requestQueue;

    // Request properties
    public final String baseUrl;

    public final String path;

    public final int method;

    public final byte[] body;

    public final String bodyContentType;

    /**
     * This is the builder's own map, not a copy. getUrl writes the token entry into it.
     */
    public final Map<String, String> params;

    public final IResponseParser<T> parser;

    /**
     * When null, getPriority falls back to the base class priority.
     */
    public final com.android.volley.Request.Priority priority;

    public final boolean compressResponse;

    public final boolean tokenRequired;
    public final boolean acceptExpiredToken;
    public final boolean acceptAnyToken;
    public final boolean requiresTokenInUrl;
    public final boolean jalterenAgentHeaderRequired;
    public final Response.Listener<T> successListener;
    public final Response.ErrorListener errorListener;
    public String accessToken;
    public ITokenErrorListener tokenErrorListener;
    public String userId;
    /**
     * Reset and set in parseNetworkError. While true, deliverError does not notify errorListener.
     */
    public boolean tokenErrorHandled;
    /**
     * Counts token errors with code 42 or 43 that reached a listener. canRetryWithToken stops
     * allowing retries once it passes 2.
     */
    public int tokenRetryCount;

    /**
     * Copies every builder setting. createParser needs the builder's parser factory to be
     * non-null, and build() ensures this by installing a default.
     */
    public JalterenRequest(final Builder<T> builder) {
        // The method given here is replaced by getMethod()
        super(-1, null, null);
        this.requestQueue = builder.getQueue();
        this.method = builder.getMethod();
        this.body = builder.getBody();
        this.bodyContentType = builder.getContentType();
        this.params = builder.getParams();
        this.successListener = builder.getSuccessListener();
        this.errorListener = builder.getErrorListener();
        this.baseUrl = builder.getEndpoint();
        this.path = builder.getApiName();
        this.parser = builder.createParser();
        this.tokenRequired = builder.isTokenRequired();
        this.acceptExpiredToken = builder.isAcceptExpiredToken();
        this.acceptAnyToken = builder.isAcceptAnyToken();
        this.requiresTokenInUrl = builder.isTokenInUrlRequired();
        this.jalterenAgentHeaderRequired = builder.isJalterenAgentHeaderRequired();
        this.compressResponse = builder.isCompressResponse();
        this.priority = builder.getPriority();

        // Timeout is in milliseconds. Builders not created through RequestFactoryBuilder leave
        // timeout, retry count and multiplier at 0 unless they are set.
        setRetryPolicy(new com.android.volley.DefaultRetryPolicy(builder.getTimeout(),
                        builder.getRetryCount(), builder.getBackoffMultiplier()));
        // Responses from these requests are never cached.
        setShouldCache(false);
    }

    @Override
    public void deliverError(final VolleyError error) {
        super.deliverError(error);
        getUrl();

        // Errors claimed by the token error listener are not reported to the caller here.
        if (!tokenErrorHandled && errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public void deliverResponse(final T response) {
        // With no success listener the parsed entity is dropped.
        if (successListener != null) {
            successListener.onResponse(response);
        }
    }

    @Override
    public final ICancellable execute() {
        // The request itself is the cancellable handle.
        requestQueue.submit(this);

        return this;
    }

    @Override
    public final byte[] getBody() {
        return this.body;
    }

    @Override
    public final String getBodyContentType() {
        // A null or empty content type falls back to the base class default.
        return TextUtils.isEmpty(bodyContentType) ?
                super.getBodyContentType() :
                bodyContentType;
    }

    @Override
    public final Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // Get default headers
        Map<String, String> headers = super.getHeaders();

        // Check headers
        if (headers == null || headers.equals(Collections.emptyMap())) {
            // Collections.emptyMap() rejects put, so an empty map is replaced by a mutable one
            // before headers are added.
            headers = new HashMap<String, String>();
        }

        // Default User Agent Header
        headers.put("User-Agent", "ExampleSdk");

        // Request a gzip compressed response
        if (this.compressResponse) {
            headers.put("Accept-Encoding", "gzip");
        }

        // Add Authorization Header if a token is required
        if (tokenRequired) {
            // Uses whatever accessToken holds when headers are built, so the token must be set
            // before sending.
            headers.put("Authorization", "Bearer " + accessToken);
        }

        // Add the client agent header that describes the current environment if required
        if (jalterenAgentHeaderRequired) {
            final String currentUserId = this.userId;
            // A new id is generated on every getHeaders call.
            final String requestId = UUID.randomUUID().toString();

            // ClientAgent reads the configuration and last known location when the header is
            // built.
            final ClientAgent agent = new ClientAgent(requestId, currentUserId);
            final Gson gson = new Gson();
            headers.put("JALTERENClientAgent", gson.toJson(agent));
        }

        return headers;
    }

    @Override
    public final int getMethod() {
        return this.method;
    }

    @Override
    public com.android.volley.Request.Priority getPriority() {
        return (priority == null) ? super.getPriority() : priority;
    }

    @Override
    public final int getTrafficStatsTag() {
        // Requests with the same base url share a traffic stats tag. With no base url the tag is
        // 0.
        return TextUtils.isEmpty(this.baseUrl) ? 0 : this.baseUrl.hashCode();
    }

    /**
     * Joins base url and path with exactly one slash. For example, "host/api" + "items" and
     * "host/api/" + "items" both give "host/api/items". An empty path leaves the base url alone.
     * Requests made by Builder.build() never have a null base url.
     */
    @Override
    public final String getUrl() {

        // Build url path
        String url = TextUtils.isEmpty(this.path) ? baseUrl :
                baseUrl + (baseUrl.endsWith("/") ? path : "/" + path);

        // Add access token to params if required
        if (tokenRequired && requiresTokenInUrl) {
            // Token querystring name is different for HistoryApi and XFCD, testing both
            String paramName = "accessToken";

            // The two checks run in order, so the history name wins if a url matched both. Under
            // the beta endpoints getHistoryUrl() is null and equals(null) is false, so only the
            // xfcd name can apply there.
            if (this.baseUrl != null) {
                paramName = this.baseUrl.equals(DefaultEndpointProvider.getDefault().getXfcdUrl()) ?
                        "token" :
                        paramName;

                paramName = this.baseUrl.equals(DefaultEndpointProvider.getDefault().getHistoryUrl()) ?
                        "accesstoken" :
                        paramName;
            }

            // Stored in params itself, so the entry persists and each later call overwrites it
            // with the current token.
            params.put(paramName, accessToken);
        }

        final Uri.Builder uriBuilder = new Uri.Builder();

        // encodedPath takes the already formed url verbatim instead of encoding it again.
        uriBuilder.encodedPath(url);

        // HashMap order is not stable, so query parameter order can vary. Null or empty values,
        // including a null token, are left out of the query.
        for (String paramKey : params.keySet()) {
            final String value = params.get(paramKey);

            if (!TextUtils.isEmpty(value)) {
                uriBuilder.appendQueryParameter(paramKey, value);
            }
        }

        url = uriBuilder.build().toString();

        return url;
    }

    public final boolean isAcceptAnyToken() {
        return acceptAnyToken;
    }

    public final boolean isAcceptExpiredToken() {
        return acceptExpiredToken;
    }

    public final String getBaseUrl() {
        return this.baseUrl;
    }

    /**
     * Uses the path when it is set, otherwise the "action" parameter, which may be null.
     */
    public final String getAction() {
        return TextUtils.isEmpty(this.path) ?
                this.params.get("action") :
                this.path;
    }

    /**
     * Gives the parser a chance to turn the error response body into a more specific error, such
     * as a TokenError. If the body parses without throwing, the original error is kept.
     */
    @Override
    public final VolleyError parseNetworkError(final VolleyError volleyError) {
        VolleyError volleyErr = volleyError;

        // Let the parser extract a more specific error from the response body
        if (!(volleyError instanceof TokenError) && volleyError.networkResponse != null) {
            try {
                parser.parse(volleyError.networkResponse);

            } catch (com.android.volley.ParseError e) {
                // Wraps the parser's ParseError in a ServerError that carries the same network response, with
                // the parse failure kept as its cause.
                VolleyError tempError = new ServerError(volleyError.networkResponse);
                tempError.initCause(e);
                volleyErr = tempError;

            } catch (VolleyError e) {
                volleyErr = e;
            }
        }

        // Set the property and invoke callback if we have a token error.
        this.tokenErrorHandled = false;

        // The flag was reset just above, so a token error claimed earlier never hides this one.
        // Only codes 42 and 43 with a listener set are counted or handled.
        if (volleyErr instanceof TokenError && tokenErrorListener != null) {
            switch (((TokenError) volleyErr).getCode()) {
                case 42:
                    tokenRetryCount++;
                    tokenErrorHandled = tokenErrorListener.onTokenRejected(this);
                    break;

                case 43:
                    tokenRetryCount++;
                    tokenErrorHandled = tokenErrorListener.onTokenExpired(this);
                    break;
            }
        }

        if (volleyErr.networkResponse != null) {

            final int code = volleyErr.networkResponse.statusCode;
            final String action = this.getAction();

        }

        return volleyErr;
    }

    @Override
    public final Response<T> parseNetworkResponse(final com.android.volley.NetworkResponse networkResponse) {

        Response<T> response;

        final int code = networkResponse.statusCode;
        final String action = this.getAction();

        try {
            // Parse network response
            final T entity = parser.parse(networkResponse);

            // A body that parses but reports itself invalid becomes a ServerError with no response
            // attached.
            if (entity.isValid()) {
                response = Response.success(
                        entity, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(networkResponse));

            } else {
                response = Response.error(new ServerError());
            }

        } catch (VolleyError parseException) {
            // Parser found an error in this network response, use that error details.
            response = Response.error(parseNetworkError(parseException));
        }

        return response;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final boolean isTokenRequired() {
        return tokenRequired;
    }

    public final void setTokenErrorListener(final ITokenErrorListener tokenErrorListener) {
        this.tokenErrorListener = tokenErrorListener;
    }

    public final void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public final void setUserId(final String userId) {
        this.userId = userId;
    }

    public final boolean canRetryWithToken() {
        // The counter is incremented before the listener runs. After the third counted token error
        // it is 3 and this returns false. Requests that accept any token never retry.
        return tokenRequired && !acceptAnyToken && tokenRetryCount <= 2;
    }

    /**
     * Builder class
     */
    public static final class Builder<T extends IEntity> {
        public final RequestManager queue;

        public final IGeolocationController locationController;

        public final Class<T> entityClass;

        public String apiName;

        public String endpoint;

        public int method;

        public byte[] body;

        public String contentType;

        public Map<String, String> params;

        public Response.Listener<T> successListener;

        public Response.ErrorListener errorListener;

        public ParserFactory<T> parser;

        public String forceListXml;

        public com.android.volley.Request.Priority priority;

        public boolean compressResponse;

        public boolean tokenRequired;

        public boolean acceptExpiredToken;

        public boolean acceptAnyToken;

        public boolean requiresTokenInUrl;

        public boolean jalterenAgentHeaderRequired;

        public GeoPoint region;

        public int timeout;

        public int retryCount;

        public float backoffMultiplier;

        public Builder(Class<T> entityClass) {
            this(RequestManager.getInstance(), GeolocationController.getInstance(), entityClass);
        }

        /**
         * Creates new builder.
         *
         * @param queue               The request queue instance.
         * @param locationController  The location controller to use.
         * @param entityClass         The entity class.
         */
        public Builder(RequestManager queue, IGeolocationController locationController,
                          Class<T> entityClass) {
            // Defaults: a token is required and sent in the query, the agent header is sent, and a
            // compressed response is requested. The other flags default to false and the numbers
            // to 0.
            tokenRequired = true;
            requiresTokenInUrl = true;
            jalterenAgentHeaderRequired = true;
            compressResponse = true;

            this.queue = queue;
            this.locationController = locationController;
            this.entityClass = entityClass;

            // This map is handed to the built request as is, so parameters set after build() also
            // appear in that request.
            this.params = new HashMap<String, String>();
        }

        /**
         * Sets the name of the api. It is appended to the endpoint as the request path.
         *
         * @param apiName The new name of the api.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setApiName(String apiName) {
            this.apiName = apiName;
            return this;
        }

        /**
         * Sets the endpoint for this request. A / is added between the endpoint and the
         * api name if the endpoint doesn't end with one.
         * WARNING: this must be the base URL (everything before the '?' in the url).
         *
         * @param endpoint The new endpoint.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setEndpoint(String endpoint) {
            this.endpoint = endpoint;
            return this;
        }

        /**
         * Sets the http method for this request.
         *
         * @param method The new HTTP method.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setMethod(int method) {
            this.method = method;
            return this;
        }

        /**
         * Sets the http method for this request.
         * <p>
         * NOTE: parameters and action (if applicable) need to be set seperately.
         *
         * @param method      The new HTTP method.
         * @param contentType The new body content type.
         * @param body        The new body to send with the request.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setMethod(int method, String contentType, byte[] body) {
            this.method = method;
            this.body = body;
            this.contentType = contentType;
            return this;
        }

        /**
         * Sets an object to serialize as a json body, together with the matching http method.
         * <p>
         * NOTE: parameters and action (if applicable) have to be set separately.
         *
         * @param body The object to serialize as a json object to send with the request.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setJsonBody(Object body) {
            // A null body selects method 0 with no content type. Any other object selects method 1
            // with a JSON body.
            if (body == null) {
                // Request without a body
                return setMethod(0, null, null);
            }

            final Gson gson = new Gson();
            return setMethod(1, "application/json", gson.toJson(body).getBytes(SdkConstants.CHARSET));
        }

        /**
         * Sets the parameter value. If the parameter already exists it will be overwritten.
         *
         * @param key   The key of the parameter.
         * @param value The value of the parameter.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setParameter(String key, Number value) {
            // A null value is ignored and any existing entry is kept.
            if (value != null) {
                this.params.put(key, String.valueOf(value));
            }

            return this;
        }

        /**
         * Sets the parameter value. If the parameter already exists it will be overwritten.
         *
         * @param key   The key of the parameter.
         * @param value The value of the parameter.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setParameter(String key, Boolean value) {
            if (value != null) {
                this.params.put(key, String.valueOf(value));
            }

            return this;
        }

        /**
         * Sets the parameter value. If the parameter already exists it will be overwritten.
         *
         * @param key   The key of the parameter.
         * @param value The value of the parameter.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setParameter(String key, String value) {
            // Null or empty strings are ignored and do not remove an existing entry.
            if (!TextUtils.isEmpty(value)) {
                this.params.put(key, value);
            }

            return this;
        }

        /**
         * Sets the parameter value. If the parameter already exists it will be overwritten.
         *
         * @param key   The key of the parameter.
         * @param value The value of the parameter.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setParameter(String key, GeoPoint value) {
            if (value == null) {
                return this;
            }

            // Uses GeoPoint.toString(). The region parameter added by build() uses toQueryParam()
            // instead.
            this.params.put(key, value.toString());
            return this;
        }

        /**
         * Sets the listener that will be called when the response is received.
         *
         * @param successListener The success listener for the request.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setSuccessListener(Response.Listener<T> successListener) {
            this.successListener = successListener;
            return this;
        }

        /**
         * Sets the listener that will be called when an error occurres.
         *
         * @param errorListener The error listener for the request.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setErrorListener(Response.ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        /**
         * Sets the element name passed to the parser for xml responses.
         *
         * @param forceListXml The element name.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setForceListXml(String forceListXml) {
            this.forceListXml = forceListXml;
            return this;
        }

        /**
         * Sets the request priotity.
         *
         * @param priority The request priority.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setPriority(com.android.volley.Request.Priority priority) {
            this.priority = priority;
            return this;
        }

        /**
         * Sets a custom parser factory for the request.
         *
         * @param parser The request parser factory.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setParser(ParserFactory<T> parser) {
            this.parser = parser;
            return this;
        }

        /**
         * Sets the value to request compression of the incoming messages. By default this is set to true.
         *
         * @param compressResponse True to request a compressed response.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setCompressResponse(boolean compressResponse) {
            this.compressResponse = compressResponse;
            return this;
        }

        /**
         * Sets whether or not this request requires an access token. By
         * default this is true.
         *
         * @param required True to require token (default), false otherwise.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> tokenRequired(boolean required) {
            tokenRequired = required;
            return this;
        }

        /**
         * Sets whether or not this request accepts expired tokens. By default this is false.
         *
         * @param acceptExpiredToken True to enable expired tokens, false to reject expired ones.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> acceptExpiredToken(boolean acceptExpiredToken) {
            this.acceptExpiredToken = acceptExpiredToken;
            return this;
        }

        /**
         * Sets whether or not this request accepts any token. By default this is false.
         *
         * @param acceptAnyToken True to enable invalid tokens, false to reject invalid ones.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> acceptAnyToken(boolean acceptAnyToken) {
            this.acceptAnyToken = acceptAnyToken;
            return this;
        }

        /**
         * Sets whether or not this request will put the access token in the query string. By
         * default the value is set to requiring the token.
         *
         * @param requiresTokenInUrl If the request requires the token in url
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> requiresTokenInUrl(boolean requiresTokenInUrl) {
            this.requiresTokenInUrl = requiresTokenInUrl;
            return this;
        }

        /**
         * Sets whether or not this request is required to supply a client agent header
         * containing metadata for the current environment
         *
         * @param jalterenAgentHeaderRequired If this request requires the appropriate header
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setJalterenAgentHeaderRequired(boolean jalterenAgentHeaderRequired) {
            this.jalterenAgentHeaderRequired = jalterenAgentHeaderRequired;
            return this;
        }

        /**
         * Sets the region geopoint.  If not set the builder will query the
         * geolocation controller for the last known location.  If none exist
         * it will not attempt to set the GeoPoint.
         *
         * @param region The new region point.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setRegion(GeoPoint region) {
            this.region = region;
            return this;
        }

        /**
         * Gets whether the request accepts any token.
         *
         * @return True if the request accepts any token.
         */
        public boolean isAcceptAnyToken() {
            return acceptAnyToken;
        }

        /**
         * Gets whether the request tolerates expired tokens.
         *
         * @return True if the request tolerates expired tokens.
         */
        public boolean isAcceptExpiredToken() {
            return acceptExpiredToken;
        }

        /**
         * Gets the base url of the request.
         *
         * @return Thew base url of the request.
         */
        public String getEndpoint() {
            return endpoint;
        }

        /**
         * Gets the request error listener.
         *
         * @return The request error listener.
         */
        public Response.ErrorListener getErrorListener() {
            return errorListener;
        }

        /**
         * Gets the http method of the request.
         *
         * @return The http method.
         */
        public int getMethod() {
            return method;
        }

        /**
         * Gets the request parameters.
         *
         * @return The request parameters.
         */
        public Map<String, String> getParams() {
            return params;
        }

        /**
         * Gets the request body.
         *
         * @return The request body.
         */
        public byte[] getBody() {
            return body;
        }

        /**
         * Gets the request body content type.
         *
         * @return The body content type.
         */
        public String getContentType() {
            return contentType;
        }

        /**
         * Gets the request priority.
         *
         * @return The request priority.
         */
        public com.android.volley.Request.Priority getPriority() {
            return priority;
        }

        /**
         * Gets the request queue.
         *
         * @return The request queue.
         */
        public RequestManager getQueue() {
            return queue;
        }

        /**
         * Gets whether or not the request requires the client agent header
         *
         * @return True if the request requires the client agent header.
         */
        public boolean isJalterenAgentHeaderRequired() {
            return jalterenAgentHeaderRequired;
        }

        /**
         * Gets a parser based on the set parser details.
         *
         * @return The parser for the request.
         */
        public IResponseParser<T> createParser() {
            // Throws NullPointerException if no parser factory is set. build() installs a default
            // first.
            return parser.createParser(entityClass, forceListXml);
        }

        /**
         * Gets the retry backoff mulitplier.
         *
         * @return The retry backoff multiplier.
         */
        public float getBackoffMultiplier() {
            return backoffMultiplier;
        }

        /**
         * Gets the number of retries after a failed request.
         *
         * @return The number of retries after a failed request.
         */
        public int getRetryCount() {
            return retryCount;
        }

        /**
         * Gets the listener that will be called when the response is received.
         *
         * @return The success listener for the request.
         */
        public Response.Listener<T> getSuccessListener() {
            return successListener;
        }

        /**
         * Gets the request timeout in milliseconds.
         *
         * @return The request timeout in milliseconds.
         */
        public int getTimeout() {
            return timeout;
        }

        /**
         * Gets whether or not this request requires a token.
         *
         * @return True if this request requires an access token.
         */
        public boolean isTokenRequired() {
            return tokenRequired;
        }

        /**
         * Gets whether or not the request is required to put the access token in the query string.
         *
         * @return True if this request requires the token to be in the url.
         */
        public boolean isTokenInUrlRequired() {
            return requiresTokenInUrl;
        }

        /**
         * Gets whether or not to compress the response of the request.
         *
         * @return True if this request response has to be compressed.
         */
        public boolean isCompressResponse() {
            return compressResponse;
        }

        /**
         * Gets the api name.
         *
         * @return The api name.
         */
        public String getApiName() {
            return apiName;
        }

        /**
         * Sets the backoff mulitplier.
         *
         * @param backoffMultiplier The new backoff multiplier.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setBackoffMultiplier(float backoffMultiplier) {
            this.backoffMultiplier = backoffMultiplier;
            return this;
        }

        /**
         * Sets the number of retries after a failed request.
         *
         * @param retryCount The new retry count.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        /**
         * Sets the request timeout in milliseconds.
         *
         * @param timeout The new timeout.
         * @return The current builder. Intended for method chaining.
         */
        public Builder<T> setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        /**
         * Build the request.
         *
         * @return The new request.
         */
        public IJalterenRequest build() {
            // Only null is rejected here. An empty endpoint passes.
            if (endpoint == null) {
                throw new JalterenException("Endpoint is not set.", 1003);
            }

            if (parser == null) {
                parser = new EntityParserFactory<T>();
            }

            // Adds a query flag on top of the Accept-Encoding header sent by the request.
            if (compressResponse) {
                params.put("compress", Boolean.toString(true));
            }

            // The region is taken from the last known location at build time, not send time.
            // Without a location, no region parameter is added.
            if (region == null) {
                Location lastLocation = locationController.getLastKnownLocation();

                if (lastLocation != null) {
                    region = GeoPoint.fromLocation(lastLocation);
                }
            }

            if (region != null) {
                params.put("region", region.toQueryParam());
            }

            // Each call creates a new request that shares this builder's params map.
            return new JalterenRequest<>(this);
        }
    }

}
