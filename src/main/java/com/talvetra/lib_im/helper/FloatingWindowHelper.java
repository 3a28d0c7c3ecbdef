/*
 * Shows views as system overlay windows and remembers each one's LayoutParams in a map, so later
 * drags and updates work on the same params. The addView overloads build default overlay params or
 * take the caller's, and they skip views already tracked. Some overloads can attach
 * FloatingOnTouchListener, which drags a view by shifting its params.x and params.y. removeView,
 * clear and destroy detach views and drop them from the map, and destroy also releases the window
 * manager. canDrawOverlays checks the overlay permission and can open its settings screen.
 */
package com.talvetra.lib_im.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class FloatingWindowHelper {

    /**
     * Set in the constructor and nulled by destroy; the add, remove, update and clear methods
     * return early once it is null.
     */
    private WindowManager windowManager;

    //存储添加到windowManager中的view，用于更新该view的宽高等属性
    private Map<View, WindowManager.LayoutParams> viewParams;

    /**
     * Inner class, so each listener reads the helper's current map and window manager; x and y
     * hold the last raw screen position of the gesture.
     */
    public class FloatingOnTouchListener implements View.OnTouchListener{

        private int x;
        private int y;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Views no longer in the map are not dragged and only get their own touch handling.
            if(!viewParams.containsKey(view)){return view.onTouchEvent(event);}
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are relative to the screen, so they stay stable while the
                    // view itself moves under the finger.
                    x = (int) event.getRawX();
                    y = (int) event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowX = (int) event.getRawX();
                    int nowY = (int) event.getRawY();
                    // Moves by the change since the last event, e.g. down at (100, 200) then a
                    // move to (110, 195) shifts params by +10 and -5, and negative results are
                    // clamped to 0.
                    int movedX = nowX - x;
                    int movedY = nowY - y;
                    x = nowX;
                    y = nowY;
                    WindowManager.LayoutParams params = viewParams.get(view);
                    params.x += movedX;
                    params.y += movedY;
                    if (params.x < 0) params.x = 0;
                    if (params.y < 0) params.y = 0;
                    windowManager.updateViewLayout(view,params);
                // The move case has no break and falls into this case, so code added here would
                // also run on every move.
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning the view's own result keeps clicks working. If the view does not consume
            // ACTION_DOWN, Android sends no later move events to this listener, so a dragged view
            // must be clickable.
            return view.onTouchEvent(event);
        }
    }

    public FloatingWindowHelper(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    /**
     * Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on and TYPE_SYSTEM_ALERT before
     * it; with gravity START|TOP, x and y are offsets from the top-left corner.
     */
    private WindowManager.LayoutParams createLayoutParams() {//创建LayoutParams
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // 设置窗口类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        else
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // 设置像素格式
        layoutParams.format = PixelFormat.RGBA_8888;
        // 设置窗口初始停靠位置
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // 不获取焦点，且不拦截窗口外的触摸事件
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // 设置窗口宽高
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        return layoutParams;
    }

    public void addView(View view){
        if(windowManager == null){return;}
        if(viewParams == null){viewParams = new HashMap<>();}
        // A view already tracked is ignored, so adding it twice does not attach it twice.
        if(!viewParams.containsKey(view)){
            WindowManager.LayoutParams temp = createLayoutParams();
            viewParams.put(view,temp);
            windowManager.addView(view,temp);
        }
    }

    public void addView(View view,int x,int y){
        if(windowManager == null){return;}
        if(viewParams == null){viewParams = new HashMap<>();}
        if(!viewParams.containsKey(view)){
            WindowManager.LayoutParams temp = createLayoutParams();
            temp.x = x;
            temp.y = y;
            viewParams.put(view,temp);
            windowManager.addView(view,temp);
        }
    }

    public void addView(View view,boolean toUsed){
        if(windowManager == null){return;}
        if(viewParams == null){viewParams = new HashMap<>();}
        if(!viewParams.containsKey(view)){
            WindowManager.LayoutParams temp = createLayoutParams();
            viewParams.put(view,temp);
            windowManager.addView(view,viewParams.get(view));
            // With toUsed true a drag listener is set, replacing any touch listener the view
            // already had.
            if(toUsed){
                view.setOnTouchListener(new FloatingOnTouchListener());
            }
        }
    }

    public void addView(View view,int x,int y,boolean toUsed){
        if(windowManager == null){return;}
        if(viewParams == null){viewParams = new HashMap<>();}
        if(!viewParams.containsKey(view)){
            WindowManager.LayoutParams temp = createLayoutParams();
            temp.x = x;
            temp.y = y;
            viewParams.put(view,temp);
            windowManager.addView(view,temp);
            if(toUsed){
                view.setOnTouchListener(new FloatingOnTouchListener());
            }
        }
    }

    public void addView(View view, WindowManager.LayoutParams layoutParams){
        if(windowManager == null){return;}
        if(viewParams == null){viewParams = new HashMap<>();}
        if(!viewParams.containsKey(view)){
            // The caller's params object itself is stored, so later drags change that same object.
            viewParams.put(view,layoutParams);
            windowManager.addView(view,layoutParams);
        }
    }

    public boolean contains(View view){
        return viewParams!=null && viewParams.containsKey(view);
    }

    /**
     * The view must be attached to this window manager, which throws for a view it does not hold;
     * views missing from the map are still removed.
     */
    public void removeView(View view){
        if(windowManager == null){return;}
        if(viewParams != null) viewParams.remove(view);
        windowManager.removeView(view);
    }

    /**
     * Untracked views are ignored; the new params replace the stored ones, so drags continue from
     * them.
     */
    public void updateViewLayout(View view,WindowManager.LayoutParams params){
        if(windowManager == null || viewParams == null || !viewParams.containsKey(view)){return;}
        this.viewParams.put(view,params);
        windowManager.updateViewLayout(view,params);
    }

    public WindowManager.LayoutParams getLayoutParams(View view){
        return viewParams != null && viewParams.containsKey(view) ? viewParams.get(view) : null;
    }


    /**
     * Unlike destroy, keeps the window manager and the empty map, so views can be added again.
     */
    public void clear(){
        if(windowManager == null || viewParams == null){return;}
        for(View view : viewParams.keySet()){
            windowManager.removeView(view);
        }
        viewParams.clear();
    }

    public void destroy(){
        if(windowManager == null){return;}
        if(viewParams != null){
            for(View view : viewParams.keySet()){
                windowManager.removeView(view);
            }
            viewParams.clear();
        }
        // From here on, contains returns false and getLayoutParams returns null.
        viewParams = null;
        windowManager = null;
    }


    /**
     * Below Android M there is no runtime overlay check, so this returns true. Otherwise a missing
     * permission returns false at once. With requestPermission it also opens this app's overlay
     * settings, adding NEW_TASK because a non-Activity context can't start an activity without it,
     * so callers must check again later.
     */
    public static boolean canDrawOverlays(Context context, boolean requestPermission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            if (Settings.canDrawOverlays(context)) return true;
            if (requestPermission) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                if (!(context instanceof Activity)) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
            return false;
        }
    }
}
