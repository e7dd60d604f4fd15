package com.jalteren.sdk;

public class StartAccessPointErrorListener implements g.c.b.p.a {
    public final RouteManager.RequestTask requestState;

    public StartAccessPointErrorListener(RouteManager.RequestTask requestState) {
        this.requestState = requestState;
    }

    @Override
    public void onErrorResponse(g.c.b.u error) {
        requestState.listener.onError(requestState.lastError);
    }
}
