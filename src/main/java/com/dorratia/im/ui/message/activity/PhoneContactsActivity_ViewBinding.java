/*
 * Finds the rv_phone_contacts view, either in the activity's decor view or in a given root, and
 * stores it in mRvPhoneContacts; it fails if the view is missing or has another type. unbind
 * clears the field.
 */
package com.dorratia.im.ui.message.activity;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;

/**
 * 通讯录
 */
public class PhoneContactsActivity_ViewBinding implements Unbinder {
    private PhoneContactsActivity target;

    public PhoneContactsActivity_ViewBinding(PhoneContactsActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public PhoneContactsActivity_ViewBinding(PhoneContactsActivity target, View source) {
        this.target = target;
        target.mRvPhoneContacts = Utils.findRequiredViewAsType(source, R.id.rv_phone_contacts, "field 'mRvPhoneContacts'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PhoneContactsActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.mRvPhoneContacts = null;
    }
}
