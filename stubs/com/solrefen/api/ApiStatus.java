package com.solrefen.api;

/** Stand-in for the prediction SDK's status (the SDK can't be had): active once it is initialized. */
public final class ApiStatus {
    private ApiStatus() {
    }

    public static boolean isActive() {
        return AItypeSdk.isInitialized();
    }
}
