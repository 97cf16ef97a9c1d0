package com.baidu.netdisk.plugin.videoplayer;

/**
 * Per-file playback state. The completed flag is read by PlayerHandler on an error to choose
 * between the play-error and network-error toasts.
 */
class PlaybackInfo {
    private String fileName, playUrl, title, fileId, savePath;
    private boolean completed;
    final VideoPlayerActivity activity;

    public PlaybackInfo(VideoPlayerActivity videoplayeractivity) {
        activity = videoplayeractivity;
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
}
