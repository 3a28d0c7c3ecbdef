package com.talvetra.base.mvp.status;

import android.content.Context;
import android.view.View;

import com.kingja.loadsir.callback.Callback;
import com.talvetra.base.R;

/**
 * No-network state; its btnNoNetRetry is wired by the screen, other taps reload.
 */
public class NetErrorStatus extends Callback {

    @Override
    public int onCreateView() {
        return R.layout.status_net_error;
    }

    @Override
    public boolean onReloadEvent(Context context, View view) {
        return false;
    }
}
