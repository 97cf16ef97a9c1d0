/*
 * Declares one callback that receives the new power level as an int.
 */
package com.baidu.netdisk.listener;

/**
 * 电量变化监听接口，在电量发生变化的时候发出回调
 */
public interface PowerChangedListener {

    void onPowerLevelChanged(int leve);
}
