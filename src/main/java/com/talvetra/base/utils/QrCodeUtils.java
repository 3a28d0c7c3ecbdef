/*
 * Renders a string as a QR code Bitmap of opaque black and white pixels. It can also paste a
 * square logo into the centre. The logo variant encodes at 300dp with UTF-8 and error correction
 * level H, then overwrites the centre pixels with the scaled logo. Without a logo, it falls back
 * to a 250dp code built with the writer's default hints. Both variants fill an int pixel array row
 * by row and copy it into an ARGB_8888 bitmap.
 */
package com.talvetra.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.blankj.utilcode.util.SizeUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

/**
 * 生成二维码工具类
 */

public class QrCodeUtils {

    /**
     * Half the side of the logo square, 30dp converted with the system density. It is computed
     * once at class load. At density 3.0 it is 90px, so the logo covers about 180×180px.
     */
    public static final int IMAGE_HALFWIDTH = dp2px(30);

    public static Bitmap createCode(Context context, String url, Bitmap logo) throws WriterException {
        if (logo == null) {
            // A null logo gives the smaller 250dp code with no logo area.
            return createCode(context, url);
        }

        //缩放logo
        Matrix m = new Matrix();
        // The logo is scaled to exactly 2·IMAGE_HALFWIDTH on each side, and its aspect ratio is
        // not kept. For example, a 60×120 logo with a half width of 90 gives sx=3 and sy=1.5, so
        // both sides become 180.
        float sx = (float) 2 * IMAGE_HALFWIDTH / logo.getWidth();
        float sy = (float) 2 * IMAGE_HALFWIDTH / logo.getHeight();
        m.setScale(sx, sy);
        logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m, false);

        MultiFormatWriter writer = new MultiFormatWriter();
        Hashtable<EncodeHintType, Object> hst = new Hashtable<>();
        //设置字符集编码
        hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // 设置纠错等级 （纠错容量越高，二维码可以损毁越多，但是既要保持容错又要保证二维码清晰 一般用高）
        hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        //开始利用二维码数据创建Bitmap图片
        BitMatrix matrix = writer.encode(url, BarcodeFormat.QR_CODE, SizeUtils.dp2px(300), SizeUtils.dp2px(300), hst);

        int width = matrix.getWidth();
        int height = matrix.getHeight();
        //二维码中间位置
        int middleW = width / 2;
        int middleH = height / 2;

        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                //在中间位置 显示图片
                if (x > middleW - IMAGE_HALFWIDTH && x < middleW + IMAGE_HALFWIDTH &&
                        y > middleH - IMAGE_HALFWIDTH && y < middleH + IMAGE_HALFWIDTH) {
                    // The strict bounds let x run from middleW−H+1 to middleW+H−1, so the logo
                    // offsets run 1…2H−1 and stay inside the scaled logo. Its row 0 and column 0
                    // are never drawn.
                    pixels[y * width + x] = logo.getPixel(x - middleW + IMAGE_HALFWIDTH,
                            y - middleH + IMAGE_HALFWIDTH);
                } else {
                    // A set module is drawn as opaque black, and everything else as opaque white.
                    if (matrix.get(x, y)) {
                        pixels[y * width + x] = 0xff000000;
                    } else
                        pixels[y * width + x] = 0xffffffff;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return bitmap;
    }

    public static Bitmap createCode(Context context, String url) throws WriterException {
        // No hints are passed here, so the character set and error correction level are the
        // writer's defaults.
        BitMatrix matrix = new MultiFormatWriter().encode(url, BarcodeFormat.QR_CODE, SizeUtils.dp2px(250), SizeUtils.dp2px(250));
        int width = matrix.getWidth();
        int height = matrix.getHeight();

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (matrix.get(x, y)) {
                    pixels[y * width + x] = 0xff000000;
                } else {
                    pixels[y * width + x] = 0xffffffff;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }


    public static int dp2px(float dp) {

        final float scale = Resources.getSystem().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 30dp at density
        // 2.75 gives 82.5 + 0.5 = 83.
        return (int) (dp * scale + 0.5f);
    }


}
