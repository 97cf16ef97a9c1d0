/*
 * Empty class with only a package-private no-argument constructor and no state.
 */
package com.baidu.netdisk.ui.view;

class EmptyHolder {
    EmptyHolder() {
    }
}
