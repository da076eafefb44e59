/*
 * Stand-in for Play's Install Referrer client (the Play Store is not rebuilt here): it connects on
 * the main thread, and the referrer is the one Play gives a direct install,
 * "utm_source=google-play&utm_medium=organic".
 */
package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InstallReferrerClient {
    private boolean connected;

    public static Builder newBuilder(Context context) { return new Builder(); }

    public void startConnection(InstallReferrerStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            connected = true;
            listener.onInstallReferrerSetupFinished(InstallReferrerResponse.OK);
        });
    }

    public ReferrerDetails getInstallReferrer() throws android.os.RemoteException {
        if (!connected) throw new android.os.RemoteException("not connected");
        return new ReferrerDetails("utm_source=google-play&utm_medium=organic");
    }

    public void endConnection() { connected = false; }

    public static class Builder {
        public InstallReferrerClient build() { return new InstallReferrerClient(); }
    }

    public static class InstallReferrerResponse {
        public static final int OK = 0;
        public static final int SERVICE_UNAVAILABLE = 1;
        public static final int FEATURE_NOT_SUPPORTED = 2;
    }
}
