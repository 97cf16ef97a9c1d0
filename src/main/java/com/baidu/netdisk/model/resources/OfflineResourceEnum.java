package com.baidu.netdisk.model.resources;

/**
 * Status codes of an offline (rest) download task, as the server reports them in the "status"
 * field of a task and as they are stored in the offline resource table.
 */
public enum OfflineResourceEnum {
    /** The task has no valid status yet. */
    TASK_INVALID(-1),
    /** 下载成功 */
    DOWNLOAD_COMPLETE(0),
    /** 下载进行中 */
    DOWNLOADING(1),
    /** 系统错误 */
    SYSTEM_ERROR(2),
    /** 资源不存在 */
    RESOURCE_NO_EXISTS(3),
    /** 下载超时 */
    DOWNLOAD_TIMEOUT(4),
    /** 资源存在但下载失败 */
    DOWNLOAD_FAILED(5),
    /** 存储空间不足 */
    NO_REMOTE_SPACE(6),
    /** 目标地址数据已存在 */
    TASK_EXISTS(7),
    /** 任务取消 */
    DOWNLOAD_CANCEL(8),
    /** 任务已删除 */
    TASK_DELETE(9);

    private final int value;

    private OfflineResourceEnum(int value) {
        this.value = value;
    }

    /**
     * The numeric status, as sent by the server and stored in the database.
     */
    public int getValue() {
        return value;
    }

    /**
     * Same as {@link #getValue()}; compared against the status field of the task models.
     */
    public int getStatus() {
        return value;
    }

    /**
     * The constant for a numeric status, or TASK_INVALID for an unknown one.
     */
    public static OfflineResourceEnum valueOf(int value) {
        for (OfflineResourceEnum item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return TASK_INVALID;
    }
}
