package com.baidu.netdisk.ui.view;

/**
 * Constants shared by the screens and presenters that save what a mobile web page shares into the
 * netdisk (Wap2Netdisk).
 */
public interface Wap2NetdiskConstant {
}
