package com.dorratia.im.widget;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator for message lists. Rows are redrawn often (send status, upload progress, countdown
 * ticks), so change animations are off to keep them from flashing; adds, removes and moves stay
 * animated, a little shorter than the default.
 */
public class MyItemAnimator extends DefaultItemAnimator {

    public MyItemAnimator() {
        setSupportsChangeAnimations(false);
        setAddDuration(100);
        setRemoveDuration(100);
        setMoveDuration(150);
        setChangeDuration(0);
    }
}
