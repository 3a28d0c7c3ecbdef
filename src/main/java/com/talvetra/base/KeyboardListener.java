/*
 * Detects the soft keyboard opening and closing for an Activity by watching the height of the
 * decor view's visible display frame on every global layout pass. It reports changes of more than
 * 200 pixels to an IKeyBoardListener. setListener builds an instance, whose constructor registers
 * the layout listener, and then attaches the callback. The static sKeyboardIsShow flag holds the
 * last detected state and is shared by every instance.
 */
package com.talvetra.base;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardListener {

    private IKeyBoardListener listener;
    private View decorView;
    /**
     * The baseline moves only when a change is reported, so small steps add up. For example, with
     * a baseline of 1800, a frame of 1700 leaves it at 1800, and a later frame of 1550 reports
     * keyBoardShow(250).
     */
    int lastVisibleHeight;

    public interface IKeyBoardListener {
        /**
         * 键盘显示
         *
         * @param heightDifference 键盘的高度
         */
        void keyBoardShow(int heightDifference);

        /**
         * 键盘隐藏
         *
         * @param heightDifference 键盘的高度
         */
        void keyBoardHide(int heightDifference);
    }

    /**
     * Static, so it is shared by every instance: it is set true on each show report and false on
     * each hide report, and nothing else resets it.
     */
    public static boolean sKeyboardIsShow;


    private KeyboardListener(Activity activity) {
        decorView = activity.getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                final Rect rect = new Rect();
                // The visible frame excludes areas covered by windows such as the keyboard, so its
                // height shrinks when the keyboard opens and grows when it closes.
                decorView.getWindowVisibleDisplayFrame(rect);
                final int height = rect.height();//显示区域高度
                // lastVisibleHeight holds the last visible frame height; 0 means no layout seen
                // yet, so the first pass only records a baseline.
                if (lastVisibleHeight == 0) {
                    //初始化显示区域高度
                    lastVisibleHeight = height;
                } else {
                    if (lastVisibleHeight == height) {
                        //一样，不操作
                        return;
                    } else {
                        //不一样，说明键盘状态可能变了
                        if (lastVisibleHeight - height > 200) {
                            //变小
                            listener.keyBoardShow(lastVisibleHeight - height);
                            // The baseline is updated only after a report, so any change of 200
                            // pixels or less keeps comparing against the older height.
                            lastVisibleHeight = height;
                            sKeyboardIsShow = true;
                        } else if (height - lastVisibleHeight > 200) {
                            //变大
                            listener.keyBoardHide(height - lastVisibleHeight);
                            lastVisibleHeight = height;
                            sKeyboardIsShow = false;
                        }
                    }
                }
            }


        });
    }


    /**
     * A null argument is ignored and leaves any earlier callback in place.
     */
    private void setCallback(IKeyBoardListener listener) {
        if (listener == null) {
            return;
        }
        this.listener = listener;
    }

    /**
     * Each call creates a new instance and registers another layout listener, so calling it twice
     * for the same activity produces two independent reports per change.
     */
    public static void setListener(final Activity activity, IKeyBoardListener listener) {
        KeyboardListener keyboardListener = new KeyboardListener(activity);
        keyboardListener.setCallback(listener);
    }

}
