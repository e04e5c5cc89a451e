/*
 * A single process-wide handler, installed by init, logs each uncaught exception with the stored
 * app version, the device model and the thread name. It then passes the exception to the handler
 * that was installed before it.
 */
package com.zaldemex.beautician.support.config;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.zaldemex.beautician.support.Global;
import com.zaldemex.beautician.util.Logger;

/**
 * 未捕获异常处理：记录崩溃信息（应用版本、机型、堆栈），再交给系统默认的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private String mVersionName = "";

    private CrashHandler() {
    }

    public static CrashHandler getCrashHandler() {
        return INSTANCE;
    }

    public void init(Context context) {
        // The version name is read once here, so the crash path only uses the stored string. It
        // stays empty if init is never called or the lookup fails.
        mVersionName = Global.getAppVersionName(context);
        // 重复初始化时不能把自己当成默认处理器，否则会递归调用
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Logger.e("CrashHandler", "version " + mVersionName + ", " + Build.MODEL + ", thread " + thread.getName()
                + "\n" + Log.getStackTraceString(ex));
        // When there was no earlier handler, the exception is only logged and nothing more happens
        // here.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
