/*
 * List item for a contacts list whose type chooses a letter, contact or header row. It carries the
 * contact, icon, badge count and check state. setRemarkName writes the remark into the nested user
 * info and refreshes the sort letter.
 */
package com.talvetra.base.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talvetra.base.utils.HanYuPinYinUtils;
import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.net.http.response.UserInfoResponse;

public class UIContacts implements MultiItemEntity {

    @Override
    public int getItemType() {
        return type;
    }
    /**
     * Stored as a byte but returned widened to int by getItemType.
     */
    public byte type = TYPE.CONTACT;
    public String firstLetter;
    public Contacts contacts;
    public int icon;
    public int iconBgColor;
    public int redNum;

    /**
     * A null or empty remark is stored as "". Missing Contacts or user info objects are created
     * first, so the assignment never hits null. firstLetter is recomputed from the pinyin head of
     * the first character, upper-cased, only for a non-empty remark; an empty remark leaves the
     * previous letter.
     */
    public void setRemarkName(String remarkName) {
        if(TextUtils.isEmpty(remarkName)){
            remarkName = "";
        }
        if(contacts == null){
            contacts = new Contacts();
        }
        if(contacts.userInfo == null){
            contacts.userInfo = new UserInfoResponse();
        }

        contacts.userInfo.remarkname = remarkName;
        if(remarkName.length()>0){
            firstLetter = HanYuPinYinUtils.getPinYinHeadChar(remarkName.substring(0,1)).toUpperCase();
        }
    }
    public boolean isChecked;
    public boolean isFriend;

    public interface TYPE {
        int LETTER = 0;
        int CONTACT = 1;
        int HEADER = 2;
    }
}
