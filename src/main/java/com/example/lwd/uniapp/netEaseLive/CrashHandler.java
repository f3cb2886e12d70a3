/*
 * Installs itself as the process-wide handler for uncaught exceptions and keeps whichever handler
 * was installed before. Each crash is logged and appended to the crash file (the true flag opens
 * it in append mode), then passed to that earlier handler. init must run once with a context
 * before any crash, since uncaughtException reads mContext.
 */
package com.example.lwd.uniapp.netEaseLive;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * 全局异常捕获：把崩溃信息写到 files/crash.log，再交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private Context mContext;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context;
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("CrashHandler", "crash in " + thread.getName(), ex);
        try (PrintWriter writer = new PrintWriter(new FileWriter(new File(mContext.getFilesDir(), "crash.log"), true))) {
            ex.printStackTrace(writer);
        } catch (IOException e) {
            Log.e("CrashHandler", "cannot save the crash", e);
        }
        // With no earlier handler the crash stops here, after it has been logged and saved.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
