/*
 * Reads the first clipboard item, hands its HTML and plain text to the callback, and wipes the
 * clipboard when the returned code is nonzero.
 */
package unnamed;

import android.content.ClipData;
import android.os.Build;

import io.openinstall.b.a;

/**
 * 检查粘贴板任务
 */
public class ClipboardCheckTask implements Runnable {

    final a callback;

    public ClipboardCheckTask(a callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null clip or one with no items ends the task with nothing done.
        ClipData clipData = a.nnUqnZznPnnssnn2nYLnKunWYnRZnhQnY2nI3nSin6nnBenlvnSCn4NnC9nccnmmnqDn1vnkYnvKnR8nFYnsOn4HnsTnq2nxBn9Bnhvn5wnsanPtneinmLn(callback);
        if (clipData != null && clipData.getItemCount() > 0) {
            ClipData.Item item = clipData.getItemAt(0);
            if (item != null) {
                String htmlStr = null;
                // getHtmlText exists only from Jelly Bean, so older devices pass null HTML.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    htmlStr = item.getHtmlText();
                }

                String textStr = item.getText() == null ? null : item.getText().toString();
                // Either string may be null; a code of 0 leaves the clipboard untouched.
                int resolveCode = callback.a(htmlStr, textStr).c();

                if (resolveCode != 0) {
                    // 处理完后就清空粘贴板
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Overwrites the clip with an empty one, plain text before Jelly Bean,
                        // where newHtmlText is unavailable.
                        a.nnUqnZznPnnssnn2nYLnKunWYnRZnhQnY2nI3nSin6nnBenlvnSCn4NnC9nccnmmnqDn1vnkYnvKnR8nFYnsOn4HnsTnq2nxBn9Bnhvn5wnsanPtneinmLn(callback, ClipData.newHtmlText(null, null, null));
                    } else {
                        a.nnUqnZznPnnssnn2nYLnKunWYnRZnhQnY2nI3nSin6nnBenlvnSCn4NnC9nccnmmnqDn1vnkYnvKnR8nFYnsOn4HnsTnq2nxBn9Bnhvn5wnsanPtneinmLn(callback, ClipData.newPlainText(null, null));
                    }
                }
            }
        }
    }
}
