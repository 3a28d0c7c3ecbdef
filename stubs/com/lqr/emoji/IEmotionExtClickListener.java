// Stand-in for LQR emoji: the panel's add and setting buttons.
package com.lqr.emoji;

import android.view.View;

public interface IEmotionExtClickListener {

    void onEmotionAddClick(View view);

    void onEmotionSettingClick(View view);
}
