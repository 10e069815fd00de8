package licensing;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** Protected content plays only on a device the product is registered to; this one is not. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LicenseManagerTest {

    @Test
    public void contentIsRefusedOnThisDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File media = new File(context.getCacheDir(), "card/P01");
        File video = new File(media, "P01.mp4");
        media.mkdirs();
        new FileOutputStream(video).close();

        LicenseManager manager = new LicenseManager(context, media.getAbsolutePath(), "U01", "P01", null);
        manager.playContent(video.getAbsolutePath());

        // This device gives no Android ID, so the check stops before the media and the licence database.
        assertEquals("EDI002:Device information either MacId or UPCCode or ProductCode not provided.", manager.errorMessage);
    }
}
