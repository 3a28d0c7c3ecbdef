// Stand-in for PictureSelector: colours of the picker (title bar, text, selection mark).
package com.luck.picture.lib.style;

public class PictureSelectorUIStyle {

    public int titleBarColor = 0xFF393A3E;
    public int titleTextColor = 0xFFFFFFFF;
    public int accentColor = 0xFF07C160;
    public int backgroundColor = 0xFF1E1E1E;

    public static PictureSelectorUIStyle ofNewStyle() {
        return new PictureSelectorUIStyle();
    }
}
