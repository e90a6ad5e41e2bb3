package com.valritix.kiwi.android.util;

/**
 * Its negative code cannot collide with an HTTP status code.
 */
public class ServerResponseStatus {

    /**
     * Shared error code for connection errors.
     */
    public static final int CONNECTOR_ERROR_CONNECTION = -1000;
}
