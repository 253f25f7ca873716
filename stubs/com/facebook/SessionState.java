/*
 * Stand-in for the Facebook SDK's session states; Facebook sign-in is not rebuilt.
 */
package com.facebook;

public enum SessionState {
    /**
     * Lacks the SDK's OPENING, CREATED_TOKEN_LOADED and OPENED_TOKEN_UPDATED.
     */
    CREATED,
    OPENED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
