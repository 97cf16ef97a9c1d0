package com.baidu.netdisk.util.config;

/**
 * Told when a setting was changed by another part of the app (for example the Wi-Fi only switch
 * from the mobile-network dialog), so a screen that shows it can update.
 */
public interface ConfigChangeListener {

    /**
     * @param key the key of the setting that was written and committed
     */
    void onConfigChanged(String key);
}
