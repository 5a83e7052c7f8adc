/*
 * Checks what SoftInputTask.a passes to its player for each mix of flag, input string and state,
 * by reading the lines that UnityPlayer logs under "Unity".
 */
package com.unity3d.player;

import static com.EvnoFen.SpasNative.AndroidBridgeTest.engineGot;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoftInputTaskTest {

    /** Runs the task on a new player and returns what reached the engine. */
    private static List<String> run(boolean flag, String inputString, int state) {
        // run is called twice in one test, so the log is cleared to return only this run's lines.
        ShadowLog.clear();
        new SoftInputTask(new UnityPlayer(), flag, inputString, state).a();
        return engineGot();
    }

    @Test
    public void flagReportsOnlyItsCallAndIgnoresTheString() {
        // With the flag set, only access$9100 is called and the string is never passed on.
        assertEquals(List.of("UnityPlayer access$9100"), run(true, "typed", 0));
    }

    @Test
    public void stringIsReportedAndState1ReportsTheSoftInputClosed() {
        assertEquals(List.of("UnityPlayer nativeSetInputString typed"), run(false, "typed", 0));
        // The input string is set before the closing is reported, and only state 1 adds the
        // closing.
        assertEquals(List.of("UnityPlayer nativeSetInputString typed", "UnityPlayer nativeSoftInputClosed"),
                run(false, "typed", 1));
    }

    @Test
    public void noStringAndNoFlagReportsOnlyTheClosing() {
        assertEquals(List.of("UnityPlayer nativeSoftInputClosed"), run(false, null, 1));
    }
}
