package com.talvetra.base.mvp.status;

import android.content.Context;
import android.view.View;

import com.kingja.loadsir.callback.Callback;
import com.talvetra.base.R;

/**
 * Error state; a tap reloads.
 */
public class ErrorStatus extends Callback {

    @Override
    public int onCreateView() {
        return R.layout.status_error;
    }

    @Override
    public boolean onReloadEvent(Context context, View view) {
        return false;
    }
}
