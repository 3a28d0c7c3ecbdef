// Stand-in for transferee (the app's fork): default loading indicator, a centred spinner per page.
package com.hitomi.tilibrary.style.progress;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.hitomi.tilibrary.style.IProgressIndicator;

public class ProgressBarIndicator implements IProgressIndicator {

    private final SparseArray<ProgressBar> progressBars = new SparseArray<>();

    @Override
    public void attach(int position, FrameLayout parent) {
        if (parent == null) {
            return;
        }
        ProgressBar old = progressBars.get(position);
        if (old != null && old.getParent() instanceof ViewGroup) {
            ((ViewGroup) old.getParent()).removeView(old);
        }
        ProgressBar progressBar = new ProgressBar(parent.getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        parent.addView(progressBar, lp);
        progressBar.setVisibility(View.GONE);
        progressBars.put(position, progressBar);
    }

    @Override
    public void onStart(int position) {
        ProgressBar progressBar = progressBars.get(position);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(int position, int progress) {
    }

    @Override
    public void onFinish(int position) {
        ProgressBar progressBar = progressBars.get(position);
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
            if (progressBar.getParent() instanceof ViewGroup) {
                ((ViewGroup) progressBar.getParent()).removeView(progressBar);
            }
            progressBars.remove(position);
        }
    }
}
