// Stand-in for AndroidAutoSize: sets an activity's (and the application's) DisplayMetrics density
// so that the design width in dp spans the screen width; CancelAdapt activities get the system
// density back.
package me.jessyan.autosize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CancelAdapt;

public final class AutoSize {

    private AutoSize() {
    }

    public static void initCompatMultiProcess(Context context) {
        AutoSizeConfig.getInstance().init((Application) context.getApplicationContext());
    }

    static void autoConvertDensityOfGlobalConfig(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        onAdaptListener listener = config.getOnAdaptListener();
        if (listener != null) {
            listener.onAdaptBefore(activity, activity);
        }
        if (activity instanceof CancelAdapt) {
            cancelAdapt(activity);
        } else {
            autoConvertDensity(activity, config.getDesignWidthInDp());
        }
        if (listener != null) {
            listener.onAdaptAfter(activity, activity);
        }
    }

    public static void autoConvertDensity(Activity activity, float designWidthInDp) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.getInitDensity() <= 0 || designWidthInDp <= 0) {
            return;
        }
        float density = config.getScreenWidth() / designWidthInDp;
        float scaledDensity = density * (config.getInitScaledDensity() / config.getInitDensity());
        setDensity(activity, density, (int) (density * DisplayMetrics.DENSITY_DEFAULT), scaledDensity);
    }

    public static void cancelAdapt(Activity activity) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.getInitDensity() <= 0) {
            return;
        }
        setDensity(activity, config.getInitDensity(), config.getInitDensityDpi(), config.getInitScaledDensity());
    }

    private static void setDensity(Activity activity, float density, int densityDpi, float scaledDensity) {
        apply(activity.getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
        if (AutoSizeConfig.getInstance().getApplication() != null) {
            apply(AutoSizeConfig.getInstance().getApplication().getResources().getDisplayMetrics(), density, densityDpi, scaledDensity);
        }
    }

    private static void apply(DisplayMetrics metrics, float density, int densityDpi, float scaledDensity) {
        metrics.density = density;
        metrics.densityDpi = densityDpi;
        metrics.scaledDensity = scaledDensity;
    }
}
