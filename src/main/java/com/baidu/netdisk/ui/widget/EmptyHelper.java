/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.baidu.netdisk.ui.widget;

class EmptyHelper {
}
