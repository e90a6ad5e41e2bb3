/*
 * Unchecked exception holding the integer status of a failed server response, which callers read
 * back through getStatusCode; the constructor prints the code to standard output and sets no
 * message or cause.
 */
package com.valritix.kiwi.android.util;

public class ServerResponseException extends RuntimeException {
    private static final long serialVersionUID = -8535418350469896905L;
    private final int statusCode;

    public ServerResponseException(final int statusCode) {
        System.out.println("ServerResponseException code: " + statusCode);

        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
