// Stand-in for the app's QR/barcode scanner screen, which needs a camera and a barcode detector that
// can't be had here. The code "in front of the camera" is the text of the system property
// qrscanner.code (a run sets it with -Dqrscanner.code=..., a test with System.setProperty). When it is
// set, the screen finishes at once with RESULT_OK and that text as the "data" extra, the way the real
// scanner returns a read code. When it is not set, it scans nothing: it finishes with RESULT_CANCELED
// and no "data" extra, the result a user gets by backing out of the real scanner.
package com.quanenia.qrcode.barcodereader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BarcodeCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = System.getProperty("qrscanner.code");
        if (code != null) setResult(RESULT_OK, new Intent().putExtra("data", code));
        else setResult(RESULT_CANCELED);
        finish();
    }
}
