// Runs the API stand-in server (StandInServer) for tests and the app's start: starts it on a free port of
// 127.0.0.1 and points the app at it through its own server setting, SharedPreferences key waiterApiUrl
// (SessionStore.SERVER_URL) = "http://127.0.0.1:PORT", the value Home > Settings saves.
package com.pelleza.stubserver;

import android.content.Context;

import com.pelleza.android.utils.SessionStore;

import java.io.IOException;

public final class StandIn {

    private static StandInServer server;

    private StandIn() {
    }

    /** Starts a fresh server (stopping a running one) and saves its URL as the app's server setting. */
    public static synchronized StandInServer start(Context context) throws IOException {
        stop();
        server = StandInServer.start(0);
        SessionStore.savePreferenceValue(context, SessionStore.SERVER_URL, server.getBaseUrl());
        return server;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
