package com.talvetra.base.utils.countdown;

import java.util.Observer;

/**
 * Countdown ticks for list rows, keyed by message id: every registered row observer is updated
 * with a CountDownManager.PositionFL on each tick.
 */
public interface ICountDownListener {

    boolean containHolder(String msgId);

    void addObserver(String msgId, Observer holder);

    void deleteObserver(String msgId);

    /**
     * Starts ticking if it is not already running.
     */
    void startCountdown();

    void clearObservers();
}
