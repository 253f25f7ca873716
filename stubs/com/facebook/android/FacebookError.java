/*
 * Stand-in for the Facebook SDK's error of a dialog's request; Facebook is not rebuilt.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
    public FacebookError(String message) {
        super(message);
    }
}
