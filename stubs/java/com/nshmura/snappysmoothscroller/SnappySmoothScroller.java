package com.nshmura.snappysmoothscroller;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Stand-in for the snappy smooth scroller library (not served): a RecyclerView smooth scroll to
 * one position that leaves the item at the start, centre or end of the list.
 */
public class SnappySmoothScroller extends LinearSmoothScroller {
    private final SnapType snapType;
    private final LinearLayoutScrollVectorDetector detector;

    SnappySmoothScroller(Context context, int position, SnapType snapType, LinearLayoutScrollVectorDetector detector) {
        super(context);
        this.snapType = snapType;
        this.detector = detector;
        setTargetPosition(position);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return detector != null ? detector.computeScrollVectorForPosition(targetPosition) : super.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
        // snapPreference is ignored and snapType alone sets the offset. For CENTER with box 0–1000
        // and view 1200–1400, the result is 500 - 1300 = -800, which brings the item's middle to
        // the box's middle.
        switch (snapType) {
            case CENTER:
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            case END:
                return boxEnd - viewEnd;
            default:
                return boxStart - viewStart;
        }
    }

    public static class Builder {
        private int position;
        private SnapType snapType = SnapType.START;
        private LinearLayoutScrollVectorDetector detector;

        public Builder setPosition(int position) {
            this.position = position;
            return this;
        }

        public Builder setSnapType(SnapType snapType) {
            this.snapType = snapType;
            return this;
        }

        public Builder setScrollVectorDetector(LinearLayoutScrollVectorDetector detector) {
            this.detector = detector;
            return this;
        }

        public SnappySmoothScroller build(Context context) {
            return new SnappySmoothScroller(context, position, snapType, detector);
        }
    }
}
