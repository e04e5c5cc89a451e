/*
 * Callback interface with a single no-argument method for count-up timer changes.
 */
package com.zaldemex.beautician.ui.home.ble.countuptimer;

/**
 * 计时计时器 监听事件
 */
public interface CountUpTimerListener {
    void onChange();
}
