package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

import res.BoolRes;

public class TypefaceCache {

    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(Context context, String typefaceFileName) {
        // Locking the whole check-then-load keeps two threads from creating the same typeface.
        synchronized (cache) {
            // A null file name throws here, because Hashtable rejects null keys.
            if (!cache.containsKey(typefaceFileName)) {
                try {
                    Typeface t = Typeface.createFromAsset(context.getAssets(), typefaceFileName);
                    cache.put(typefaceFileName, t);
                } catch (Exception e) {
                    // A failed load is not cached, so the next call tries again.
                    if (context.getResources().getBoolean(BoolRes.loggingEnabled))
                        Log.e("SAN", "Could not get typeface '" + typefaceFileName + "' because " + e.getMessage());
                    return null;
                }
            }
            return cache.get(typefaceFileName);
        }
    }
}
