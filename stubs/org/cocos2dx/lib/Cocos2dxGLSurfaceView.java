/*
 * Stand-in for the cocos2d-x engine's GL view; the engine's GL thread and the native game behind
 * it are not part of this project. An event queued for the GL thread runs at once, as there is no
 * GL thread, and each call that answers the native game logs what the game receives.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
    private static final String TAG = "Cocos2dxGLSurfaceView";
    private Cocos2dxEditText mTextField;

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextField(Cocos2dxEditText textField) {
        mTextField = textField;
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        Log.d(TAG, "setCocos2dxRenderer(" + renderer + ")");
    }

    @Override
    public void queueEvent(Runnable event) {
        event.run();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause()");
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume()");
    }

    public void failPurchase() {
        Log.i(TAG, "failPurchase()");
    }

    public void sendBilling(String signedData, String signature) {
        Log.i(TAG, "sendBilling(" + signedData + ", " + signature + ")");
    }

    public void facebookResponse(String response) {
        Log.i(TAG, "facebookResponse(" + response + ")");
    }

    public void setupAccessToken(String accessToken, int expirationDate, String userId) {
        Log.i(TAG, "setupAccessToken(" + accessToken + ", " + expirationDate + ", " + userId + ")");
    }
}
