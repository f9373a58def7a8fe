/*
 * Stand-in for Google Play services' GoogleApiClient (a device service, not rebuilt): connecting
 * always succeeds and reports onConnected on the main looper.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    public static final class Builder {
        private final Context context;
        private final List<ConnectionCallbacks> callbacks = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
            callbacks.add(listener);
            return this;
        }

        /** A stand-in connection never fails, so the listener is never called. */
        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            return this;
        }

        /**
         * The API is ignored, so a client built with no addApi call still builds and connects
         * here, whereas Play services' build() throws when no API was added.
         */
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, callbacks);
        }
    }

    private final Context context;
    private final List<ConnectionCallbacks> callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean connected;

    private final Runnable connecting = new Runnable() {
        @Override
        public void run() {
            connected = true;
            for (ConnectionCallbacks callback : callbacks) {
                callback.onConnected(null);
            }
        }
    };

    private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    public void connect() {
        if (!connected) {
            handler.removeCallbacks(connecting);
            handler.post(connecting);
        }
    }

    public void disconnect() {
        handler.removeCallbacks(connecting);
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    /** The context the location calls read the device's location service from. */
    public Context getContext() {
        return context;
    }
}
