package com.zaldemex.beautician.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zaldemex.beautician.ui.home.ble.countuptimer.CountUpTimerListener;
import com.zaldemex.beautician.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Same count-up logic as the give-time service, with its own static state and listener type.
 */
public class CountUpTimerService extends Service {
    public static CountUpTimerService countUpTimerService;
    private volatile int timerStatus = 0;
    //服务用时的时间
    private static volatile long timer_couting = 0l;
    private static final long timer_unit = 1000l;
    public static Timer timer;
    private static CountUpTimerListener mCountUpTimerListener;
    private static long mDistination_total;

    private MyTimerTask timerTask;

    public static synchronized CountUpTimerService getInstance(CountUpTimerListener countUpTimerListener, long remain_time, long distination_total) {
        if (countUpTimerService == null) {
            countUpTimerService = new CountUpTimerService();
        }
        setCountUpTimerListener(countUpTimerListener);
        mDistination_total = distination_total;
        timer_couting = remain_time;
        return countUpTimerService;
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

    private class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // The count changes only under the class lock, as in getInstance and initTimerStatus, so
            // neither a tick nor a new or reset count set from the main thread is lost.
            synchronized (CountUpTimerService.class) {
                timer_couting += timer_unit;
                Logger.e("CountUpTimerService的时间：" + timer_couting);
                mCountUpTimerListener.onChange();
                // Stops on the first tick that reaches or passes the target: a start of 0 with a target of
                // 5000 stops after five ticks, a start of 500 after five too.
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
        if (timer != null) {
            timer.cancel();
            initTimerStatus();
            mCountUpTimerListener.onChange();
        }
    }

    public static void setCountUpTimerListener(CountUpTimerListener countUpTimerListener) {
        mCountUpTimerListener = countUpTimerListener;
    }

    /**
     * 初始化状态
     */
    private void initTimerStatus() {
        synchronized (CountUpTimerService.class) {
            timer_couting = 0l;
            timerStatus = 0;
        }
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        timer = new Timer();
        timerTask = new MyTimerTask();
        timer.scheduleAtFixedRate(timerTask, timer_unit, timer_unit);
    }
}
