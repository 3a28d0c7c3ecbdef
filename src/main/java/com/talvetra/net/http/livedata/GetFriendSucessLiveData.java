package com.talvetra.net.http.livedata;

import androidx.lifecycle.MutableLiveData;

/** Carries the time of the last friend sync. */
public class GetFriendSucessLiveData extends MutableLiveData<Long> {
    private static final GetFriendSucessLiveData INSTANCE = new GetFriendSucessLiveData();

    public static GetFriendSucessLiveData getInstance() {
        return INSTANCE;
    }
}
