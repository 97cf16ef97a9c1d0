/*
 * Empty type passed through NetworkTask's progress callbacks; it carries no data.
 */
package com.baidu.netdisk.network;

public class TransferProgress {
}
