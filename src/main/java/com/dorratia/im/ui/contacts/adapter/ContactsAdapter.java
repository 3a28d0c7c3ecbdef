/*
 * Binds a contact list to the library's multi-type adapter. Each item's type selects a layout
 * registered in the constructor, and convert fills that row. Type 0 rows show a letter header,
 * type 1 rows show a contact, and type 2 rows reuse the contact layout with item-supplied icon and
 * counter.
 */
package com.dorratia.im.ui.contacts.adapter;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talvetra.base.alioss.ObjectKeyUtils;
import com.talvetra.base.bean.UIContacts;
import com.talvetra.base.utils.ImageLoaderUtil;
import com.talvetra.custom.widget.RoundImageView;
import com.talvetra.net.http.response.UserInfoResponse;
import com.dorratia.im.R;
import com.dorratia.im.ui.contacts.fragment.HomeContactsFragment;

import java.util.List;

public class ContactsAdapter extends BaseMultiItemQuickAdapter<UIContacts, BaseViewHolder> {

    private Context context;
    /**
     * May be null; when set, it is called after every type 1 row is bound.
     */
    private HomeContactsFragment.ISelectedContactsViewFilter contactsFilter;
    /**
     * When true, type 1 rows make their checkbox visible.
     */
    private boolean selectable;

    public ContactsAdapter(Context context, List<UIContacts> data, boolean selectable,
                           HomeContactsFragment.ISelectedContactsViewFilter contactsFilter) {
        super(data);
        this.contactsFilter = contactsFilter;
        this.context = context;
        this.selectable = selectable;
        // Types 1 and 2 share one layout, so convert tells them apart by the item's type, not by
        // which views exist.
        addItemType(1, R.layout.contact_item);
        addItemType(0, R.layout.contact_letter_item);
        addItemType(2, R.layout.contact_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, UIContacts item) {
        switch (item.type) {
            case 0:
                holder.setText(R.id.letter, item.firstLetter);
                break;
            case 1:
                // In this library, setGone(id, false) sets the view to GONE, so plain contact rows
                // never show the counter.
                holder.setGone(R.id.tv_red_num, false);
                holder.setText(R.id.tv_remark_name, item.contacts.userInfo.remarkname);
                UserInfoResponse userInfo = item.contacts.userInfo;
                //加载头像
                ImageLoaderUtil.loadIMHeader(userInfo.userId, userInfo.remarkname, ObjectKeyUtils.getThumbnailByOriginal(userInfo.portrait),
                        (RoundImageView) holder.getView(R.id.avatar));
                ImageView tag = (ImageView) holder.getView(R.id.tag);
                // Only account types 1 and 2 show the tag image; any other value hides it.
                if (item.contacts.userInfo.accountType == 1 || item.contacts.userInfo.accountType == 2) {
                    tag.setVisibility(View.VISIBLE);
                } else {
                    tag.setVisibility(View.GONE);
                }
                //选择框
                CheckBox checkBox = holder.getView(R.id.checkbox);
                // The checked state is read from the item, so it follows the item as rows are
                // recycled.
                checkBox.setChecked(item.isChecked);
                if (selectable) {
                    checkBox.setVisibility(View.VISIBLE);
                }
                if (contactsFilter != null) {
                    // This runs after every other binding for the row, so any change it makes to
                    // the holder's views takes effect over them.
                    contactsFilter.onContatctsFilter(holder, item.contacts);
                }
                break;
            case 2:
                holder.setText(R.id.tv_remark_name, item.contacts.userInfo.remarkname);
                RoundImageView avatar = (RoundImageView) holder.getView(R.id.avatar);
                avatar.setImageResource(item.icon);
                avatar.setBackgroundColor(item.iconBgColor);
                // The counter shows only for a non-zero redNum: 3 shows "3", and 0 hides the view.
                holder.setGone(R.id.tv_red_num, item.redNum != 0);
                holder.setText(R.id.tv_red_num, String.valueOf(item.redNum));
                break;
            default:
                break;
        }
    }


}
