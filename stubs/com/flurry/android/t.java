package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics agent (its obfuscated class "t"), with the members
 * UsageReporter calls. The real agent can't be had; this one writes each session, event and
 * error to the Android log under the tag "Flurry" instead of sending it.
 */
public final class t {
    private static final String TAG = "Flurry";

    /** Agent options (logging, crash reports, location); this stand-in has none to set. */
    public static void b() {
    }

    public static void c() {
    }

    public static void d() {
    }

    /** Starts a session under the given API key. */
    public static void a(Context context, String apiKey) {
        Log.i(TAG, "session start " + apiKey);
    }

    /** Ends the session. */
    public static void a(Context context) {
        Log.i(TAG, "session end");
    }

    public static void a(String event) {
        Log.i(TAG, "event " + event);
    }

    public static void a(String event, Map<String, String> params) {
        Log.i(TAG, "event " + event + " " + params);
    }

    public static void a(String errorId, String message, Throwable error) {
        Log.e(TAG, "error " + errorId + " " + message, error);
    }

    /** Starts a timed event. */
    public static void b(String event, Map<String, String> params) {
        Log.i(TAG, "timed event start " + event + " " + params);
    }

    /** Ends a timed event. */
    public static void b(String event) {
        Log.i(TAG, "timed event end " + event);
    }

    public static void c(String userId) {
        Log.i(TAG, "user " + userId);
    }

    /** Counts a page view. */
    public static void e() {
        Log.i(TAG, "page view");
    }
}
