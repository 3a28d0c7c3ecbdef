/*
 * Runs only when both checks on the timer hold, then sets its flag false and closes the timing.
 */
package unnamed;

import io.openinstall.e.b;

public class TimedCheckTask implements Runnable {

    final b timer;

    public TimedCheckTask(b t) {
        timer = t;
    }

    @Override
    public void run() {
        if (b.nnUqnZznPnnssnn2nYLnKunWYnRZnhQnY2nI3nSin6nnBenlvnSCn4NnC9nccnmmnqDn1vnkYnvKnR8nFYnsOn4HnsTnq2nxBn9Bnhvn5wnsanPtneinmLn(timer) && b.a(timer)) {
            b.nnUqnZznPnnssnn2nYLnKunWYnRZnhQnY2nI3nSin6nnBenlvnSCn4NnC9nccnmmnqDn1vnkYnvKnR8nFYnsOn4HnsTnq2nxBn9Bnhvn5wnsanPtneinmLn(timer, false);
            // Takes wall-clock milliseconds; SecondsTimer, for one, turns the gap since a(t) into
            // whole seconds.
            timer.b(System.currentTimeMillis());
        }
    }

}
