package app.parse;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Process-wide handler for uncaught exceptions: appends the stack trace, with the time and
 * thread, to crash_log.txt in the app's files folder, then hands the exception to the system's
 * own handler, which ends the process as usual.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /** The handler in place before any CrashHandler was made. */
    private static final Thread.UncaughtExceptionHandler SYSTEM_HANDLER = Thread.getDefaultUncaughtExceptionHandler();

    private final File logFile;

    public CrashHandler(Context context) {
        logFile = new File(context.getApplicationContext().getFilesDir(), "crash_log.txt");
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Log.e("CrashHandler", "Uncaught exception in " + thread.getName(), error);
        try (PrintWriter out = new PrintWriter(new FileWriter(logFile, true))) {
            out.println(new Date() + " " + thread.getName());
            error.printStackTrace(out);
        } catch (IOException e) {
            Log.e("CrashHandler", "Could not write " + logFile, e);
        }
        if (SYSTEM_HANDLER != null)
            SYSTEM_HANDLER.uncaughtException(thread, error);
    }
}
