package com.talvetra.net.http.livedata;

import androidx.lifecycle.MutableLiveData;

import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GetVersionResponse;

/** Carries the getVersion reply of the host that host discovery accepted. */
public class SwitchHostSuccessLiveData extends MutableLiveData<BaseResponse<GetVersionResponse>> {
    private static final SwitchHostSuccessLiveData INSTANCE = new SwitchHostSuccessLiveData();

    public static SwitchHostSuccessLiveData getInstance() {
        return INSTANCE;
    }
}
