package com.baidu.netdisk.backup;

/**
 * 该接口用于处理后台备份时传递的数据
 */
public interface IBackupCallback {

    /**
     * 后台备份通过该接口把过程数据传递给外部处理
     *
     * @param bi
     *            后台传递的数据包装类对象
     */
    void onBackupCallback(BackupInfo bi);
}
