/*
 * Keeps one process-wide LiveData carrying a Long, created on the first getInstance call, so all
 * contact-list observers share the same stream and its last value.
 */
package com.talvetra.base.livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * 更新联系人LiveData
 */
public class UpdateContactsLiveData extends MutableLiveData<Long> {

    /**
     * Volatile for the unsynchronized first check in getInstance.
     */
    private static volatile UpdateContactsLiveData instance;

    private UpdateContactsLiveData() {}

    public static UpdateContactsLiveData getInstance() {
        if (instance == null) {
            synchronized (UpdateContactsLiveData.class) {
                if (instance == null) {
                    instance = new UpdateContactsLiveData();
                }
            }

        }
        return instance;
    }
}
