package com.talvetra.base.web.dsbridge;

/**
 * Reply channel of an asynchronous JS bridge method: complete ends the call, setProgressData sends
 * an intermediate value and keeps it open.
 */
public interface CompletionHandler<T> {

    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
