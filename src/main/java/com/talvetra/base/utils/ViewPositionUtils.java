package com.talvetra.base.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * View bounds in screen coordinates.
 */
public class ViewPositionUtils {

    /**
     * The view's bounds on screen.
     */
    public static Rect getViewPosition(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());
    }

    /**
     * Whether a screen point (raw touch coordinates) lies inside the view.
     */
    public static boolean checkPointInView(View view, Point point) {
        return getViewPosition(view).contains(point.x, point.y);
    }
}
