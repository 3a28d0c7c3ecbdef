// Stand-in for transferee (the app's fork): how one page of the viewer is entered, loaded and
// left, with helpers that put a decoded file, a placeholder or the error image into a page.
package com.hitomi.tilibrary.transfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.hitomi.tilibrary.view.image.TransferImage;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class TransferState {

    private static final ExecutorService DECODER = Executors.newSingleThreadExecutor();
    protected static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected TransferLayout transfer;

    public TransferState(TransferLayout transfer) {
        this.transfer = transfer;
    }

    public abstract void prepareTransfer(TransferImage transImage, int position);

    public abstract TransferImage transferIn(int position);

    public abstract void transferLoad(int position);

    public abstract TransferImage transferOut(int position);

    /** Shows drawable in the page while its source loads. */
    protected void clipTargetImage(TransferImage targetImage, Drawable drawable, int[] sizes) {
        if (targetImage != null) {
            targetImage.setImageDrawable(drawable);
        }
    }

    /** Decodes source off the main thread (sampled to the view or screen size), shows it, then calls callback. */
    protected void startPreview(final TransferImage targetImage, final File source, String imageUrl,
                                final StartPreviewCallback callback) {
        if (targetImage == null || source == null) {
            return;
        }
        final int maxWidth = targetImage.getWidth() > 0 ? targetImage.getWidth() : targetImage.getResources().getDisplayMetrics().widthPixels;
        final int maxHeight = targetImage.getHeight() > 0 ? targetImage.getHeight() : targetImage.getResources().getDisplayMetrics().heightPixels;
        DECODER.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = decode(source, maxWidth, maxHeight);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            loadFailedDrawable(targetImage, -1);
                            return;
                        }
                        targetImage.setImageBitmap(bitmap);
                        if (callback != null) {
                            callback.invoke();
                        }
                    }
                });
            }
        });
    }

    /** Shows the configured error image. */
    protected void loadFailedDrawable(final TransferImage targetImage, int position) {
        if (targetImage == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                targetImage.setImageDrawable(transfer.getTransConfig().getErrorDrawable(targetImage.getContext()));
            }
        });
    }

    private static Bitmap decode(File file, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public interface StartPreviewCallback {
        void invoke();
    }
}
