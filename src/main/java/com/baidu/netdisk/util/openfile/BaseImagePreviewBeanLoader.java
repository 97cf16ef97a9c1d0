package com.baidu.netdisk.util.openfile;

import com.baidu.netdisk.util.NetdiskLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Source of the images shown by the image preview (ImagePagerActivity): builds the list of
 * {@link ImagePreviewBean}s and the position to open at, and lets the preview drop an image or ask
 * for the images around a page to be refreshed. Subclasses read one kind of source (cloud file
 * list, transfer tasks, offline downloads); the loader type tells the preview which one.
 */
public abstract class BaseImagePreviewBeanLoader {

    private static final String TAG = "ImagePreviewBeanLoader";

    /** Images of the cloud file list; shown with the file operations and cached on disc. */
    public static final int TYPE_FILE = 1000;
    /** Images of finished upload or download tasks, i.e. local files; not cached on disc. */
    public static final int TYPE_TASK = 1001;
    /** Images of finished offline downloads (cloud files found by fsid); cached on disc. */
    public static final int TYPE_OFFLINE = 1002;

    /**
     * Told when the previews around a page have been reloaded. It may be called on a worker
     * thread.
     */
    public interface ImagePreviewBeanLoaderListener {

        /**
         * @param position the page the load was asked for
         * @param beans the whole new list of previews
         */
        void onPreviewsLoaded(int position, List<ImagePreviewBean> beans);
    }

    private final int loaderType;

    /** The position the preview was opened at, in the source's own numbering. */
    protected final int position;

    private final List<ImagePreviewBean> previewBeans = new ArrayList<ImagePreviewBean>();

    /** Counts changes made to previewBeans by init and remove. */
    private int modCount;

    protected BaseImagePreviewBeanLoader(int loaderType, int position) {
        this.loaderType = loaderType;
        this.position = position;
    }

    /**
     * @return one of {@link #TYPE_FILE}, {@link #TYPE_TASK}, {@link #TYPE_OFFLINE}
     */
    public int getLoaderType() {
        return loaderType;
    }

    /**
     * @return a copy of the current previews
     */
    public synchronized List<ImagePreviewBean> getPreviewBeans() {
        return new ArrayList<ImagePreviewBean>(previewBeans);
    }

    /**
     * Builds the previews from the source.
     *
     * @return the index of the image to show first, or -1 when there is nothing to show
     */
    public synchronized int initPreviewBeans() {
        previewBeans.clear();
        modCount++;
        int start;
        try {
            start = loadPreviewBeans(previewBeans);
        } catch (RuntimeException e) {
            NetdiskLog.e(TAG, "initPreviewBeans failed", e);
            previewBeans.clear();
            return -1;
        }
        if (previewBeans.isEmpty()) {
            return -1;
        }
        if (start < 0) {
            start = 0;
        } else if (start >= previewBeans.size()) {
            start = previewBeans.size() - 1;
        }
        return start;
    }

    /**
     * Fills the previews of the source, in display order.
     *
     * @return the index in beans of the image the preview was opened for
     */
    protected abstract int loadPreviewBeans(List<ImagePreviewBean> beans);

    /**
     * Drops the preview at index, e.g. after its file was deleted. An index out of range is
     * ignored.
     */
    public synchronized void removePreviewBean(int index) {
        if (index >= 0 && index < previewBeans.size()) {
            previewBeans.remove(index);
            modCount++;
        }
    }

    /**
     * Asks for the previews around position to be refreshed (e.g. links that expire). The work runs
     * on a worker thread; the listener hears of it only when {@link #refreshPreviewBeans(int, List)}
     * changed something.
     */
    public void loadPreviews(final int position, final ImagePreviewBeanLoaderListener listener) {
        final List<ImagePreviewBean> snapshot;
        final int expectedModCount;
        synchronized (this) {
            snapshot = new ArrayList<ImagePreviewBean>(previewBeans);
            expectedModCount = modCount;
        }
        if (snapshot.isEmpty()) {
            return;
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean changed;
                try {
                    changed = refreshPreviewBeans(position, snapshot);
                } catch (RuntimeException e) {
                    NetdiskLog.e(TAG, "loadPreviews failed", e);
                    changed = false;
                }
                if (!changed) {
                    return;
                }
                List<ImagePreviewBean> result;
                synchronized (BaseImagePreviewBeanLoader.this) {
                    if (modCount != expectedModCount) {
                        return;
                    }
                    previewBeans.clear();
                    previewBeans.addAll(snapshot);
                    result = new ArrayList<ImagePreviewBean>(previewBeans);
                }
                if (listener != null) {
                    listener.onPreviewsLoaded(position, result);
                }
            }
        }, "ImagePreviewLoader");
        worker.start();
    }

    /**
     * Refreshes, in place, the previews around position. Runs on a worker thread. The default
     * keeps them as they are.
     *
     * @param beans a copy of the current previews, to change in place
     * @return true when beans changed and the preview must show the new list
     */
    protected boolean refreshPreviewBeans(int position, List<ImagePreviewBean> beans) {
        return false;
    }
}
