/*
 * A Robolectric test that saves messages through the StudentDatabaseManager from
 * AppRepository.getStore and reads them back. It saves a list with saveMessages and a single reply
 * with saveEntry, then queries by user, month and year, and by parent message ID.
 */
package app.course;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.CopyOnWriteArrayList;

import app.model.Message;
import data.AppRepository;

/** Messages as the message screens keep them: listed per month, replies under their parent. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StudentDatabaseManagerTest {

    @Test
    public void messagesAreFoundByMonthAndRepliesByParent() {
        StudentDatabaseManager store = AppRepository.getInstance(RuntimeEnvironment.getApplication()).getStore("student.db");
        CopyOnWriteArrayList<Message> fromServer = new CopyOnWriteArrayList<>();
        // A parent ID of "0" marks a top-level message. M1 falls in March and M2 in April.
        fromServer.add(message("M1", "0", "2024-03-15 10:00:00"));
        fromServer.add(message("M2", "0", "2024-04-02 09:00:00"));
        store.saveMessages(fromServer);
        // The reply also falls in March, yet the March query expects only M1, so replies stay out
        // of the month list and are found by their parent.
        store.saveEntry(message("R1", "M1", "2024-03-16 08:30:00"));

        // The month is passed as 3 for March, so it counts from 1.
        CopyOnWriteArrayList<Message> march = store.getMessagesByDate("U1", 3, 2024);
        assertEquals(1, march.size());
        assertEquals("M1", march.get(0).getMessageId());
        CopyOnWriteArrayList<Message> replies = store.getMessagesByParent("M1");
        assertEquals(1, replies.size());
        assertEquals("R1", replies.get(0).getMessageId());
    }

    private static Message message(String id, String parentId, String date) {
        Message m = new Message();
        m.setMessageId(id);
        m.setParentMessageId(parentId);
        m.setUserID("U1");
        m.setTitle("Title " + id);
        m.setDate(date);
        m.setModifiedDate(date);
        return m;
    }
}
