/*
 * Holds the share parameters parsed from an incoming link. toString reads paths.get(0), so paths
 * must hold at least one entry.
 */
package com.baidu.netdisk.ui.presenter;

import java.util.ArrayList;

public class Wap2NetdiskInfo {
    public String uk;

    public String shareId;

    public int type;

    public ArrayList<String> paths;

    @Override
    public String toString() {
        return "UK = " + uk + "SHAREID = " + shareId + "Type = " + type + "mpath = " + paths.get(0);
    }

}
