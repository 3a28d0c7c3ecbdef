/*
 * Holds the process-wide API and MQTT base URLs and builds them from a host string. resetAPI
 * normalizes the host, stores it in HOST, derives MQTT_HOST from it, then rebuilds the OkHttp
 * client. getHost(int) therefore returns an empty IM host until resetAPI has run.
 */
package com.talvetra.net.http.manager;

import com.talvetra.net.http.api.ApiHostUtils;
import com.talvetra.net.http.utils.LogUtils;

public class ApiConstants {
    public static String MQTT_HOST = "";
    public static String HOST = "";

    //对应的SDK版本
    public static final String VersionName = "1.3.1";


    public static final String REPORT_HOST = "http://report1.service-host.example/";


    public static String getHost(@HostType.HostTypeChecker int hostType) {
        String result;
        switch (hostType) {
            case HostType.IM:
                result = HOST;
                break;
            case HostType.REPORT:
                result = REPORT_HOST;
                break;
            default:
                // Unknown host types give an empty string rather than an error.
                result = "";
                break;
        }
        return result;
    }

    public static void resetAPI(String host) {
        String hostUrl = toFullHostUrl(host);
        if (hostUrl.endsWith(":9527/")) {
            HOST = hostUrl;
        } else if (hostUrl.endsWith(":9527")) {
            HOST = hostUrl + "/";
        } else {
            HOST = hostUrl + ":9527/";
        }
        MQTT_HOST = HOST.replace("http", "tcp").replace(":9527", ":1883");
        if (MQTT_HOST.endsWith("/")) {
            MQTT_HOST = MQTT_HOST.substring(0, MQTT_HOST.length() - 1);
        }
        LogUtils.i("zjz", "host=" + HOST + ",tcp_host=" + MQTT_HOST);
        RetrofitManager.resetOkHttpClient();
    }

    // A bare domain gets an http scheme and a random subdomain prefix
    private static String toFullHostUrl(String host) {
        String result = host;
        if (!result.contains("http")) {
            result = "http://" + ApiHostUtils.getRandomHostString(20) + "." + host;
        }
        return result;
    }

    /**
     * Applies the same port normalization as resetAPI but only returns the result, leaving HOST
     * and MQTT_HOST unchanged.
     */
    public static String getHost(String tempHost) {
        String temp = toFullHostUrl(tempHost);
        if (temp.endsWith(":9527")) {
            temp = temp + "/";
        } else if (!temp.endsWith(":9527/")) {
            temp = temp + ":9527/";
        }
        return temp;
    }


}
