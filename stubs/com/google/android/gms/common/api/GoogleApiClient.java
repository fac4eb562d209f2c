/*
 * Stand-in for Google Play services' GoogleApiClient, which no registry serves. The sign-in service
 * is not rebuilt: connect() connects at once, as a signed-in player, and tells the callbacks.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);
    }

    private final ConnectionCallbacks callbacks;
    private boolean connected;

    public GoogleApiClient(ConnectionCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void connect() {
        connected = true;
        callbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    public void reconnect() {
        disconnect();
        connect();
    }

    public boolean isConnected() {
        return connected;
    }
}
