/*
 * Tip message content identified by an integer tipType, with optional plain text in tipText and a
 * JSON payload in tipJson. digest(fromUserId, context) picks a summary by tipType. Some types
 * return a fixed label or tipText directly, types 5 and 6 pass tipText to
 * IMUtils.getGroupManagerContent, and types 9 to 15 go through tipText(...). That method formats
 * localized strings and writes the result back into the tipText field.
 */
package com.talvetra.lib_im.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.lib_im.R;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;

public class TipMessageContent extends MessageContent  implements Parcelable {
    public int tipType;
    public String tipJson;
    public String tipText;


    public TipMessageContent() {

    }


    protected TipMessageContent(Parcel in) {
        super(in);
        // The read order is tipType, tipText, tipJson, matching writeToParcel even though the
        // fields are declared in a different order.
        tipType = in.readInt();
        tipText = in.readString();
        tipJson = in.readString();

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeInt(tipType);
        dest.writeString(tipText);
        dest.writeString(tipJson);
    }

    public static final Creator<TipMessageContent> CREATOR = new Creator<TipMessageContent>() {
        @Override
        public TipMessageContent createFromParcel(Parcel source) {
            return new TipMessageContent(source);
        }

        @Override
        public TipMessageContent[] newArray(int size) {
            return new TipMessageContent[size];
        }
    };

    /**
     * Returns null. The text-producing logic is in the two-argument digest below.
     */
    @Override
    public String digest(String userId) {
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String digest(String fromUserId, Context context) {
        if( tipType==1){
            return "[加好友成功]";
        }else if( tipType ==2 || tipType == 3 || tipType == 4 || tipType == 7
                || tipType == 8){
            if(!TextUtils.isEmpty(tipText)){
                return tipText;
            }
        } else if( tipType == 5 || tipType == 6){
            // 设置或取消管理员
            if(!TextUtils.isEmpty(tipText)){
                return IMUtils.getGroupManagerContent(tipText);
            }
        }else if( tipType == 9){
            // Type 9 passes isForbid true and type 10 below passes false. Both reach the JSON
            // branch of tipText but use opposite format strings, and types 11 to 15 ignore the
            // flag.
            return tipText( fromUserId,  context,  true);
        } else if(tipType == 10 || tipType == 11 || tipType == 12
                || tipType == 15 || tipType == 13 || tipType == 14){
            return tipText( fromUserId,  context,  false);
        }
        // Reached for any tipType outside 1 to 15, and also when types 2 to 8 carry an empty
        // tipText, because those branches only return on non-empty text.
        return "[未知类型提示消息]";
    }

    /**
     * For types 11 to 15, fills a format string with the you string when fromUserId equals the
     * current user, or with the admin string otherwise. Any other type goes to the JSON branch.
     * Every formatting branch overwrites the tipText field, so the computed text replaces the
     * received text for later calls and for parcelling.
     */
    public String tipText(String fromUserId,Context context,boolean isForbid){
        if(tipType == 11){
            if(TextUtils.equals(UserInfoUtil.getUserId(),fromUserId) ){
                tipText = String.format(context.getString(R.string.top_msg_format), context.getResources().getString(R.string.you));
            }else {
                tipText = String.format(context.getString(R.string.top_msg_format),context.getResources().getString(R.string.admin_manage));
            }
        }else if(tipType == 12){
            if(TextUtils.equals(UserInfoUtil.getUserId(),fromUserId) ){
                tipText = String.format(context.getString(R.string.cancel_top_msg_format),context.getResources().getString(R.string.you));
            }else {
                tipText = String.format(context.getString(R.string.cancel_top_msg_format), context.getResources().getString(R.string.admin_manage));
            }
        }
        else if(tipType == 15){
            if(TextUtils.equals(UserInfoUtil.getUserId(),fromUserId) ){
                tipText = String.format(context.getString(R.string.clear_top_msg_format),context.getResources().getString(R.string.you) );
            }else {
                tipText = String.format(context.getString(R.string.clear_top_msg_format), context.getResources().getString(R.string.admin_manage));
            }
        }
        else if(tipType == 13){
            if(TextUtils.equals(UserInfoUtil.getUserId(),fromUserId) ){
                tipText =String.format(context.getString(R.string.protect_msg_format),context.getResources().getString(R.string.you));
            }else {
                tipText = String.format(context.getString(R.string.protect_msg_format),context.getResources().getString(R.string.admin_manage));
            }
        }
        else if(tipType == 14){
            if(TextUtils.equals(UserInfoUtil.getUserId(),fromUserId) ){
                tipText = String.format(context.getString(R.string.cancel_protect_msg_format),context.getResources().getString(R.string.you));
            }else {
                tipText = String.format(context.getString(R.string.cancel_protect_msg_format), context.getResources().getString(R.string.admin_manage));
            }
        }
        else{
            // Without JSON there is nothing to format, so the stored tipText is returned
            // unchanged.
            if(TextUtils.isEmpty(tipJson)){
                return tipText;
            }
            try{
                // tipJson is parsed as a TipGroupManager. If parsing or formatting throws, the
                // catch returns tipText as it stood.
                TipGroupManager model = GsonUtils.fromJson(tipJson, TipGroupManager.class);
                // If the current user sent the tip, the target's nickname and you fill the format.
                // If the current user is the userId in the JSON, you and the admin string fill it.
                // If neither matches, tipText is left as received. Example: the current id equals
                // model.userId and isForbid is true, which gives forbid_msg_format filled with you
                // and admin_manage.
                if(TextUtils.equals(UserInfoUtil.getUserId(),fromUserId) ){
                    if(isForbid){
                        tipText = String.format(context.getString(R.string.forbid_msg_format),model.nickName,context.getResources().getString(R.string.you));
                    }else {
                        tipText = String.format(context.getString(R.string.un_forbid_msg_format),model.nickName,context.getResources().getString(R.string.you));
                    }
                }
                else if(TextUtils.equals(UserInfoUtil.getUserId(),model.userId) ){
                    if(isForbid){
                        tipText = String.format(context.getString(R.string.forbid_msg_format),context.getResources().getString(R.string.you),context.getResources().getString(R.string.admin_manage));
                    }else {
                        tipText = String.format(context.getString(R.string.un_forbid_msg_format),context.getResources().getString(R.string.you),context.getResources().getString(R.string.admin_manage));
                    }
                }
            }catch (Exception e){
                return tipText;
            }
        }
        return tipText;
    }
}
