/*
 * Observable source that emits one shared token each time the view detaches from its window;
 * subscribing adds a listener to the view and disposing removes it.
 */
package unnamed;

import android.view.View;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.MainThreadDisposable;

public final class ViewAttachObservable implements ObservableOnSubscribe<Object> {

    static final Object TOKEN = new Object();

    final View view;

    public ViewAttachObservable(View view) {
        this.view = view;
    }

    @Override
    public void subscribe(ObservableEmitter<Object> e) throws Exception {
        // Throws unless called on the main thread, where view listeners must be added.
        MainThreadDisposable.verifyMainThread();

        ViewAttachDisposable disposable = new ViewAttachDisposable(e);
        // Links stream disposal to onDispose, which removes this listener from the view.
        e.setDisposable(disposable);
        view.addOnAttachStateChangeListener(disposable);
    }

    class ViewAttachDisposable extends MainThreadDisposable implements View.OnAttachStateChangeListener {

        final ObservableEmitter<Object> emitter;

        public ViewAttachDisposable(ObservableEmitter<Object> emitter) {
            this.emitter = emitter;
        }

        @Override
        public void onDispose() {
            view.removeOnAttachStateChangeListener(this);
        }

        @Override
        public void onViewAttachedToWindow(View view) {

        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Never completes, so each later detach of a reattached view emits again.
            emitter.onNext(TOKEN);
        }
    }

}
