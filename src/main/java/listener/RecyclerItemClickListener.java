package listener;

import android.view.View;

/**
 * A row of a RecyclerView was tapped.
 */
public interface RecyclerItemClickListener {
    void onItemClick(View view, int position);
}
