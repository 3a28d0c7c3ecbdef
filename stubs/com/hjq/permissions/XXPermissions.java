// Stand-in for hjq XXPermissions (old API): checks with ContextCompat.checkSelfPermission and asks
// the missing ones through the activity's ActivityResultRegistry (ActivityCompat.requestPermissions
// underneath), then reports granted / denied lists to OnPermission.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class XXPermissions {

    private static final AtomicInteger KEYS = new AtomicInteger();

    private final Activity mActivity;
    private final LinkedHashSet<String> mPermissions = new LinkedHashSet<>();

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String... permissions) {
        if (permissions != null) {
            mPermissions.addAll(Arrays.asList(permissions));
        }
        return this;
    }

    public void request(final OnPermission callback) {
        if (mActivity == null || mPermissions.isEmpty()) {
            throw new IllegalArgumentException("activity and permissions must be given");
        }
        final List<String> requested = new ArrayList<>(mPermissions);
        final List<String> missing = new ArrayList<>();
        for (String permission : requested) {
            if (!isGranted(mActivity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (callback != null) {
                callback.hasPermission(requested, true);
            }
            return;
        }
        if (!(mActivity instanceof ComponentActivity)) {
            // No result channel for a plain Activity: ask, and report the current state.
            ActivityCompat.requestPermissions(mActivity, missing.toArray(new String[0]), KEYS.incrementAndGet() & 0xffff);
            // Here the callback runs at once, before the user answers the system dialog, which the
            // real XXPermissions waits for through its own fragment. Permissions asked for here
            // therefore come back as denied. never is true for a permission not asked before,
            // because shouldShowRequestPermissionRationale is false for it.
            report(mActivity, requested, callback);
            return;
        }
        final ActivityResultLauncher<String[]>[] holder = new ActivityResultLauncher[1];
        holder[0] = ((ComponentActivity) mActivity).getActivityResultRegistry().register(
                "xxpermissions_" + KEYS.incrementAndGet(),
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        holder[0].unregister();
                        report(mActivity, requested, callback);
                    }
                });
        holder[0].launch(missing.toArray(new String[0]));
    }

    private static void report(Activity activity, List<String> requested, OnPermission callback) {
        if (callback == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : requested) {
            (isGranted(activity, permission) ? granted : denied).add(permission);
        }
        if (denied.isEmpty()) {
            callback.hasPermission(granted, true);
            return;
        }
        boolean never = false;
        for (String permission : denied) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                never = true;
                break;
            }
        }
        callback.noPermission(denied, never);
        if (!granted.isEmpty()) {
            callback.hasPermission(granted, false);
        }
    }

    private static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens the app's system settings page, where the denied permissions can be switched on. */
    public static void startPermissionActivity(Context context, List<String> deniedPermissions) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
