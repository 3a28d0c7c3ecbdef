/*
 * One shared observable UserInfoResponse, separate from the user-info LiveData so each set of
 * observers hears only its own posts; getInstance creates it lazily.
 */
package com.talvetra.base.livedata;

import androidx.lifecycle.MutableLiveData;

import com.talvetra.net.http.response.UserInfoResponse;

public class UpdateSafeCodeStatusLiveData extends MutableLiveData<UserInfoResponse> {
    /**
     * volatile pairs with the double null check in getInstance.
     */
    private static volatile UpdateSafeCodeStatusLiveData instance;

    private UpdateSafeCodeStatusLiveData() {}

    public static UpdateSafeCodeStatusLiveData getInstance() {
        if (instance == null) {
            synchronized (UpdateSafeCodeStatusLiveData.class) {
                if (instance == null) {
                    instance = new UpdateSafeCodeStatusLiveData();
                }
            }
        }
        return instance;
    }
}
