package com.jalteren.lib.connectedservices;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Runs the HTTP requests of the Connected Services operations.
 */
public interface ICsHttpExecutor {

    HttpResponse execute(HttpUriRequest request) throws IOException;

    /** Releases idle connections after a request. */
    void cleanup();

    /** Consumes what is left of the response content so that the connection can be reused. */
    void consume(HttpResponse response);

    InputStream getStreamFromResponse(HttpResponse response) throws IllegalStateException, IOException;
}
