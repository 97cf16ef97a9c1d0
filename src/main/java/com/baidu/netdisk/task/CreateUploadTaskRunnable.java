package com.baidu.netdisk.task;

class CreateUploadTaskRunnable implements Runnable {
    
    final TaskManager manager;
    
    final String localPath;
    final String remotePath;
    final long size;
    final TaskResultReceiver receiver;
    
    CreateUploadTaskRunnable(final TaskManager manager, final String localPath, 
            final String remotePath, final long size, final TaskResultReceiver receiver) {
        this.manager = manager;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.size = size;
        this.receiver = receiver;
    }

    @Override
    public void run() {
        // Builds a DownloadTask with fileName (data1) "0", where the download path uses "2". The
        // receiver, if any, is notified after addTask.
        TransferTask dTask = new DownloadTask(localPath, remotePath, size);
        dTask.setFileName("0");
        manager.addTask(dTask);
        if (null != receiver) {
            receiver.sendSuccess();
        }
    }

}
