package com.talvetra.base.utils;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

/**
 * Immersive status bar: the content is drawn under the status bar (the title bar pads itself for
 * it) with the given colour and icon shade.
 */
public class TransparentBarUtil {

    /**
     * @param enabled  false leaves the status bar to the activity itself
     * @param darkFont dark status bar icons, for light backgrounds
     * @param colorRes colour resource id of the status bar
     */
    public static void setStatusBar(Activity activity, boolean enabled, boolean darkFont, int colorRes) {
        if (activity == null || !enabled) {
            return;
        }
        ImmersionBar.with(activity)
                .statusBarColor(colorRes)
                // Dark icons on a device that cannot draw them get a 20% dark tint instead.
                .statusBarDarkFont(darkFont, 0.2f)
                .init();
    }
}
