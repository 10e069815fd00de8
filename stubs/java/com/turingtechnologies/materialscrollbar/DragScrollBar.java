package com.turingtechnologies.materialscrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for MaterialScrollBar's drag scroll bar (the library is not served): a thumb at the
 * edge of the RecyclerView beside it (the first one in the same parent) that follows the list's
 * scrolling and, when dragged, scrolls the list there, with the indicator (set by u) showing the
 * row's label. An adapter implementing e_2 gives its own row geometry; otherwise the list's
 * scroll range is used.
 */
public class DragScrollBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RecyclerView list;
    private a_2 indicator;
    private boolean dragging;
    private float fraction;

    public DragScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMinimumWidth((int) (24 * getResources().getDisplayMetrics().density));
    }

    /** Sets the indicator shown while dragging; addSpace is kept by the library for layout. */
    public void u(a_2 indicator, boolean addSpace) {
        this.indicator = indicator;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ViewGroup parent = (ViewGroup) getParent();
        // The indicator bubble is drawn to the left of the bar, over the list.
        parent.setClipChildren(false);
        for (int i = 0; list == null && i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof RecyclerView) list = (RecyclerView) parent.getChildAt(i);
        }
        if (list != null) list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!dragging) fraction = scrollFraction();
                invalidate();
            }
        });
    }

    private float scrollFraction() {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter instanceof e_2 && list.getChildCount() > 0) {
            e_2 custom = (e_2) adapter;
            custom.i(list.getChildAt(0).getHeight());
            View top = list.getChildAt(0);
            int scrolled = custom.c(list.getChildAdapterPosition(top)) - top.getTop();
            int range = custom.f() - list.getHeight();
            return range > 0 ? Math.min(1f, Math.max(0f, scrolled / (float) range)) : 0f;
        }
        int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
        return range > 0 ? list.computeVerticalScrollOffset() / (float) range : 0f;
    }

    private int rowAt(float fraction) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        if (adapter instanceof e_2) return ((e_2) adapter).h(fraction);
        return Math.min(adapter.getItemCount() - 1, (int) (fraction * adapter.getItemCount()));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() == 0) return false;
        int action = event.getActionMasked();
        dragging = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE;
        fraction = Math.min(1f, Math.max(0f, event.getY() / getHeight()));
        if (dragging) list.scrollToPosition(rowAt(fraction));
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float thumb = getHeight() / 8f, width = getWidth() / 3f;
        float top = fraction * (getHeight() - thumb);
        paint.setColor(dragging ? Color.DKGRAY : Color.GRAY);
        canvas.drawRect(getWidth() - width, top, getWidth(), top + thumb, paint);
        if (dragging && indicator != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
            int row = rowAt(fraction);
            String text = list.getAdapter() instanceof b_2.d_2 ? ((b_2.d_2) list.getAdapter()).e(row) : String.valueOf(row + 1);
            indicator.draw(canvas, text, getWidth() - width, top + thumb / 2);
        }
    }
}
