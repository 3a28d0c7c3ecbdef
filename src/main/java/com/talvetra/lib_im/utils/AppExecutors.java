/*
 * Gives callers four shared executors from one lazily built instance: a single-thread executor for
 * disk work, the pool from CustomThreadPool.get() for network work, an executor that posts to the
 * Android main thread, and a cached thread pool exposed as wrapperIO.
 */
package com.talvetra.lib_im.utils;

import android.os.Handler;
import android.os.Looper;

import com.talvetra.lib_im.executor.CustomThreadPool;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AppExecutors {
    private static AppExecutors instance;

    public static AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    private final Executor diskIOExecutor;

    private final Executor networkExecutor;

    private final Executor mainExecutor;

    private final Executor wrapperExecutor;

    private AppExecutors(Executor diskIOExecutor, Executor networkExecutor, Executor mainExecutor,Executor wrapperExecutor) {
        this.diskIOExecutor = diskIOExecutor;
        this.networkExecutor = networkExecutor;
        this.mainExecutor = mainExecutor;
        this.wrapperExecutor = wrapperExecutor;
    }

    public AppExecutors() {
        // The single-thread disk executor runs tasks one at a time in submission order, while the
        // cached pool reuses idle threads and starts new ones as needed.
        this(Executors.newSingleThreadExecutor(), CustomThreadPool.get(), new MainThreadExecutor(), Executors.newCachedThreadPool());
    }

    public Executor diskIO() {
        return diskIOExecutor;
    }

    public Executor networkIO() {
        return networkExecutor;
    }

    public Executor mainThread() {
        return mainExecutor;
    }

    public Executor wrapperIO() {
        return wrapperExecutor;
    }

    static class MainThreadExecutor implements Executor {
        private Handler handler = new Handler(Looper.getMainLooper());

        private MainThreadExecutor() {}

        @Override
        public void execute(Runnable runnable) {
            // Posting to a Handler on the main Looper queues the task to run later on the UI
            // thread, never inline on the caller's thread.
            handler.post(runnable);
        }
    }


}
