/*
 * Drives MessageListActivity, ComposeMessageActivity and MessageDetailActivity under Robolectric,
 * checking both the views and the messages array in TestBackend's server data. Helpers carry the
 * shared steps: rowsWhenLoaded waits for the selected month tab to hold an exact number of rows
 * and lays them out; compose fills in a message to the first recipient; firstThread opens the
 * first conversation's detail fragment; and reply sends text through the thread's editor dialog.
 * Server messages are located with serverMessage and edited in place, so each test changes the
 * seed data before it builds the screen that reads it.
 */
package com.quanenia.messages;

import static app.messages.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.StrictMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quanenia.roboassessment.dynamicTest.userinfo.UserInfoActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import app.messages.MessageDetailFragment;
import app.messages.TestBackend;
import res.IdRes;

/** The inbox, compose and thread screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessagesTest {

    private TestBackend backend;

    @Before
    public void setUp() {
        backend = new TestBackend();
        // The seeded conversation from the physics teacher is dated today, so it falls in the month the inbox opens on.
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss"));
        // The timestamp is local time to the second, with no zone or fraction of a second.
        JsonObject welcome = serverMessage("msg-seed-1");
        welcome.addProperty("DateTime", now);
        welcome.addProperty("ModifiedTime", now);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void inboxListsTheMonthsConversationsFromTheServer() {
        MessageListActivity inbox = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView rows = rowsWhenLoaded(inbox, 1);
        assertEquals("R. Mehta", rowText(rows, 0, IdRes.conversationTitle));
        assertEquals("Welcome to JEE 2025", rowText(rows, 0, IdRes.conversationSubtitle));
        // The header's icons sit on the header colour until pressed.
        GradientDrawable back = (GradientDrawable) inbox.findViewById(IdRes.backButton).getBackground().getCurrent();
        // getCurrent picks the drawable for the button's present state. An alpha of 0 in its
        // default colour means the fill is fully transparent.
        assertEquals(0, Color.alpha(back.getColor().getDefaultColor()));
    }

    @Test
    public void anotherMonthsTabLoadsThatMonth() {
        LocalDateTime now = LocalDateTime.now();
        // The tab index is the month number minus 1. With the current month at 4, the message is
        // dated month 3, day 15, and tab index 2 is selected. With month 1, it uses month 2 and
        // tab 1, since month 0 does not exist.
        int month = now.getMonthValue() == 1 ? 2 : now.getMonthValue() - 1;
        serverMessage("msg-seed-3").addProperty("DateTime", String.format("%d-%02d-15T10:00:00", now.getYear(), month));
        MessageListActivity inbox = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        // The first wait settles the current month's tab before another one is selected.
        rowsWhenLoaded(inbox, 1);

        inbox.tabLayout.getTabAt(month - 1).select();
        // rowsWhenLoaded reads whichever tab is selected, so after select() it waits for the
        // chosen month's single row.
        RecyclerView rows = rowsWhenLoaded(inbox, 1);
        assertEquals("Fee reminder", rowText(rows, 0, IdRes.conversationSubtitle));
    }

    @Test
    public void composedMessageReachesTheServerAndShowsInTheInbox() {
        ActivityController<MessageListActivity> inbox = Robolectric.buildActivity(MessageListActivity.class).setup();
        ComposeMessageActivity compose = compose(inbox);
        compose.findViewById(IdRes.btn_send).performClick();
        // The server is read only once compose is finishing, so the assertions see the stored
        // message.
        idleUntil(compose::isFinishing);

        JsonObject sent = serverMessage(compose.messageId);
        assertEquals("TCH-PHY-01", sent.get("To").getAsString());
        assertEquals("Could you explain example 4?", sent.get("Content").getAsString());
        // No server message names the new one as its ParentMessageId: sending created a
        // conversation, not replies under it.
        assertFalse(backend.server.data().getAsJsonArray("messages").toString().contains("\"ParentMessageId\":\"" + compose.messageId + "\""));

        // The inbox was paused and stopped in compose(). Starting and resuming it brings it back
        // as on return, and the wait is for two rows.
        inbox.start().resume();
        RecyclerView rows = rowsWhenLoaded(inbox.get(), 2);
        // Whichever of the first two rows is titled Me is used, so the assertions do not depend on
        // the order of the two conversations.
        int mine = "Me".equals(rowText(rows, 0, IdRes.conversationTitle)) ? 0 : 1;
        assertEquals("Me", rowText(rows, mine, IdRes.conversationTitle));
        assertEquals("Relative velocity", rowText(rows, mine, IdRes.conversationSubtitle));
    }

    @Test
    public void photoAttachedToAMessageReachesTheServer() throws IOException {
        ComposeMessageActivity compose = compose(Robolectric.buildActivity(MessageListActivity.class).setup());
        attachPhoto(compose);
        compose.findViewById(IdRes.btn_send).performClick();
        idleUntil(compose::isFinishing);

        JsonObject sent = serverMessage(compose.messageId);
        assertEquals(1, sent.getAsJsonArray("AttachmentUrl").size());
        JsonObject file = sent.getAsJsonArray("AttachmentUrl").get(0).getAsJsonObject();
        // The single attachment is the photo picked in attachPhoto, recognised by its file name at
        // the end of the stored url.
        assertTrue(file.get("url").getAsString().endsWith("/board.png"));
        assertEquals("Image", file.get("type").getAsString());
        assertEquals("Delivered", sent.get("SendStatus").getAsString());
    }

    @Test
    public void removingTheOnlyAttachmentOfAnEmptyMessageDisablesSend() throws IOException {
        ComposeMessageActivity compose = compose(Robolectric.buildActivity(MessageListActivity.class).setup());
        ((EditText) compose.findViewById(IdRes.edt_message_body)).setText("");
        attachPhoto(compose);
        // With an empty body, the attachment alone is what enables send.
        assertTrue(compose.findViewById(IdRes.btn_send).isEnabled());

        // Each attachment is a child of layout_attachments; child 1 of the first one is its remove
        // control.
        ViewGroup attachment = (ViewGroup) ((ViewGroup) compose.findViewById(IdRes.layout_attachments)).getChildAt(0);
        attachment.getChildAt(1).performClick();                // its "x"
        assertFalse(compose.findViewById(IdRes.btn_send).isEnabled());
    }

    /** Picks an 8x8 PNG, board.png, from the gallery through the compose screen's attach menu. */
    private void attachPhoto(ComposeMessageActivity compose) throws IOException {
        File photo = new File(backend.context.getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gallery is given the file's path and registered as the provider for the gallery
        // authority, which the URI returned below names.
        UserInfoActivityTest.Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(UserInfoActivityTest.Gallery.class, "gallery");
        compose.findViewById(IdRes.btn_attach).performClick();
        compose.findViewById(IdRes.layout_pick_image).performClick();
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery/images/1")));
    }

    @Test
    public void replyInAThreadIsSentAndShownUnderIt() {
        View view = firstThread();
        RecyclerView replies = view.findViewById(IdRes.replyList);
        // The first conversation opens with one item already in its reply list.
        assertEquals(1, replies.getAdapter().getItemCount());

        reply(view, "Will do, thanks.");
        // The wait is for a second item; the list is then laid out so that row 1 exists for
        // getChildAt.
        idleUntil(() -> replies.getAdapter().getItemCount() == 2);

        layOut(replies);
        assertEquals("Will do, thanks.", ((TextView) replies.getChildAt(1).findViewById(IdRes.messageContent)).getText().toString());
        assertTrue(repliedOnServer("msg-seed-1", "Will do, thanks."));
    }

    @Test
    public void aNewMessageFromStaffCanBeAnswered() {
        // The object serverMessage returns is an element of that same array, so remove finds it
        // and drops it.
        backend.server.data().getAsJsonArray("messages").remove(serverMessage("msg-seed-2")); // the welcome, not yet answered
        View view = firstThread();
        // isShown holds only if the reply box and every one of its parents are visible.
        assertTrue(view.findViewById(IdRes.replyText).isShown());

        reply(view, "Thank you, sir.");
        // A count of one holds only if the thread showed no replies before this one was sent.
        idleUntil(() -> ((RecyclerView) view.findViewById(IdRes.replyList)).getAdapter().getItemCount() == 1);
        assertTrue(repliedOnServer("msg-seed-1", "Thank you, sir."));
    }

    @Test
    public void downloadedAttachmentOpensInAnotherApp() throws IOException {
        // A JSON attachment with only a url and a size, added to the first seeded message before
        // its thread is opened.
        JsonObject lecture = new JsonObject();
        lecture.addProperty("url", "media/lecture.mp4");
        lecture.addProperty("size", "1 KB");
        serverMessage("msg-seed-1").getAsJsonArray("AttachmentUrl").add(lecture);
        RecyclerView files = firstThread().findViewById(IdRes.attachmentList);
        layOut(files);
        // attachmentAction starts the download; the toast text is the only completion signal the
        // test waits on.
        files.getChildAt(0).findViewById(IdRes.attachmentAction).performClick();
        idleUntil(() -> "Download complete.".equals(ShadowToast.getTextOfLatestToast()));

        // As Android does for an app that targets API 24 or later: a file:// URI handed to another app throws.
        ReflectionHelpers.callStaticMethod(StrictMode.class, "enableDeathOnFileUriExposure");
        try {
            layOut(files);
            files.getChildAt(0).performClick();
        } finally {
            // Turned off in finally, so the StrictMode setting does not stay on for later code if
            // the click throws.
            ReflectionHelpers.callStaticMethod(StrictMode.class, "disableDeathOnFileUriExposure");
        }
        // The viewer intent is read from the application's shadow, not from the thread activity's.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // Reading a byte through the content resolver shows that the URI handed to the other app
        // opens to readable data.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(view.getData())) {
            assertTrue(in.read() >= 0);
        }
    }

    /** The thread of the inbox's first conversation, opened from its row. */
    private static View firstThread() {
        MessageListActivity inbox = Robolectric.buildActivity(MessageListActivity.class).setup().get();
        RecyclerView rows = rowsWhenLoaded(inbox, 1);
        // conversationContainer is the view that takes the click opening the thread.
        rows.getChildAt(0).findViewById(IdRes.conversationContainer).performClick();
        // The detail activity is built from the intent the inbox started, so it receives whatever
        // extras the row put there.
        MessageDetailActivity thread = Robolectric.buildActivity(MessageDetailActivity.class, shadowOf(inbox).getNextStartedActivity()).setup().get();
        // The thread's views belong to the MessageDetailFragment in fragmentContainer, not to the
        // activity's own layout.
        return ((MessageDetailFragment) thread.getSupportFragmentManager().findFragmentById(IdRes.fragmentContainer)).getView();
    }

    /** Types the reply in the thread's reply box and sends it. */
    private static void reply(View thread, String text) {
        // Tapping the reply box opens an editor dialog. The text is set and saved there before
        // send is tapped in the thread.
        thread.findViewById(IdRes.replyText).performClick();
        Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(IdRes.replyInput)).setText(text);
        editor.findViewById(IdRes.dialogSave).performClick();
        thread.findViewById(IdRes.sendButton).performClick();
    }

    private boolean repliedOnServer(String parent, String text) {
        for (JsonElement m : backend.server.data().getAsJsonArray("messages")) {
            // A message matches only if it is a direct child of parent and has exactly that
            // content.
            if (m.getAsJsonObject().get("ParentMessageId").getAsString().equals(parent)
                    && m.getAsJsonObject().get("Content").getAsString().equals(text)) return true;
        }
        return false;
    }

    /** From the inbox's compose button: a message to the physics teacher, typed and not yet sent. */
    private static ComposeMessageActivity compose(ActivityController<MessageListActivity> inbox) {
        // compose waits for one row first, so it must be given an inbox whose current month holds
        // exactly one conversation.
        rowsWhenLoaded(inbox.get(), 1);
        inbox.get().findViewById(IdRes.composeButton).performClick();
        Intent next = shadowOf(inbox.get()).getNextStartedActivity();
        // Pausing and stopping the inbox puts it behind compose; the caller may later start and
        // resume it.
        inbox.pause().stop();

        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, next).setup().get();
        TextView type = compose.findViewById(IdRes.txt_message_type_value);
        // The recipient box is opened only after the message type shows Academic Query.
        idleUntil(() -> "Academic Query".equals(type.getText().toString()));
        compose.findViewById(IdRes.layout_selection_box).performClick();
        // getLatestDialog is null before any dialog shows, and the dialog may show before its list
        // exists, so both are checked.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(IdRes.list_items) != null);
        Dialog recipients = ShadowDialog.getLatestDialog();
        RecyclerView list = recipients.findViewById(IdRes.list_items);
        // The list is laid out by hand so that its first row exists for getChildAt.
        layOut(list);
        assertEquals("R. Mehta", ((TextView) list.getChildAt(0).findViewById(IdRes.selectablePrimaryText)).getText().toString());
        list.getChildAt(0).findViewById(IdRes.selectableContainer).performClick();
        // Confirm applies the chosen recipient. The subject and body are typed after it, and
        // sending is left to the caller.
        recipients.findViewById(IdRes.btn_confirm).performClick();
        ((EditText) compose.findViewById(IdRes.edt_subject)).setText("Relative velocity");
        ((EditText) compose.findViewById(IdRes.edt_message_body)).setText("Could you explain example 4?");
        return compose;
    }

    /** The rows of the month tab on show, once it holds the given number of conversations. */
    private static RecyclerView rowsWhenLoaded(MessageListActivity inbox, int count) {
        // The count must match exactly, so a tab holding more or fewer conversations keeps the
        // wait going. The fragment's view is null until it has been created.
        idleUntil(() -> {
            View v = inbox.pagerAdapter.getItem(inbox.tabLayout.getSelectedTabPosition()).getView();
            return v != null && ((RecyclerView) v).getAdapter().getItemCount() == count;
        });
        // Fetched again after the wait, because the lambda only yields a boolean.
        RecyclerView rows = (RecyclerView) inbox.pagerAdapter.getItem(inbox.tabLayout.getSelectedTabPosition()).getView();
        layOut(rows);
        return rows;
    }

    private static void layOut(RecyclerView list) {
        // Measured and laid out at a fixed 480x1600 because rows are read through getChildAt,
        // which only sees rows a layout pass has created.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
    }

    private static String rowText(RecyclerView rows, int row, int id) {
        // row is a child position among the laid-out rows, not an adapter position.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    private JsonObject serverMessage(String id) {
        for (JsonElement m : backend.server.data().getAsJsonArray("messages")) {
            // Returns the element held in the array, so changes made to it are made to the server
            // data. A missing id fails the test with an AssertionError.
            if (m.getAsJsonObject().get("MessageID").getAsString().equals(id)) return m.getAsJsonObject();
        }
        throw new AssertionError("no message " + id + " on the server");
    }
}
