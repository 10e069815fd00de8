package reader;

import android.os.Bundle;
import android.widget.ImageView;

import res.IdRes;
import res.LayoutRes;

/**
 * The book reader screen that Android starts for a PDF (VIEW, application/pdf): the pager and the
 * masks that BaseReaderActivity zooms and fades, and nothing else.
 */
public class ReaderActivity extends BaseReaderActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_reader);
        setupViewer(savedInstanceState, findViewById(IdRes.reader_pager), findViewById(IdRes.reader_top),
                findViewById(IdRes.reader_mask_image), findViewById(IdRes.reader_mask_frame), findViewById(IdRes.reader_mask_two_page));
    }

    /** The layout holds only the views setupViewer takes. */
    @Override
    public void initViews() {
    }

    @Override
    public ImageView getMaskImage() {
        return findViewById(IdRes.reader_mask_image);
    }

    /** No page strip or counter to fill: the pager shows the pages. */
    @Override
    public void setupPages(int totalPageCount) {
    }

    /** No toolbar in this reader. */
    @Override
    public void onToolbarOpen() {
    }

    @Override
    public void onToolbarClose() {
    }
}
