/*
 * One shared observable UserInfoResponse; getInstance lazily creates it and hands every caller the
 * same object, so one posted value reaches all observers.
 */
package com.talvetra.base.livedata;

import androidx.lifecycle.MutableLiveData;

import com.talvetra.net.http.response.UserInfoResponse;

public class UpdateUserInfoLiveData extends MutableLiveData<UserInfoResponse> {

    private static volatile UpdateUserInfoLiveData instance;

    private UpdateUserInfoLiveData() {}

    public static UpdateUserInfoLiveData getInstance() {
        if (instance == null) {
            synchronized (UpdateUserInfoLiveData.class) {
                // Checked again inside the lock.
                if (instance == null) {
                    instance = new UpdateUserInfoLiveData();
                }
            }
        }
        return instance;
    }
}
