/*
 * Lets the user pick any openable file from the system picker once storage permission is granted,
 * then sorts the chosen file by its extension. pickFile asks for the permission group and launches
 * the picker with request code 100. onActivityResult acts only on an OK result with that code. It
 * resolves the returned Uri to a path, shows a toast when no path comes back, and maps the
 * extension to a numeric type.
 */
package com.talvetra.base.chat.ext;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.talvetra.base.chat.annotation.ExtContextMenuItem;
import com.talvetra.base.chat.ext.core.ConversationExt;
import com.talvetra.lib_im.R;
import com.talvetra.lib_im.utils.FileUtils;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * 文件
 */
public class FileExt extends ConversationExt {

    @Override
    public int iconResId() {
        return R.drawable.ic_func_file;
    }

    @Override
    public String title(Context context) {
        return getString(R.string.file);
    }

    @Override
    public int priority() {
        return 100;
    }

    @ExtContextMenuItem(title = "文件")
    public void pickFile(View itemView, Activity activity) {
        // STORAGE is a permission group, so the callback can report a partial grant. The picker
        // opens only when every requested permission was granted.
        XXPermissions.with(activity).permission(Permission.Group.STORAGE).request(new OnPermission() {
            @Override
            public void hasPermission(List<String> permissions, boolean all) {
                if (all) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");//无类型限制
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Request code 100 must match the check in onActivityResult; if the two
                    // differ, the picked file is silently ignored.
                    startActivityForResult(intent, 100);
                } else {
                    // This branch means a partial grant: some storage permissions were refused, so
                    // the same denial toast as noPermission is shown.
                    ToastUtils.show(getString(R.string.permission_deny));
                }
            }

            @Override
            public void noPermission(List<String> denied, boolean quick) {
                ToastUtils.show(getString(R.string.permission_deny));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks return here, before data is read.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 100) {
            Uri uri = data.getData();
            // activity is the field inherited from the base class. TextUtils.isEmpty below treats
            // both null and "" as a path that could not be resolved.
            String path = FileUtils.getPath(activity, uri);
            if (TextUtils.isEmpty(path)) {
                Toast.makeText(activity, getString(R.string.select_file_error), Toast.LENGTH_SHORT).show();
                return;
            }
            // The extension runs from the last dot to the end and keeps the dot.
            // "/sdcard/Download/clip.mp4" gives ".mp4" and type 8. "/a.b/file", with a dot only in
            // a folder name, gives ".b/file". A path with no dot gives "".
            int dotIndex = path.lastIndexOf(".");
            String substring = dotIndex >= 0 ? path.substring(dotIndex) : "";
            new File(path);
            int type = -1;
            // Matching is exact and case-sensitive, so ".JPG", ".b/file", "" or any unlisted
            // extension leaves type at -1.
            switch (substring) {
                case ".png": {
                    type = 0;
                    break;
                }
                case ".jpg": {
                    type = 1;
                    break;
                }
                case ".jpeg": {
                    type = 2;
                    break;
                }
                case ".gif": {
                    type = 3;
                    break;
                }
                case ".3gp": {
                    type = 4;
                    break;
                }
                case ".mpg": {
                    type = 5;
                    break;
                }
                case ".mpeg": {
                    type = 6;
                    break;
                }
                case ".mpe": {
                    type = 7;
                    break;
                }
                case ".mp4": {
                    type = 8;
                    break;
                }
                case ".avi": {
                    type = 9;
                    break;
                }
            }
            switch (type) {
                default:
                    break;
            }
        }
    }

    private static final String[] allowedMimeTypes = {"image/gif", "image/bmp", "image/jpeg", "image/png", "application/octet-stream", "video/x-ms-wmv", "video/x-ms-asf", "application/vnd.rn-realmedia", "video/quicktime", "video/mp4", "video/avi", "video/msvideo", "video/x-msvideo", "audio/wav", "audio/x-wav", "audio/mpeg3", "audio/x-mpeg-3", "text/plain", "application/msword", "application/kswps", "application/kset", "application/ksdps", "application/excel", "application/vnd.ms-excel", "application/x-excel", "application/x-msexcel", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/mspowerpoint", "application/powerpoint", "application/vnd.ms-powerpoint", "application/x-mspowerpoint", "application/pdf", "application/x-rar-compressed", "application/x-compressed", "application/x-zip-compressed", "application/zip", "multipart/x-zip", "application/vnd.microsoft.portable-executable", "text/html", "application/x-iso9660-image", "application/vnd.android.package-archive", "application/octet-stream.ipa"};
}
