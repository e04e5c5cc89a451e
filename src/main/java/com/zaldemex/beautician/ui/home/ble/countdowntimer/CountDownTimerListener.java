/*
 * Callback interface with a single no-argument method for countdown timer changes.
 */
package com.zaldemex.beautician.ui.home.ble.countdowntimer;

/** 倒计时计时器  */
public interface CountDownTimerListener {
    void onChange();
}
