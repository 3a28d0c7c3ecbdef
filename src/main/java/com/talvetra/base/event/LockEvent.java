/*
 * Wraps a single foreground/background flag, set through the only constructor.
 */
package com.talvetra.base.event;

/**
 * Description : 锁定
 */
public class LockEvent {
    /**
     * true-前端
     * false-后台
     */
    public boolean isForeground;

    public LockEvent(boolean isForeground) {
        this.isForeground = isForeground;
    }
}
