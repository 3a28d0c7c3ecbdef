/*
 * A PopupWindow that opens beside the point where the user pressed, and picks the side to open on
 * from where that press falls on the screen. The constructor measures the content view to get its
 * width and height. showPopup asks getDownEventPosition for a screen quadrant. calculateOffset
 * then turns the press coordinates into showAsDropDown offsets from the anchor's bottom-left
 * corner and sets a matching animation. An IDownEvent must be supplied, or showPopup only logs and
 * shows nothing.
 */
package com.talvetra.custom.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.bbsdk.custom.R;

public class SmartPopupWindow extends PopupWindow {

    private Context context;
    private int width;
    private int height;
    private IDownEvent downEvent;
    private Rect bound = new Rect();

    public SmartPopupWindow(Context context,IDownEvent downEvent,final View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
        this.downEvent = downEvent;
        this.context = context;
        initBound();

        // The posted task runs after the constructor returns, so it replaces the height measured
        // below with whatever measured height the view has at that time.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                SmartPopupWindow.this.height = contentView.getMeasuredHeight();
            }
        });
        // UNSPECIFIED specs let the content report its natural size, which calculateOffset needs
        // to flip the popup left or up.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        this.width = contentView.getMeasuredWidth();
        this.height = contentView.getMeasuredHeight();
    }

    private void initBound(){
        setClippingEnabled(true);
        setOutsideTouchable(true);


        bound.left = 0;//left bound 0px
        bound.top = 0;//top bound 0px
        bound.right = getScreenWidth();//right bound screen width
        bound.bottom = getScreenHeight();//bottom bound screen height
    }

    public void showPopup(View anchor){
        if(downEvent == null){
            Log.e("SmartPopupWindow","showDropDown: downEvent is null" );
            return;
        }
       int offset[] = calculateOffset(anchor);
       showAsDropDown(anchor,offset[0],offset[1]);
    }

    /**
     * 计算偏移量
     * @return int[0],X轴位移
     *          int[1],Y轴位移
     */
    private int[] calculateOffset(View anchor){
        int offset[] = new int[2];

        // showAsDropDown places the popup's top-left at the anchor's bottom-left plus the offset,
        // so the press point is measured from the anchor's left and bottom edges.
        Rect anchorRect = getViewRect(anchor);

        //横向这样显示
        int xOffset = downEvent.getDownEventRawX() - anchorRect.left;
        //纵向这样显示
        int yOffset = downEvent.getDownEventRawY() - anchorRect.bottom;

        //长按或点击的位置
        int x = downEvent.getDownEventRawX();
        int downPosition = getDownEventPosition();

        switch (downPosition){
            case DOWNPOSITION.LEFT_TOP:
                setAnimationStyle(R.style.pop_anim_left_top);
                break;
            case DOWNPOSITION.LEFT_BOTTOM:
                // Moves the popup up so its bottom edge meets the press point: with anchor bottom
                // 500, press y 400 and height 200, yOffset becomes -(200+100) = -300, and the
                // popup spans 200 to 400.
                yOffset = - (height + Math.abs(yOffset));
                setAnimationStyle(R.style.pop_anim_left_bottom);
                break;
            case DOWNPOSITION.RIGHT_TOP:
                // Moves the popup so its right edge meets the press point: with anchor left 100,
                // press x 900 and width 300, xOffset = -(300-800) = 500, and the popup spans 600
                // to 900.
                xOffset = - (width -(x - anchorRect.left));
                setAnimationStyle(R.style.pop_anim_right_top);
                break;
            case DOWNPOSITION.RIGHT_BOTTOM:
                xOffset = - (width - (x - anchorRect.left));
                yOffset = - (height + Math.abs(yOffset));
                setAnimationStyle(R.style.pop_anim_right_bottom);
                break;
        }
        offset[0] = xOffset;
        offset[1] = yOffset;
        return offset;
    }

    private int getScreenWidth(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Returns -1 when no window manager is available, and that value then becomes a bound
        // edge.
        if (wm == null )
            return -1;
        Point point = new Point();

        // From API 17, getRealSize includes system decorations such as the navigation bar, while
        // getSize leaves them out.
        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }

        return point.x;
    }

    private int getScreenHeight(){
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null )
            return -1;
        Point point = new Point();

        if (Build.VERSION.SDK_INT >= 17) {
            wm.getDefaultDisplay().getRealSize(point);
        } else {
            wm.getDefaultDisplay().getSize(point);
        }

        return point.y;
    }


    /**
     * 获取View在窗口中的Rect
     */
    private Rect getViewRect(View view){
        Rect rect = new Rect();
        int[] location = new int[2];
        view.getLocationInWindow(location);
        rect.left = location[0];
        rect.top = location[1];
        // The right and bottom edges come from the view's current size, which is zero before
        // layout.
        rect.right = rect.left + view.getWidth();
        rect.bottom = rect.top + view.getHeight();
        return rect;
    }

    public void setBoundRect(Rect rect){
        this.bound = rect;
    }

    public void setBoundLeft(int left){
        bound.left = left;
    }

    public void setBoundRight(int right){
        bound.right = right;
    }

    public void setBoundTop(int top){
        bound.top = top;
    }

    public void setBoundBottom(int bottom){
        bound.bottom = bottom;
    }

    public int getDownEventPosition(){
        int value = DOWNPOSITION.LEFT_BOTTOM;
        int x = downEvent.getDownEventRawX();
        // Splits the screen into a left and right half, then a top third and the rest: on
        // 1080x1920, a press at (300, 500) gives 300 <= 540 and 500 < 640, so the result is
        // LEFT_TOP.
        if(x <= getScreenWidth()/2){//左侧
            //上或下
            if(downEvent.getDownEventRawY() < getScreenHeight()/3){
                value = DOWNPOSITION.LEFT_TOP;
            }else {
                value = DOWNPOSITION.LEFT_BOTTOM;
            }

        }else{//右侧
            //上或下
            if(downEvent.getDownEventRawY() < getScreenHeight()/3){
                value = DOWNPOSITION.RIGHT_TOP;
            }else {
                value = DOWNPOSITION.RIGHT_BOTTOM;
            }
        }

        return value;
    }

    /**
     * These are the switch cases in calculateOffset; any other value leaves both offsets
     * unchanged.
     */
    public interface  DOWNPOSITION{
        int LEFT_TOP = 1;
        int LEFT_BOTTOM = 2;
        int RIGHT_TOP = 3;
        int RIGHT_BOTTOM = 4;
    }

    /**
     * Supplies the press coordinates used for both the quadrant choice and the offsets.
     */
    public interface IDownEvent{
        int getDownEventRawX();
        int getDownEventRawY();
    }
}
