package com.solrefen.android.client;

/** The client's debug switch: when on, the suggestion code logs what it gets from the engine. */
public final class ClientConfig {
    private static boolean debugEnabled = false;

    private ClientConfig() {
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
}
