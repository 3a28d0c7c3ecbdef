package com.talvetra.base.mvp.present;

import com.talvetra.base.mvp.contract.BaseMvpContract;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base presenter: holds the view until onDestroy and disposes the subscriptions added with
 * addDisposable. After onDestroy mvpView is null, so late callbacks must check it.
 */
public class BaseMvpPresent<V> implements BaseMvpContract.IPresent {

    protected V mvpView;

    protected final CompositeDisposable disposables = new CompositeDisposable();

    public BaseMvpPresent(V mvpView) {
        this.mvpView = mvpView;
    }

    public V getMvpView() {
        return mvpView;
    }

    protected void addDisposable(Disposable disposable) {
        if (disposable != null) {
            disposables.add(disposable);
        }
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        mvpView = null;
    }
}
