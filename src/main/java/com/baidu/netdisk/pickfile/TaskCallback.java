package com.baidu.netdisk.pickfile;

/**
 * Receives the steps of a {@link LoadBucketsTask} on the UI thread.
 *
 * @param <Params> the task's parameter type
 * @param <Progress> the type of the batches the task publishes
 */
public interface TaskCallback<Params, Progress> {

    void onPreExecute();

    /**
     * One batch of loaded items.
     */
    void onProgressUpdate(Progress progress);

    /**
     * @param result 100 when loaded, 101 when cancelled or failed, 102 when the storage is not
     *            mounted
     */
    void onPostExecute(Integer result);

    void onCancelled();
}
