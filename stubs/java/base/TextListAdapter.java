package base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Stand-in for the drag-and-drop grid library's base adapter (not served): a list of items shown
 * in a DynamicGridView with the given number of columns; subclasses make the rows.
 */
public abstract class TextListAdapter extends BaseAdapter {
    private final Context context;
    private final List<?> items;
    private final int columns;

    public TextListAdapter(Context context, List<?> items, int columns) {
        this.context = context;
        this.items = items;
        this.columns = columns;
    }

    public Context getAdapterContext() {
        return context;
    }

    public int getColumnCount() {
        return columns;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
