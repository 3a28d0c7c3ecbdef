/*
 * A vertical, wheel-style picker that draws a list of strings around a centered selected row and
 * lets the user drag it. Dragging adds to scrollOffset, and each time the offset passes half a row
 * spacing the list is rotated by one and the offset is wrapped, so selectedIndex stays fixed while
 * the item under it changes. On release, a one-thread scheduler ticks every 10 ms into a
 * main-looper Handler that eases the offset back to zero and then reports the centered item to the
 * listener.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PickerScrollView extends View
{
    public static final String  TAG          = "PickerScrollView:";
    /**
     * Pixels the offset moves toward zero on each 10 ms settle tick.
     */
    public static final float   SPEED        = 2F;
    /**
     * Times minTextSize, this gives the row spacing in pixels, e.g. 36 px gives 115.2 px.
     */
    public static final float   MARGIN_ALPHA = 3.2F;
    private             float   maxTextSize  = sp2px(20);
    private             float   minTextSize  = sp2px(12);
    private             float   maxAlpha     = 255;
    /**
     * Alpha is interpolated between these two values, so while both are 255 every row is drawn
     * fully opaque.
     */
    private             float   minAlpha     = 255;
    private             Paint   paint;
    /**
     * The alpha byte is zero, but drawContent and drawItem call setAlpha before any text or line
     * is drawn.
     */
    private             int     textColor    = 0x333333;
    private             float   lastTouchY;
    /**
     * Pixel shift of all rows from rest, positive downward; during a drag it is kept within half a
     * row spacing.
     */
    private             float   scrollOffset = 0;
    private             ISelectListener listener;
    private boolean measured = false;
    private List<String> items;
    /**
     * selectedIndex is a position in the current, rotated order of items, not in the order
     * originally passed in.
     */
    private int viewWidth, viewHeight, selectedIndex;
    private              ScheduledExecutorService scheduler = new ScheduledThreadPoolExecutor(1);
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (Math.abs(scrollOffset) < SPEED)
            {
                scrollOffset = 0;
                // Nulling the scheduler here means the listener is told once per settle, even if
                // more queued ticks arrive.
                if (scheduler != null)
                {
                    scheduler.shutdownNow();
                    scheduler = null;
                    notifySelected();
                }
            }
            else
            {
                // Steps the offset toward zero by SPEED keeping its sign, e.g. 7 becomes 5, then
                // 3, then 1, then snaps to 0.
                scrollOffset -= scrollOffset / Math.abs(scrollOffset) * SPEED;
            }
            invalidate();
        }
    };

    /**
     * Runs on the scheduler thread and only posts a message, so scrollOffset is changed and the
     * view invalidated on the main thread.
     */
    static class HandlerTicker implements Runnable
    {
        private WeakReference<Handler> handlerRef;

        public HandlerTicker(Handler handler)
        {
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void run()
        {
            handlerRef.get().sendMessage(handlerRef.get().obtainMessage());
        }
    }


    /**
     * Stops any settle animation and drops queued ticks; mHandler is nulled afterwards.
     */
    public void destroy()
    {
        if (scheduler != null)
        {
            scheduler.shutdownNow();
        }
        if (mHandler != null)
        {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    public void setMaxTextSize(float maxTextSize)
    {
        this.maxTextSize = maxTextSize;
    }

    public void setMinTextSize(float minTextSize)
    {
        this.minTextSize = minTextSize;
    }

    public PickerScrollView(Context context)
    {
        this(context, null);
    }

    public PickerScrollView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PickerScrollView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public void setOnSelectListener(ISelectListener listener)
    {
        this.listener = listener;
    }

    private void notifySelected()
    {
        if (listener != null)
        {
            listener.onSelect(items.get(selectedIndex));
        }
    }

    /**
     * The given list is kept by reference and later rotated in place, so it must be modifiable and
     * non-empty before drawing; the middle index becomes the selection.
     */
    public void setData(List<String> items)
    {
        this.items = items;
        selectedIndex = items.size() / 2;
        invalidate();
    }

    /**
     * Rotates the list until the chosen item sits at index size/2, e.g. size 5 and position 4
     * gives p = -2, two moveFirstToEnd calls, and selectedIndex 2.
     */
    public void setSelected(int position)
    {
        this.selectedIndex = position;
        int p = items.size() / 2 - selectedIndex;
        if (p < 0)
        {
            for (int i = 0; i < -p; i++)
            {
                moveFirstToEnd();
                selectedIndex--;
            }
        }
        else if (p > 0)
        {
            for (int i = 0; i < p; i++)
            {
                moveLastToFront();
                selectedIndex++;
            }
        }
        invalidate();
    }

    /**
     * Picks the first item equal to the string; if none matches nothing changes.
     */
    public void setSelected(String selected)
    {
        for (int i = 0; i < items.size(); i++)
        {
            if (items.get(i).equals(selected))
            {
                setSelected(i);
                break;
            }
        }
    }

    public int getCurrentSelected()
    {
        return selectedIndex;
    }

    private void moveFirstToEnd()
    {
        String date = items.get(0);
        items.remove(0);
        items.add(date);
    }

    private void moveLastToFront()
    {
        String date = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, date);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.viewHeight = getMeasuredHeight();
        this.viewWidth = getMeasuredWidth();
        // Drawing waits for this flag so viewHeight is known, as it sets the curve radius.
        measured = true;
        invalidate();
    }

    private void initPaint()
    {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        items = new ArrayList<>();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (measured)
        {
            drawContent(canvas);
        }
    }

    private void drawContent(Canvas canvas)
    {
        //绘制中间选中的
        float selectedSize = computeCurve(viewHeight / 4F, scrollOffset);
        paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * selectedSize));
        paint.setTextSize((int) (minTextSize + (maxTextSize - minTextSize) * selectedSize));
        float x = (float) (viewWidth / 2D);
        float y = (float) (viewHeight / 2D + scrollOffset);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        // Subtracting the midpoint of top and bottom centers the glyphs vertically on y rather
        // than placing the baseline there.
        float baseline = (float) (y - (fmi.bottom / 2D + fmi.top / 2D));
        canvas.drawText(items.get(selectedIndex), x, baseline, paint);

        //绘制分割线
        int margin = dp2px(30);
        int offset = dp2px(20);
        // The two dividers sit 20 dp above and below center, inset 30 dp on each side, and use the
        // paint as set for the selected row.
        canvas.drawLine(margin, getMeasuredHeight() / 2 - offset, getMeasuredWidth() - margin,
                        getMeasuredHeight() / 2 - offset,
                        paint);
        canvas.drawLine(margin, getMeasuredHeight() / 2 + offset, getMeasuredWidth() - margin,
                        getMeasuredHeight() / 2 + offset,
                        paint);

        //绘制上面
        for (int i = 1; (selectedIndex - i) >= 0; i++)
        {
            // Rows are not wrapped here: only selectedIndex rows are drawn above and size - 1 -
            // selectedIndex rows below.
            drawItem(canvas, i, -1);
        }
        //绘制下面
        for (int i = 1; (selectedIndex + i) < items.size(); i++)
        {
            drawItem(canvas, i, +1);
        }
    }

    private void drawItem(Canvas canvas, int position, int type)
    {
        // d is the row's distance from center; since type is ±1, y works out to center plus type
        // times position times spacing plus scrollOffset, so every row moves with the drag.
        float d = MARGIN_ALPHA * minTextSize * position + type * scrollOffset;
        float alpha = computeCurve(viewHeight / 4F, d);
        paint.setTextSize(minTextSize + alpha * (maxTextSize - minTextSize));
        paint.setAlpha((int) (minAlpha + (maxAlpha - minAlpha) * alpha));
        float y = (float) (viewHeight / 2D + type * d);
        Paint.FontMetricsInt fmi = paint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2D + fmi.top / 2D));
        canvas.drawText(items.get(selectedIndex + type * position), (float) (viewWidth / 2D), baseline, paint);
    }

    private float computeCurve(float radius, float distance)
    {
        // With viewHeight 400 the radius is 100, so a distance of 50 gives 0.75 and any distance
        // of 100 or more gives 0.
        float curv = (float) (1D - Math.pow(distance / radius, 2));
        return curv < 0 ? 0 : curv;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(event);
                break;
        }
        // Returning true keeps later MOVE and UP events for this view.
        return true;//事件自己处理
    }

    private void onTouchDown(MotionEvent event)
    {
        // A new touch halts the settle where it is, and the drag resumes from the current offset.
        if (scheduler != null)
        {//停止滑动
            scheduler.shutdownNow();
            scheduler = null;
        }
        lastTouchY = event.getY();
    }

    private void onTouchMove(MotionEvent event)
    {
        scrollOffset += (event.getY() - lastTouchY);
        // E.g. with 115.2 px spacing, an offset of 60 moves the last item to the front and becomes
        // -55.2, so the new center row stays where it was drawn.
        if (scrollOffset > MARGIN_ALPHA * minTextSize / 2)
        {
            moveLastToFront();
            scrollOffset -= MARGIN_ALPHA * minTextSize;
        }
        else if (scrollOffset < -MARGIN_ALPHA * minTextSize / 2)
        {
            moveFirstToEnd();
            scrollOffset += MARGIN_ALPHA * minTextSize;
        }
        lastTouchY = event.getY();
        invalidate();
    }

    private void onTouchUp(MotionEvent event)
    {
        // With no offset to ease back there is no settle, so the listener is not called for a tap.
        if (Math.abs(scrollOffset) < 0.0001)
        {//滑动太少,不启用滑动
            scrollOffset = 0;
            return;
        }
        // A fresh executor is needed because shutdownNow leaves the previous one unusable.
        this.scheduler = new ScheduledThreadPoolExecutor(1);
        if (scheduler != null && !scheduler.isShutdown())
            scheduler.scheduleAtFixedRate(new HandlerTicker(mHandler), 0, 10, TimeUnit.MILLISECONDS);
    }

    public interface ISelectListener
    {
        public void onSelect(String date);
    }

    public static int dp2px(float dpValue)
    {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel, e.g. 30 dp at density 2.75 gives 82.5 + 0.5 =
        // 83.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int sp2px(float spValue)
    {
        final float fontScale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
