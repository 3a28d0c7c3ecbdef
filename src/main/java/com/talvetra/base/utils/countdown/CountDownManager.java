package com.talvetra.base.utils.countdown;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Ticks on the main thread every interval while rows are registered. On each tick every row
 * observer gets update(this, PositionFL(msgId)) for its own message id.
 */
public class CountDownManager extends Observable implements ICountDownListener {

    /**
     * Tick payload: the message id of the row being updated.
     */
    public static class PositionFL {
        public final String msgId;

        public PositionFL(String msgId) {
            this.msgId = msgId;
        }
    }

    private final long interval;
    private final boolean autoStop;
    private final Map<String, Observer> holders = new LinkedHashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private RecyclerView recyclerView;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            List<Map.Entry<String, Observer>> entries = new ArrayList<>(holders.entrySet());
            for (Map.Entry<String, Observer> entry : entries) {
                entry.getValue().update(CountDownManager.this, new PositionFL(entry.getKey()));
            }
            if (autoStop && holders.isEmpty()) {
                running = false;
                return;
            }
            handler.postDelayed(this, interval);
        }
    };

    /**
     * @param interval milliseconds between ticks
     * @param autoStop stop ticking once no row is registered; startCountdown starts it again
     */
    public CountDownManager(long interval, boolean autoStop) {
        this.interval = interval;
        this.autoStop = autoStop;
    }

    /**
     * Stops the ticks when the list leaves its window and resumes them when it comes back.
     */
    public void bindRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!holders.isEmpty()) {
                    startCountdown();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopCountdown();
            }
        });
    }

    @Override
    public boolean containHolder(String msgId) {
        return holders.containsKey(msgId);
    }

    @Override
    public void addObserver(String msgId, Observer holder) {
        if (msgId != null && holder != null) {
            holders.put(msgId, holder);
        }
    }

    @Override
    public void deleteObserver(String msgId) {
        holders.remove(msgId);
    }

    @Override
    public void startCountdown() {
        if (running || (autoStop && holders.isEmpty())) {
            return;
        }
        if (recyclerView != null && !recyclerView.isAttachedToWindow()) {
            return;
        }
        running = true;
        handler.postDelayed(ticker, interval);
    }

    public void stopCountdown() {
        running = false;
        handler.removeCallbacks(ticker);
    }

    @Override
    public void clearObservers() {
        stopCountdown();
        holders.clear();
        deleteObservers();
    }
}
