/*
 * Lazily loads one debug settings file, netdiskdebugset at the root of external storage, and
 * exposes named string entries from it such as server domains, passport values, the environment
 * type and two xcloud entries. The file is read once, when getInstance first runs. If PropertyFile
 * throws an IOException, the field stays null and every getter returns null for the life of the
 * process.
 */
package com.baidu.netdisk.util;

import android.os.Environment;

import java.io.IOException;

public class DebugDomainConfig {

    /**
     * Created on the first getInstance call and kept; later calls return the same object.
     */
    private static DebugDomainConfig instance = null;

    private PropertyFile debugConfig;

    private DebugDomainConfig() {
        // String.valueOf turns the storage root File into its path text so the file name can be
        // appended.
        String basePath = String.valueOf(Environment.getExternalStorageDirectory());
        try {
            debugConfig = new PropertyFile(basePath+"/netdiskdebugset");
        } catch(IOException e) {
            // without the debug settings file every getter returns null
        }
    }

    public static DebugDomainConfig getInstance() {
        if(instance == null) {
           instance = new DebugDomainConfig();
        }
        return instance;
    }

    public String getPassportDomain() {
        // Every getter repeats this null check so a missing or unreadable file yields null rather
        // than a NullPointerException.
        if(debugConfig == null) {
            return null;
        }
        // Values come back exactly as PropertyFile holds them; no default is substituted.
        return debugConfig.getProperty("passport_domain");
    }

    public String getPcsDomain() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("pcs_domain");
    }

    public String getPcsDownloadDomain() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("pcs_download_domain");
    }

    public String getPanDomain() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("pan_domain");
    }

    public String getReportDomain() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("report_domain");
    }

    public String getLogConfigDomain() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("log_config_domain");
    }

    public String getLogCtlDomain() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("logctl_domain");
    }

    public String getPassportTpl() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("passport_tpl");
    }

    public String getPassportAppid() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("passport_appid");
    }

    public String getPassportKey() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("passport_key");
    }

    /**
     * The environment type is returned as raw text; this class does not interpret it.
     */
    public String getEnvType() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("env_type");
    }

    public String getXcloudPhoto() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("xcloud_photo");
    }

    public String getXcloudLock() {
        if(debugConfig == null) {
            return null;
        }
        return debugConfig.getProperty("xcloud_lock");
    }
}
