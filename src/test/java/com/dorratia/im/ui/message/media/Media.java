package com.dorratia.im.ui.message.media;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.base.chat.ChatInputPanel;
import com.talvetra.base.chat.audio.AudioRecorderPanel;
import com.talvetra.base.bean.UIMessage;
import com.talvetra.lib_im.utils.UserInfoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Media the run makes and the chat views the tests read. */
class Media {

    /** A mono 8 kHz 16-bit WAV of a 440 Hz tone, as long as asked. */
    static File wav(Context context, long millis) throws IOException {
        int samples = (int) (8000 * millis / 1000);
        byte[] out = new byte[44 + samples * 2];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(out).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples * 2).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * 440 * i / 8000.0)));
        }
        File dir = new File(context.getCacheDir(), "audio");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".wav");
        try (FileOutputStream f = new FileOutputStream(file)) {
            f.write(out);
        }
        return file;
    }

    /** Hands a finished recording to the voice panel's listener, as the recorder does on release. */
    static void record(ChatFragment chat, File file, long millis) throws Exception {
        ChatInputPanel panel = chat.getView().findViewById(R.id.inputPanel);
        AudioRecorderPanel recorder = (AudioRecorderPanel) Steps.field(panel, "audioRecorderPanel");
        ((AudioRecorderPanel.OnRecordListener) Steps.field(recorder, "recordListener"))
                .onRecordSuccess(file.getAbsolutePath(), millis);
    }

    /** The file under a folder whose name is the object key's last segment. */
    static File find(File dir, String objectKey) {
        String name = objectKey.substring(objectKey.lastIndexOf('/') + 1);
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            File hit = f.isDirectory() ? find(f, objectKey) : f.getName().equals(name) ? f : null;
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** The newest message of a type in the chat's list. */
    static UIMessage last(ChatFragment chat, int msgType) {
        List<UIMessage> data = chat.getPresent().getChatMsgAdapter().getData();
        for (int i = data.size() - 1; i >= 0; i--) {
            if (data.get(i).message != null && data.get(i).message.msgType == msgType) {
                return data.get(i);
            }
        }
        return null;
    }

    /** Clicks a view of a message's row in the chat's list. */
    static void clickItem(ChatFragment chat, UIMessage message, int viewId) {
        itemView(chat, message, viewId).performClick();
    }

    /** Long-presses a view of a message's row in the chat's list. */
    static void longClickItem(ChatFragment chat, UIMessage message, int viewId) {
        View view = itemView(chat, message, viewId);
        press(chat.getActivity(), view);
        view.performLongClick();
    }

    /** The finger going down on a view, as a long press starts; the screen keeps that event. */
    static void press(android.app.Activity activity, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent down = android.view.MotionEvent.obtain(now, now,
                android.view.MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0);
        activity.dispatchTouchEvent(down);
        android.view.MotionEvent cancel = android.view.MotionEvent.obtain(now, now,
                android.view.MotionEvent.ACTION_CANCEL, at[0] + 5, at[1] + 5, 0);
        activity.dispatchTouchEvent(cancel);
    }

    private static View itemView(ChatFragment chat, UIMessage message, int viewId) {
        int position = chat.getPresent().getChatMsgAdapter().getData().indexOf(message);
        RecyclerView list = chat.getView().findViewById(R.id.msgRecyclerView);
        return holder(list, position + chat.getPresent().getChatMsgAdapter().getHeaderLayoutCount())
                .itemView.findViewById(viewId);
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        AppHost.layout(list);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The row of the conversation list whose session key names the given id. */
    static View row(RecyclerView sessions, String id) {
        com.chad.library.adapter.base.BaseQuickAdapter<?, ?> adapter =
                (com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) sessions.getAdapter();
        for (int i = 0; i < adapter.getData().size(); i++) {
            com.talvetra.net.http.response.SessionListResponse s =
                    (com.talvetra.net.http.response.SessionListResponse) adapter.getData().get(i);
            if (s.sessionKey != null && s.sessionKey.contains(id)) {
                RecyclerView.ViewHolder h = holder(sessions, i + adapter.getHeaderLayoutCount());
                return h == null ? null : h.itemView;
            }
        }
        return null;
    }

    /** Whether the object storage holds an object, read as the receiver reads media. */
    static boolean stored(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("HEAD");
        return c.getResponseCode() == 200;
    }
}
