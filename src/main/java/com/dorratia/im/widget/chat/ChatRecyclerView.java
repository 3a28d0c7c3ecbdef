/*
 * Extends RecyclerView so that a tap that ends without the list scrolling asks a registered
 * callback to reset a panel. onTouchEvent tracks whether the current gesture scrolled: DOWN clears
 * startScroll, a MOVE while dragging or a SCROLL event sets it, and UP fires the callback only if
 * it is still false.
 */
package com.dorratia.im.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 自定义聊天消息列表RecyclerView，
 * 点击（未滚动）时通过回调重置panel
 */
public class ChatRecyclerView extends RecyclerView {

    /**
     * Reset on every consumed ACTION_DOWN, so it describes only the current gesture.
     */
    public boolean startScroll;

    private ResetPanel resetPanelCallback;

    public void setResetPanel(ResetPanel resetPanel) {
        resetPanelCallback = resetPanel;
    }

    public interface ResetPanel {
        void resetPanel();
    }

    public ChatRecyclerView(Context context) {
        super(context);
        startScroll = false;
    }

    public ChatRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        startScroll = false;
    }

    public ChatRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        startScroll = false;
        // Only this constructor installs a LinearLayoutManager; the one- and two-argument
        // constructors set none.
        setLayoutManager(new LinearLayoutManager(context));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The flag is updated only when RecyclerView consumed the event; rejected events leave
        // startScroll unchanged.
        boolean result = super.onTouchEvent(e);
        if (result) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startScroll = false;
                    break;
                case MotionEvent.ACTION_UP:
                    if (resetPanelCallback != null && !startScroll){
                        // 未发生滚动的抬起事件，重置panel
                        resetPanelCallback.resetPanel();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A MOVE counts as scrolling only once RecyclerView has entered the dragging
                    // state, so slight finger jitter during a tap still triggers the reset.
                    if (getScrollState() == SCROLL_STATE_DRAGGING) {
                        startScroll = true;
                    }
                    break;
                case MotionEvent.ACTION_SCROLL:
                    startScroll = true;
                    break;
            }
        }
        return result;
    }
}
