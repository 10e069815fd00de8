/*
 * Positions annotation child views on a page at the zoom factor in mScale, which setScale changes
 * and getCurrZoom reads. When the page is measured, onMeasure asks computeChildBounds for each
 * child's scaled box and measures the child at that size. When it is laid out, onLayout hands off
 * to layoutChildren, which places each child from its annotation frame and passes the scale on.
 * Touches reach normal view handling only in navigation state.
 */
package app.pdf.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.inlinevideo.InlineImageView;
import app.inlinevideo.InlineVideoView;
import app.reader.BookViewState;
import res.DimenRes;

import com.artifex.mupdfdemo.LinkView;

import app.annotation.AnnotationView;
import app.model.AnnotationData;

public class PageView extends RelativeLayout {
    /**
     * Zoom factor shared by measuring and layout, where 1.0 is unscaled; a new value applies at
     * the next measure and layout pass.
     */
    private float mScale = 1.0f;

    public PageView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
    }

    public void onReset() {
    }

    /**
     * Each child must be an AnnotationView, because the first line of the loop casts it without a
     * check.
     */
    public void layoutChildren(boolean fromZoom) {
        int x = 0, y = 0, w = 0, h = 0;
        for (int i = 0; i < getChildCount(); i++) {
            AnnotationData data = ((AnnotationView) getChildAt(i)).getData();
            x = (int) ((data.getFrame().getX() * 2) * mScale);
            y = (int) ((data.getFrame().getY() * 2) * mScale);
            Log.d("SAN", "onZoom x-->" + x + "y-->" + y + " scale-->" + mScale);
            if (data.getOptions().hasCustomSize()) {
                // w and h are the right and bottom edges given to layout, not sizes: with frame x
                // 10, width 50 and scale 1.5, the left edge is (10*2)*1.5 = 30 and w is
                // (20+100)*1.5 = 180.
                w = (int) ((data.getFrame().getX() * 2 + data.getFrame().getWidth()* 2 ) * mScale);
                h = (int) ((data.getFrame().getY() * 2 + data.getFrame().getHeight() * 2) * mScale);
            } else {
                // without a size of its own the child gets the size from the dimension resource
                w = (int) ((data.getFrame().getX() * 2 + getResources().getDimensionPixelOffset(DimenRes.gap) * 2) * mScale);
                h = (int) ((data.getFrame().getY() * 2 + getResources().getDimensionPixelOffset(DimenRes.gap) * 2) * mScale);
            }

            getChildAt(i).layout(x, y, w, h);
            AnnotationView annotationView = null;
            try {
                annotationView = (AnnotationView) getChildAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // fromZoom carries the changed flag that onLayout received.
            if (annotationView != null) annotationView.setZoomScale(mScale, fromZoom);
        }
    }

    public float getCurrZoom() {
        return mScale;
    }

    public void setScale(float scale) {
        this.mScale = scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(changed);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the sizes of the specs are kept, and the page reports exactly these as its own
        // size; measureChild then receives these bare sizes as specs.
        int wms = MeasureSpec.getSize(widthMeasureSpec);
        int hms = MeasureSpec.getSize(heightMeasureSpec);
        Rect bounds;
        for (int i = 0; i < getChildCount(); i++) {
            bounds = computeChildBounds(getChildAt(i), true);
            int baseWidth = getChildAt(i).getLayoutParams().width;
            int baseHeight = getChildAt(i).getLayoutParams().height;
            // Layout params hold the scaled bounds while the child is measured, then are restored.
            getChildAt(i).getLayoutParams().width = bounds.width();
            getChildAt(i).getLayoutParams().height = bounds.height();

            measureChild(getChildAt(i), wms, hms);
            // Restoring keeps scaling from compounding: a width of 100 at scale 2 is measured at
            // 200, and without the restore the next pass would start from 200 and give 400.
            getChildAt(i).getLayoutParams().width = baseWidth;
            getChildAt(i).getLayoutParams().height = baseHeight;
        }
        setMeasuredDimension(wms, hms);

    }

    /**
     * With widthType true the base size comes from the layout params, otherwise from the last
     * measured size; non-zoomable annotation views keep ratio 1.
     */
    private Rect computeChildBounds(View child, boolean widthType) {
        float zoomRatio = mScale;
        int l, r, t, b;
        AnnotationView annotationView = null;
        AnnotationData annotationData = null;
        try {
            annotationView = (AnnotationView) child;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (annotationView != null) {
            annotationData = annotationView.getData();
            if(!annotationView.isZoomable()) {
                zoomRatio = 1f;
            }
        }
        RelativeLayout.LayoutParams cr = (RelativeLayout.LayoutParams) child.getLayoutParams();
        int clw, clh;
        if (widthType) {
            clw = (int) (cr.width * zoomRatio);
            clh = (int) (cr.height * zoomRatio);
        } else {
            clw = (int) (child.getMeasuredWidth() * zoomRatio);
            clh = (int) (child.getMeasuredHeight() * zoomRatio);
        }
        if (annotationData != null) {
            // Unlike layoutChildren, frame coordinates are not doubled here, so frame x 10 at
            // ratio 2 gives left 20.
            l = (int) (annotationData.getFrame().getX() * zoomRatio);
            t = (int) (annotationData.getFrame().getY() * zoomRatio);
        } else {
            l = (int) (cr.leftMargin * zoomRatio);
            t = (int) (cr.topMargin * zoomRatio);
        }

        // inline videos and images take their size from the annotation data
        if (child.getClass().equals(InlineVideoView.class) || child.getClass().equals(InlineImageView.class)) {
            float cw = annotationData.getFrame().getWidth();
            float ch = annotationData.getFrame().getHeight();
            // For a frame at 10, 20 sized 100 by 50 at ratio 2, the box is (20, 40, 220, 140).
            r = (int) (l + cw * zoomRatio);
            b = (int) (t + ch * zoomRatio);
        } else {
            r = l + clw;
            b = t + clh;
        }
        // A LinkView with a custom size also takes its size from the frame, replacing the size
        // computed above.
        if (child.getClass().equals(LinkView.class) && annotationData.getOptions().hasCustomSize()) {
            float cw = annotationData.getFrame().getWidth();
            r = (int) (l + cw * zoomRatio);
            b = (int) (t + annotationData.getFrame().getHeight() * zoomRatio);
        }
        return new Rect(l, t, r, b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if(BookViewState.getInstance().isNavigationState()){
            return super.onTouchEvent(event);
        }else {
            // Consuming every touch outside navigation state keeps it from going further up the
            // view tree.
            return true;
        }

    }
}
