/*
 * Holds three distinct int state codes, 0 to 2, for the gift-time count-up timer.
 */
package com.zaldemex.beautician.ui.home.ble.countupgivetimer;

/**
 * 计时器工具(赠送时间)
 */
public class CountUpGiveTimerUtil {
    public static final int PREPARE = 0;//准备
    public static final int START = 1;//开始，正在进行中
    public static final int PASUSE = 2;//暂停
}
