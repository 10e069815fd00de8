package reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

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
import bookreader.views.ControlledViewPager;

/** A book opened from its PDF: one pager page per document page; the page turned to is the one reopened next time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseReaderActivityTest {

    /** The smallest reader screen: the views setupViewer asks for. */
    public static class Reader extends BaseReaderActivity {
        ControlledViewPager pager;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout top = new FrameLayout(this);
            top.setBackground(new ColorDrawable(0xFF000000));
            pager = new ControlledViewPager(this);
            top.addView(pager);
            FrameLayout maskFrame = new FrameLayout(this);
            ImageView mask = new ImageView(this);
            maskFrame.addView(mask);
            LinearLayout maskTwoPage = new LinearLayout(this);
            top.addView(maskFrame);
            top.addView(maskTwoPage);
            setContentView(top);
            setupViewer(savedInstanceState, pager, top, mask, maskFrame, maskTwoPage);
        }

        @Override
        public void initViews() {
        }

        @Override
        public ImageView getMaskImage() {
            return null;
        }

        @Override
        public void setupPages(int totalPageCount) {
        }

        @Override
        public void onToolbarOpen() {
        }

        @Override
        public void onToolbarClose() {
        }
    }

    @Test
    public void opensTheBookAndReopensAtTheTurnedPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsUtils.putString2("pref_uservo_usercode", "U1", app);
        File folder = new File(app.getFilesDir(), "books/B7");
        folder.mkdirs();
        File pdf = new File(folder, "book.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R 5 0 R] /Count 3 >> endobj\n"
                    + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n4 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
                    + "5 0 obj << /Type /Page /Parent 2 0 R >> endobj\ntrailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
        }
        Book book = new Gson().fromJson("{\"bookid\":\"B7\",\"name\":\"Physics\"}", Book.class);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pdf), app, Reader.class)
                .putExtra("BookFolderPath", folder.getAbsolutePath()).putExtra("book_detail", book);

        Reader reader = Robolectric.buildActivity(Reader.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(3, reader.pager.getAdapter().getCount());

        reader.pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, BookViewState.getInstance().getCurrPageId());

        reader.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(reader.isFinishing());
        assertEquals(2, PrefsUtils.getInt2("U1_B7_key_lastpageid", 1, app));
    }
}
