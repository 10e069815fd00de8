package app.ui;

import android.content.Context;

import java.io.File;
import java.util.Objects;

public class StorageHelper {

    public static void prepareExternalStorage(String mediaUploadfolder, Context mcontext) {
        // When getExternalFilesDir returns null, Objects.toString puts the text "null" into the
        // path.
        String storageLocation = Objects.toString(mcontext.getExternalFilesDir(null)) + File.separator + mediaUploadfolder;
    }
}
