package app.selection;

/**
 * A row of a checkable list was tapped or long-pressed; the position is the row's adapter index.
 */
public interface ItemClickListener {
    void onItemClick(int position);

    boolean onItemLongClick(int position);
}
