// Stand-in for VideoProcessor. No video codec runs here, so process() copies the input file to
// the output unchanged (the size and frame-rate settings are recorded but not applied) and
// reports the copy's progress.
package com.hw.videoprocessor;

import android.content.Context;

import com.hw.videoprocessor.util.VideoProgressListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoProcessor {

    public static Processor processor(Context context) {
        return new Processor(context);
    }

    public static class Processor {
        private final Context context;
        private String input;
        private String output;
        private Integer outWidth;
        private Integer outHeight;
        private Integer frameRate;
        private VideoProgressListener listener;

        Processor(Context context) {
            this.context = context;
        }

        public Processor input(String input) {
            this.input = input;
            return this;
        }

        public Processor output(String output) {
            this.output = output;
            return this;
        }

        public Processor outWidth(int outWidth) {
            this.outWidth = outWidth;
            return this;
        }

        public Processor outHeight(int outHeight) {
            this.outHeight = outHeight;
            return this;
        }

        public Processor frameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Processor progressListener(VideoProgressListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The real VideoProcessor decodes and re-encodes the video with Android's media codecs to
         * apply these settings. This stub only copies bytes, so the output keeps the input's size
         * and frame rate, and progress counts bytes copied.
         */
        public void process() throws Exception {
            if (input == null || output == null) {
                throw new IllegalArgumentException("input and output must be set");
            }
            File in = new File(input);
            File out = new File(output);
            long total = Math.max(1, in.length());
            long done = 0;
            byte[] buffer = new byte[64 * 1024];
            try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(out)) {
                int read;
                while ((read = is.read(buffer)) != -1) {
                    os.write(buffer, 0, read);
                    done += read;
                    if (listener != null) {
                        listener.onProgress(Math.min(1f, done / (float) total));
                    }
                }
            } catch (IOException e) {
                out.delete();
                throw e;
            }
            if (listener != null) {
                listener.onProgress(1f);
            }
        }
    }
}
