// Stand-in for Unity's player (the engine is not rebuilt): the game's current activity, and
// UnitySendMessage writing each message to the Android log under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String objectName, String methodName, String message) {
        Log.i("Unity", objectName + " " + methodName + " " + message);
    }
}
