/*
 * A bottom bar of three actions, delete, store and share, that work on selected chat messages.
 * Each constructor inflates the layout and wires every action's group, icon and label to one
 * shared click handler. That handler maps the tapped view to its action and forwards it to the
 * view listener held by the SelectConfig singleton, which it reads at tap time. The bar keeps no
 * selection state of its own: callers decide through showView whether it is visible and through
 * setTabDisEnable which actions are enabled.
 */
package com.talvetra.lib_im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import com.talvetra.lib_im.R;
import com.talvetra.lib_im.select.SelectConfig;

public class ChatSelectAllView extends LinearLayout implements View.OnClickListener {

    /**
     * Each action keeps its icon, label and Group. The Group is enabled along with its action, but
     * the icon and label carry the taps and the dimming.
     */
    private ImageView storeIcon;
    private TextView storeText;
    private Group storeGroup;

    private ImageView deleteIcon;
    private TextView deleteText;
    private Group deleteGroup;


    private ImageView shareIcon;
    private TextView shareText;
    private Group shareGroup;

    /**
     * All three constructors run initViews once, so an instance built from XML or from code gets
     * the same child views and listeners.
     */
    public ChatSelectAllView(Context context) {
        super(context);
        initViews(context);
    }

    public ChatSelectAllView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ChatSelectAllView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating into this view comes first. Every findViewById below searches the inflated
        // children and would return null without it, which would then fail at the
        // setOnClickListener calls.
        inflate(context, R.layout.chat_select_all, this);
        deleteIcon = findViewById(R.id.iv1);
        storeIcon = findViewById(R.id.iv2);
        shareIcon = findViewById(R.id.iv3);
        deleteText = findViewById(R.id.tvDelete);
        storeText = findViewById(R.id.tvStore);
        shareText = findViewById(R.id.tvShare);
        deleteGroup = findViewById(R.id.btnDelete);
        storeGroup = findViewById(R.id.btnStore);
        shareGroup = findViewById(R.id.btnShare);
        deleteGroup.setOnClickListener(this);
        storeGroup.setOnClickListener(this);
        shareGroup.setOnClickListener(this);
        // A Group only lays out the views it references and never receives a tap itself, so the
        // icons and labels take the taps.
        for (View part : new View[]{deleteIcon, deleteText, storeIcon, storeText, shareIcon, shareText}) {
            part.setOnClickListener(this);
        }
        // Setting a listener makes the bar itself clickable. A tap on its background is consumed
        // here, matches no branch in onClick, and does not reach views behind the bar.
        setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity with the three groups and the views they reference. The listener is looked up again on
        // each click, and a null listener turns the tap into a no-op.
        if (v == deleteGroup || v == deleteIcon || v == deleteText) {
            if(SelectConfig.getInstance().getViewListener() != null){
                SelectConfig.getInstance().getViewListener().deleteSelectMessage();
            }

        } else if (v == storeGroup || v == storeIcon || v == storeText) {
            if(SelectConfig.getInstance().getViewListener() != null){
                SelectConfig.getInstance().getViewListener().storeSelectMessage();
            }

        } else if (v == shareGroup || v == shareIcon || v == shareText) {
            if(SelectConfig.getInstance().getViewListener() != null){
                SelectConfig.getInstance().getViewListener().shareSelectMessage();
            }
        }
    }

    public void showView(boolean isShow) {
        // GONE is used rather than INVISIBLE, so a hidden bar takes no space in its parent's
        // layout.
        this.setVisibility(isShow ? VISIBLE : GONE);
    }

    /**
     * Needs at least two values, or it throws ArrayIndexOutOfBoundsException. The first value
     * enables delete and share, and the second enables store. A false value disables that action's
     * views, so taps on them no longer reach onClick, and sets its icon and label to 0.6 alpha;
     * true restores full alpha. For example, (true, false) leaves delete and share tappable at 1.0
     * and greys store out at 0.6.
     */
    public void setTabDisEnable(boolean... isDis) {
        deleteGroup.setEnabled(isDis[0]);
        storeGroup.setEnabled(isDis[1]);
        shareGroup.setEnabled(isDis[0]);
        deleteIcon.setEnabled(isDis[0]);
        deleteText.setEnabled(isDis[0]);
        shareIcon.setEnabled(isDis[0]);
        shareText.setEnabled(isDis[0]);
        storeIcon.setEnabled(isDis[1]);
        storeText.setEnabled(isDis[1]);

        if (isDis[0]) {
            deleteIcon.setAlpha(1.0f);
            deleteText.setAlpha(1.0f);
            shareIcon.setAlpha(1.0f);
            shareText.setAlpha(1.0f);
        } else {
            deleteIcon.setAlpha(0.6f);
            deleteText.setAlpha(0.6f);
            shareIcon.setAlpha(0.6f);
            shareText.setAlpha(0.6f);
        }

        if (isDis[1]) {
            storeIcon.setAlpha(1.0f);
            storeText.setAlpha(1.0f);
        } else {
            storeIcon.setAlpha(0.6f);
            storeText.setAlpha(0.6f);
        }
    }


}
