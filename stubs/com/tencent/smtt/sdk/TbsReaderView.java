// Stand-in for the X5 SDK, which downloads its browser core from its maker's servers and so can't
// run here; pages load in the system WebView (android.webkit).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Shows a local file: the text of a text-like file (its first 256 KB), otherwise the file's name
 * and size. It has no document renderer and raises no reader events.
 */
public class TbsReaderView extends FrameLayout {

    private static final List<String> TEXT_TYPES = Arrays.asList("txt", "log", "md", "csv", "json", "xml", "html", "htm");
    private static final int MAX_TEXT_BYTES = 256 * 1024;

    public interface ReaderCallback {
        void onCallBackAction(Integer actionType, Object args, Object result);
    }

    public TbsReaderView(Context context, ReaderCallback callback) {
        super(context);
    }

    /**
     * Whether a file of this type (its extension) can be shown: any file with a type.
     */
    public boolean preOpen(String fileType, boolean isTemp) {
        return fileType != null && !fileType.isEmpty();
    }

    /**
     * Shows the file at the bundle's "filePath".
     */
    public void openFile(Bundle bundle) {
        removeAllViews();
        File file = new File(bundle.getString("filePath", ""));
        TextView textView = new TextView(getContext());
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        String name = file.getName();
        String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String text = null;
        if (TEXT_TYPES.contains(type)) {
            text = readText(file);
        }
        if (text == null) {
            text = name + "\n" + Formatter.formatFileSize(getContext(), file.length());
        }
        textView.setText(text);
        textView.setTextIsSelectable(true);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(textView);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private static String readText(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) Math.min(file.length(), MAX_TEXT_BYTES)];
            int length = 0;
            int read;
            while (length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0) {
                length += read;
            }
            return new String(buffer, 0, length, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Closes the file.
     */
    public void onStop() {
        removeAllViews();
    }
}
