/*
 * Keeps one process-wide LiveData of GroupInfoResponse, so every screen that observes it gets the
 * same stream; new observers receive the last value set.
 */
package com.talvetra.base.livedata;

import androidx.lifecycle.MutableLiveData;

import com.talvetra.net.http.response.GroupInfoResponse;

/**
 * 更新群信息LiveData
 */
public class UpdateGroupLiveData extends MutableLiveData<GroupInfoResponse> {

    /**
     * Volatile so that the double-checked getInstance never returns a partly built instance.
     */
    private static volatile UpdateGroupLiveData instance;

    private UpdateGroupLiveData() {}

    public static UpdateGroupLiveData getInstance() {
        if (instance == null) {
            synchronized (UpdateGroupLiveData.class) {
                if (instance == null) {
                    instance = new UpdateGroupLiveData();
                }
            }

        }
        return instance;
    }
}
