package com.talvetra.base.bean;

/**
 * Message a web page sends through the JS bridge ("jsBridgeToCallAppFunc"); data carries the app
 * scheme JSON to open.
 */
public class H5BaseResponse {

    private String code;
    private String msg;
    private String data;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
