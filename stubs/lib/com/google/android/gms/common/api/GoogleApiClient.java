// Stand-in for Google Play services' GoogleApiClient: connects only when Plus.setTestIdentity gave a user, else the connection fails.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.Plus;

public class GoogleApiClient {
    private static final int SIGN_IN_REQUIRED = 4;
    private ConnectionCallbacks mCallbacks;
    private OnConnectionFailedListener mFailedListener;
    private boolean mConnected;

    /**
     * Succeeds or fails before connect returns, whereas Play services reports the outcome later
     * through the callbacks; the Builder ignores the APIs and scopes it is given.
     */
    public void connect() {
        if (Plus.hasTestIdentity()) {
            mConnected = true;
            if (mCallbacks != null) {
                mCallbacks.onConnected(null);
            }
        } else if (mFailedListener != null) {
            mFailedListener.onConnectionFailed(new ConnectionResult(SIGN_IN_REQUIRED));
        }
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public interface ConnectionCallbacks {
        void onConnected(android.os.Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final GoogleApiClient mClient = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mClient.mCallbacks = callbacks;
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            mClient.mFailedListener = listener;
            return this;
        }

        public Builder addApi(Object api) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return mClient;
        }
    }
}
