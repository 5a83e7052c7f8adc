/*
 * Drives the image pick from end to end. AndroidBridge.PickImage makes the host start
 * MainActivity, its chooser result is fed back by hand, and the single line logged for the engine
 * is decoded to check the returned JPEG's size. Picked images are real JPEG files that
 * ImageProvider serves under two authorities, and its static fields set the orientation answer.
 * Failures are checked by the code that OnPickImageFailed carries.
 */
package com.EvnoFen.SpasNative;

import static com.EvnoFen.SpasNative.AndroidBridgeTest.engineGot;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Base64;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickImageTest {
    /**
     * Both authorities are served by the same ImageProvider class, so they share its static answer
     * fields.
     */
    private static final String GALLERY = "test.images";
    private static final String DRIVE = "com.google.android.apps.docs.storage";
    private static final String SUCCESS = "SpasNative OnPickImageSuccess ";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Activity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = host;
        // The provider's fields are static and the tests change them, so each is set back to one
        // orientation row of 0 with no refusal.
        ImageProvider.orientation = 0;
        ImageProvider.queries = 0;
        ImageProvider.columns = new String[] { MediaStore.Images.ImageColumns.ORIENTATION };
        ImageProvider.rows = 1;
        ImageProvider.refusal = null;
        Robolectric.setupContentProvider(ImageProvider.class, GALLERY);
        Robolectric.setupContentProvider(ImageProvider.class, DRIVE);
    }

    /** Starts the pick as the engine does: MainActivity built from the intent that the host started. */
    private MainActivity startPick() {
        AndroidBridge.PickImage();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }

    /** Answers the chooser of a new pick and checks that MainActivity finished. */
    private void answerPick(int resultCode, Intent data) {
        MainActivity main = startPick();
        // MainActivity has already opened the chooser during setup, and receiveResult delivers the
        // answer as if the chooser had returned.
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(chooser.intent, resultCode, data);
        assertTrue(main.isFinishing());
    }

    private Intent picked(String authority, int width, int height) throws IOException {
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A fresh bitmap of the asked size is compressed at quality 90, so the file is a real
            // JPEG whose bounds decode to width by height.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The URI's path is the file's absolute path, which ImageProvider.openFile opens directly.
        return new Intent().setData(ImageProvider.uriOf(authority, file));
    }

    /** Decodes the JPEG that the engine got with OnPickImageSuccess. */
    private static BitmapFactory.Options imageThatEngineGot() {
        List<String> got = engineGot();
        assertEquals(1, got.size());
        assertTrue(got.get(0).startsWith(SUCCESS));
        // Everything after the prefix is the JPEG in Base64. With inJustDecodeBounds set, only the
        // size and MIME type are read.
        byte[] jpeg = Base64.decode(got.get(0).substring(SUCCESS.length()), Base64.DEFAULT);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        assertEquals("image/jpeg", options.outMimeType);
        return options;
    }

    @Test
    public void pickImageStartsMainActivityThatAsksForAnOpenableImage() throws Exception {
        AndroidBridge.PickImage();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // 0 is the ordinal of ActionType.PickImage.
        assertEquals(0, started.getIntExtra("action", -1));

        // The path is relative, so the test must run from the module's root.
        Element manifest = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File("src/main/AndroidManifest.xml")).getDocumentElement();
        Element activity = (Element) manifest.getElementsByTagName("activity").item(0);
        // The first activity in the manifest must resolve to MainActivity. With package
        // com.EvnoFen.SpasNative, android:name must be the relative ".MainActivity" for the two
        // strings to join into the class name.
        assertEquals(started.getComponent().getClassName(),
                manifest.getAttribute("package") + activity.getAttribute("android:name"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(0, chooser.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        assertTrue(getContent.hasCategory(Intent.CATEGORY_OPENABLE));
    }

    @Test
    public void pickedImageComesBackDownsampledAndTurned() throws Exception {
        ImageProvider.orientation = 90;

        answerPick(Activity.RESULT_OK, picked(GALLERY, 2000, 1000));

        BitmapFactory.Options image = imageThatEngineGot();
        // 2000 by 1000 comes back halved to 1000 by 500, then turned by 90 degrees, which swaps
        // the sides to 500 by 1000.
        assertEquals(500, image.outWidth);
        assertEquals(1000, image.outHeight);
    }

    @Test
    public void driveImageIsNotAskedForItsOrientationNorTurned() throws Exception {
        ImageProvider.orientation = 90;

        answerPick(Activity.RESULT_OK, picked(DRIVE, 2000, 1000));

        // No query reached the provider at all, although it would have answered 90.
        assertEquals(0, ImageProvider.queries);
        BitmapFactory.Options image = imageThatEngineGot();
        assertEquals(1000, image.outWidth);
        assertEquals(500, image.outHeight);
    }

    @Test
    public void imageWithoutAnOrientationRowComesBackUnturned() throws Exception {
        ImageProvider.orientation = 90;
        // These are three answers without a usable orientation: no cursor, the orientation column
        // with no rows, and one row with no columns.
        String[][] answers = { null, { MediaStore.Images.ImageColumns.ORIENTATION }, {} };
        int[] rows = { 0, 0, 1 };

        for (int i = 0; i < answers.length; i++) {
            ImageProvider.columns = answers[i];
            ImageProvider.rows = rows[i];
            // Clearing the log keeps only this round's line for imageThatEngineGot, which expects
            // exactly one.
            ShadowLog.clear();

            answerPick(Activity.RESULT_OK, picked(GALLERY, 2000, 1000));

            BitmapFactory.Options image = imageThatEngineGot();
            assertEquals(1000, image.outWidth);
            // Each round is halved but not turned, although the provider's orientation is 90.
            assertEquals(500, image.outHeight);
        }
    }

    @Test
    public void failedPicksAnswerTheirCodes() throws Exception {
        // RESULT_CANCELED answers 1 and RESULT_FIRST_USER answers 3. Each RESULT_OK that yields no
        // image answers 2, whether the data is null, the file is missing, the bytes are not an
        // image or the query throws.
        answerPick(Activity.RESULT_CANCELED, null);
        answerPick(Activity.RESULT_FIRST_USER, null);
        answerPick(Activity.RESULT_OK, null);
        answerPick(Activity.RESULT_OK, new Intent().setData(ImageProvider.uriOf(GALLERY, new File(folder.getRoot(), "missing.jpg"))));
        File notAnImage = folder.newFile();
        Files.write(notAnImage.toPath(), "not an image".getBytes());
        answerPick(Activity.RESULT_OK, new Intent().setData(ImageProvider.uriOf(GALLERY, notAnImage)));
        // This is set last because the refusal stays in force for every later query. The 100 by
        // 100 image is valid, so only the thrown SecurityException makes this pick fail.
        ImageProvider.refusal = new SecurityException("no access to this image");
        answerPick(Activity.RESULT_OK, picked(GALLERY, 100, 100));

        assertEquals(List.of(
                "SpasNative OnPickImageFailed 1",
                "SpasNative OnPickImageFailed 3",
                "SpasNative OnPickImageFailed 2",
                "SpasNative OnPickImageFailed 2",
                "SpasNative OnPickImageFailed 2",
                "SpasNative OnPickImageFailed 2"), engineGot());
    }
}
