/*
 * Loads images into ImageViews through Glide and builds avatar bitmaps for chat headers. Avatar
 * URLs that start with "#" or contain the male/female markers are treated as colour avatars: a
 * RoundImageView gets the name text, and getIMHeaderBitmap paints a letter on a filled bitmap. Any
 * other avatar URL maps to a local file named after the URL's file name; if that file is missing,
 * AESFileEncrypt writes it first, and only then is it loaded with disk caching off. View-bound
 * loaders skip the request when isDestroy reports the view's context as finishing or destroyed.
 * getIMHeaderBitmap and loadSync block the calling thread until their result is ready.
 */
package com.talvetra.base.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.widget.ImageView;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.talvetra.base.R;
import com.talvetra.base.UserFileManager;
import com.talvetra.base.encrypt.AESFileEncrypt;
import com.talvetra.base.encrypt.IFileEncrypt;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.lib_im.utils.GlideCircleTransform;
import com.talvetra.net.http.utils.LogUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;

/**
 * <pre>
 *      desc  : 图片加载工具类，基于Glide4
 * </pre>
 */
public class ImageLoaderUtil {

    /**
     * 加载图片
     *
     * @param url     图片url
     * @param imageview 图片控件
     */
    public static void load(String url, ImageView imageview) {
        // Uses the default avatar drawable as both the placeholder and the error image.
        load(url, imageview, R.drawable.drawable_avatar_placeholder_default);
    }

    /**
     * The view must not be null, because its context is read before any check.
     */
    public static void loadIMHeader(final String userId, String name, String imageurl, final RoundImageView imageview) {
        if (isDestroy(imageview.getContext())) return;

        // Colour avatars pass the marker string itself to loadNoCache. Both the placeholder and
        // the error image are the transparent drawable, so nothing opaque is placed over the
        // view's own content.
        if (!TextUtils.isEmpty(imageurl) && (imageurl.startsWith("#") || imageurl.contains("http://male.jpg") || imageurl.contains("http://female.jpg"))) {
            // 头像颜色
            imageview.setText(imageurl, name);
            // 加载透明图片占位符
            loadNoCache(imageurl, imageview, R.drawable.drawable_placeholder_transparent);
        } else {
            // The local copy is keyed only by the file name of the URL, so two URLs ending in the
            // same file name share one file. An existing file is reused without decrypting again.
            final String avatarFilePath = UserFileManager.getInstance().getAvatarFilePath(imageview.getContext(), FileUtils.getFileName(imageurl));
            if (!FileUtils.isFileExists(avatarFilePath)) {
                // On success this callback loads avatarFilePath and ignores the path it is given,
                // whereas loadGroupHeader loads the callback's path.
                AESFileEncrypt.getInstance().decryptPortrait(imageview.getContext()
                        , userId
                        , imageurl
                        , avatarFilePath
                        , new IFileEncrypt.IDecryptCallback() {
                            @Override
                            public void decryptSuccess(String path) {
                                loadNoCache(avatarFilePath, imageview, R.drawable.drawable_avatar_placeholder_default);
                            }

                            // When decryption fails, the default avatar resource is shown through
                            // Glide instead.
                            @Override
                            public void decryptFailure(String sourceFile) {
                                // 头像链接失效后显示的头像
                                loadLocalResource(R.drawable.drawable_avatar_placeholder_default, imageview);
                            }
                        });
            } else {
                loadNoCache(avatarFilePath, imageview, R.drawable.drawable_avatar_placeholder_default);
            }
        }
    }

    /**
     * A null view returns silently. There is no colour-marker branch here, so every URL goes
     * through the local-file and decryption path with the group placeholder.
     */
    public static void loadGroupHeader(final String groupId, final String imageurl, final ImageView imageview) {
        if (imageview == null) return;
        if (isDestroy(imageview.getContext())) return;
        final Context context = imageview.getContext();
        final String avatarFilePath = UserFileManager.getInstance().getAvatarFilePath(context, FileUtils.getFileName(imageurl));
        if (!FileUtils.isFileExists(avatarFilePath)) {
            AESFileEncrypt.getInstance().decryptPortrait(context, groupId, imageurl, avatarFilePath, new IFileEncrypt.IDecryptCallback() {
                @Override
                public void decryptSuccess(String path) {
                    // Loads the path reported by the decryptor rather than the precomputed
                    // avatarFilePath.
                    loadNoCache(path, imageview, R.drawable.drawable_group_avatar_placeholder_default);
                }

                @Override
                public void decryptFailure(String sourceFile) {
                    loadLocalResource(R.drawable.drawable_group_avatar_placeholder_default, imageview);
                }
            });
        } else {
            loadNoCache(avatarFilePath, imageview, R.drawable.drawable_group_avatar_placeholder_default);
        }
    }

    /**
     * Returns null for an empty name before looking at the URL.
     */
    public static Bitmap getIMHeaderBitmap(Context context, String name, String imageurl, int width, int height) {
        if (TextUtils.isEmpty(name))
            return null;
        if (!TextUtils.isEmpty(imageurl) && (imageurl.startsWith("#") || imageurl.contains("http://male.jpg") || imageurl.contains("http://female.jpg"))) {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The URL is used as the colour only when it looks like "#RRGGBB" (length 7) or
            // "#AARRGGBB" (length 9). The male/female markers, or a string such as "#abc", fall
            // back to the fixed colour.
            bitmap.eraseColor(Color.parseColor(imageurl.charAt(0) == '#' && (imageurl.length() == 7 || imageurl.length() == 9) ? imageurl : "#0285E8"));
            int centreX = width / 2;
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setAntiAlias(true);
            // Text size is half the width. For a width of 100, the text is 50px high and centred
            // at x = 50.
            paint.setTextSize(centreX);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(2);
            char[] trim = name.toCharArray();
            char charAt = trim[0];
            String text;
            // A char inside the XML ranges is drawn alone. A char outside them, such as a high
            // surrogate, is drawn together with the next char so that a surrogate pair stays
            // whole. A lone such char becomes "#".
            if (!isNonXmlChar(charAt)) {
                text = String.valueOf(name.toCharArray()[0]);
            } else {
                if (name.length() >= 2) {
                    text = String.valueOf(new char[]{charAt, name.toCharArray()[1]});
                } else {
                    text = "#";
                }
            }
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, 1, bounds);

            Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
            int baseline;
            // top is negative, so (height − bottom − top) / 2 centres the font's top-to-bottom
            // span vertically. For height 100, top −40 and bottom 10, this gives (100 − 10 + 40) /
            // 2 = 65.
            baseline = (height - fontMetrics.bottom - fontMetrics.top) / 2;
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(text, centreX, baseline, paint);

            return bitmap;
        } else {
            // Exactly one countDown happens on each path: immediately when the file already
            // exists, or in either decrypt callback. The await therefore returns once decryption
            // has finished, whatever its outcome.
            CountDownLatch countDownLatch = new CountDownLatch(1);
            // load bitmap
            String avatarFilePath = UserFileManager.getInstance().getAvatarFilePath(context, FileUtils.getFileName(imageurl));
            if (!FileUtils.isFileExists(avatarFilePath)) {
                // Uses decrypt without an id, unlike the decryptPortrait calls in the view
                // loaders.
                AESFileEncrypt.getInstance().decrypt(context, imageurl, avatarFilePath, new IFileEncrypt.IDecryptCallback() {
                    @Override
                    public void decryptSuccess(String sourceFile) {
                        countDownLatch.countDown();
                    }

                    @Override
                    public void decryptFailure(String sourceFile) {
                        countDownLatch.countDown();
                    }
                });
            } else {
                countDownLatch.countDown();
            }
            try {
                // Blocks the calling thread until the decrypt callback runs. If the wait is
                // interrupted, the code logs it and still goes on to load.
                countDownLatch.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
                LogUtils.e("ImageLoaderUtil", "loadSync: " + e);
            }
            // After a failed decryption there is no file at this path, so the outcome depends on
            // loadSync, which returns null when Glide throws.
            return loadSync(context, avatarFilePath, R.drawable.drawable_avatar_placeholder_default);
        }
    }

    /**
     * 加载图片
     *
     * @param url     图片url
     * @param imageview 图片控件
     * @param defaultRid 默认图片
     */
    public static void load(String url, ImageView imageview, int defaultRid) {
        // A null view throws here, while the rounded, circle and resource loaders return silently.
        if (imageview == null)
            throw new RuntimeException("图片控件不能为null");
        if (isDestroy(imageview.getContext())) return;

        RequestOptions options = new RequestOptions()
                .placeholder(defaultRid)
                .error(defaultRid)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        // Requests are bound to the application context, so they are not cancelled with the
        // activity. For that reason the isDestroy check comes first.
        Glide.with(Utils.getApp())
                .load(url)
                .apply(options)
                .into(imageview);
    }

    /**
     * Skips the disk cache so that a decrypted file rewritten at the same path is decoded again.
     * The memory cache is left as Glide's default.
     */
    public static void loadNoCache(String url, ImageView imageview, int defaultRid) {
        if (imageview == null)
            throw new RuntimeException("图片控件不能为null");
        if (isDestroy(imageview.getContext())) return;

        RequestOptions options = new RequestOptions()
                .placeholder(defaultRid)
                .centerCrop()
                .error(defaultRid)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
        Glide.with(Utils.getApp())
                .load(url)
                .apply(options)
                .into(imageview);
    }

    /**
     * submit().get() blocks until the bitmap is decoded. Both ExecutionException and
     * InterruptedException are logged and lead to a null return.
     */
    public static Bitmap loadSync(Context context, String url, int defaultRid) {
        RequestOptions options = new RequestOptions()
                .placeholder(defaultRid)
                .error(defaultRid)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        try {
            return Glide.with(Utils.getApp())
                    .asBitmap()
                    .load(url)
                    .apply(options)
                    .submit()
                    .get();
        } catch (ExecutionException e) {
            e.printStackTrace();
            LogUtils.e("ImageLoaderUtil", "loadSync: " + e);
        } catch (InterruptedException e) {
            e.printStackTrace();
            LogUtils.e("ImageLoaderUtil", "loadSync: " + e);
        }

        return null;
    }

    /**
     * 加载图片成圆形大小
     *
     * @param imageurl  图片URL
     * @param imageview 控件
     */
    public static void loadCircleImage(String imageurl, ImageView imageview) {
        // An empty URL or a null view is ignored. Only an error image is set, so nothing is shown
        // while the request loads.
        if (TextUtils.isEmpty(imageurl) || imageview == null)
            return;
        if (isDestroy(imageview.getContext())) return;

        RequestOptions options = new RequestOptions()
                .transform(new GlideCircleTransform())
                .error(R.drawable.drawable_avatar_placeholder_default);

        Glide.with(Utils.getApp())
                .load(imageurl)
                .apply(options)
                .into(imageview);

    }

    /**
     * Same circle transform as loadCircleImage, but with neither a placeholder nor an error image.
     */
    public static void loadImageToCircleHeader(String imageurl, CircleImageView imageview) {
        if (TextUtils.isEmpty(imageurl) || imageview == null)
            return;
        if (isDestroy(imageview.getContext())) return;

        RequestOptions options = new RequestOptions()
                .transform(new GlideCircleTransform());
        Glide.with(Utils.getApp())
                .load(imageurl)
                .apply(options)
                .into(imageview);

    }

    public static void loadRound5Image(String url, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (isDestroy(imageView.getContext())) return;

        // Uses the view's own context, which ties the request to that view's lifecycle, unlike the
        // application-context loaders. CenterCrop runs before the 5px RoundedCorners, so the
        // corners are cut from the cropped image.
        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions()
                        .transform(new CenterCrop(), new RoundedCorners(5)))
                .into(imageView);
    }

    public static void loadRoundImage(String url, ImageView imageView, int radius) {
        // Uses the generic image placeholder as the error image.
        loadRoundImage(url, imageView, radius, R.drawable.drawable_image_placeholder_default);
    }

    public static void loadRoundImage(String url, ImageView imageView, int radius, int errRes) {
        if (imageView == null) {
            return;
        }
        if (isDestroy(imageView.getContext())) return;

        Glide.with(imageView.getContext())
                .load(url)
                .apply(new RequestOptions().transform(new CenterCrop(), new RoundedCorners(radius))
                        .error(errRes))
                .into(imageView);
    }

    /**
     * Loads a drawable resource id through Glide so that it replaces any request still pending on
     * the view.
     */
    public static void loadLocalResource(int rid, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        if (isDestroy(imageView.getContext())) return;

        RequestOptions options = new RequestOptions()
                .placeholder(R.drawable.drawable_image_placeholder_default)
                .error(R.drawable.drawable_image_placeholder_default)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(imageView.getContext())
                .load(rid)
                .apply(options)
                .into(imageView);
    }

    /**
     * A null context counts as destroyed. An Activity counts as destroyed once it is finishing or
     * destroyed. Any other context, including a wrapper around an activity, returns false.
     */
    public static boolean isDestroy(Context context) {
        if (context == null) {
            return true;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }

    // Returns true for chars outside the XML character ranges, e.g. one half of a surrogate pair
    private static boolean isNonXmlChar(char c) {
        // A char is at most 0xFFFF, so the 0x10000–0x10FFFF range never matches. True is returned
        // for controls below 0x20 other than 0x0, tab, newline and carriage return, for
        // 0xD800–0xDFFF, and for 0xFFFE and 0xFFFF.
        if ((c == 0x0) ||
                (c == 0x9) ||
                (c == 0xA) ||
                (c == 0xD) ||
                ((c >= 0x20) && (c <= 0xD7FF)) ||
                ((c >= 0xE000) && (c <= 0xFFFD)) ||
                ((c >= 0x10000) && (c <= 0x10FFFF))
        )
            return false;
        return true;
    }
}
