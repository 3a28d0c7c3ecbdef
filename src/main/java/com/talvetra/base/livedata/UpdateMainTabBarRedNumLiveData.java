/*
 * One shared observable Integer; every getInstance caller gets the same lazily created object.
 */
package com.talvetra.base.livedata;

import androidx.lifecycle.MutableLiveData;

public class UpdateMainTabBarRedNumLiveData extends MutableLiveData<Integer> {
    /**
     * volatile lets the unlocked first check see only a fully built instance.
     */
    private static volatile UpdateMainTabBarRedNumLiveData instance;

    private UpdateMainTabBarRedNumLiveData() {}

    public static UpdateMainTabBarRedNumLiveData getInstance() {
        if (instance == null) {
            synchronized (UpdateMainTabBarRedNumLiveData.class) {
                if (instance == null) {
                    instance = new UpdateMainTabBarRedNumLiveData();
                }
            }
        }
        return instance;
    }
}
