/*
 * List item for a chat-picking list that renders either as a section title row or as a session
 * row. getItemType returns type to the multi-type adapter.
 */
package com.talvetra.base.bean;

import android.text.TextUtils;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.talvetra.net.http.response.SessionListResponse;

public class SelectChatBean implements MultiItemEntity {

    public SessionListResponse session;
    public String nickname;
    public String remarkname;

    public int type = IType.CONTENT;

    @Override
    public int getItemType() {
        return type;
    }

    public String title;

    public SelectChatBean(){

    }

    /**
     * Only a non-empty title switches the row to TITILE. A null or empty title keeps the CONTENT
     * default.
     */
    public  SelectChatBean(String title){
        this.title = title;
        if (!TextUtils.isEmpty(title)){
            type = IType.TITILE;
        }
    }

    public interface IType {
        int TITILE = 1;
        int CONTENT = 2;

    }
}
