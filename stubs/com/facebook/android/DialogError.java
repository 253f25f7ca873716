/*
 * Stand-in for the Facebook SDK's error of a dialog that cannot be shown; Facebook is not rebuilt.
 */
package com.facebook.android;

public class DialogError extends Throwable {
    public DialogError(String message) {
        super(message);
    }
}
