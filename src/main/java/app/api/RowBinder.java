package app.api;

import android.widget.RelativeLayout;
import android.widget.TextView;

import app.model.Attachment;
import app.model.Message;

/**
 * Binds message and attachment rows to their views.
 */
public interface RowBinder {

    /**
     * Binds a message to its row views.
     */
    void bindRowViews(Message m, int pos, RelativeLayout r, TextView cTime, TextView tsub,TextView n);

    /**
     * Binds an attachment to the row at the given position.
     */
    void bindRow(int pos, Attachment nr);
}
