/*
 * One shared observable Long; every getInstance caller gets the same lazily created object.
 */
package com.talvetra.base.livedata;

import androidx.lifecycle.MutableLiveData;

public class UpdateNewFriendRedNumLiveData extends MutableLiveData<Long> {
    private static volatile UpdateNewFriendRedNumLiveData instance;

    private UpdateNewFriendRedNumLiveData() {}

    public static UpdateNewFriendRedNumLiveData getInstance() {
        if (instance == null) {
            synchronized (UpdateNewFriendRedNumLiveData.class) {
                // Rechecked under the class lock so two threads that both saw null still build
                // only one instance.
                if (instance == null) {
                    instance = new UpdateNewFriendRedNumLiveData();
                }
            }
        }
        return instance;
    }
}
