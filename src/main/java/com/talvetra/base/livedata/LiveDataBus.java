/*
 * Provides an event bus of LiveData streams looked up by string key, each created on first request
 * and kept for the life of the singleton. With observe, the observer does not get the value set
 * before it registered: after the normal registration, reflection copies LiveData's current
 * version into that observer's internal wrapper. With observeForever, the observer is wrapped in
 * ObserverWrapper, which drops the immediate delivery made during registration by checking the
 * call stack. The "Stickly" methods skip both steps and receive the last value.
 */
package com.talvetra.base.livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 基于LiveData封装的事件总线
 */
public final class LiveDataBus {

    /**
     * Entries are never removed, so a key keeps its stream and last value for the whole process.
     */
    private final Map<String, BusMutableLiveData<Object>> busMap;

    private LiveDataBus() {
        busMap = new HashMap<>();
    }

    /**
     * The holder class is loaded, and the bus created, only when get() first reads it.
     */
    static class InstanceHolder {
        private static final LiveDataBus instance = new LiveDataBus();
    }

    public static LiveDataBus get() {
        return InstanceHolder.instance;
    }

    /**
     * The class argument only sets the generic type through an unchecked cast, so with("k",
     * String.class) and with("k", Integer.class) return the same object.
     */
    public <T> BusMutableLiveData<T> with(String key, Class<T> type) {
        if (!busMap.containsKey(key)) {
            busMap.put(key, new BusMutableLiveData<>());
        }
        return (BusMutableLiveData<T>)busMap.get(key);
    }

    public BusMutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }

    public static class BusMutableLiveData<T> extends MutableLiveData<T> {
        /**
         * Maps each caller's observer to the ObserverWrapper registered in its place, so
         * removeObserver can unregister the wrapper.
         */
        private Map<Observer, Observer> observerMap = new HashMap<>();

        public void observeStickly(LifecycleOwner owner, Observer<? super T> observer) {
            super.observe(owner, observer);
        }

        public void observeForeverStickly(Observer<? super T> observer) {
            super.observeForever(observer);
        }

        @Override
        public void observe(LifecycleOwner owner, Observer<? super T> observer) {
            super.observe(owner, observer);
            // Must run after super.observe, which creates the internal entry being changed; if
            // reflection fails, the error is only printed and the observer stays sticky.
            try {
                syncLastVersion(observer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void observeForever(Observer<? super T> observer) {
            // Reusing the stored wrapper means LiveData sees the same object when one observer is
            // registered twice.
            if (!observerMap.containsKey(observer)) {
                observerMap.put(observer, new ObserverWrapper<>(observer));
            }
            super.observeForever(observerMap.get(observer));
        }

        @Override
        public void removeObserver(final Observer<? super T> observer) {
            // Observers with no stored wrapper, from observe or the Stickly methods, are removed
            // as passed.
            super.removeObserver(observerMap.containsKey(observer) ? observerMap.remove(observer) : observer);
        }

        /**
         * 通过反射将LiveData的mVersion的值赋予该Observer包装对象的mLastVersion，
         * 使新注册的Observer不会收到注册前已发送的数据
         *
         * @param observer
         * @throws Exception
         */
        private void syncLastVersion(Observer<? super T> observer) throws Exception {
            // Depends on androidx internal names: mObservers, its get method returning a
            // Map.Entry, mVersion, and mLastVersion on the wrapper's superclass.
            Field mObserversField = LiveData.class.getDeclaredField("mObservers");
            mObserversField.setAccessible(true);
            Object mObserversObject = mObserversField.get(this);
            Method get = mObserversObject.getClass().getDeclaredMethod("get", Object.class);
            get.setAccessible(true);
            Object observerEntry = get.invoke(mObserversObject, observer);
            Object observerWrapper = null;
            if (observerEntry instanceof Map.Entry) {
                observerWrapper = ((Map.Entry)observerEntry).getValue();
            }
            if (observerWrapper == null) {
                throw new NullPointerException("Wrapper can not be bull!");
            }
            // The entry's value is a subclass of the class that declares mLastVersion, hence
            // getSuperclass.
            Class<?> observerWrapperClass = observerWrapper.getClass().getSuperclass();
            Field mLastVersion = observerWrapperClass.getDeclaredField("mLastVersion");
            mLastVersion.setAccessible(true);
            // get the value of mVersion in the LiveData
            Field mVersion = LiveData.class.getDeclaredField("mVersion");
            mVersion.setAccessible(true);
            // set mLastVersion to mVersion
            Object mVersionValue = mVersion.get(this);
            // If the stream has been set so that mVersion is 3, the new wrapper's last version
            // becomes 3, and LiveData skips dispatch until a later set raises mVersion past it.
            mLastVersion.set(observerWrapper, mVersionValue);
        }

    }

    /**
     * Passes changes through to the wrapped observer, except the delivery made synchronously
     * inside LiveData.observeForever.
     */
    static class ObserverWrapper<T> implements Observer<T> {
        private Observer<T> observer;

        public ObserverWrapper(Observer<T> observer) {
            this.observer = observer;
        }

        @Override
        public void onChanged(T t) {
            if (observer != null) {
                // Registering with observeForever dispatches the current value at once; this check
                // drops only that call, and later changes pass through.
                if (isCalledFromObserveForever()) {
                    return;
                }
                observer.onChanged(t);
            }
        }

        /**
         * 判断是否是{@link LiveData#observeForever(Observer)}接口会调用到的方法，如果是，则不向下传递变更事件<br>
         *
         * @return 是否是{@link LiveData#observeForever(Observer)}接口会调用到的方法
         */
        private boolean isCalledFromObserveForever() {
            // Walks the whole current stack on every delivery, so each event costs one stack
            // capture.
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            if (stackTrace != null && stackTrace.length > 0) {
                for (StackTraceElement stackTraceElement : stackTrace) {
                    if ("androidx.lifecycle.LiveData".equals(stackTraceElement.getClassName())
                        && "observeForever".equals(stackTraceElement.getMethodName())) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

}
