package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.EvnoFen.SpasNative.AndroidBridge;
import com.EvnoFen.SpasNative.ImageProvider;
import com.EvnoFen.SpasNative.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The start: plays the Unity engine's part on the user's input and prints every log line, the
 * engine's ("Unity") among them. Run it with
 * mvn -q test -Dtest=UnityHostExample -Dimage=PATH -Dorientation=DEGREES -Dnetwork=CODE -Dsim=CODE -Dinput=TEXT
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityHostExample {

    @Test
    public void run() {
        // Prints every log line to standard output, not only the lines under the engine's tag.
        ShadowLog.stream = System.out;

        // 1. The game's activity and the device's country codes.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = host;
        TelephonyManager tm = (TelephonyManager) host.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing property gives an empty code, never null.
        shadowOf(tm).setNetworkCountryIso(System.getProperty("network", ""));
        shadowOf(tm).setSimCountryIso(System.getProperty("sim", ""));

        // 2. The game's C# calls.
        AndroidBridge.Test("Hello from the engine");
        AndroidBridge.GetNetworkCountryIso();
        AndroidBridge.GetSimCountryIso();
        AndroidBridge.PickImage();

        // 3. The image chooser: answers with the given file, or cancels without one.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        String image = System.getProperty("image");
        // Without -Dimage the pick is cancelled, and the engine gets the failure answer.
        if (image == null) {
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        } else {
            // A non-numeric -Dorientation throws NumberFormatException and ends the run.
            ImageProvider.orientation = Integer.parseInt(System.getProperty("orientation", "0"));
            // The authority must match the one in the URI below.
            Robolectric.setupContentProvider(ImageProvider.class, "gallery");
            // uriOf makes a relative path absolute against the working directory.
            Intent picked = new Intent().setData(ImageProvider.uriOf("gallery", new File(image)));
            shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        }

        // 4. The soft keyboard closes with the given input.
        new SoftInputTask(new UnityPlayer(), false, System.getProperty("input"), 1).a();
    }
}
