/*
 * Runs one native action in a short-lived activity, chosen by the ActionType ordinal in its
 * "action" extra, and reports the outcome to Unity. For PickImage it opens a chooser for openable
 * image content. When the result arrives, it decodes the picked image with power-of-two
 * downsampling toward 1024 pixels, rotates it by the media store orientation if one is found, and
 * sends it as Base64 JPEG to OnPickImageSuccess. Every failure goes to OnPickImageFailed with a
 * numeric code. The request code equals the action ordinal, which is how onActivityResult maps a
 * result back to its action.
 */
package com.EvnoFen.SpasNative;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity {

    /**
     * Target for the longer image side in pixels. It only steers the sample size, so the decoded
     * bitmap can still exceed it.
     */
    private static int targetImageSize = 1024;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // The extra must hold a valid ActionType ordinal; a missing "action" key reads as 0 and
        // selects the first constant.
        ActionType actionType = ActionType.values()[extras.getInt("action")];

        switch(actionType){
            case PickImage:

                Intent intent = Intent.createChooser(createGetContentIntent("image/*"), "Select an image");
                // Using the ordinal as request code lets onActivityResult recover which action
                // this result belongs to.
                startActivityForResult(intent, actionType.ordinal());
                break;
            default:
                break;
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ActionType actionType = ActionType.values()[requestCode];



        // Any non-OK result is reported and the activity closes without reading data.
        if (Activity.RESULT_OK != resultCode)
        {
            switch (actionType)
            {
                case PickImage:
                    // Code "1" means the user cancelled and code "3" covers any other failure.
                    if (Activity.RESULT_CANCELED == resultCode)
                    {
                        // pick image cancelled
                        UnityPlayer.UnitySendMessage("SpasNative", "OnPickImageFailed", "1");
                    }
                    else
                    {
                        // pick image failed
                        UnityPlayer.UnitySendMessage("SpasNative", "OnPickImageFailed", "3");
                    }
                    break;
            }
            finish();
            return;
        }

        switch (actionType)
        {
            case PickImage:
                // Code "2" marks a result that returned OK but gave no usable image, which
                // includes every read or decode failure caught below.
                if (null == data || null == data.getData())
                {
                    // error parsing choosen image
                    UnityPlayer.UnitySendMessage("SpasNative", "OnPickImageFailed", "2");
                }
                else
                {
                    // image picked
                    Uri mImageCaptureUri = data.getData();
                    System.gc();
                    try
                    {

                        InputStream is = getContentResolver().openInputStream(mImageCaptureUri);
                        BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
                        // This first pass reads only the dimensions without allocating pixels. It
                        // consumes the stream, which is why the stream is reopened before the real
                        // decode.
                        sizeOptions.inJustDecodeBounds = true;

                        BitmapFactory.decodeStream(is, null, sizeOptions);

                        Log.e("SpasNative", "height : " + sizeOptions.outHeight + " width : " + sizeOptions.outWidth);

                        int scale = 1;
                        if (sizeOptions.outHeight > targetImageSize || sizeOptions.outWidth > targetImageSize)
                        {
                            // The exponent is log2(longer side / 1024) rounded to the nearest
                            // integer. For a longer side of 3000 that is 1.55, rounded to 2, so
                            // scale is 4 and the decoded side is about 750. For 2500 it is 1.29,
                            // rounded to 1, so scale is 2 and the side stays about 1250.
                            scale = (int)Math.pow(
                                    2,
                                    Math.round(Math.log(targetImageSize / 
                                            (double)Math.max(sizeOptions.outHeight, sizeOptions.outWidth)) / Math.log(0.5))
                            );
                        }

                        Log.e("SpasNative", "scale : " + scale);

                        BitmapFactory.Options scaleOptions = new BitmapFactory.Options();
                        // The decoder keeps every scale-th pixel in each direction, so the bitmap
                        // holds about 1/(scale*scale) of the source pixels.
                        scaleOptions.inSampleSize = scale;

                        is.close();
                        is = getContentResolver().openInputStream(mImageCaptureUri);
                        Bitmap bitmap = BitmapFactory.decodeStream(is, null, scaleOptions);
                        is.close();
                        // decodeStream returns null instead of throwing on undecodable data.
                        // Turning that into an IOException routes it to the shared code "2" report
                        // below.
                        if (null == bitmap)
                        {
                            throw new IOException("not a decodable image: " + mImageCaptureUri);
                        }

                        // fix images rotated
                        int orientation = -1;
                        // Orientation is only queried for URIs that are not Drive URIs; for Drive,
                        // or a provider without one row holding it, it stays -1, so no rotation is applied.
                        if (!isGoogleDriveUri(mImageCaptureUri))
                        {
                            Cursor mCursor = getContentResolver().query(
                                    mImageCaptureUri, new String[] { Images.ImageColumns.ORIENTATION },
                                    null, null, null
                            );
                            if (null != mCursor) {
                                int column = mCursor.getColumnIndex(Images.ImageColumns.ORIENTATION);
                                if (mCursor.getCount() == 1 && column >= 0) {
                                    mCursor.moveToFirst();
                                    orientation = mCursor.getInt(column) ;
                                }
                                mCursor.close();
                            }
                        }

                        Log.e("SpasNative", "orientation : " + orientation);
                        // Values of 0 and -1 both skip rotation. With a rotation, createBitmap
                        // builds a rotated copy; for example, 90 degrees turns a 768x1024 bitmap
                        // into 1024x768.
                        if (orientation > 0)
                        {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(orientation);
                            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        }

                        Log.e("SpasNative", "height : " + scaleOptions.outHeight + " width : " + scaleOptions.outWidth);
                        Log.e("SpasNative", bitmap.toString());

                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Quality 100 keeps JPEG loss lowest but gives the largest payload, which
                        // Base64 then grows by about a third.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        // The JPEG bytes are sent as Base64 text with DEFAULT flags, which insert
                        // line breaks, because UnitySendMessage carries only strings.
                        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        baos.close();


                        UnityPlayer.UnitySendMessage("SpasNative", "OnPickImageSuccess", encodedImage);
                        bitmap.recycle();
                    }
                    catch (IOException | RuntimeException e)
                    {
                        e.printStackTrace();
                        UnityPlayer.UnitySendMessage("SpasNative", "OnPickImageFailed", "2");
                    }

                }
                break;
        }

        // Reached after both the success and failure outcomes of the OK path, so this activity
        // closes once the pick is handled.
        finish();
    }

    private static Intent createGetContentIntent(String type) {
        // Implicitly allow the user to select a particular kind of data
        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // The MIME data type filter
        intent.setType(type);
        // Only return URIs that can be opened with ContentResolver
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /**
     * Matches only this one Drive storage authority by exact string comparison; for such URIs,
     * onActivityResult skips the orientation query.
     */
    public static boolean isGoogleDriveUri(Uri uri) {
        return "com.google.android.apps.docs.storage".equals(uri.getAuthority());
    }
}
