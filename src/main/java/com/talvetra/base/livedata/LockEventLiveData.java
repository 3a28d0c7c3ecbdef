/*
 * Keeps one process-wide LiveData of LockEvent, created lazily with double-checked locking, so
 * every getInstance caller sets and observes the same stream.
 */
package com.talvetra.base.livedata;

import androidx.lifecycle.MutableLiveData;

import com.talvetra.base.event.LockEvent;

/**
 * 解锁信息传递LiveData
 */
public class LockEventLiveData extends MutableLiveData<LockEvent> {

    /**
     * Volatile makes the instance published inside the lock visible to the unlocked null check.
     */
    private static volatile LockEventLiveData instance;

    private LockEventLiveData() {}

    public static LockEventLiveData getInstance() {
        if (instance == null) {
            synchronized (LockEventLiveData.class) {
                if (instance == null) {
                    instance = new LockEventLiveData();
                }
            }
        }
        return instance;
    }
}
