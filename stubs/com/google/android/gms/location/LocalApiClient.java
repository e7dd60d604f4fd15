// Stand-in for Play services location (play-services-location), which cannot run under Robolectric:
// the client that GoogleApiClient builds for LocationServices.API and ActivityRecognition.API. It needs
// no Play services app: connect() reports a successful binding, getRemoteService() the connection, both on
// the GoogleApiClient's looper; the work itself is done by the clients on android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Collections;
import java.util.Set;

final class LocalApiClient implements Api.Client {

    static Api<Api.ApiOptions.NoOptions> api(String name) {
        return new Api<Api.ApiOptions.NoOptions>(name,
                new Api.AbstractClientBuilder<LocalApiClient, Api.ApiOptions.NoOptions>() {
                    @Override
                    public LocalApiClient buildClient(Context context, Looper looper, ClientSettings settings,
                                                      Api.ApiOptions.NoOptions options, ConnectionCallbacks callbacks,
                                                      OnConnectionFailedListener failedListener) {
                        return new LocalApiClient(looper, callbacks);
                    }
                }, new Api.ClientKey<LocalApiClient>());
    }

    private final Handler handler;
    private final ConnectionCallbacks connectionCallbacks;
    private volatile boolean connecting;
    private volatile boolean connected;

    private LocalApiClient(Looper looper, ConnectionCallbacks connectionCallbacks) {
        this.handler = new Handler(looper);
        this.connectionCallbacks = connectionCallbacks;
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
        connecting = true;
        // GoogleApiClient wants the report on its own looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!connecting) {
                    return;
                }
                connecting = false;
                connected = true;
                callbacks.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            }
        });
    }

    @Override
    public void disconnect(String reason) {
        disconnect();
    }

    @Override
    public void disconnect() {
        connecting = false;
        connected = false;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        return connecting;
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    connectionCallbacks.onConnected(null);
                }
            }
        });
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
        callbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        writer.append(prefix).append("connected=").println(connected);
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
        return null;
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public Set<Scope> getScopesForConnectionlessNonSignIn() {
        return Collections.emptySet();
    }

    @Override
    public String getLastDisconnectMessage() {
        return null;
    }
}
