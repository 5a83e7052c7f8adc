/*
 * Static methods the Unity side calls to reach Android. None returns a value: each result goes
 * back asynchronously through UnitySendMessage to the game object "SpasNative", either directly
 * from the telephony country codes or, for image picking, later from MainActivity.
 */
package com.EvnoFen.SpasNative;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class AndroidBridge {
    /**
     * Round-trip check that logs the given text and answers the Unity method Test with "Success".
     */
    public static void Test(String test){
        Log.e("SpasNative", test);
        UnityPlayer.UnitySendMessage("SpasNative", "Test", "Success");
    }
    /**
     * Starts MainActivity with the ordinal of ActionType.PickImage as its action.
     */
    public static void PickImage(){


        Intent intent = new Intent(UnityPlayer.currentActivity, MainActivity.class);
        intent.putExtra("action", ActionType.PickImage.ordinal());
        UnityPlayer.currentActivity.startActivity(intent);
    }

    public static void GetNetworkCountryIso(){
        Log.e("SpasNative", "HIT1");
        TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        Log.e("SpasNative", "HIT2");
        UnityPlayer.UnitySendMessage("SpasNative", "OnNetworkCountryIso", tm.getNetworkCountryIso());
        Log.e("SpasNative", tm.getNetworkCountryIso());
    }

    /**
     * Sends the SIM's country code to OnSimCountryIso, the same way GetNetworkCountryIso sends the
     * network's code to OnNetworkCountryIso.
     */
    public static void GetSimCountryIso(){
        TelephonyManager tm = (TelephonyManager)UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        UnityPlayer.UnitySendMessage("SpasNative", "OnSimCountryIso", tm.getSimCountryIso());
    }
}
