// Stand-in for VideoProcessor: progress of a run, 0..1.
package com.hw.videoprocessor.util;

public interface VideoProgressListener {
    void onProgress(float progress);
}
