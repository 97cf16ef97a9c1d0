/* Stand-in for the Baidu contact cloud SDK's stream helper (com.baidu.commoncontact.tool), which
 * can't be had here: the same reader as the common SDK's. */
package com.baidu.commoncontact.tool;

/**
 * Reads streams whole: the common SDK's {@code loadData}.
 */
public class IOUtil extends com.baidu.common.tool.IOUtil {
}
