/*
 * Linear layout manager, vertical and not reversed by default, whose smooth scroll to a position
 * snaps the target item to the start of the list. It keeps the scroll on/off switches of
 * ControllableScrollLinearLayoutManager.
 */
package com.dorratia.im.widget;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutManagerWithSmoothScroller extends ControllableScrollLinearLayoutManager {

    public LinearLayoutManagerWithSmoothScroller(Context context) {
        super(context, VERTICAL, false);
    }

    public LinearLayoutManagerWithSmoothScroller(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // A new scroller is built for each call, and the RecyclerView state argument is not read.
        RecyclerView.SmoothScroller smoothScroller = new ScrollVectorSmoothScroller(recyclerView.getContext());
        smoothScroller.setTargetPosition(position);
        startSmoothScroll(smoothScroller);
    }

    class ScrollVectorSmoothScroller extends LinearSmoothScroller {
        public ScrollVectorSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public PointF computeScrollVectorForPosition(int targetPosition) {
            // The direction comes from the outer manager, which accounts for its orientation and
            // reverse layout.
            return LinearLayoutManagerWithSmoothScroller.this.computeScrollVectorForPosition(targetPosition);
        }

        @Override
        public int getVerticalSnapPreference() {
            // The target item's top is aligned with the list's top when scrolling ends.
            return SNAP_TO_START;
        }
    }
}
