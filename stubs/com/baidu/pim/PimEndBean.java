/* Stand-in for the Baidu SMS cloud SDK (com.baidu.pim), which can't be had here: the
 * end report of one task. */
package com.baidu.pim;

/**
 * Base of the end reports; PimMessageEndBean is the one for message tasks.
 */
public class PimEndBean {
}
