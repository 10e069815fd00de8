package videosetup;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.lang.ref.WeakReference;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.ui.AesCipher;
import overlay.HelpOverlayListener;

/**
 * Offline protected video: decrypts a content file with the product's key and IV into the app's
 * private cache and hands the playable path (or an error) to the screen that asked for it, a
 * HelpOverlayListener.
 */
public class VideoSetup {

    private static VideoSetup sInstance;
    private static WeakReference<Context> sContext;
    private static Context sAppContext;

    private String mKey;
    private String mIv;
    private String mEncryptionUrl;

    /** Remembers the screen that will receive the playable path. */
    public static void init(Context context) {
        sContext = new WeakReference<>(context);
        sAppContext = context.getApplicationContext();
    }

    /** The screen still showing, or null once it is gone or finishing. */
    private static Context screen() {
        Context context = sContext == null ? null : sContext.get();
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))
            return null;
        return context;
    }

    public static VideoSetup getInstance(Context context, String packagePath, String contentFolder, String key, String iv) {
        init(context);
        if (sInstance == null) {
            sInstance = new VideoSetup();
        }
        sInstance.mKey = key;
        sInstance.mIv = iv;
        return sInstance;
    }

    /** The instance set up last, or null before any getInstance(Context, ...). */
    public static VideoSetup getInstance() {
        return sInstance;
    }

    public void setEncryptionUrl(String url) {
        mEncryptionUrl = url;
    }

    /**
     * Decrypts the file into cache/video/&lt;name&gt; and reports it ready; a missing file or a wrong
     * key throws.
     */
    public void decryptAndPlay(String filePath) throws Exception {
        File source = new File(filePath);
        byte[] plain = AesCipher.decrypt(Files.readAllBytes(source.toPath()), mKey, mIv);
        File dir = new File(sAppContext.getCacheDir(), "video");
        dir.mkdirs();
        File target = new File(dir, source.getName());
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(plain);
        }
        notifyReady(target.getAbsolutePath());
    }

    public void notifyReady(String path) {
        Context context = screen();
        if (context instanceof HelpOverlayListener) {
            ((HelpOverlayListener) context).playVideo(path);
        }
    }

    public void notifyError(String message) {
        Context context = screen();
        if (context instanceof HelpOverlayListener) {
            ((HelpOverlayListener) context).showError(message);
        }
    }

    /** The test screen's names: init, an instance for a product folder, its DRM URL, a local file. */
    public static void initVideo(Context context) {
        init(context);
    }

    /** The product's own key and IV decrypt its content, whoever asks. */
    public static VideoSetup getPlayer(Context context, String packagePath, String prn, String userName, String deviceId) {
        return getInstance(context, packagePath, app.ui.AppUtils.getContentFolderName(context),
                app.ui.AppUtils.getDecryptionKey(context), app.ui.AppUtils.getDecryptionIv(context));
    }

    public void setVideoUrl(String url) {
        setEncryptionUrl(url);
    }

    public void playLocalFile(String filePath) throws Exception {
        decryptAndPlay(filePath);
    }
}
