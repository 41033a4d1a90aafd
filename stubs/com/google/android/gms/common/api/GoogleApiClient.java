// Stand-in for Google Play services' GoogleApiClient: a client for the APIs it was built with. An
// auto-managed client is connected while its activity manages it. An activity manages one client
// (id 0) at a time, so building a second one for it throws IllegalStateException, as the SDK does.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class GoogleApiClient {

    private static final Map<FragmentActivity, GoogleApiClient> autoManaged = new WeakHashMap<>();

    private final Set<Api<?>> apis;
    private boolean connected;

    private GoogleApiClient(Set<Api<?>> apis) {
        this.apis = apis;
    }

    public boolean hasConnectedApi(Api<?> api) {
        return connected && apis.contains(api);
    }

    /** The stand-in keeps no default account, so what is left to do is the reconnect. */
    public void clearDefaultAccountAndReconnect() {
        connected = true;
    }

    public void stopAutoManage(FragmentActivity activity) {
        autoManaged.remove(activity, this);
        disconnect();
    }

    public void disconnect() {
        connected = false;
    }

    /** Told when connecting fails; connecting never fails here. */
    public interface OnConnectionFailedListener {
    }

    public static final class Builder {
        private final Set<Api<?>> apis = new HashSet<>();
        private FragmentActivity autoManageActivity;

        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManageActivity = activity;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            // The options are dropped here; the real builder passes them to the client it builds
            // for that API.
            apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(apis);
            if (autoManageActivity != null) {
                if (autoManaged.containsKey(autoManageActivity)) {
                    throw new IllegalStateException("Already managing a GoogleApiClient with id 0");
                }
                autoManaged.put(autoManageActivity, client);
                // Connected as soon as it is built; the real auto-managed client connects in the
                // activity's onStart and disconnects in its onStop.
                client.connected = true;
            }
            return client;
        }
    }
}
