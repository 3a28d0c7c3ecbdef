/*
 * Sends a text message in one of two ways: directly through SmsManager with no screen shown, or by
 * opening the messaging app prefilled with the recipient and body so the user can send it.
 */
package com.talvetra.base.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import java.util.List;

/**
 * 短信工具类
 */
public class SmsUtils {
    //当短信内容长度>70时，需要使用此方法发送长短信
    public static final int MAX_SMS_LENGTH = 70;
    public static final int REQUESTCODE = 100;

    /**
     * 直接调用短信接口发短信,
     * @param phone
     * @param message
     */
    public static void sendSms(Context ctx,String phone, String message) {
        SmsManager smsManager = SmsManager.getDefault();
        // One PendingIntent, built from an empty Intent and request code 100, is reused as the
        // sent callback for every part.
        PendingIntent intent = PendingIntent.getBroadcast(ctx, REQUESTCODE, new Intent(), PendingIntent.FLAG_IMMUTABLE);//申请发送短信
        // The length test counts chars, while divideMessage decides the real split; each part goes
        // out through its own sendTextMessage call rather than as one multipart send.
        if (message.length() > MAX_SMS_LENGTH) {
            List<String> messages = smsManager.divideMessage(message);
            for (String msg: messages) {
                smsManager.sendTextMessage(phone, null, msg, intent, null);
            }
        } else {
            smsManager.sendTextMessage(phone, null, message, intent, null);
        }
    }

    /**
     * 发送短信
     * @param phone
     * @param body
     */
    public static void sendSmsWithBody(Context context,String phone, String body) {
        // phone is inserted into the smsto: URI without any encoding.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        //调用系统发短信
        intent.setData(Uri.parse("smsto:"+phone));
        intent.putExtra("sms_body", body);
        context.startActivity(intent);
    }
}
