/*
 * Starts an AsyncTask on the executor the caller passes, or through plain execute() when that
 * executor is null. If the executor rejects the task, its whole lifecycle runs on the calling
 * thread instead.
 */
package bookreader.renderer;

import android.os.AsyncTask;

import task.TaskManager.TaskListener;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public abstract class ExecutorTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> implements TaskListener {
    public void executeOn(Executor executor, Params... params) {
        try {
            if (executor != null) {
                executeOnExecutor(executor, params);
                return;
            }
            execute(params);
            return;
        }
        catch (RejectedExecutionException e) {
            e.printStackTrace();
            // The executor refused the task, so run it synchronously on the calling thread.
            onPreExecute();
            // onPreExecute may cancel the task, and in that case doInBackground and onPostExecute
            // are skipped.
            if (isCancelled()) {
                onCancelled();
                return;
            }
            onPostExecute(doInBackground(params));
            return;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
