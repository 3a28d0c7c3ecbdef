/*
 * Binds the fragment's mRvGroups field to the rv_groups view found under the given root, and
 * clears it on unbind. The target reference is dropped on unbind, so a second unbind throws
 * IllegalStateException.
 */
package com.dorratia.im.ui.contacts.fragment;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dorratia.im.R;

public class GroupContactsFragment_ViewBinding implements Unbinder {
    private GroupContactsFragment target;

    @UiThread
    public GroupContactsFragment_ViewBinding(GroupContactsFragment target,
            View source) {
        this.target = target;

        // Throws if rv_groups is missing or is not a RecyclerView; the field description names it
        // in that error.
        target.mRvGroups = Utils.findRequiredViewAsType(source,
                R.id.rv_groups, "field 'mRvGroups'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        GroupContactsFragment target = this.target;
        if (target
                == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mRvGroups = null;
    }
}
