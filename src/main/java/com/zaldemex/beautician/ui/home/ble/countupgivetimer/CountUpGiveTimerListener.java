/*
 * Callback interface with a single no-argument method for gift-time count-up timer changes.
 */
package com.zaldemex.beautician.ui.home.ble.countupgivetimer;

/**
 * 计时计时器 赠送时间监听事件
 */
public interface CountUpGiveTimerListener {
    void onChange();
}
