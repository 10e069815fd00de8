package lorritra.dynamicGrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * Stand-in for the drag-and-drop grid library's view (not served): a GridView whose rows can be
 * dragged to a new place once edit mode is on (startEditMode). The listener hears onDragStarted(position) when a drag
 * starts and onDragPositionsChanged(from, to) each time the dragged row passes another; it reorders the items itself.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragPositionsChanged(int originalPosition, int newPosition);

        void onDragStarted(int originalPosition);
    }

    private OnDragListener dragListener;
    private boolean editMode;
    private int dragged = AdapterView.INVALID_POSITION;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The library lets rows shake in edit mode; this stand-in never animates them. */
    public void setWobbleInEditMode(boolean wobble) {
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    /** Turns edit mode on; the row at position is the one first picked up. */
    public void startEditMode(int position) {
        editMode = true;
        dragged = position;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!editMode) {
            return super.onTouchEvent(event);
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragged = position;
                if (dragged != INVALID_POSITION && dragListener != null) dragListener.onDragStarted(dragged);
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragged != INVALID_POSITION && position != INVALID_POSITION && position != dragged) {
                    if (dragListener != null) dragListener.onDragPositionsChanged(dragged, position);
                    dragged = position;
                }
                break;
            default:
                dragged = INVALID_POSITION;
        }
        return true;
    }
}
