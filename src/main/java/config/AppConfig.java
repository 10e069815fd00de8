package config;

import android.app.Dialog;

import java.io.File;

/**
 * Paths of the book being read: its folder (ending with the separator) and its database, whose
 * folder also holds the book's downloaded content.
 */
public class AppConfig {
    private static AppConfig sInstance;
    private String mBookFolderPath = "";
    private String mDbPath;
    private Dialog mCurrentDialog;

    public static synchronized AppConfig getInstance() {
        if (sInstance == null) {
            sInstance = new AppConfig();
        }
        return sInstance;
    }

    public void setBookFolderPath(String path) {
        mBookFolderPath = path;
    }

    public String getBookPath() {
        return mBookFolderPath;
    }

    public void setDbPath(String dbPath) {
        mDbPath = dbPath;
    }

    /** The folder of the book's database, ending with the separator; empty without one. */
    public String getContentPath() {
        if (mDbPath == null || new File(mDbPath).getParent() == null) {
            return "";
        }
        return new File(mDbPath).getParent() + File.separator;
    }

    /** The dialog shown last over the book (audio player), so it can be closed from elsewhere. */
    public void setCurrentDialog(Dialog dialog) {
        mCurrentDialog = dialog;
    }

    public Dialog getCurrentDialog() {
        return mCurrentDialog;
    }
}
