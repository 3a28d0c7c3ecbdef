/*
 * Thread factory naming threads pool-core-t-1, pool-core-t-2 and so on; the atomic counter keeps
 * concurrent calls from reusing a number.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import io.openinstall.f.a;

public class NamedThreadFactory implements ThreadFactory {

    final a poolHelper;

    AtomicInteger threadCounter;

    public NamedThreadFactory(a helper) {
        poolHelper = helper;
        threadCounter = new AtomicInteger(1);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        thread.setName("pool-core-t-" + threadCounter.getAndIncrement());
        return thread;
    }
}
