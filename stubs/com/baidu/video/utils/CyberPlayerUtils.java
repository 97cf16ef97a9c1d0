/* Stand-in for the utility class of the Baidu CyberPlayer video SDK (com.baidu.video.utils), which
 * can't be had here: MD5 hex digests and reading the CPU model and features from /proc/cpuinfo, as
 * the SDK's auth and update classes use them. */
package com.baidu.video.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Helpers of the player SDK.
 */
public final class CyberPlayerUtils {

    /** CPU type bits of {@link CPUInfo#mCPUType}. */
    public static final int CPU_TYPE_ARMV5 = 0x1;
    public static final int CPU_TYPE_ARMV6 = 0x10;
    public static final int CPU_TYPE_ARMV7 = 0x100;

    /** CPU feature bits of {@link CPUInfo#mCPUFeature}. */
    public static final int CPU_FEATURE_VFP = 0x1;
    public static final int CPU_FEATURE_VFPV3 = 0x10;
    public static final int CPU_FEATURE_NEON = 0x100;

    /**
     * CPU model and feature bits.
     */
    public static class CPUInfo {
        public int mCPUType;
        public int mCPUFeature;
        public int mCPUCount;
        public String mCPUName = "";
    }

    private CyberPlayerUtils() {
    }

    /**
     * @return the lower-case hex MD5 of the string's UTF-8 bytes, or "" when it is null
     */
    public static String toMd5(String text) {
        if (text == null) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @return the text of /proc/cpuinfo, or "" when it can't be read
     */
    public static String getCPUInfo() {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } catch (IOException e) {
            return builder.toString();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return builder.toString();
    }

    /**
     * Reads the ARM architecture ("CPU architecture: 7" or the "ARMv7" processor name) and the
     * "Features" list (vfp, vfpv3, neon) from /proc/cpuinfo text.
     */
    public static CPUInfo parseCPUInfo(String cpuInfo) {
        CPUInfo info = new CPUInfo();
        if (cpuInfo == null) {
            return info;
        }
        for (String line : cpuInfo.split("\n")) {
            int colon = line.indexOf(':');
            if (colon < 0) {
                continue;
            }
            String key = line.substring(0, colon).trim().toLowerCase(Locale.US);
            String value = line.substring(colon + 1).trim();
            String lower = value.toLowerCase(Locale.US);
            if (key.equals("processor")) {
                if (lower.matches("\\d+")) {
                    info.mCPUCount++;
                } else {
                    info.mCPUName = value;
                    info.mCPUType |= typeOfName(lower);
                }
            } else if (key.equals("model name") && info.mCPUName.length() == 0) {
                info.mCPUName = value;
                info.mCPUType |= typeOfName(lower);
            } else if (key.equals("cpu architecture")) {
                String digits = lower.replaceAll("[^0-9].*$", "");
                if (digits.length() > 0) {
                    int arch = Integer.parseInt(digits);
                    if (arch >= 7) {
                        info.mCPUType |= CPU_TYPE_ARMV7;
                    } else if (arch == 6) {
                        info.mCPUType |= CPU_TYPE_ARMV6;
                    } else if (arch == 5) {
                        info.mCPUType |= CPU_TYPE_ARMV5;
                    }
                }
            } else if (key.equals("features")) {
                for (String feature : lower.split("\\s+")) {
                    if (feature.equals("neon") || feature.equals("asimd")) {
                        info.mCPUFeature |= CPU_FEATURE_NEON;
                    } else if (feature.equals("vfpv3") || feature.equals("vfpv3d16")) {
                        info.mCPUFeature |= CPU_FEATURE_VFPV3;
                    } else if (feature.equals("vfp") || feature.equals("fp")) {
                        info.mCPUFeature |= CPU_FEATURE_VFP;
                    }
                }
            }
        }
        return info;
    }

    private static int typeOfName(String name) {
        if (name.contains("armv7")) {
            return CPU_TYPE_ARMV7;
        } else if (name.contains("armv6")) {
            return CPU_TYPE_ARMV6;
        } else if (name.contains("armv5")) {
            return CPU_TYPE_ARMV5;
        }
        return 0;
    }
}
