/* Stand-in for the Baidu SMS cloud SDK (com.baidu.pim), which can't be had here: what one
 * message backup or restore is to do. */
package com.baidu.pim;

/**
 * The message kinds and mode of one task, and for a restore the device it is about.
 */
public class PimConfig {

    public enum MessageType {
        MessageType_SMS, MessageType_MMS, MessageType_SMSAndMMS
    }

    /**
     * Increment: only messages not backed up before are sent.
     */
    public enum MessageBackupMode {
        MessageBackupMode_Increment
    }

    /**
     * Increment: the messages of all devices that the phone lacks; Device: those of one device.
     */
    public enum MessageRestoreMode {
        MessageRestoreMode_Increment, MessageRestoreMode_Device
    }

    final MessageType messageType;

    final MessageBackupMode backupMode;

    final MessageRestoreMode restoreMode;

    final String deviceId;

    private PimConfig(MessageType messageType, MessageBackupMode backupMode,
            MessageRestoreMode restoreMode, String deviceId) {
        this.messageType = messageType;
        this.backupMode = backupMode;
        this.restoreMode = restoreMode;
        this.deviceId = deviceId;
    }

    public static PimConfig makeBackupConfig(MessageType type, MessageBackupMode mode) {
        return new PimConfig(type, mode, null, null);
    }

    /**
     * deviceId is used in Device mode only.
     */
    public static PimConfig makeRestoreConfig(MessageType type, MessageRestoreMode mode, String deviceId) {
        return new PimConfig(type, null, mode, deviceId);
    }
}
