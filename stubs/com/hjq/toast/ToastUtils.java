// Stand-in for hjq ToastUtils: shows texts in a real android.widget.Toast from any thread; a new
// toast replaces the one still showing.
package com.hjq.toast;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class ToastUtils {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Application sApplication;
    private static Toast sToast;
    private static int sGravity = -1;
    private static int sXOffset;
    private static int sYOffset;

    private ToastUtils() {
    }

    public static void init(Application application) {
        sApplication = application;
    }

    public static void setGravity(int gravity, int xOffset, int yOffset) {
        sGravity = gravity;
        sXOffset = xOffset;
        sYOffset = yOffset;
        if (sToast != null) {
            sToast.setGravity(gravity, xOffset, yOffset);
        }
    }

    /** The toast the next show() uses; settings made on it apply to that text. */
    public static Toast getToast() {
        checkInit();
        if (sToast == null) {
            sToast = newToast("");
        }
        return sToast;
    }

    public static void show(int id) {
        checkInit();
        try {
            show(sApplication.getResources().getText(id));
        } catch (android.content.res.Resources.NotFoundException e) {
            show(String.valueOf(id));
        }
    }

    public static void show(final CharSequence text) {
        checkInit();
        if (text == null || text.length() == 0) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast previous = sToast;
                Toast toast = newToast(text);
                if (previous != null) {
                    // Keeps what the caller set on getToast(), such as its gravity.
                    toast.setGravity(previous.getGravity(), previous.getXOffset(), previous.getYOffset());
                    previous.cancel();
                }
                sToast = toast;
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            HANDLER.post(show);
        }
    }

    private static Toast newToast(CharSequence text) {
        Context context = sApplication;
        Toast toast = Toast.makeText(context, text, text.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (sGravity != -1) {
            toast.setGravity(sGravity, sXOffset, sYOffset);
        }
        return toast;
    }

    private static void checkInit() {
        if (sApplication == null) {
            throw new IllegalStateException("ToastUtils has not been initialized");
        }
    }
}
