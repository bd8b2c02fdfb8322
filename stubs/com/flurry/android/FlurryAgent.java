package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent, FlurryAgent, with the members UsageReporter calls. The
 * real agent can't be had for this build; this one writes each session, event and error to the
 * Android log under the tag "Flurry" instead of sending it.
 */
public final class FlurryAgent {
    private static final String TAG = "Flurry";

    /** Agent options (logging, crash reports, location); this stand-in has none to set. */
    public static void b() {
    }

    public static void c() {
    }

    public static void d() {
    }

    /** Starts a session under the given API key. */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start " + apiKey);
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end");
    }

    public static void logEvent(String eventId) {
        Log.i(TAG, "event " + eventId);
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }

    /** Starts a timed event; UsageReporter always passes timed as true. */
    public static void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
        Log.i(TAG, "timed event start " + eventId + " " + parameters);
    }

    public static void endTimedEvent(String eventId) {
        Log.i(TAG, "timed event end " + eventId);
    }

    public static void onError(String errorId, String message, Throwable error) {
        Log.e(TAG, "error " + errorId + " " + message, error);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "user " + userId);
    }

    /** Counts a page view. */
    public static void onPageView() {
        Log.i(TAG, "page view");
    }
}
