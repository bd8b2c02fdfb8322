package com.solrefen.api;

/**
 * Stand-in for the prediction SDK's logger interface (the SDK can't be had): the members the app
 * calls.
 */
public interface ClientLogger {
    boolean isDebugEnabled();

    void debug(String message);

    void info(String message);

    void error(String message, Throwable error);
}
