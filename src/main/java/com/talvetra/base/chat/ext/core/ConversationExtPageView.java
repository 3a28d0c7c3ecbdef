/*
 * Builds a fixed grid for the slice of extensions it is given. Taps are reported with the
 * extension's position in the whole list, computed from the page index set beforehand.
 */
package com.talvetra.base.chat.ext.core;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * One page of the chat "+" panel: up to eight extensions in two rows of four, each an icon over
 * its title.
 */
public class ConversationExtPageView extends LinearLayout {

    /**
     * Eight cells make a page; the same product turns a slot into a global index.
     */
    private static final int COLUMNS = 4;
    private static final int ROWS = 2;

    public interface OnExtViewClickListener {
        /**
         * @param index the extension's index in the whole list (page index * 8 + slot)
         */
        void onExtViewClick(int index, View view);
    }

    /**
     * Read as each cell is built, so it must be set before updateExtViews.
     */
    private int pageIndex;
    /**
     * Read at tap time, so it may be set before or after the cells are built.
     */
    private OnExtViewClickListener listener;

    public ConversationExtPageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setOnExtViewClickListener(OnExtViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rebuilds every cell on each call and uses only the first eight entries. Missing slots get
     * blank views so each column keeps a quarter of the width; an empty list gives a grid of eight
     * blanks.
     */
    public void updateExtViews(List<ConversationExt> exts) {
        removeAllViews();
        for (int row = 0; row < ROWS; row++) {
            LinearLayout rowLayout = new LinearLayout(getContext());
            rowLayout.setOrientation(HORIZONTAL);
            // Height 0 with weight 1 splits the page height evenly between the two rows.
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
            for (int column = 0; column < COLUMNS; column++) {
                int slot = row * COLUMNS + column;
                View cell = slot < exts.size() ? createExtView(exts.get(slot), slot) : new View(getContext());
                rowLayout.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    private View createExtView(ConversationExt ext, int slot) {
        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = dp(8);
        cell.setPadding(0, padding, 0, padding);

        ImageView icon = new ImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // An icon id of 0 leaves the image empty, but its 56dp space stays so the titles still
        // line up.
        if (ext.iconResId() != 0) {
            icon.setImageResource(ext.iconResId());
        }
        cell.addView(icon, new LayoutParams(dp(56), dp(56)));

        TextView title = new TextView(getContext());
        title.setText(ext.title(getContext()));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        title.setTextColor(Color.parseColor("#666666"));
        title.setGravity(Gravity.CENTER);
        title.setSingleLine(true);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = dp(6);
        cell.addView(title, titleParams);

        // For example, page 2 slot 3 gives 2 * 8 + 3 = 19.
        final int index = pageIndex * COLUMNS * ROWS + slot;
        cell.setOnClickListener(v -> {
            if (listener != null) {
                listener.onExtViewClick(index, v);
            }
        });
        return cell;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
