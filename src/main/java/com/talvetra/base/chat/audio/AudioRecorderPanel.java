/*
 * A touch on the button drives one take through startRecord and finishRecord. The recording flag
 * gates every move, lift and ticker step, so events that arrive after a failed start or after a
 * finish do nothing. While recording, the ticker on the main-thread handler refreshes the hint
 * every 200 ms and ends the take at the limit. The listener receives START and RECORDING, then
 * TO_CANCEL or RECORDING each time the finger crosses the cancel line, and TO_TIMEOUT once per
 * take. The popup, the button label and the output file are set up on start and released or
 * restored on finish.
 */
package com.talvetra.base.chat.audio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;

/**
 * Hold-to-talk recording on the chat's voice button. Pressing starts a MediaRecorder (AMR) into
 * the cache folder, sliding up out of the button arms cancel, releasing sends the file to the
 * listener (or drops it when cancelled or shorter than a second). Recording stops by itself after
 * a minute.
 */
public class AudioRecorderPanel implements View.OnTouchListener {

    public enum RecordState {
        START, RECORDING, TO_CANCEL, TO_TIMEOUT
    }

    public interface OnRecordListener {
        void onRecordSuccess(String audioFile, long duration);

        void onRecordFail(String errDesc);

        void onRecordStateChanged(RecordState state);
    }

    private static final long MIN_DURATION = 1000;
    private static final long MAX_DURATION = 60 * 1000;
    /**
     * Once elapsed time reaches MAX_DURATION - COUNTDOWN_FROM, here 50 000 ms, the hint switches
     * to a countdown and TO_TIMEOUT is sent.
     */
    private static final long COUNTDOWN_FROM = 10 * 1000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnRecordListener recordListener;
    private View rootView;
    private Button button;
    /**
     * Saved in attach so that finishRecord can put the label back after the recording label has
     * been shown.
     */
    private CharSequence buttonText;
    private PopupWindow popup;
    private TextView hintView;
    private MediaRecorder recorder;
    private File audioFile;
    private long startTime;
    private boolean recording;
    private boolean toCancel;
    /**
     * Set once TO_TIMEOUT has been sent, so it goes out only once per take; startRecord clears it.
     */
    private boolean timeoutNotified;

    /**
     * Re-posts itself every 200 ms. The recording check drops any run left after finishRecord, and
     * reaching MAX_DURATION sends the take as if the finger had been lifted.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            long elapsed = SystemClock.elapsedRealtime() - startTime;
            if (elapsed >= MAX_DURATION) {
                finishRecord(false);
                return;
            }
            updateHint(elapsed);
            handler.postDelayed(this, 200);
        }
    };

    public AudioRecorderPanel(Context context) {
        this.context = context;
    }

    public void setRecordListener(OnRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Makes button the record button; the recording hint is shown over rootView.
     */
    public void attach(View rootView, Button button) {
        this.rootView = rootView;
        this.button = button;
        this.buttonText = button.getText();
        button.setOnTouchListener(this);
    }

    /**
     * Releases the button; a recording in progress is cancelled.
     */
    public void deattch() {
        // Cancelling deletes the file without calling the listener.
        if (recording) {
            finishRecord(true);
        }
        if (button != null) {
            button.setOnTouchListener(null);
            button = null;
        }
        rootView = null;
    }

    public boolean isShowingRecorder() {
        return recording;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                startRecord();
                // Returning true for ACTION_DOWN keeps the rest of the gesture coming to this
                // button.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recording) {
                    // Cancel arms once the finger is above the button's top by more than half its
                    // height or by 60dp, whichever comes first. A 48dp button arms 24dp up; a
                    // 200dp button arms 60dp up.
                    boolean cancel = event.getY() < -v.getHeight() / 2f || event.getY() < -dp(60);
                    // Only a change of side notifies the listener and refreshes the hint, not
                    // every move.
                    if (cancel != toCancel) {
                        toCancel = cancel;
                        notifyState(cancel ? RecordState.TO_CANCEL : RecordState.RECORDING);
                        updateHint(SystemClock.elapsedRealtime() - startTime);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                if (recording) {
                    // Lifting while armed cancels; otherwise the file is kept if it is long
                    // enough.
                    finishRecord(toCancel);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                v.setPressed(false);
                if (recording) {
                    // A gesture taken away by the system always drops the take.
                    finishRecord(true);
                }
                return true;
            default:
                return false;
        }
    }

    private void startRecord() {
        if (recording) {
            return;
        }
        // Each take gets a new file under cache/audio, named by the wall-clock millis.
        File dir = new File(context.getCacheDir(), "audio");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        audioFile = new File(dir, System.currentTimeMillis() + ".amr");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(audioFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            audioFile.delete();
            audioFile = null;
            if (recordListener != null) {
                recordListener.onRecordFail("录音失败，请检查麦克风权限");
            }
            return;
        }
        recorder = mediaRecorder;
        recording = true;
        toCancel = false;
        timeoutNotified = false;
        // Elapsed time uses elapsedRealtime, which counts steadily regardless of wall-clock
        // changes.
        startTime = SystemClock.elapsedRealtime();
        if (button != null) {
            button.setText("松开 结束");
        }
        showPopup();
        // START and RECORDING are sent back to back, and the hint shows 0 seconds before the first
        // tick.
        notifyState(RecordState.START);
        notifyState(RecordState.RECORDING);
        updateHint(0);
        handler.postDelayed(ticker, 200);
    }

    /**
     * Stops the recorder; the file goes to the listener unless cancelled or too short.
     */
    private void finishRecord(boolean cancel) {
        // Callers reach this only while recording, so recorder and audioFile are set. Clearing the
        // flag and removing the ticker stop any further ticks.
        recording = false;
        handler.removeCallbacks(ticker);
        // Duration is taken before stopping. For example, a lift 800 ms after start gives 800,
        // which fails the one-second minimum below.
        long duration = SystemClock.elapsedRealtime() - startTime;
        boolean stopped = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when no audio was captured
            stopped = false;
        }
        recorder.release();
        recorder = null;
        hidePopup();
        if (button != null) {
            button.setText(buttonText);
        }
        File file = audioFile;
        audioFile = null;
        // A cancelled take is deleted without any listener call.
        if (cancel) {
            file.delete();
            return;
        }
        if (!stopped || duration < MIN_DURATION) {
            file.delete();
            if (recordListener != null) {
                recordListener.onRecordFail("说话时间太短");
            }
            return;
        }
        if (recordListener != null) {
            // The cap trims a late tick, so 60 150 ms becomes 60 000.
            recordListener.onRecordSuccess(file.getAbsolutePath(), Math.min(duration, MAX_DURATION));
        }
    }

    private void notifyState(RecordState state) {
        if (recordListener != null) {
            recordListener.onRecordStateChanged(state);
        }
    }

    private void showPopup() {
        // Without a window token the popup is skipped; hintView then stays null and updateHint
        // only sends state events.
        View anchor = rootView != null ? rootView : button;
        if (anchor == null || anchor.getWindowToken() == null) {
            return;
        }
        hintView = new TextView(context);
        hintView.setTextColor(Color.WHITE);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintView.setGravity(Gravity.CENTER);
        int padding = dp(16);
        hintView.setPadding(padding, padding, padding, padding);
        hintView.setMinWidth(dp(150));
        hintView.setMinHeight(dp(150));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xB3000000);
        background.setCornerRadius(dp(10));
        hintView.setBackground(background);
        popup = new PopupWindow(hintView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Not touchable, so the popup does not take the finger away from the button.
        popup.setTouchable(false);
        popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    private void hidePopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
            hintView = null;
        }
    }

    private void updateHint(long elapsed) {
        // Checked before the hintView test so that TO_TIMEOUT is sent even when there is no popup.
        if (!timeoutNotified && elapsed >= MAX_DURATION - COUNTDOWN_FROM) {
            timeoutNotified = true;
            notifyState(RecordState.TO_TIMEOUT);
        }
        if (hintView == null) {
            return;
        }
        // The shown seconds round down while the countdown rounds up. At 50 200 ms the hint reads
        // 50 seconds, with a countdown of (9800 + 999) / 1000 = 10.
        long seconds = elapsed / 1000;
        String text;
        // The cancel hint takes precedence over the countdown.
        if (toCancel) {
            text = "松开手指，取消发送";
        } else if (elapsed >= MAX_DURATION - COUNTDOWN_FROM) {
            text = (MAX_DURATION - elapsed + 999) / 1000 + "秒后将停止录音";
        } else {
            text = "手指上滑，取消发送";
        }
        hintView.setText(seconds + "\"\n" + text);
    }

    /**
     * Converts dp to pixels for this display, truncated to whole pixels.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
