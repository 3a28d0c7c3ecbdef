/*
 * Collects optional text, background and title-visibility settings in package-private fields that
 * DeleteDialog's builder constructor reads. Each setter returns the builder for chaining, and
 * build hands this instance to a new DeleteDialog.
 */
package com.dorratia.im.widget.dialog;

import android.content.Context;

public class DeleteDialogBuilder {
    String titleText;
    String contentText;
    String cancelText;
    String deleteText;
    /**
     * Zero means no resource, so the dialog keeps the layout's own button background.
     */
    int cancelBackground = 0;
    int deleteBackground = 0;
    /**
     * The title shows unless it is turned off; for example, setTitleVisible(false) hides it and
     * leaves the split line invisible.
     */
    boolean titleVisible = true;

    public DeleteDialogBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public DeleteDialogBuilder setContentText(String contentText) {
        this.contentText = contentText;
        return this;
    }

    public DeleteDialogBuilder setCancelText(String cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public DeleteDialogBuilder setDeleteText(String deleteText) {
        this.deleteText = deleteText;
        return this;
    }

    public DeleteDialogBuilder setTitleVisible(boolean titleVisible) {
        this.titleVisible = titleVisible;
        return this;
    }

    public DeleteDialogBuilder setCancelBackground(int cancelBackground) {
        this.cancelBackground = cancelBackground;
        return this;
    }

    public DeleteDialogBuilder setDeleteBackground(int deleteBackground) {
        this.deleteBackground = deleteBackground;
        return this;
    }

    public DeleteDialog build(Context context) {
        return new DeleteDialog(context, this);
    }

}
