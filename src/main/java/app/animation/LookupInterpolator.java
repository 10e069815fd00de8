package app.animation;

import android.view.animation.Interpolator;

/**
 * Interpolator implementation based on a lookup table.
 */
abstract class LookupInterpolator implements Interpolator {

    /**
     * Value to floats representing the y coordinates on the interpolation table starting at x = 0
     * and step = 1.0f / (table.length - 1). Must contain at least 2 elements.
     */
    private final float[] mValues;
    /**
     * Step between each xth coordinate.
     */
    private final float mStepSize;

    /**
     * Instantiates with the given values. The values are used as the y
     * coordinates of the interpolation table and should be in the range 0.0f to 1.0f.
     * 
     * @param values
     *            Used as y coordinates of the interpolation table.
     */
	protected LookupInterpolator(float[] values) {
        this.mValues = values;
        // With 5 values the step is 0.25, so entries sit at x = 0, 0.25, 0.5, 0.75, 1.
        mStepSize = 1.0f / (values.length - 1);
    }

    @Override
	public float getInterpolation(float t) {
        // Case when out of range
        if (t >= 1f) {
            return 1f;
        } 
        if (t <= 0f) {
            return 0;
        }
        
        // Estimate deltaT and init coord
        int start = (int) ((mValues.length - 1) * t);
        // Keeps start + 1 inside the table if rounding pushes start to the last index.
        start = Math.min(start, mValues.length - 2);
        float deltaT = t - (start * mStepSize);
        
        // Compute point
        float normalized = (deltaT / mStepSize);
        // Linear blend of two neighbours: values {0, 0.5, 1}, t = 0.75 gives start 1, normalized
        // 0.5, result 0.75.
        float coord = mValues[start] + (normalized
                * (mValues[start + 1] - mValues[start]));
        return coord;
    }
}
