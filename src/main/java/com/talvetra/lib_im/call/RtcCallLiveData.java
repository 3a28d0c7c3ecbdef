/*
 * Process-wide LiveData holding a Message for call code; double-checked locking creates it once,
 * and volatile keeps other threads from seeing a half-built instance.
 */
package com.talvetra.lib_im.call;

import androidx.lifecycle.MutableLiveData;

import com.talvetra.lib_im.model.Message;

public class RtcCallLiveData extends MutableLiveData<Message> {

    private static volatile RtcCallLiveData instance;

    private RtcCallLiveData() {}

    public static RtcCallLiveData getInstance() {
        if (instance == null) {
            synchronized (RtcCallLiveData.class) {
                if (instance == null) {
                    instance = new RtcCallLiveData();
                }
            }
        }
        return instance;
    }
}
