package com.zaldemex.beautician.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zaldemex.beautician.ui.home.ble.countupgivetimer.CountUpGiveTimerListener;
import com.zaldemex.beautician.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts up in one-second steps toward a target total. The count, timer, listener and target are
 * static, so every instance shares them.
 */
public class CountUpTimerGiveService extends Service {
    public static CountUpTimerGiveService countUpTimerGiveService;
    private volatile int timerStatus = 0;
    //服务用时的时间
    private static volatile long timer_couting = 0l;
    private static final long timer_unit = 1000l;
    public static Timer timer;
    private static CountUpGiveTimerListener mCountUpGiveTimerListener;
    private static long mDistination_total;
    private MyTimerTask timerTask;

    /**
     * Each call replaces the listener, the target and the current count. The instance is created
     * with new rather than started by the system, so it has no Android Context.
     */
    public static synchronized CountUpTimerGiveService getInstance(CountUpGiveTimerListener countUpGiveTimerListener, long remain_time, long distination_total) {
        if (countUpTimerGiveService == null) {
            countUpTimerGiveService = new CountUpTimerGiveService();
        }
        setCountUpGiveTimerListener(countUpGiveTimerListener);
        mDistination_total = distination_total;
        timer_couting = remain_time;
        return countUpTimerGiveService;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    public long getCountingTime() {
        return timer_couting;
    }

    public int getTimerStatus() {
        return timerStatus;
    }

    /**
     * Runs on the Timer thread, so onChange is called off the main thread.
     */
    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // The count changes only under the class lock, as in getInstance and initTimerStatus, so
            // neither a tick nor a new or reset count set from the main thread is lost.
            synchronized (CountUpTimerGiveService.class) {
                timer_couting += timer_unit;
                Logger.e("CountUpTimerGiveService的总时间：" + mDistination_total);
                Logger.e("CountUpTimerGiveService的时间：" + timer_couting);
                mCountUpGiveTimerListener.onChange();
                // Stops on the first tick that reaches or passes the target, so a starting count that is
                // not a multiple of 1000 ms below it, for example 500 with a target of 3000, stops too.
                if (timer_couting >= mDistination_total) {
                    timer.cancel();
                    initTimerStatus();
                }
            }
        }
    }

    /**
     * 开始服务
     */
    public void startCountUp() {
        startTimer();
        timerStatus = 1;
    }

    /**
     * 暂停服务
     */
    public void pauseCountUp() {
        // Throws if called before startCountUp, because timer is still null then.
        timer.cancel();
        timerStatus = 2;
    }

    /**
     * 停止服务
     */
    public void stopCountUp() {
        // Resets the count to 0 and notifies the listener, but only if a timer has ever been
        // created.
        if (timer != null) {
            timer.cancel();
            initTimerStatus();
            mCountUpGiveTimerListener.onChange();
        }
    }

    public static void setCountUpGiveTimerListener(CountUpGiveTimerListener countUpGiveTimerListener1) {
        mCountUpGiveTimerListener = countUpGiveTimerListener1;
    }

    /**
     * 初始化状态
     */
    private void initTimerStatus() {
        synchronized (CountUpTimerGiveService.class) {
            timer_couting = 0l;
            timerStatus = 0;
        }
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        // Each start creates a new Timer, which replaces the static reference; a Timer that was
        // started earlier and not cancelled keeps running.
        timer = new Timer();
        timerTask = new MyTimerTask();
        // The first tick comes one unit after start, so a start adds no second at once.
        timer.scheduleAtFixedRate(timerTask, timer_unit, timer_unit);
    }
}
