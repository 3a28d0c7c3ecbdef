/*
 * Keeps one shared LiveData carrying a String for group-member updates, created once under a class
 * lock and returned to all callers of getInstance.
 */
package com.talvetra.base.livedata;

import androidx.lifecycle.MutableLiveData;

/**
 * 更新群成员LiveData
 */
public class UpdateGroupMembersLiveData extends MutableLiveData<String> {

    /**
     * Volatile pairs with the synchronized second check so only one instance is created.
     */
    private static volatile UpdateGroupMembersLiveData instance;

    private UpdateGroupMembersLiveData() {}

    public static UpdateGroupMembersLiveData getInstance() {
        if (instance == null) {
            synchronized (UpdateGroupMembersLiveData.class) {
                if (instance == null) {
                    instance = new UpdateGroupMembersLiveData();
                }
            }

        }
        return instance;
    }
}
