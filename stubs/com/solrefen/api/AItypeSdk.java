package com.solrefen.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.solrefen.api.engine.PredictionEngine;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * Stand-in for the maker's prediction SDK facade (the SDK can't be had; the app also calls it
 * ApiManager). It holds the word-list prediction engine, a user id kept in the app's preferences,
 * and a logger writing to the Android log. It has no licence: isLicensed and isAutoTextSupported
 * always answer false.
 */
public final class AItypeSdk {
    /** The English word list shipped in the app's assets. */
    private static final String WORD_LIST = "en_words.txt";

    private static AItypeSdk instance;

    private final Context context;
    private final PredictionEngine engine;
    private final String userId;
    private final AItypeVersionInfo versionInfo = new AItypeVersionInfo("standin-1.0");
    private final ClientLogger logger = new ClientLogger() {
        @Override
        public boolean isDebugEnabled() {
            return Log.isLoggable("AItypeSdk", Log.DEBUG);
        }

        @Override
        public void debug(String message) {
            Log.d("AItypeSdk", message);
        }

        @Override
        public void info(String message) {
            Log.i("AItypeSdk", message);
        }

        @Override
        public void error(String message, Throwable error) {
            Log.e("AItypeSdk", message, error);
        }
    };
    private boolean useServer;

    private AItypeSdk(Context context) {
        this.context = context;
        engine = new PredictionEngine(context.getSharedPreferences("sdk_user_model", Context.MODE_PRIVATE));
        try {
            InputStream in = context.getAssets().open(WORD_LIST);
            engine.load(in);
        } catch (IOException e) {
            logger.error("No word list " + WORD_LIST, e);
        }
        SharedPreferences client = context.getSharedPreferences("sdk_client", Context.MODE_PRIVATE);
        if (!client.contains("user_id")) {
            client.edit().putString("user_id", UUID.randomUUID().toString()).apply();
        }
        userId = client.getString("user_id", null);
    }

    /** Starts the SDK once for the application: loads the word list and the words the user taught it. */
    public static synchronized void initialize(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AItypeSdk(context.getApplicationContext());
        }
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static AItypeSdk getInstance() {
        return instance;
    }

    public static PredictionEngine getPredictionEngine() {
        return instance == null ? null : instance.engine;
    }

    public static AItypeVersionInfo getVersionInfo() {
        return instance.versionInfo;
    }

    public static String getUserId() {
        return instance.userId;
    }

    /** The stand-in predicts on the device: it has no prediction server, whatever was asked. */
    public static String getCurrentServer() {
        return instance.useServer ? "none (server asked for, the stand-in has none)" : "none";
    }

    public void setUseServer(boolean useServer) {
        this.useServer = useServer;
    }

    public static boolean isLogEnabled() {
        return instance != null;
    }

    public static ClientLogger getLogger() {
        return instance == null ? null : instance.logger;
    }

    /** No licence server: always unlicensed. */
    public static boolean isLicensed() {
        return false;
    }

    /** Auto-text is a licensed feature: never supported here. */
    public static boolean isAutoTextSupported() {
        return false;
    }
}
