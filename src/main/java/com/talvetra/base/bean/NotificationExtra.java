/*
 * Plain public fields carried in a notification's extra payload.
 */
package com.talvetra.base.bean;

public class NotificationExtra {
    public String appScheme;
    public String badge;
    public String brand;
}
