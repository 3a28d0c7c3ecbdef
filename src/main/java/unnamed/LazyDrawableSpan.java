/*
 * Draws a drawable resource inline in text, loading it only on first use and scaling it to a fixed
 * height. The first getDrawable call sets the drawable's bounds from its aspect ratio and centres
 * it within lineHeight, and draw then moves the canvas so those bounds sit in the line.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class LazyDrawableSpan extends DynamicDrawableSpan {
    private Drawable drawable;

    private final Context context;
    private final int resourceId;
    private final int drawableHeight;
    private int drawWidth;
    private int drawHeight;
    private final int lineHeight;
    private int verticalOffset;
    private WeakReference<Drawable> weakDrawable;

    @Override
    public Drawable getDrawable() {
        if (drawable == null) {
            try {
                // Any exception in this block is swallowed; if it comes after this assignment the
                // drawable stays set with whatever bounds it had, and later calls do not retry.
                drawable = context.getResources().getDrawable(resourceId);

                drawHeight = drawableHeight;
                // Keeps the aspect ratio: a 100x50 intrinsic drawable at height 40 gets width
                // 40*100/50 = 80.
                drawWidth = drawHeight * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

                // With lineHeight 60 and height 40 the offset is 10, giving bounds (0, 10, 80,
                // 50).
                verticalOffset = (lineHeight - drawHeight) / 2;
                drawable.setBounds(0, verticalOffset, drawWidth, verticalOffset + drawHeight);
            } catch (Exception e) {
            }
        }
        return drawable;
    }

    public LazyDrawableSpan(Context context,
                            int mResourceId, int drawHeight, int alignment, int mLineHeight) {
        super(alignment);
        this.context = context;
        this.resourceId = mResourceId;
        this.drawHeight = drawHeight;
        this.drawableHeight = drawHeight;
        // Width starts equal to the height until the drawable is loaded and its real width is
        // computed.
        this.drawWidth = drawableHeight;
        this.lineHeight = mLineHeight;
    }


    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getWeakDrawable();

        canvas.save();

        // By default the bounds' bottom lands on the line bottom: bottom 60 minus bounds bottom 50
        // gives 10, so the image spans 20 to 60.
        int transY = bottom - b.getBounds().bottom;
        if (mVerticalAlignment == ALIGN_BASELINE) {
            // Centres between top and bottom, subtracting verticalOffset because the bounds
            // already start at it: top 0, bottom 60, height 40 gives 30-20-10 = 0, so the image
            // spans 10 to 50.
            transY = top + (bottom - top) / 2 - (b.getBounds().bottom - b.getBounds().top) / 2 - verticalOffset;
        }

        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();
    }

    private Drawable getWeakDrawable() {
        if (weakDrawable == null || weakDrawable.get() == null) {
            // The drawable field still holds a strong reference, so this weak reference stays
            // filled while that field is non-null.
            weakDrawable = new WeakReference<>(getDrawable());
        }

        return weakDrawable.get();
    }
}
