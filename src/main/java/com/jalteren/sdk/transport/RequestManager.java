/*
 * Central gate for SDK network requests, kept as one lazily created instance. initialize must run
 * before any request goes out: it builds the Volley queue, on the pinned stack by default, and
 * registers as the authentication provider's listener. dispatch rejects requests while
 * uninitialized, queues token-requiring requests while no access token exists, and otherwise
 * attaches the user id, token and token-error listener before adding them to the queue.
 * onAuthenticated re-dispatches queued requests, and onAuthenticationFailed fails them. Token
 * expiry and rejection reset the current token when it matches and retry the request through
 * dispatch. shutdown cancels everything and leaves the manager uninitialized until initialize runs
 * again.
 */
package com.jalteren.sdk.transport;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jalteren.sdk.JalterenException;
import com.jalteren.sdk.Shutdownable;
import com.jalteren.sdk.authentication.AuthenticationProvider;

import com.android.volley.VolleyError;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Singleton class that wraps the request queue.
 * <p>Handles delegation of api requests that require an access token.
 * AuthenticationProvider provides access tokens when required.
 */
public class RequestManager implements AuthenticationProvider.AuthenticationListener, JalterenRequest.ITokenErrorListener, Shutdownable {

    public static final Logger LOG = LoggerFactory.getLogger(RequestManager.class);

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile RequestManager instance;

    public com.android.volley.RequestQueue requestQueue;

    /**
     * Requests waiting for a first access token; a concurrent queue, because authentication
     * callbacks and dispatch can touch it from different threads.
     */
    public final ConcurrentLinkedQueue<JalterenRequest<?>> pendingRequests = new ConcurrentLinkedQueue<>();
    public AuthenticationProvider authProvider;
    /**
     * Set by initialize and cleared by shutdown; while false, submit and dispatch fail requests
     * with error 1000.
     */
    public boolean initialized;

    /**
     * Thread-safe implementation of lazy-loading singleton
     *
     * @return instance
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Handle dispatching of all requests
     */
    public final void dispatch(JalterenRequest<?> request) {
        LOG.debug("dispatch {}", request.getAction());

        // Error 1000 also covers a request that needs a token when no auth provider has been set.
        if (!initialized || (authProvider == null && request.isTokenRequired())) {
            request.deliverError(JalterenException.getVolleyError(1000));
            return;
        }

        // check for pending state
        if (request.isTokenRequired() && !request.isAcceptExpiredToken() && !request.isAcceptAnyToken()
                && authProvider.getAccessToken() == null) {
            LOG.debug("DISPATCH: queuing {} due to pending auth", request.getAction());

            // user in pending state, queue this transaction
            pendingRequests.add(request);
            return;
        }

        // An empty base URL fails the request with error 1005 before any token is attached.
        if (TextUtils.isEmpty(request.getBaseUrl())) {
            // no url, canceling request
            request.deliverError(JalterenException.getVolleyError(1005));
            return;
        }
        request.setUserId(authProvider.getUserId());

        if (request.isTokenRequired()) {
            // The request's accept-expired flag is passed through, so the provider may hand out an
            // expired token for such requests.
            request.setAccessToken(authProvider.getAccessToken(request.isAcceptExpiredToken()));
        }

        LOG.debug("DISPATCH: dispatching {}", request.getUrl());

        // Registered on each dispatch, so token errors in the response come back to onTokenExpired
        // or onTokenRejected here.
        request.setTokenErrorListener(this);

        this.requestQueue.add(request);
    }

    @Override
    public void onAuthenticated(String userId) {
        LOG.trace("onAuthenticated {}", pendingRequests.size());

        Iterator<JalterenRequest<?>> iter = pendingRequests.iterator();
        while (iter.hasNext()) {
            JalterenRequest<?> request = iter.next();
            // Each request is removed before dispatch, so one still lacking a token is queued
            // again by dispatch instead of being lost.
            iter.remove();
            dispatch(request);
        }
    }

    @Override
    public void onAuthenticationFailed(final com.jalteren.sdk.Error error) {
        LOG.trace("onAuthenticationFailed");
        failPending(error);
    }

    @Override
    public void onRefreshTokenFailed() {
        // Refresh failures are ignored here.
    }

    @Override
    public boolean onTokenExpired(JalterenRequest<?> request) {
        // Check if the expired token in the request is still current
        if (TextUtils.equals(request.getAccessToken(), authProvider.getAccessToken())) {
            authProvider.resetAccessToken();
        }

        // Requests that accept expired tokens are not retried, since they would go out with the
        // same expired token; true tells the caller a retry has been started.
        if (request.canRetryWithToken() && !request.isAcceptExpiredToken()) {
            dispatch(request);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTokenRejected(JalterenRequest<?> request) {
        // Check if the rejected token in the request is still current
        if (TextUtils.equals(request.getAccessToken(), authProvider.getAccessToken())) {
            authProvider.resetAccessToken();
        }

        // Unlike expiry, a rejection retries whenever canRetryWithToken allows.
        if (request.canRetryWithToken()) {
            dispatch(request);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public synchronized void shutdown() {
        initialized = false;

        pendingRequests.clear();

        if (authProvider != null) {
            authProvider.removeListener(this);
            authProvider = null;
        }

        if (requestQueue != null) {
            // The filter accepts every request, so all queued and running Volley requests are
            // cancelled before the queue stops.
            requestQueue.cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
                @Override
                public boolean apply(com.android.volley.Request<?> volleyRequest) {
                    return true;
                }
            });
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Initialize Request Manager.
     *
     * @param context  context
     * @param stack    connection stack for the requests, or null for the pinned default
     * @param provider reference to authentication provider
     */
    public synchronized void initialize(Context context, com.android.volley.toolbox.BaseHttpStack stack, AuthenticationProvider provider) {
        // A null stack selects PinnedHurlStack, so requests are pinned unless the caller supplies
        // its own stack.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context, stack != null ? stack : new PinnedHurlStack());
        authProvider = provider;
        // Registering as a listener is what drives onAuthenticated and the token callbacks;
        // provider must be non-null.
        authProvider.addListener(this);
        initialized = true;
    }

    /**
     * @param request Request that should be executed
     */
    public void submit(com.android.volley.Request<?> request) {
        // Null or already cancelled requests are dropped without any callback.
        if (request == null || request.isCanceled()) {
            // no request or request already cancelled
            return;
        }

        if (!initialized) {
            request.deliverError(JalterenException.getVolleyError(1000));
            return;
        }

        // Plain Volley requests go straight to the queue; only JalterenRequest goes through the
        // token and URL checks in dispatch.
        if (!(request instanceof JalterenRequest)) {
            this.requestQueue.add(request);
        } else {
            dispatch((JalterenRequest<?>) request);
        }
    }

    /**
     * fail any pending request waiting on authentication
     *
     * @param error error description
     */
    public void failPending(final com.jalteren.sdk.Error error) {

        final Iterator<JalterenRequest<?>> iter = pendingRequests.iterator();
        // Requests are failed on the main thread; each one is removed as it receives a VolleyError
        // carrying the auth error's message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LOG.debug("pending requests failed due to auth error: {}", error.getErrorMessage());

                while (iter.hasNext()) {
                    JalterenRequest<?> request = iter.next();
                    iter.remove();
                    request.deliverError(new VolleyError(error.getErrorMessage()));
                }
            }
        });

    }

}
