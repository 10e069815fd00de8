/*
 * Records a crop view's state: the crop rectangle, the current image rectangle, and the scale and
 * rotation angle.
 */
package app.imagecrop;

import android.graphics.RectF;

public class ImageState {

    private RectF mCropRect, mCurrentImageRect;
    private float mCurrentScale, mCurrentAngle;

    /**
     * The RectF arguments are kept by reference with no copy, so later changes to the caller's
     * rectangles show through the getters.
     */
    public ImageState(RectF cropRect, RectF currentImageRect, float currentScale, float currentAngle) {
        mCropRect = cropRect;
        mCurrentImageRect = currentImageRect;
        mCurrentScale = currentScale;
        mCurrentAngle = currentAngle;
    }

    public RectF getCropRect() {
        return mCropRect;
    }

    public float getCurrentAngle() {
        return mCurrentAngle;
    }

    public RectF getCurrentImageRect() {
        return mCurrentImageRect;
    }

    public float getCurrentScale() {
        return mCurrentScale;
    }
}
