/*
 * Holds a group QR code string and its expiry time as text.
 */
package com.talvetra.net.http.response;

/**
 * "expireTime":  "2019-03-12 14:46:02".
 */
public class GroupQrcodeResponse {
    public String qrCode;
    public String expireTime;
}
