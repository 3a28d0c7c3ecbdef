/*
 * Stores a start time in a(t); b(endTime) reports whole elapsed seconds to the callback.
 */
package unnamed;

import io.openinstall.e.b;
import io.openinstall.e.e;

/**
 * 秒级计时器，精度为1秒，功能：
 *  1. 计算流逝的秒数
 *
 */
public class SecondsTimer extends b {
    final e callback;
    long startTime = 0;

    public SecondsTimer(e c) {
        callback = c;
    }

    @Override
    public void a(long t) {
        startTime = t;
    }

    @Override
    public void b(long endTime) {
        // Integer division truncates: 2999 ms gives 2.
        long sec = (endTime - startTime) / 1000;
        callback.a(sec);
    }
}
