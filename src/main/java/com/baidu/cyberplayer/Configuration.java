/*
 * Constant settings shared by the player SDK's auth and update code: log tag, update and switch
 * server addresses, local SDK version, platform and default CPU names, the expected auth
 * signature, and the developer prefix used in signing and requests.
 */
package com.baidu.cyberplayer;

/**
 * 播放器SDK的一些相关配置。
 *
 */
public final class Configuration {
    public static final String tag = "CyberplayerUpdateLog";
    public static final String download_server = "http://player.example/update.php";
    public static final String switch_server = "http://player.example/switch.php";
    public static final String version_file_name = "cyberplayer_version.json";
    public static final String version = "0.8.9.2";
    public static final String platform = "android";
    public static final String default_cpu_model = "armv7";
    public static final String default_cpu_feature = "neon";
    public static final String auth_info = "adf78012136e6afb9382b74d400f44ce";
    public static final String developer = "com.baidu.yun";
}
