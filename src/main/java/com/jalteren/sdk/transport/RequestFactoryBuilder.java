package com.jalteren.sdk.transport;

import com.jalteren.sdk.Configuration;
import com.jalteren.sdk.JalterenCore;
import com.jalteren.sdk.model.IEntity;

import com.android.volley.Response;

/**
 * Class that builds request factory.
 */
public class RequestFactoryBuilder {

    public final Configuration configuration;

    /**
     * Creates new builder.
     */
    public RequestFactoryBuilder() {
        // Reads the global configuration once, when the builder is created.
        this(JalterenCore.getConfiguration());
    }

    /**
     * Initializes new request builder.
     *
     * @param configuration The configuration to use with request.
     */
    public RequestFactoryBuilder(Configuration configuration) {
        this.configuration = configuration;
    }

    /**
     * Creates new request builder.
     *
     * @param entityClass The class of entity to create.
     * @param successListener The success listener.
     * @param errorListener The error listener.
     * @param <T> The type of entity to create.
     * @return The new builder.
     */
    public <T extends IEntity> JalterenRequest.Builder<T> newBuilder(Class<T> entityClass,
            Response.Listener<T> successListener, Response.ErrorListener errorListener) {
        // Timeout, retries and backoff come from the networking config, so requests built here do
        // not keep the builder's zero defaults.
        final JalterenRequest.Builder<T> builder = new JalterenRequest.Builder<T>(entityClass);
        builder.setTimeout(configuration.getNetworkingConfig().getRequestTimeout());
        builder.setRetryCount(configuration.getNetworkingConfig().getRetryCount());
        builder.setBackoffMultiplier(configuration.getNetworkingConfig().getRetryBackoffMultiplier());
        builder.setErrorListener(errorListener);
        builder.setSuccessListener(successListener);
        return builder;
    }
}
