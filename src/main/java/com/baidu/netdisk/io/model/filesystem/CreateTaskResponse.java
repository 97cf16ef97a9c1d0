package com.baidu.netdisk.io.model.filesystem;

/**
 * 离线下载任务新建返回后台信息
 */
public class CreateTaskResponse extends Response {
}
