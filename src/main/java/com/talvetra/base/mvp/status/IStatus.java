package com.talvetra.base.mvp.status;

import com.kingja.loadsir.callback.Callback;

/**
 * The four LoadSir states a screen can switch its content area to. A screen overrides a getter to
 * use its own layout; LoadSir tells the states apart by the callback's class.
 */
public interface IStatus {

    void initStatusViewLayout();

    default Callback getLoadingStatus() {
        return new LoadingStatus();
    }

    default Callback getEmptyStatus() {
        return new EmptyStatus();
    }

    default Callback getNetErrorStatus() {
        return new NetErrorStatus();
    }

    default Callback getErrorStatus() {
        return new ErrorStatus();
    }
}
