package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Unity engine's UnityPlayer, which a game that uses this plugin supplies. It
 * holds only the members that the plugin calls; each one that the engine would receive logs what
 * it got under the tag "Unity". It is left out of the plugin's jar.
 */
public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Unlike Unity, which calls the named method on the named GameObject, this stub only logs
        // the three strings.
        Log.i("Unity", gameObject + " " + method + " " + message);
    }

    static void access$9100(UnityPlayer player) {
        Log.i("Unity", "UnityPlayer access$9100");
    }

    void nativeSetInputString(String inputString) {
        Log.i("Unity", "UnityPlayer nativeSetInputString " + inputString);
    }

    void nativeSoftInputClosed() {
        Log.i("Unity", "UnityPlayer nativeSoftInputClosed");
    }

    abstract class d {
        d(byte b) {
        }

        public abstract void a();
    }
}
