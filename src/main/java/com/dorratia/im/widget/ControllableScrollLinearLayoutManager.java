/*
 * LinearLayoutManager whose vertical and horizontal scrolling can each be switched off at runtime;
 * both start enabled.
 */
package com.dorratia.im.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ControllableScrollLinearLayoutManager extends LinearLayoutManager {

    private boolean verticalScrollEnabled = true;
    private boolean horizontalScrollEnabled = true;

    public ControllableScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setCanScrollVertically(boolean verticalScroll) {
        verticalScrollEnabled = verticalScroll;
    }

    public void setCanScrollHorizontally(boolean horizontalScroll) {
        horizontalScrollEnabled = horizontalScroll;
    }

    @Override
    public boolean canScrollVertically() {
        // Scrolling is allowed only when this flag and the superclass both allow it, so enabling
        // vertical scrolling on a horizontal layout still gives false.
        return verticalScrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return horizontalScrollEnabled && super.canScrollHorizontally();
    }
}
