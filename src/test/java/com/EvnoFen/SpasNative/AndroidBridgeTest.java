/*
 * Checks the three answers the bridge sends to the engine. Each call is made once, and the lines
 * logged under the "Unity" tag are compared with the expected object, method and text. setUp gives
 * UnityPlayer an activity whose TelephonyManager holds a network code and a SIM code, which the
 * two country tests read back.
 */
package com.EvnoFen.SpasNative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AndroidBridgeTest {

    /** What reached the engine, one line a call: object, method and text. */
    public static List<String> engineGot() {
        // Each entry's msg is the text UnitySendMessage logged, its three arguments joined by
        // single spaces, so "SpasNative OnSimCountryIso de" is object SpasNative, method
        // OnSimCountryIso, text de.
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two different codes, so that each answer shows it carries its own.
        TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkCountryIso("fr");
        shadowOf(tm).setSimCountryIso("de");
    }

    @Test
    public void testAnswersSuccess() {
        AndroidBridge.Test("hello");

        // The argument "hello" does not show in the answer, and exactly one line may have been
        // logged.
        assertEquals(List.of("SpasNative Test Success"), engineGot());
    }

    @Test
    public void networkCountryIsoAnswersTheNetworksCode() {
        AndroidBridge.GetNetworkCountryIso();

        assertEquals(List.of("SpasNative OnNetworkCountryIso fr"), engineGot());
    }

    @Test
    public void simCountryIsoAnswersTheSimsCode() {
        AndroidBridge.GetSimCountryIso();

        assertEquals(List.of("SpasNative OnSimCountryIso de"), engineGot());
    }
}
