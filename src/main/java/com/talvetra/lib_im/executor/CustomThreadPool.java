/*
 * Provides one shared ThreadPoolExecutor, built once when the class loads and sized from the
 * processor count, whose threads are named HT_ followed by a running number. get() hands out that
 * same pool each time, and on its first call it also installs a new discard-oldest rejection
 * handler.
 */
package com.talvetra.lib_im.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class CustomThreadPool {
    // 当前设备可用的处理器核心数
    private static final int processorCount = Runtime.getRuntime().availableProcessors();
    // 线程池的核心线程数，为处理器核心数减一，并限制在2到4之间
    private static final int corePoolSize = Math.max(2, Math.min(processorCount - 1, 4));
    // 线程池的最大线程数，这里设置为2倍的处理器核心数再加一
    private static final int maximumPoolSize = processorCount * 2 + 1;
    // 保持空闲线程的时间，单位为秒，这里设置为30秒
    private static final int keepAliveTime = 30;
    // 任务队列，使用LinkedBlockingQueue，容量为100
    private static final LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>(100);
    // 拒绝策略，这里使用丢弃最老的任务的策略
    private static final RejectedExecutionHandler rejectedHandler = new ThreadPoolExecutor.DiscardOldestPolicy();
    // 线程工厂，用于创建新的线程
    private static final ThreadFactory threadFactory = new ThreadFactory() {
        // getAndIncrement starts at 1, giving HT_1, HT_2 and so on, and the atomic counter keeps
        // names distinct when several threads make the pool create threads.
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable runnable) {
            return new Thread(runnable, "HT_" + threadNumber.getAndIncrement());
        }
    };

    private static boolean handlerPending = true;

    // 创建线程池实例
    private static final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
            corePoolSize,
            maximumPoolSize,
            keepAliveTime,
            TimeUnit.SECONDS,
            workQueue,
            threadFactory,
            rejectedHandler
    );

    public static ThreadPoolExecutor get() {
        // Only the first call replaces the handler, with the same policy the constructor already
        // set; later calls see the flag false and return the pool as is.
        if (handlerPending) {
            threadPool.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
            handlerPending = false;
        }
        return threadPool;
    }
}
