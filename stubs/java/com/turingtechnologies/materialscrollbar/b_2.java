package com.turingtechnologies.materialscrollbar;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for a part of the MaterialScrollBar library (not served), under the name its callers
 * use: d_2 is an adapter that names its rows for the scroll indicator, c_2 the row geometry of a
 * list whose rows are all one height (a scroll fraction to a row and back).
 */
public class b_2 {

    public interface d_2 {
        /** The indicator text for the row at position. */
        String e(int position);
    }

    public static class c_2 {
        private final int rowHeight;
        private RecyclerView.Adapter<?> adapter;

        public c_2(int rowHeight) {
            this.rowHeight = rowHeight;
        }

        public void a(RecyclerView.Adapter<?> adapter) {
            this.adapter = adapter;
        }

        /** The top of the row at position, in pixels from the top of the list. */
        public int b(int position) {
            return position * rowHeight;
        }

        /** The row shown at a scroll fraction (0 = first row, 1 = last). */
        public int c(float fraction) {
            return Math.min(Math.max(0, adapter.getItemCount() - 1), (int) (fraction * adapter.getItemCount()));
        }

        /** The height of the whole list, in pixels. */
        public int d() {
            return adapter.getItemCount() * rowHeight;
        }
    }

    /** Readies a list for a DragScrollBar beside it: the list's own scroll bar is turned off. */
    public static void d(RecyclerView list) {
        list.setVerticalScrollBarEnabled(false);
    }
}
