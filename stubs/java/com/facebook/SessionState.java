/* Stand-in for the Facebook SDK 3 (com.facebook.SessionState): whether a session is open. */
package com.facebook;

public enum SessionState {
    /**
     * The SDK has more states, such as OPENING and OPENED_TOKEN_UPDATED.
     */
    CREATED, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
