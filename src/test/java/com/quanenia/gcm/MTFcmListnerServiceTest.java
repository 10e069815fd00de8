/*
 * Feeds RemoteMessages straight to MTFcmListnerService.onMessageReceived. It checks the
 * notifications the service posts and what reaches TestBackend's server data. App pushes carry a
 * Feature number and a NotificationId, and the tests wait until that id appears in the server's
 * acks array before reading results; the marketing push is checked at once. The chapter test
 * depends on order: the Feature 10 push must store the content before the Feature 18 push names
 * chapters from it.
 */
package com.quanenia.gcm;

import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import app.messages.TestBackend;
import app.ui.PrefsUtils;
import data.AppRepository;

/** Pushes as Firebase hands them to the service: fetched, stored, notified and acknowledged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MTFcmListnerServiceTest {

    private TestBackend backend;
    private MTFcmListnerService service;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() {
        backend = new TestBackend();
        // Only create() runs on the controller, and the tests then call onMessageReceived
        // directly.
        service = Robolectric.buildService(MTFcmListnerService.class).create().get();
        // The shadow keeps each posted notification by id, which getNotification reads.
        notifications = shadowOf((NotificationManager) backend.context.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void marketingPushIsShownWithItsMessage() {
        service.onMessageReceived(push("{\"Type\":\"Market\",\"Title\":\"Crash course\",\"Message\":\"Enrol by Friday\"}"));
        // Notification id 0 is read with no wait, so this relies on the marketing notification
        // being posted within onMessageReceived.
        Notification shown = notifications.getNotification(0);
        assertEquals("Crash course", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Enrol by Friday", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void contentPushStoresTheCourseAndChapterPushNamesItsChapters() {
        service.onMessageReceived(push(app(10, "N-10")));
        idleUntil(() -> acked("N-10"));
        assertEquals("Content Structure Updated.", notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT));

        service.onMessageReceived(push(app(18, "N-18")));
        idleUntil(() -> acked("N-18"));
        // Id 0 is read again, so it now holds the chapter push's text, which replaced the content
        // push's notification.
        String text = notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT);
        // The chapter names come from the content the first push stored.
        assertTrue(text, text.contains("Chapter Activated: Physics/Kinematics"));
        assertTrue(text, text.contains("Chapter Deactivated: Chemistry/"));
    }

    @Test
    public void secondContentPushIsFetchedAndAcknowledgedToo() {
        service.onMessageReceived(push(app(10, "N-10")));
        idleUntil(() -> acked("N-10"));

        // The first fetch stored the content's last update time, so this push asks only for what changed since.
        service.onMessageReceived(push(app(10, "N-10-2")));
        idleUntil(() -> acked("N-10-2"));
        // The second content push is acknowledged under its own id, N-10-2, and posts the same
        // text as the first.
        assertEquals("Content Structure Updated.", notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void testsPushFetchesTheCoursesTestsWithTheirQuestions() {
        service.onMessageReceived(push(app(11, "N-11")));
        idleUntil(() -> acked("N-11"));
        assertEquals("Test/Questions Updated.", notifications.getNotification(0).extras.getString(Notification.EXTRA_TEXT));
        // A non-empty test preference for this user and product shows that the tests reply was
        // kept.
        assertFalse(PrefsUtils.getString2(TestBackend.USER_CODE + "_" + TestBackend.PRODUCT + "_test", "", backend.context).isEmpty());
        // The questions go to the product's own database, named after the product code plus .db,
        // so they are waited for separately. The argument is a quoted, comma-separated list of
        // question codes.
        idleUntil(() -> AppRepository.getInstance(backend.context).getDatabase(TestBackend.PRODUCT + ".db", false)
                .getQuestions("'CT-PHY-EOM-01-Q1','CT-PHY-EOM-01-Q2','CT-PHY-EOM-01-Q3'").size() == 3);
    }

    private static String app(int feature, String id) {
        // Builds an App payload. For example, app(10, "N-10") gives
        // {"Type":"App","Feature":10,"NotificationId":"N-10",...} with the test user, the test
        // product and the CRS-JEE course.
        return "{\"Type\":\"App\",\"Feature\":" + feature + ",\"NotificationId\":\"" + id + "\",\"UserCode\":\"" + TestBackend.USER_CODE
                + "\",\"ProductCode\":\"" + TestBackend.PRODUCT + "\",\"CourseCode\":\"CRS-JEE\"}";
    }

    private static RemoteMessage push(String payload) {
        // Nests the payload under a data key inside the JSON string of the message's data entry,
        // giving {"data":{"Type":...}}.
        return new RemoteMessage.Builder("app@fcm").addData("data", "{\"data\":" + payload + "}").build();
    }

    private boolean acked(String id) {
        // The acks array may be absent before any acknowledgement, hence the null check.
        JsonArray acks = backend.server.data().getAsJsonArray("acks");
        // The id is matched with its quotes so that N-10 does not match inside N-10-2: there, the
        // character after N-10 is a hyphen, not a quote.
        return acks != null && acks.toString().contains("\"" + id + "\"");
    }
}
