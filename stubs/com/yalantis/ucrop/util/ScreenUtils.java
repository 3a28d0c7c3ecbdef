/*
 * Stand-in for uCrop's ScreenUtils (the picture selector fork's crop module), which the served
 * picture selector lacks: dp to px with the display's density.
 */
package com.yalantis.ucrop.util;

import android.content.Context;

public class ScreenUtils {

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
