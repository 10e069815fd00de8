/*
 * Robolectric tests that send requests through the app's RequestManager to a MockBackend started
 * before each test and stopped after it. setUp stores the server's root URL and a device code in
 * settings before it builds the manager. Replies are delivered on the main looper. run() sends a
 * request and idles the looper until the listener records a Job, and finished() also requires that
 * job to have succeeded. The tests cover a login whose token the next request sends, a rejected
 * password, a re-login after the tokens expire, and two requests in flight at once.
 */
package app.request;

import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.Consumer;

import app.api.Job;
import app.api.JobListener;
import app.ui.ApiEndpoint;
import app.ui.PrefsUtils;
import server.MockBackend;

/** Requests through the app's RequestManager against the stand-in backend. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestManagerTest {

    /**
     * The backend accepts this user name and password, and the user code is the student the
     * message requests ask about.
     */
    private static final String USER = "demo_user_0001", PASSWORD = "Demo@1234", USER_CODE = "STU2024000000001";

    private MockBackend server;
    private Context context;
    private RequestManager manager;

    @Before
    public void setUp() {
        // start() picks the port; rootUrl() reports it, so the URL is read back rather than fixed.
        server = MockBackend.start();
        context = RuntimeEnvironment.getApplication();
        PrefsUtils.putString2("pref_api_root_url", server.rootUrl(), context);
        PrefsUtils.putString2("pref_key_device_code", "DEV-SEED-0001", context);
        // Built only after the settings above are stored.
        manager = new RequestManager(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loginStoresTheTokenThatTheNextRequestSends() {
        Job login = finished(l -> manager.requestAuthToken(USER, PASSWORD, ApiEndpoint.USER_AUTHENTICATION_USERNAME_PASSWORD, l));
        assertEquals(200, login.getCode());
        String token = PrefsUtils.getString2("pref_key_user_token", "", context);
        // The token stored in settings is expected to be a key in the backend's sessions object,
        // that is, a live session.
        assertTrue(server.data().getAsJsonObject("sessions").has(token));

        // The backend answers message types only to a caller whose Token header names a live session.
        Job types = finished(l -> manager.fetchMessageTypes(USER_CODE, ApiEndpoint.USER_GET_MESSAGETYPE_LIST, l));
        // Only the body is checked, for the MessageTypeData key.
        assertTrue(types.getMessage().contains("MessageTypeData"));
    }

    @Test
    public void wrongPasswordComesBackAsTheServersMessage() {
        // run, not finished, because this login is expected to fail.
        Outcome o = run(l -> manager.requestAuthToken(USER, "wrong", ApiEndpoint.USER_AUTHENTICATION_USERNAME_PASSWORD, l));
        // onJobFailed records the job but leaves finished false.
        assertFalse(o.finished);
        assertEquals(401, o.job.getCode());
        assertEquals("Invalid user name or password", o.job.getMessage());
        // With no token stored, the default "" comes back.
        assertEquals("", PrefsUtils.getString2("pref_key_user_token", "", context));
    }

    @Test
    public void expiredTokenLogsInAgainAndRepeatsTheRequest() {
        finished(l -> manager.requestAuthToken(USER, PASSWORD, ApiEndpoint.USER_AUTHENTICATION_USERNAME_PASSWORD, l));
        // The screens keep the credentials after a login; the re-login reads them.
        PrefsUtils.putString2("pref_key_user_name", USER, context);
        PrefsUtils.putString2("pref_key_user_password", PASSWORD, context);
        String expired = PrefsUtils.getString2("pref_key_user_token", "", context);
        // Leaves the stored token naming a session the backend no longer accepts.
        server.expireTokens();

        Job types = finished(l -> manager.fetchMessageTypes(USER_CODE, ApiEndpoint.USER_GET_MESSAGETYPE_LIST, l));
        // The job that reaches the caller names the original message-type endpoint, not the login
        // the manager sent in between.
        assertEquals(ApiEndpoint.USER_GET_MESSAGETYPE_LIST, types.getSource());
        assertTrue(types.getMessage().contains("MessageTypeData"));
        // The re-login stored a new token in place of the expired one.
        assertNotEquals(expired, PrefsUtils.getString2("pref_key_user_token", "", context));
    }

    @Test
    public void twoRequestsInFlightEachAnswerTheirOwnCaller() {
        finished(l -> manager.requestAuthToken(USER, PASSWORD, ApiEndpoint.USER_AUTHENTICATION_USERNAME_PASSWORD, l));
        Outcome types = new Outcome(), recipients = new Outcome();
        // Both start before either answer arrives.
        manager.fetchMessageTypes(USER_CODE, ApiEndpoint.USER_GET_MESSAGETYPE_LIST, listener(types));
        // Sent with an empty second argument, before the looper has run for the first request.
        manager.fetchRecipients(USER_CODE, "", ApiEndpoint.USER_GET_RECIPIENT_LIST, listener(recipients));
        // Each listener fills its own Outcome, so each reply is expected in the Outcome of the
        // request that asked for it.
        idleUntil(() -> types.finished && recipients.finished);
        assertTrue(types.job.getMessage().contains("MessageTypeData"));
        assertTrue(recipients.job.getMessage().contains("RecipientData"));
    }

    /**
     * job stays null until an answer arrives; finished turns true only through onJobFinished.
     */
    private static final class Outcome {
        Job job;
        boolean finished;
    }

    private Job finished(Consumer<JobListener> call) {
        Outcome o = run(call);
        // On failure the message shows the job's code and text.
        assertTrue("failed: " + o.job.getCode() + " " + o.job.getMessage(), o.finished);
        return o.job;
    }

    /** Starts the request and runs the main looper, where Volley delivers, until the listener hears back (10 s at most). */
    private Outcome run(Consumer<JobListener> call) {
        Outcome o = new Outcome();
        call.accept(listener(o));
        long end = System.currentTimeMillis() + 10_000;
        // The loop ends at the first answer, success or failure, or after 10 s.
        while (o.job == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // No answer at all fails here rather than as a null job in the caller.
        assertNotNull("no answer within 10 s", o.job);
        return o;
    }

    /** A listener that records what it hears into o. */
    private static JobListener listener(Outcome o) {
        return new JobListener() {
            @Override
            public void onJobFailed(Job job) {
                // A failure records the job only, which lets run() tell it apart from success.
                o.job = job;
            }

            @Override
            public void onJobFinished(Job job) {
                o.job = job;
                o.finished = true;
            }
        };
    }
}
