package com.talvetra.base.mvp.status;

import android.content.Context;
import android.view.View;

import com.kingja.loadsir.callback.Callback;
import com.talvetra.base.R;

/**
 * Empty state with tvEmptyTip and ivEmpty; taps are consumed.
 */
public class EmptyStatus extends Callback {

    @Override
    public int onCreateView() {
        return R.layout.status_empty;
    }

    @Override
    public boolean onReloadEvent(Context context, View view) {
        return true;
    }
}
