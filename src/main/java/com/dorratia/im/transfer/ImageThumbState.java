/*
 * Shows one chat message's image in the transfer viewer without an enter or exit animation, since
 * transferIn and transferOut return no view. transferLoad shows either the miss drawable with a
 * progress indicator, when no cached file exists, or a downsampled bitmap decoded from the cached
 * file. In both cases it then asks the configured GlideImageLoader to load the message's encrypted
 * source. A delivery with status 0 shows the failure drawable and status 1 starts the preview with
 * the delivered file.
 */
package com.dorratia.im.transfer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import com.talvetra.base.utils.BitmapUtil;
import com.talvetra.lib_im.model.AbsFileMessageContent;
import com.talvetra.lib_im.model.Message;
import com.hitomi.tilibrary.loader.ImageLoader;
import com.hitomi.tilibrary.style.IProgressIndicator;
import com.hitomi.tilibrary.transfer.ITransferAdapter;
import com.hitomi.tilibrary.transfer.TransferConfig;
import com.hitomi.tilibrary.transfer.TransferLayout;
import com.hitomi.tilibrary.transfer.TransferState;
import com.hitomi.tilibrary.view.image.TransferImage;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageThumbState extends TransferState {

    /**
     * The single message shown; its content's object key drives both the cache lookup and the
     * load.
     */
    private Message message;

    public ImageThumbState(TransferLayout transfer, Message message) {
        super(transfer);
        this.message = message;
    }

    @Override
    public void prepareTransfer(TransferImage targetImage, final int targetPosition) {

    }

    @Override
    public TransferImage transferIn(final int targetPosition) {
        // The viewer is displayed right away and no image is returned to animate from.
        transfer.displayTransfer();
        return null;
    }

    @Override
    public void transferLoad(final int targetPosition) {
        ITransferAdapter adapter = transfer.transAdapter;
        TransferConfig config = transfer.getTransConfig();

        TransferImage targetImage = adapter.getImageItem(targetPosition);
        // Later steps read the image through this reference and check it for null, so they skip
        // view updates when it is gone.
        WeakReference<TransferImage> transferImageRef = new WeakReference<>(targetImage);

        String originUrl = "";
        if (message.content instanceof AbsFileMessageContent) {
            originUrl = ((AbsFileMessageContent) message.content).objectKey;
        }
        if (TextUtils.isEmpty(originUrl)) {
            originUrl = "";
        }

        // A null result means no local file for this key, which selects the
        // placeholder-and-progress path.
        File cacheFile = config.getImageLoader().getCache(originUrl);
        if (null == cacheFile) {

            Drawable drawable = config.getMissDrawable(transfer.getContext());
            // The miss drawable's intrinsic width and height size the target image before the real
            // file arrives.
            int[] sizes = new int[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
            clipTargetImage(transferImageRef.get(), drawable, sizes);

            final IProgressIndicator progressIndicator = config.getProgressIndicator();
            // The progress indicator is attached only on this path; the cached path passes null,
            // so no progress is shown there.
            progressIndicator.attach(targetPosition, adapter.getParentItem(targetPosition));

            if (null != transferImageRef.get()) {
                transferImageRef.get().setImageDrawable(drawable);
            }
            loadEncryptedSource(transferImageRef.get(), progressIndicator, originUrl, targetPosition);
        } else {
            TransferImage transferImage = transferImageRef.get();

            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first decode reads only the bounds into outWidth and outHeight, which the sample
            // size calculation below needs.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), opts);
            opts.inScaled = true;
            opts.inDensity = opts.outWidth;

            if (null != targetImage) {
                // The sample size is chosen against the view's current size, or against 100 by 100
                // when there is no target image.
                opts.inSampleSize = BitmapUtil.calculateInSampleSize(opts, transferImage.getWidth(), transferImage.getHeight());
            } else {
                opts.inSampleSize = BitmapUtil.calculateInSampleSize(opts, 100, 100);
            }
            opts.inJustDecodeBounds = false;
            opts.inMutable = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                opts.outConfig = Bitmap.Config.RGB_565;
            }
            Bitmap resultBitmap = BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), opts);
            // If decoding the cached file fails, the miss drawable is shown instead.
            if (null == resultBitmap) {
                if (null != transferImageRef.get()) {
                    transferImageRef.get().setImageDrawable(config.getMissDrawable(transfer.getContext()));
                }
            } else {
                if (null != transferImageRef.get()) {
                    transferImageRef.get().setImageBitmap(resultBitmap);
                }
            }

            // The source is loaded again even when a cached bitmap was shown, here without a
            // progress indicator.
            loadEncryptedSource(transferImageRef.get(), null, originUrl, targetPosition);
        }
    }

    @Override
    public TransferImage transferOut(final int targetPosition) {
        return null;
    }

    /**
     * Casts the configured loader to GlideImageLoader, so the transfer config must hold one; with
     * no image view nothing is loaded.
     */
    private void loadEncryptedSource(TransferImage transferImage, final IProgressIndicator progressIndicator, String originUrl, final int targetPosition) {
        if (null == transferImage) {
            return;
        }

        GlideImageLoader mGlideImageLoader = (GlideImageLoader) transfer.getTransConfig().getImageLoader();
        mGlideImageLoader.loadEncryptSource(message, new ImageLoader.SourceCallback() {

            @Override
            public void onStart() {
                if (progressIndicator != null) {
                    progressIndicator.onStart(targetPosition);
                }
            }

            @Override
            public void onProgress(int progress) {
                if (progressIndicator != null) {
                    progressIndicator.onProgress(targetPosition, progress);
                }
            }

            @Override
            public void onDelivered(int status, File file) {
                // Status 0 shows the failure drawable and status 1 starts the preview; any other
                // status is ignored.
                switch (status) {
                    case 0:
                        loadFailedDrawable(transferImage, targetPosition);
                        break;
                    case 1:
                        startPreview(transferImage, file, originUrl, new StartPreviewCallback() {
                            @Override
                            public void invoke() {
                                if (progressIndicator != null) {
                                    progressIndicator.onFinish(targetPosition);
                                }
                                // transformIn runs only when a progress indicator was given, which
                                // happens only on the path without a cached file.
                                if (progressIndicator != null) {
                                    transferImage.transformIn();
                                }
                            }
                        });
                        break;
                }
            }
        });
    }
}
