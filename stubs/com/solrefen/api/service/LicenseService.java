package com.solrefen.api.service;

import com.solrefen.api.AItypeSdk;

/**
 * Stand-in for the prediction SDK's licence service (the SDK can't be had; the SDK names it in
 * three packages, callers use this one): resetData forgets the words the user taught the engine.
 */
public final class LicenseService {
    private LicenseService() {
    }

    public static void resetData() {
        if (AItypeSdk.isInitialized()) {
            AItypeSdk.getPredictionEngine().clearLearnedWords();
        }
    }
}
