package com.baidu.netdisk.pickfile;

import android.os.AsyncTask;

/**
 * Loads items of the local picker (albums, pictures, documents) in the background, publishing them
 * in batches, and reports each step to its {@link TaskCallback}. The result codes are 100 (done),
 * 101 (cancelled or failed) and 102 (storage not mounted).
 * <p>
 * An AsyncTask runs only once; {@link #createCopy()} (or {@link #recreate()}) gives a fresh task
 * with the same callback to load again.
 */
public abstract class LoadBucketsTask<Params, Progress> extends AsyncTask<Params, Progress, Integer> {

    public static final int RESULT_DONE = 100;

    public static final int RESULT_CANCELLED = 101;

    public static final int RESULT_NOT_MOUNTED = 102;

    protected final TaskCallback callback;

    protected LoadBucketsTask(TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * The loading itself, run on the background thread.
     */
    protected abstract Integer loadItems(Params... params);

    /**
     * A new task with the same callback, ready to execute.
     */
    protected abstract LoadBucketsTask<Params, Progress> createCopy();

    /**
     * Same as {@link #createCopy()}.
     */
    public LoadBucketsTask<Params, Progress> recreate() {
        return createCopy();
    }

    @Override
    protected Integer doInBackground(Params... params) {
        return loadItems(params);
    }

    @Override
    protected void onPreExecute() {
        if (callback != null) {
            callback.onPreExecute();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onProgressUpdate(Progress... values) {
        if (callback == null || values == null) {
            return;
        }
        for (Progress value : values) {
            callback.onProgressUpdate(value);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled() {
        if (callback != null) {
            callback.onCancelled();
        }
    }
}
