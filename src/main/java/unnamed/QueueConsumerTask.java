/*
 * Polling loop: while the check on the queue holds, it waits up to ten seconds on a(queue), then
 * calls e() on b(queue) whether or not an element arrived.
 */
package unnamed;

import java.util.concurrent.TimeUnit;

import io.openinstall.e.e;

/**
 * 队列消费任务
 */
public class QueueConsumerTask implements Runnable {

    final e queue;

    public QueueConsumerTask(e q) {
        queue = q;
    }

    @Override
    public void run() {
        while (e.nnUqnZznPnnssnn2nYLnKunWYnRZnhQnY2nI3nSin6nnBenlvnSCn4NnC9nccnmmnqDn1vnkYnvKnR8nFYnsOn4HnsTnq2nxBn9Bnhvn5wnsanPtneinmLn(queue)) {
            try {
                e.a(queue).poll(10, TimeUnit.SECONDS);
                // An interrupt skips e() for that pass and goes back to the check.
                e.b(queue).e();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
