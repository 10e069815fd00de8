package assets;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The layer over a page that holds its annotation views (links, inline media).
 */
public class AssetsViewGroup extends FrameLayout {

    public AssetsViewGroup(Context context) {
        super(context);
    }

    public void release() {
        removeAllViews();
    }
}
