package com.solrefen.api.service;

import android.app.ActivityThread;
import android.content.Context;

/**
 * Stand-in for the prediction SDK's licence service (the SDK can't be had; the SDK names it in
 * three packages, callers use this one): resetData forgets the words the user taught the engine,
 * kept in the app's preferences file sdk_user_model, whether or not the engine is loaded.
 */
public final class LicenseService {
    private LicenseService() {
    }

    public static void resetData() {
        ActivityThread.currentApplication().getSharedPreferences("sdk_user_model", Context.MODE_PRIVATE).edit().clear().apply();
    }
}
