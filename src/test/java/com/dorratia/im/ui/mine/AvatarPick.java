package com.dorratia.im.ui.mine;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.luck.picture.lib.PictureSelectorActivity;

import java.io.File;
import java.io.FileOutputStream;

/** A picture made by the run, picked as a new avatar through the picker; the object it became. */
public final class AvatarPick {
    private AvatarPick() {
    }

    /** Writes a one-colour PNG where the picker finds the device's pictures. */
    public static File png(AppHost host, int color, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File dir = new File(host.app.getExternalFilesDir(null), "Pictures");
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps the avatar view, then the picture in the picker (one pick: it answers at once). */
    public static void pick(AppHost host, View avatar) throws Exception {
        shadowOf(host.app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO");
        avatar.performClick();
        PictureSelectorActivity picker = host.waitForActivity(PictureSelectorActivity.class, 5000);
        assertNotNull("picture selector", picker);
        RecyclerView grid = find(picker.getWindow().getDecorView());
        // the camera tile comes first, then the picture
        assertTrue("the album lists the picture", host.waitFor(() -> grid.getAdapter().getItemCount() >= 2, 5000));
        View root = picker.getWindow().getDecorView();
        AppHost.layout(root);
        grid.getChildAt(1).performClick();
        assertTrue("picked", host.waitFor(picker::isFinishing, 15000));
    }

    /** The stored object of a portrait (its URL ends with the object key) in the stand-in object storage, or null. */
    public static File object(String portrait) throws Exception {
        String key = portrait.substring(portrait.lastIndexOf('/') + 1);
        File[] buckets = new File(com.dorratia.im.ui.login.Steps.dataDir(), "oss/objects").listFiles();
        for (File bucket : buckets == null ? new File[0] : buckets) {
            File f = new File(bucket, key);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    /** Whether an image view shows a picture of this colour (its middle pixel; compression may shift it a little). */
    public static boolean shows(android.widget.ImageView view, int color) {
        android.graphics.drawable.Drawable d = view.getDrawable();
        if (!(d instanceof android.graphics.drawable.BitmapDrawable)) {
            return false;
        }
        Bitmap b = ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        for (int shift = 0; shift < 32; shift += 8) {
            if (Math.abs(((c >> shift) & 0xFF) - ((color >> shift) & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }

    private static RecyclerView find(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView hit = find(((ViewGroup) view).getChildAt(i));
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }
}
