package com.solnelix.hitthenote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Sign-in helper over the Google API client. A first launch is signed out; once the player signs
 * in, the client connects again on each start until the player signs out. The listener hears how
 * each sign-in ended.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks {

    public interface GameHelperListener {
        void onSignInSucceeded();
        void onSignInFailed();
    }

    /** What the Play Games screens return when the player signed out from them. */
    static final int RESULT_RECONNECT_REQUIRED = 10001;

    private GoogleApiClient mClient;
    private GameHelperListener mListener;
    private boolean mConnectOnStart = false;

    /**
     * activity and clientsToUse are what the Play services client is built for; the stand-in
     * client in stubs/ needs neither.
     */
    public GameHelper(Activity activity, int clientsToUse) {
    }

    public void setup(GameHelperListener listener) {
        mListener = listener;
        mClient = new GoogleApiClient(this);
    }

    public void onStart(Activity activity) {
        if (mConnectOnStart && !mClient.isConnected()) {
            mClient.connect();
        }
    }

    public void onStop() {
        mClient.disconnect();
    }

    public boolean isSignedIn() {
        return mClient != null && mClient.isConnected();
    }

    public void beginUserInitiatedSignIn() {
        mConnectOnStart = true;
        if (mClient.isConnected()) {
            mListener.onSignInSucceeded();
        } else {
            mClient.connect();
        }
    }

    public void signOut() {
        mConnectOnStart = false;
        mClient.disconnect();
    }

    public GoogleApiClient getApiClient() {
        return mClient;
    }

    public void reconnectClient() {
        mClient.reconnect();
    }

    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Signed out from the achievements or leaderboard screen: the client no longer holds a
        // player.
        if ((requestCode == Global.REQUEST_ACHIEVEMENTS || requestCode == Global.REQUEST_LEADERBOARDS)
                && responseCode == RESULT_RECONNECT_REQUIRED) {
            signOut();
            mListener.onSignInFailed();
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        mListener.onSignInSucceeded();
    }
}
