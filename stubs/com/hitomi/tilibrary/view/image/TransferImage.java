// Stand-in for transferee (the app's fork): the viewer's image view, with an enter animation.
package com.hitomi.tilibrary.view.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TransferImage extends ImageView {

    private long duration = 300;

    public TransferImage(Context context) {
        this(context, null);
    }

    public TransferImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /** Grows and fades the image in over the duration. */
    public void transformIn() {
        setScaleX(0.8f);
        setScaleY(0.8f);
        setAlpha(0f);
        animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(duration).start();
    }
}
