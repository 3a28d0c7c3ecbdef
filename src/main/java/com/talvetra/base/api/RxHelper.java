/*
 * Builds RxJava transformers that subscribe upstream work on the IO scheduler, deliver results on
 * the Android main thread, and tie the stream to a screen's lifecycle. Callers apply one of the
 * three observableIO2Main overloads with compose. The context path cuts the stream at activity
 * destroy only for the three RxLifecycle activity types. The fragment path hands ending to the
 * fragment's bindToLifecycle.
 */
package com.talvetra.base.api;

import android.content.Context;

import com.trello.rxlifecycle3.android.ActivityEvent;
import com.trello.rxlifecycle3.components.RxActivity;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle3.components.support.RxFragment;
import com.trello.rxlifecycle3.components.support.RxFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxHelper {

    public static <T> ObservableTransformer<T, T> observableIO2Main(final Context context){
        return upstream -> ioToMainWithLifecycle(context,upstream);
    }

    /**
     * subscribeOn comes before observeOn, so upstream work and subscription run on IO threads
     * while every emission after observeOn reaches downstream on the main thread.
     */
    private static ObservableSource ioToMainWithLifecycle(Context context, Observable observable) {
        return bindUntilActivityDestroy(context,observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()));
    }


    /**
     * A non-null activity always wins and the fragment is ignored. Only when activity is null is
     * the fragment used, and a null fragment would then be dereferenced when the transformer is
     * applied.
     */
    public static <T> ObservableTransformer<T, T> observableIO2Main(final Context activity, final RxFragment fragment){
        ObservableTransformer<T, T> observableTransformer;
        if (activity != null){
            observableTransformer = upstream -> ioToMainWithActivityLifecycle(activity,upstream);
        } else {
            observableTransformer = upstream -> ioToMainWithFragmentLifecycle(fragment,upstream);
        }
        return observableTransformer;
    }

    private static ObservableSource ioToMainWithActivityLifecycle(Context context, Observable observable) {
        return bindUntilActivityDestroy(context,observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()));
    }

    /**
     * The lifecycle binding is composed after observeOn, so the fragment's lifecycle can end the
     * stream that is delivered on the main thread.
     */
    private static ObservableSource ioToMainWithFragmentLifecycle(RxFragment fragment, Observable observable) {
        return  observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.bindToLifecycle());
    }


    /**
     * Same chain as the fragment path above; it backs the fragment-only overload.
     */
    private static ObservableSource bindFragmentLifecycle(RxFragment fragment, Observable observable) {
        return  observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(fragment.bindToLifecycle());
    }

    public static <T> ObservableTransformer<T, T> observableIO2Main(final RxFragment fragment){
        ObservableTransformer<T, T> observableTransformer;
        observableTransformer = upstream -> bindFragmentLifecycle(fragment,upstream);
        return observableTransformer;
    }

    /**
     * 绑定生命周期到Activity销毁
     *
     * @param upStream 原对象
     */
    private static <T> ObservableSource<T> bindUntilActivityDestroy(Context context,Observable<T> upStream) {
        // A context that is none of these three types gets the upstream back unchanged, so its
        // stream keeps running after the screen is destroyed.
        if (context instanceof RxActivity) {
            return upStream.compose(((RxActivity) context).bindUntilEvent(ActivityEvent.DESTROY));
        } else if (context instanceof RxFragmentActivity) {
            return upStream.compose(((RxFragmentActivity) context).bindUntilEvent(ActivityEvent.DESTROY));
        } else if (context instanceof RxAppCompatActivity) {
            return upStream.compose(((RxAppCompatActivity) context).bindUntilEvent(ActivityEvent.DESTROY));
        } else {
            return upStream;
        }
    }

}
