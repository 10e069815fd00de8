/*
 * Fetches the user's product details through ApiManager's request sender and feeds the raw reply
 * to SyncParser.parseCourseProducts. It then checks what the parser wrote to the roboasses.db
 * local store and to PrefsUtils.
 */
package app.sync;

import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.api.Job;
import app.api.JobListener;
import app.messages.TestBackend;
import app.model.UserProduct;
import app.ui.ApiEndpoint;
import app.ui.PrefsUtils;
import data.ApiManager;
import data.AppRepository;

/** Sync replies from the backend stand-in, applied to the local store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncParserTest {

    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void productRepliesAreStoredWithTheirFeatureFlags() {
        // A premium product makes the parser push a CleverTap profile, which has no account here.
        backend.server.data().getAsJsonArray("products").get(0).getAsJsonObject().addProperty("ProductPlatformCode", "2");
        // The server data is changed before the request is sent, so the reply is built from the
        // edited first product. The array carries the listener's result back out.
        String[] reply = new String[1];
        ApiManager.getInstance(backend.context).getRequestSender().requestDetails(TestBackend.USER_CODE, null, ApiEndpoint.USER_PRODUCT_DETAILS, new JobListener() {
            @Override
            public void onJobFailed(Job job) {
            }

            @Override
            public void onJobFinished(Job job) {
                reply[0] = job.getMessage();
            }
        });
        // Parsing waits until the listener has set the reply; a failed job would leave it null.
        idleUntil(() -> reply[0] != null);

        new SyncParser().parseCourseProducts(reply[0], backend.context);

        // Products are read back per user code from the local store named roboasses.db.
        ArrayList<UserProduct> products = AppRepository.getInstance(backend.context).getLocalStore("roboasses.db").getProductsForUser(TestBackend.USER_CODE);
        assertEquals(2, products.size());
        assertEquals(TestBackend.PRODUCT, products.get(0).getProductCode());
        // The key is the user code, an underscore, the product code, then
        // _pref_is_message_enabled. Because the default is false, the assertion passes only if
        // parsing stored true.
        assertTrue(PrefsUtils.getBoolean2(TestBackend.USER_CODE + "_" + TestBackend.PRODUCT + "_pref_is_message_enabled", false, backend.context));
    }
}
