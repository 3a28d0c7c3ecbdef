// Stand-in for Blurry (the fork with BitmapComposer.into(ViewGroup)): scales the bitmap down by
// sampling, box-blurs it with radius, tints it with color and puts it as the background of a
// ViewGroup, fading in over the animate duration.
package jp.wasabeef.blurry;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

public class Blurry {

    public static Composer with(Context context) {
        return new Composer(context);
    }

    public static class Composer {
        private final Context context;
        private int radius = 25;
        private int sampling = 1;
        private int color = 0;
        private int duration = 0;

        Composer(Context context) {
            this.context = context;
        }

        public Composer radius(int radius) {
            this.radius = radius;
            return this;
        }

        public Composer sampling(int sampling) {
            this.sampling = Math.max(1, sampling);
            return this;
        }

        public Composer color(int color) {
            this.color = color;
            return this;
        }

        public Composer animate(int duration) {
            this.duration = duration;
            return this;
        }

        public BitmapComposer from(Bitmap bitmap) {
            return new BitmapComposer(this, bitmap);
        }
    }

    public static class BitmapComposer {
        private final Composer composer;
        private final Bitmap bitmap;

        BitmapComposer(Composer composer, Bitmap bitmap) {
            this.composer = composer;
            this.bitmap = bitmap;
        }

        public void into(ViewGroup target) {
            Bitmap blurred = blur();
            if (blurred == null) {
                return;
            }
            BitmapDrawable drawable = new BitmapDrawable(composer.context.getResources(), blurred);
            target.setBackground(drawable);
            fadeIn(drawable);
        }

        private void fadeIn(final BitmapDrawable drawable) {
            if (composer.duration <= 0) {
                return;
            }
            ValueAnimator animator = ValueAnimator.ofInt(0, 255);
            animator.setDuration(composer.duration);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    drawable.setAlpha((Integer) animation.getAnimatedValue());
                }
            });
            animator.start();
        }

        private Bitmap blur() {
            if (bitmap == null || bitmap.isRecycled()) {
                return null;
            }
            int width = Math.max(1, bitmap.getWidth() / composer.sampling);
            int height = Math.max(1, bitmap.getHeight() / composer.sampling);
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
            int[] pixels = new int[width * height];
            scaled.getPixels(pixels, 0, width, 0, 0, width, height);
            int r = Math.max(1, composer.radius / 2);
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, width, height, r, true);
                boxBlur(pixels, width, height, r, false);
            }
            scaled.setPixels(pixels, 0, width, 0, 0, width, height);
            if (composer.color != 0) {
                new Canvas(scaled).drawColor(composer.color, PorterDuff.Mode.SRC_ATOP);
            }
            return scaled;
        }

        /** One running-average pass along rows (horizontal) or columns. */
        private static void boxBlur(int[] pixels, int width, int height, int radius, boolean horizontal) {
            int lines = horizontal ? height : width;
            int size = horizontal ? width : height;
            int[] line = new int[size];
            for (int l = 0; l < lines; l++) {
                for (int i = 0; i < size; i++) {
                    line[i] = pixels[horizontal ? l * width + i : i * width + l];
                }
                long a = 0, rr = 0, g = 0, b = 0;
                int count = 0;
                for (int i = -radius; i <= radius; i++) {
                    int p = line[Math.min(size - 1, Math.max(0, i))];
                    a += p >>> 24; rr += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                    count++;
                }
                for (int i = 0; i < size; i++) {
                    int value = (int) (a / count) << 24 | (int) (rr / count) << 16 | (int) (g / count) << 8 | (int) (b / count);
                    pixels[horizontal ? l * width + i : i * width + l] = value;
                    int out = line[Math.max(0, i - radius)];
                    int in = line[Math.min(size - 1, i + radius + 1)];
                    a += (in >>> 24) - (out >>> 24);
                    rr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                    g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                    b += (in & 0xff) - (out & 0xff);
                }
            }
        }
    }
}
