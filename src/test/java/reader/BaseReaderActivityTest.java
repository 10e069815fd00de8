/*
 * Writes minimal PDFs under files/books/<id> and opens them with ACTION_VIEW intents. The package
 * manager resolves each intent to the reader activity the manifest declares, and the tests check
 * its ViewPager. The first test sets the user code, turns a page in one book, opens a second book,
 * then reopens the first. It reads the page state from BookViewState and from preferences keyed by
 * user code and book id. The second test opens a PDF without book extras, as another app would,
 * and checks only the page count.
 */
package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.book.model.Book;
import app.reader.BookViewState;
import app.ui.PrefsUtils;
import res.IdRes;

/** Books opened as PDFs in the reader Android picks for them: one pager page per document page; the page turned to is the one reopened next time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseReaderActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensTwoBooksAndReopensEachAtItsTurnedPage() throws Exception {
        PrefsUtils.putString2("pref_uservo_usercode", "U1", app);
        // Each book gets its own folder, so the two PDFs, both named book.pdf, never overwrite
        // each other.
        File physics = pdf("B7", 3), chemistry = pdf("B8", 2);

        Activity reader = open(physics, "B7");
        ViewPager pager = reader.findViewById(IdRes.reader_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Pager items are 0-based while page ids are 1-based: item 1 is page id 2 in the next
        // assertion.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, BookViewState.getInstance().getCurrPageId());
        close(reader);

        reader = open(chemistry, "B8");
        pager = reader.findViewById(IdRes.reader_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // A fresh book starts at item 0 even though BookViewState last held page 2 of B7.
        assertEquals(0, pager.getCurrentItem());             // the other book's page is not taken over
        close(reader);

        reader = open(physics, "B7");
        assertEquals(1, ((ViewPager) reader.findViewById(IdRes.reader_pager)).getCurrentItem());
        // The key joins the user code set at the start, the book id and a fixed suffix; B7 keeps
        // page id 2 from the earlier turn.
        assertEquals(2, PrefsUtils.getInt2("U1_B7_key_lastpageid", 1, app));
        // Read with default -1, so the 1 shows the reader stored B8's first page even though that
        // book was never turned.
        assertEquals(1, PrefsUtils.getInt2("U1_B8_key_lastpageid", -1, app));
        close(reader);
    }

    @Test
    public void pdfViewedByAnotherAppShowsItsPages() throws Exception {
        Activity reader = start(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf("B9", 5)), "application/pdf"));
        assertEquals(5, ((ViewPager) reader.findViewById(IdRes.reader_pager)).getAdapter().getCount());
        close(reader);
    }

    /** A PDF of the given number of pages in the book's folder. */
    private File pdf(String bookId, int pages) throws Exception {
        File folder = new File(app.getFilesDir(), "books/" + bookId);
        folder.mkdirs();
        // Objects 1 and 2 are the catalog and the page tree, so pages are numbered from 3. For 3
        // pages the kids are "3 0 R 4 0 R 5 0 R " and the tree's /Count is 3.
        StringBuilder kids = new StringBuilder(), objects = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + i).append(" 0 R ");
            objects.append(3 + i).append(" 0 obj << /Type /Page /Parent 2 0 R >> endobj\n");
        }
        File pdf = new File(folder, "book.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages
                    + " >> endobj\n" + objects + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        return pdf;
    }

    /** Views the PDF as the bookshelf does: Android resolves the reader through the manifest. */
    private Activity open(File pdf, String bookId) throws Exception {
        // Built from JSON with Gson, so only bookid and name are set on the book.
        Book book = new Gson().fromJson("{\"bookid\":\"" + bookId + "\",\"name\":\"" + bookId + "\"}", Book.class);
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(pdf), "application/pdf")
                .putExtra("BookFolderPath", pdf.getParent()).putExtra("book_detail", book);
        return start(intent);
    }

    /** The reader Android resolves for the intent, once shown. */
    private Activity start(Intent intent) throws Exception {
        // With flags 0 this returns the activity the manifest matches for a PDF view intent; its
        // class name is then loaded by reflection.
        ResolveInfo target = app.getPackageManager().resolveActivity(intent, 0);
        Activity reader = Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        // Two seconds of looper time let the document load and the pager fill before callers read
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return reader;
    }

    private static void close(Activity reader) {
        // Back is followed by idling so the reader can save its page before finishing is checked.
        reader.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(reader.isFinishing());
    }
}
