/*
 * Stand-in for the cocos2d-x engine's activity; the engine and the native game are not part of
 * this project. It logs the package name that the engine would read the game's assets by.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    protected void setPackageName(String packageName) {
        Log.d("Cocos2dxActivity", "setPackageName(" + packageName + ")");
    }
}
