// Stand-in for the app's QR/barcode scanner screen, which needs a camera and a barcode detector that
// can't be had here. It scans nothing: it finishes at once with RESULT_CANCELED and no "data" extra,
// the result a user gets by backing out of the real scanner.
package com.quanenia.qrcode.barcodereader;

import android.app.Activity;
import android.os.Bundle;

public class BarcodeCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
