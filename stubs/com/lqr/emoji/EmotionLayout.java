// Stand-in for LQR emoji: the emotion panel, built in code: a grid of Unicode emoji and a bottom
// bar with add, setting and delete buttons.
package com.lqr.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class EmotionLayout extends LinearLayout {

    private static final int[][] EMOJI_RANGES = {
            {0x1F600, 0x1F64F}, {0x1F44D, 0x1F44F}, {0x1F44A, 0x1F44C},
            {0x1F493, 0x1F49F}, {0x1F31E, 0x1F31F}, {0x1F339, 0x1F33A}, {0x1F381, 0x1F382},
            {0x1F389, 0x1F38A}, {0x1F4AA, 0x1F4AA}, {0x1F525, 0x1F525}, {0x2764, 0x2764}};

    private final List<Integer> emojis = new ArrayList<>();
    private final TextView addButton;
    private final TextView settingButton;
    private IEmotionSelectedListener emotionSelectedListener;
    private IEmotionExtClickListener emotionExtClickListener;

    public EmotionLayout(Context context) {
        this(context, null);
    }

    public EmotionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (int[] range : EMOJI_RANGES) {
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                if (!emojis.contains(codePoint)) {
                    emojis.add(codePoint);
                }
            }
        }

        // This panel has only this emoji grid, so onStickerSelected is never called. LQR's emotion
        // panel also shows sticker tabs, and picks from those are reported through
        // onStickerSelected.
        GridView grid = new GridView(context);
        grid.setNumColumns(8);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        grid.setSelector(android.R.color.transparent);
        grid.setAdapter(new EmojiAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (emotionSelectedListener != null) {
                    emotionSelectedListener.onEmojiSelected("0x" + Integer.toHexString(emojis.get(position)).toUpperCase());
                }
            }
        });
        addView(grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        addButton = barButton(context, "+");
        addButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emotionExtClickListener != null) {
                    emotionExtClickListener.onEmotionAddClick(v);
                }
            }
        });
        bar.addView(addButton);
        View space = new View(context);
        bar.addView(space, new LayoutParams(0, 1, 1));
        settingButton = barButton(context, "\u2699");
        settingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emotionExtClickListener != null) {
                    emotionExtClickListener.onEmotionSettingClick(v);
                }
            }
        });
        bar.addView(settingButton);
        TextView deleteButton = barButton(context, "\u232B");
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (emotionSelectedListener != null) {
                    emotionSelectedListener.onEmojiSelected("/DEL");
                }
            }
        });
        bar.addView(deleteButton);
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(44)));
    }

    private TextView barButton(Context context, String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        button.setLayoutParams(new LayoutParams(dp(56), ViewGroup.LayoutParams.MATCH_PARENT));
        return button;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setEmotionSelectedListener(IEmotionSelectedListener listener) {
        this.emotionSelectedListener = listener;
    }

    public void setEmotionExtClickListener(IEmotionExtClickListener listener) {
        this.emotionExtClickListener = listener;
    }

    public void setEmotionAddVisible(boolean visible) {
        addButton.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setEmotionSettingVisible(boolean visible) {
        settingButton.setVisibility(visible ? VISIBLE : GONE);
    }

    private class EmojiAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return emojis.size();
        }

        @Override
        public Object getItem(int position) {
            return emojis.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = (TextView) convertView;
            if (cell == null) {
                cell = new TextView(parent.getContext());
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, dp(44)));
            }
            cell.setText(new String(Character.toChars(emojis.get(position))));
            return cell;
        }
    }
}
