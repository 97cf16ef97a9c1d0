/*
 * Base for tips that show themselves on a given Activity.
 */
package com.baidu.netdisk.task.wifitip;

import android.app.Activity;

public abstract class TipAction {

    public abstract void show(Activity context);

}
