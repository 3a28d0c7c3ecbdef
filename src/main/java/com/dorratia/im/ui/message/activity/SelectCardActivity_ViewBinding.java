/*
 * Links SelectCardActivity's avatar, nickname and own-card fields to their views by id, and sets
 * them back to null on unbind.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talvetra.custom.widget.RoundImageView;
import com.dorratia.im.R;

public class SelectCardActivity_ViewBinding implements Unbinder {


    private SelectCardActivity target;

    public SelectCardActivity_ViewBinding(SelectCardActivity target) {
        // The window's decor view is the search root, so the content view must already be set or
        // the lookups fail.
        this(target, target.getWindow().getDecorView());
    }

    public SelectCardActivity_ViewBinding(SelectCardActivity target, View source) {

        this.target = target;

        // A required lookup fails at once if the id is missing or the view has another type.
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", RoundImageView.class);
        target.tvNickname = Utils.findRequiredViewAsType(source, R.id.tv_nickname, "field 'tvNickname'", TextView.class);
        target.myCard = Utils.findRequiredViewAsType(source, R.id.my_card, "field 'myCard'", ConstraintLayout.class);
    }

    @Override
    public void unbind() {
        SelectCardActivity target = this.target;
        // A second call to unbind throws instead of clearing twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.ivAvatar = null;
        target.tvNickname = null;
        target.myCard = null;

    }
}
