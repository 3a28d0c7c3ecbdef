package com.talvetra.base.mvp.status;

import android.content.Context;
import android.view.View;

import com.kingja.loadsir.callback.Callback;
import com.talvetra.base.R;

/**
 * Loading state; taps are consumed.
 */
public class LoadingStatus extends Callback {

    @Override
    public int onCreateView() {
        return R.layout.status_loading;
    }

    @Override
    public boolean onReloadEvent(Context context, View view) {
        return true;
    }
}
