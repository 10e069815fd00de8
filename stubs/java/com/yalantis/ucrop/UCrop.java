// Stand-in for the uCrop image-cropping library, whose published builds are pre-AndroidX and can't
// be used beside AndroidX. Only the members the app calls. It crops nothing: start() opens
// UCropActivity, which hands the picked image back unchanged as the crop result. The aspect ratio,
// size limit and options are taken and ignored.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

public class UCrop {

    /** Request code of the crop screen; differs from the app's gallery (0) and camera (1) codes. */
    public static final int REQUEST_CROP = 1069;
    static final String EXTRA_INPUT_URI = "com.yalantis.ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        return this;
    }

    public UCrop withMaxResultSize(int width, int height) {
        return this;
    }

    public UCrop withOptions(Options options) {
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    /** The cropped image's uri in a crop result, or null. */
    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static class Options {

        public void setCompressionFormat(Bitmap.CompressFormat format) {
        }

        /** Two boolean display options the app sets (d, b); they change nothing here. */
        public void d(boolean enabled) {
        }

        public void b(boolean enabled) {
        }
    }
}
