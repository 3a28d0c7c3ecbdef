/*
 * Stateless RxJava helpers for lifecycle-bound streams: one maps an OutsideLifecycleException to
 * true and rethrows other errors, one uses a Boolean as its own filter result, and one turns any
 * value into a failing Completable.
 */
package unnamed;

import com.trello.rxlifecycle3.OutsideLifecycleException;

import io.reactivex.Completable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.concurrent.CancellationException;

public final class LifecycleFunctions {

    public static final Function<Throwable, Boolean> outsideLifecycleHandler = new Function<Throwable, Boolean>() {
        @Override
        public Boolean apply(Throwable throwable) throws Exception {
            if (throwable instanceof OutsideLifecycleException) {
                return true;
            } else {
                // propagate always throws, wrapping checked errors in a RuntimeException; the
                // return below only satisfies the signature.
                Exceptions.propagate(throwable);
                return false;
            }
        }
    };

    public static final Predicate<Boolean> identityPredicate = new Predicate<Boolean>() {
        @Override
        public boolean test(Boolean shouldComplete) throws Exception {
            return shouldComplete;
        }
    };

    public static final Function<Object, Completable> cancelFunction = new Function<Object, Completable>() {
        @Override
        public Completable apply(Object o) throws Exception {
            // Whatever value arrives, the Completable fails at once with a fresh
            // CancellationException.
            return Completable.error(new CancellationException());
        }
    };

}
