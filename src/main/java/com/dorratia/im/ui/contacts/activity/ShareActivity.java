/*
 * Collects what to share from the launch intent into one text and a list of file paths, shows it
 * as a preview, and on the button press opens the system chooser with a send intent.
 * initIntentData fills text and filePaths, and initView reads both, so it must run after. The
 * button handler passes the same two values to buildShareIntent. That method is static and takes
 * any Context, so it needs nothing from this activity's state.
 */
package com.dorratia.im.ui.contacts.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.talvetra.base.bean.SchemeBean;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.MimeTypeUtils;
import com.dorratia.im.R;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Hands content to other apps through the system share sheet (route "/app/activity/share").
 * Takes "parcelableData" / "listParcelableData" (SchemeBean.ShareExt: text, or a file path) or a
 * plain "text" extra, shows what will be shared and opens the share sheet from its one button.
 * {@link #buildShareIntent} is also used by SelectChatActivity.
 */
public class ShareActivity extends BaseUIActivity {

    private String text;
    /**
     * Holds only paths that named an existing regular file when the intent was read; other paths
     * are dropped without notice.
     */
    private final List<String> filePaths = new ArrayList<>();

    @Override
    public BaseMvpPresent ProvidePresent() {
        return null;
    }

    @Override
    public int getContentViewId() {
        return R.layout.activity_share;
    }

    @Override
    public CharSequence getBarTitle() {
        return getString(R.string.app_share_title);
    }

    @Override
    public void initIntentData() {
        Intent intent = getIntent();
        StringBuilder builder = new StringBuilder();
        // The plain "text" extra comes first, then each text item on its own line: "hi" followed
        // by items "a" and "b" gives "hi\na\nb".
        if (!TextUtils.isEmpty(intent.getStringExtra("text"))) {
            builder.append(intent.getStringExtra("text"));
        }
        List<SchemeBean.ShareExt> exts = new ArrayList<>();
        SchemeBean.ShareExt ext = intent.getParcelableExtra("parcelableData");
        if (ext != null) {
            exts.add(ext);
        }
        ArrayList<SchemeBean.ShareExt> list = intent.getParcelableArrayListExtra("listParcelableData");
        if (list != null) {
            exts.addAll(list);
        }
        for (SchemeBean.ShareExt item : exts) {
            if (item == null) {
                continue;
            }
            // Any item whose type is not "text" is treated as a file, whatever its type says.
            if ("text".equals(item.type)) {
                if (!TextUtils.isEmpty(item.text)) {
                    if (builder.length() > 0) {
                        builder.append('\n');
                    }
                    builder.append(item.text);
                }
            } else if (!TextUtils.isEmpty(item.filepath) && new File(item.filepath).isFile()) {
                filePaths.add(item.filepath);
            }
        }
        text = builder.toString();
    }

    @Override
    public void initView() {
        TextView preview = findViewById(R.id.share_preview);
        // Builds the preview as the text followed by one file name per line; it shows names only,
        // never full paths.
        StringBuilder summary = new StringBuilder(text == null ? "" : text);
        for (String path : filePaths) {
            if (summary.length() > 0) {
                summary.append('\n');
            }
            summary.append(new File(path).getName());
        }
        preview.setText(summary);
    }

    /**
     * Bound to share_to_other_app by ShareActivity_ViewBinding.
     */
    public void onViewClicked(View view) {
        // Only the share button is handled; clicks from any other view are ignored.
        if (view.getId() != R.id.share_to_other_app) {
            return;
        }
        Intent intent = buildShareIntent(this, text, filePaths);
        // A null intent means there was no text and no file that still exists.
        if (intent == null) {
            ToastUtils.show(getString(R.string.app_share_nothing));
            return;
        }
        startActivity(Intent.createChooser(intent, getString(R.string.app_share_to_other_app)));
    }

    /**
     * A send intent for the text and the files (through the app's FileProvider), or null when
     * there is neither; one file gives ACTION_SEND, several ACTION_SEND_MULTIPLE.
     */
    public static Intent buildShareIntent(Context context, String text, List<String> paths) {
        ArrayList<Uri> uris = new ArrayList<>();
        String mimeType = null;
        if (paths != null) {
            for (String path : paths) {
                File file = new File(path);
                // Checked again at share time, because a file can be removed between reading the
                // intent and pressing the button.
                if (!file.isFile()) {
                    continue;
                }
                // FileProvider throws IllegalArgumentException unless a provider with this
                // authority, the package name plus ".provider", is declared and its paths cover
                // the file.
                uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file));
                String type = MimeTypeUtils.getMIMEType(path);
                if (mimeType == null) {
                    mimeType = type;
                } else if (!TextUtils.equals(mimeType, type)) {
                    mimeType = "*/*";
                }
            }
        }
        if (uris.isEmpty() && TextUtils.isEmpty(text)) {
            return null;
        }
        Intent intent;
        if (uris.isEmpty()) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
        } else if (uris.size() == 1) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
            intent.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        } else {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            intent.setType(TextUtils.isEmpty(mimeType) ? "*/*" : mimeType);
        }
        // Text goes with the files too, as EXTRA_TEXT next to EXTRA_STREAM.
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        // Without this read grant the receiving app cannot open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
