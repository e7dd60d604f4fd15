/*
 * Runs HTTP requests for connected-services operations through one shared Apache HttpClient and
 * helps reuse its connections. getInstance creates the default executor lazily. setInstance can
 * swap in any other ICsHttpExecutor, which every later getInstance call then returns. After
 * execute, callers read the body through getStreamFromResponse, which unzips gzip bodies, or drain
 * it with consume, and cleanup prunes the connection pool.
 */
package com.jalteren.lib.connectedservices;

import com.jalteren.lib.debug.JalterenDebug;
import com.jalteren.lib.util.api.AndroidUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public class CsHttpExecutor implements ICsHttpExecutor

{
    private static ICsHttpExecutor instance;
    protected final HttpClient httpClient;

    protected CsHttpExecutor() {
        this.httpClient = AndroidUtils.getHttpClient("android-jalteren-mobile-app");
    }

    public static final synchronized ICsHttpExecutor getInstance() {
        if(instance == null) {
            instance = new CsHttpExecutor();
        }

        return instance;
    }

    public static final synchronized void setInstance(ICsHttpExecutor executor) {
        instance = executor;
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException {
        return this.httpClient.execute(request);
    }

    @Override
    public void cleanup() {
        // Closes the connections the manager marks expired, then any connection idle for more than
        // 50 ms.
        this.httpClient.getConnectionManager().closeExpiredConnections();
        this.httpClient.getConnectionManager().closeIdleConnections(50, TimeUnit.MILLISECONDS);
    }


    /**
     * Used to consume all the data content so that the connection
     * can be used again.
     *
     * @param response the response whose content is consumed
     */
    @Override
    synchronized public void consume(HttpResponse response) {
        // Reading the entity to its end frees the connection for reuse. A read failure is logged,
        // not thrown.
        if (response != null && response.getEntity() != null) {
            try {
                response.getEntity().consumeContent();
            } catch (IOException e) {
                JalterenDebug.LogError(e);
            }
        }
    }

    @Override
    synchronized public InputStream getStreamFromResponse(HttpResponse response) throws IllegalStateException, IOException {
        InputStream inputStream = response.getEntity().getContent();
        Header contentEncoding = response.getEntity().getContentEncoding();
        if (contentEncoding != null) {
            String contentEncodindValue = contentEncoding.getValue();
            // Content-Encoding is compared ignoring case, so both gzip and GZIP get wrapped in
            // GZIPInputStream. Any other encoding returns the raw stream.
            if ("gzip".equalsIgnoreCase(contentEncodindValue)) {
                inputStream = new GZIPInputStream(inputStream);
            }
        }

        return inputStream;
    }
}
