/*
 * Stand-in for the Facebook SDK's dialogs; Facebook is a service and is not rebuilt. A dialog
 * completes at once, as if the user sent it, with the result computed from its parameters: a post
 * id for "feed", the request id and its recipients for "apprequests".
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.util.Random;

public class Facebook {
    private static final Random RANDOM = new Random();

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public Facebook(String appId) {
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        String id = String.valueOf(RANDOM.nextInt(Integer.MAX_VALUE));
        Bundle values = new Bundle();
        if ("feed".equals(action)) {
            String wall = parameters.getString("to");
            values.putString("post_id", (wall != null ? wall : "me") + "_" + id);
        } else if ("apprequests".equals(action)) {
            values.putString("request", id);
            // Recipients are the suggestions as given. With no suggestions, the single recipient
            // to[0] is empty.
            String[] recipients = parameters.getString("suggestions", "").split(",");
            for (int i = 0; i < recipients.length; i++) {
                values.putString("to[" + i + "]", recipients[i]);
            }
        } else {
            listener.onError(new DialogError("no such dialog: " + action));
            return;
        }
        listener.onComplete(values);
    }
}
