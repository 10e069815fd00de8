/*
 * Draws a two-layer ring. setProgress clamps the value to 0..1 and asks for a redraw. onDraw
 * paints a full light-grey track, then an orange arc that starts at 12 o'clock and sweeps 360 ×
 * progress degrees clockwise, so 0.25 draws a 90° quarter.
 */
package lorritra.lorritra;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top with the progress, 0 (empty) to 1 (full): the test
 * timer's elapsed share.
 */
public class HoloCircularProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setProgress(float progress) {
        // Out-of-range input is clamped rather than rejected: 1.3 draws a full ring and -0.2 draws
        // nothing.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is an eighth of the shorter side, and the oval is inset by a whole stroke so
        // the thick, edge-centred line never clips. For example, 200×160 gives a stroke of 20 and
        // an oval from (20,20) to (180,140).
        float stroke = Math.min(getWidth(), getHeight()) / 8f;
        paint.setStrokeWidth(stroke);
        RectF ring = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(ring, 0, 360, false, paint);
        paint.setColor(Color.rgb(0xFF, 0x8F, 0x00));
        canvas.drawArc(ring, -90, 360 * progress, false, paint);
    }
}
