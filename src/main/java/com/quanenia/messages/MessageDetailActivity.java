/*
 * Hosts a MessageDetailFragment that shows a single message. On first creation it copies the
 * serialized message and its list position from the launching intent's extras into the fragment's
 * arguments and adds the fragment to the container view. After a recreation the fragment manager
 * brings the earlier fragment back, so none is added. The screen orientation and status-bar
 * styling are applied once the content view is set.
 */
package com.quanenia.messages;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import app.messages.MessageDetailFragment;
import res.ColorRes;
import res.IdRes;
import res.LayoutRes;
import app.ui.AppUtils;

public class MessageDetailActivity extends AppCompatActivity {

    MessageDetailFragment detailFragment;

// ------------------------- Lifecycle -------------------------


    private void applyWindowStyle() {
        // Landscape is chosen only when isMobileUserAgent and isPortraitModeEnabled both return
        // false. Every other combination locks the screen to portrait.
        if (!AppUtils.isMobileUserAgent(this) && !AppUtils.isPortraitModeEnabled(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.setStatusBarColor(getResources().getColor(ColorRes.statusBar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();

        setContentView(LayoutRes.activityMessageDetail);

        applyWindowStyle();


        // With a saved state the framework re-adds the fragment committed earlier, so adding a new
        // one here would stack a second copy in the container.
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            Bundle extras = getIntent().getExtras();
            // Without extras no fragment is created and detailFragment stays null, leaving the
            // container empty.
            if (extras != null) {
                args.putSerializable("message_detail", extras.getSerializable("message_detail"));
                // getInt returns 0 when the key is absent, so a missing position reads as position
                // 0.
                args.putInt("message_position", extras.getInt("message_position"));
                detailFragment = new MessageDetailFragment();
                detailFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().add(IdRes.fragmentContainer, detailFragment).commit();
            }
        }
    }
}
