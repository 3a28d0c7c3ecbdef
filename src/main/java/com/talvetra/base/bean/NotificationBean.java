/*
 * Plain data holder for a pushed notification's id, display type and extras.
 */
package com.talvetra.base.bean;

public class NotificationBean {
    public String msg_id;// 通知id
    public String display_type; // 通知展示类型
    public NotificationExtra extra;
}
