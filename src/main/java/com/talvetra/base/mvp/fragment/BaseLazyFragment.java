package com.talvetra.base.mvp.fragment;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.talvetra.base.mvp.present.BaseMvpPresent;

/**
 * Defers initView() and lazyInit() to the first visible onResume, or to the first show of a
 * resumed fragment added hidden, once per view.
 */
public abstract class BaseLazyFragment<P extends BaseMvpPresent> extends BaseFragment<P> {

    private boolean lazyInitDone = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntentData();
    }
    @Override
    public void onResume() {
        // This runs before super.onResume, so init precedes addTractUrl(). A fragment resumed while
        // hidden is set up in onHiddenChanged when it is shown.
        if (!lazyInitDone && !isHidden()) {
            initView();
            lazyInit();
            lazyInitDone = true;
        }
        super.onResume();
    }
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden && !lazyInitDone && isResumed()) {
            initView();
            lazyInit();
            lazyInitDone = true;
        }
        super.onHiddenChanged(hidden);
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A recreated view will be initialised again.
        lazyInitDone = false;
    }

    public boolean isLoaded() {
        return lazyInitDone;
    }

    protected void initIntentData() {
    }

    protected abstract void lazyInit();


}
