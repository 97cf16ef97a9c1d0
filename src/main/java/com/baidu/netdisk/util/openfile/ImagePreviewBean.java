package com.baidu.netdisk.util.openfile;

import android.net.Uri;

import com.baidu.netdisk.NetDiskApplication;
import com.baidu.netdisk.download.CloudFile;
import com.baidu.netdisk.util.SettingUtils;

import java.io.File;

/**
 * One image of the image preview. It is either an original, a local file shown as it is (a
 * finished transfer, a downloaded copy), or a cloud file shown through a preview url (a
 * thumbnail), which may also have a local original copy that can be copied instead of downloaded.
 */
public class ImagePreviewBean {

    private final String title;

    private final CloudFile cloudFile;

    private String displayUrl;

    private File originalFile;

    private boolean original;

    private boolean inDownloadList = false;

    /**
     * A cloud image shown through a preview url.
     *
     * @param cloudFile the file in the netdisk
     * @param displayUrl the url the preview loads (a thumbnail link)
     * @param originalFile the local copy of the whole file, or null when there is none
     */
    public ImagePreviewBean(CloudFile cloudFile, String displayUrl, File originalFile) {
        this.cloudFile = cloudFile;
        this.title = cloudFile != null ? cloudFile.getFileName() : null;
        this.displayUrl = displayUrl;
        this.originalFile = originalFile;
        this.original = false;
    }

    /**
     * A local image shown as it is.
     *
     * @param file the local file
     * @param cloudFile its file in the netdisk, or null when there is none known
     */
    public ImagePreviewBean(File file, CloudFile cloudFile) {
        this.cloudFile = cloudFile;
        this.title = file.getName();
        this.originalFile = file;
        this.displayUrl = Uri.fromFile(file).toString();
        this.original = true;
    }

    public String getTitle() {
        return title;
    }

    /**
     * @return the file in the netdisk, or null for a local file that has none
     */
    public CloudFile getCloudFile() {
        return cloudFile;
    }

    /**
     * @return the url the preview loads: a file uri for an original, else the preview url
     */
    public String getDisplayUrl() {
        return displayUrl;
    }

    public void setDisplayUrl(String displayUrl) {
        if (!original) {
            this.displayUrl = displayUrl;
        }
    }

    /**
     * @return the uri of the image to hand to another app: the local file's for an original or
     *         a local copy, else the preview url
     */
    public String getImageUri() {
        if (originalFile != null) {
            return Uri.fromFile(originalFile).toString();
        }
        return displayUrl;
    }

    /**
     * Whether the image shown is the whole original file.
     */
    public boolean isOriginal() {
        return original;
    }

    /**
     * Whether a local copy of the whole file exists.
     */
    public boolean hasOriginalFile() {
        return originalFile != null && originalFile.exists();
    }

    /**
     * @return the local copy of the whole file, or null
     */
    public File getOriginalFile() {
        return originalFile;
    }

    public void setOriginalFile(File originalFile) {
        this.originalFile = originalFile;
    }

    /**
     * Whether the image was added to the download list from the preview.
     */
    public boolean isInDownloadList() {
        return inDownloadList;
    }

    public void setInDownloadList(boolean inDownloadList) {
        this.inDownloadList = inDownloadList;
    }

    /**
     * The file was downloaded: the preview shows it from now on, as an original.
     */
    public void refreshDownloadPic(File file) {
        if (file != null && file.exists()) {
            showOriginal(file);
        }
    }

    /**
     * The whole image was fetched into the preview cache (by the "original picture" dialog): the
     * preview shows that copy from now on.
     */
    public void onOriginalLoaded() {
        final File cached = findCachedOriginal();
        if (cached != null) {
            showOriginal(cached);
        }
    }

    /**
     * Shows the local original when there is one by now (the local copy, or the cached one).
     */
    public void refreshOriginalPic() {
        if (hasOriginalFile()) {
            showOriginal(originalFile);
        } else {
            onOriginalLoaded();
        }
    }

    private void showOriginal(File file) {
        originalFile = file;
        original = true;
        displayUrl = Uri.fromFile(file).toString();
    }

    /**
     * @return the cached copy of the whole cloud file, or null when it is not there
     */
    private File findCachedOriginal() {
        if (cloudFile == null) {
            return null;
        }
        final String path = SettingUtils.prepareCacheFile(NetDiskApplication.getInstance(),
                cloudFile.getRemoteUrl(), cloudFile.getMd5(), cloudFile.getFileSize(),
                cloudFile.getFileName());
        final File file = path == null ? null : new File(path);
        return file != null && file.exists() && file.length() > 0 ? file : null;
    }
}
