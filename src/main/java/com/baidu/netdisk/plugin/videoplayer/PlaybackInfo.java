package com.baidu.netdisk.plugin.videoplayer;

/**
 * Per-file playback state. The completed flag is read by PlayerHandler on an error to choose
 * between the play-error and network-error toasts. A video is either a local file (played from
 * its local path) or a netdisk file named by its server path, which plays from the smooth
 * (transcoded stream) URL or from the original file's download URL.
 */
class PlaybackInfo {
    private String fileName, playUrl, title, fileId, savePath;
    private boolean completed;
    private String serverPath, localPath, smoothUrl, downloadUrl;
    private boolean localFile;
    final VideoPlayerActivity activity;

    public PlaybackInfo(VideoPlayerActivity activity) {
        this.activity = activity;
    }

    public boolean isCompleted() {
        return completed;
    }

    public void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getServerPath() {
        return serverPath;
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** @return true when the video plays from a file on this device */
    public boolean isLocalFile() {
        return localFile;
    }

    public void setLocalFile(boolean localFile) {
        this.localFile = localFile;
    }

    /** @return the streaming URL of the transcoded (smooth quality) video */
    public String getSmoothUrl() {
        return smoothUrl;
    }

    public void setSmoothUrl(String smoothUrl) {
        this.smoothUrl = smoothUrl;
    }

    /** @return the download link of the original file, null until it has been fetched */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
