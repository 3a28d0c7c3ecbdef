/*
 * Plain holder for the fields of an app launch report: event, ids, creation time, device, OS and
 * app version.
 */
package com.talvetra.net.http.okhttp.requestbean;

/***    程序启动数据上报请求参数类
 */
public class LaunchReportParam {
    public String event;
    public String distinctId;
    public String createTime;
    public String manufacturer;//手机厂商
    public String model;//手机型号
    public String osVersion;//系统版本
    public String os;//系统平台
    public  String appVersion;//  版本号
}
