package app.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontLoader {
    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>();
    public static Typeface loadFont(String fontFileName, Context context) {
        // Keyed by file name; a failed load is not cached and returns null, so later calls retry.
        Typeface tf = fontCache.get(fontFileName);
        if(tf == null) {
            try {
                // Names resolve under the assets "fonts/" folder.
                tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFileName);
                fontCache.put(fontFileName, tf);
            }
            catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return tf;
    }

}
