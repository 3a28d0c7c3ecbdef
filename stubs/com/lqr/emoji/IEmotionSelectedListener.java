// Stand-in for LQR emoji: picks from the emotion panel. An emoji key is its code point written as
// "0x1F600"; the delete key is "/DEL".
package com.lqr.emoji;

public interface IEmotionSelectedListener {

    void onEmojiSelected(String key);

    void onStickerSelected(String categoryName, String stickerName, String stickerBitmapPath);
}
