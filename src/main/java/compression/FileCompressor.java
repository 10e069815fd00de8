package compression;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks a picked picture before it is copied and cropped: decoded at most MAX_SIDE pixels on its
 * longer side and written as JPEG to the cache folder. A file that can't be decoded or written is
 * handed back as it is.
 */
public class FileCompressor {

    private static final int MAX_SIDE = 1024;
    private static final int QUALITY = 80;
    private final Context mContext;

    private FileCompressor(Context context) {
        mContext = context.getApplicationContext();
    }

    public static FileCompressor getInstance(Context context) {
        return new FileCompressor(context);
    }

    public File compress(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return file;
        }
        File compressed = new File(mContext.getCacheDir(), "compressed_" + file.getName());
        try (FileOutputStream out = new FileOutputStream(compressed)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            return compressed;
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        }
    }
}
