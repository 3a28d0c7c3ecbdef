/*
 * Builds the fields an HTTP request sends: it adds device, app and session fields to the caller's
 * map, signs the values with an uppercase MD5 over a fixed string, and, for interfaces named in
 * the encode_interface string array, replaces all fields with one DES-encrypted requestData field.
 * In commonParam, sign calls buildSignString, which fills in the common fields through
 * getCommonParams before joining the values, so the map already holds them when sign is added.
 * getDesEncode and h5Sign sign or encrypt only the fields they are given, without adding common
 * ones.
 */
package com.talvetra.base.utils;

import android.os.Build;
import android.text.TextUtils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.Utils;
import com.talvetra.base.BaseApplication;
import com.talvetra.base.R;
import com.talvetra.lib_im.utils.AndroidUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.utils.DESUtil;
import com.talvetra.net.http.utils.LogUtils;
import com.talvetra.net.http.utils.MD5Util;
import com.dorratia.encrypt.LibEncrypt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SignUtil {

    /**
     * Read once when the class is first loaded, so the application context must already be
     * available by then.
     */
    private static final List<String> encodeInterfaces = Arrays.asList(Utils.getApp().getResources().getStringArray(R.array.encode_interface));

    /**
     * params must be non-null and writable: the common fields and sign are added to it in place,
     * and for a listed interface it is emptied to hold only requestData. The same map is returned.
     */
    public static Map<String,String> commonParam(Map<String,String> params, String nameInterface){
        String sign = sign(params, StringUtil.getInterfaceName(nameInterface));
        params.put("sign",sign);
        // The list check uses nameInterface as passed in, while the signature above used the name
        // returned by StringUtil.getInterfaceName.
        if (encodeInterfaces.contains(nameInterface)){
            String postParam = StringUtil.getPostParam(params);
            String thirdConfigEncryptKey = LibEncrypt.getThirdConfigEncryptKey(BaseApplication.getApp());
            String desEncode = DESUtil.getInstance().desEncode(postParam, thirdConfigEncryptKey);
            params.clear();
            params.put("requestData",desEncode);
        }
        return params;
    }


    /**
     * Copies the non-empty fields in sorted key order, drops any existing sign, appends the given
     * sign last, then encrypts. An interface that is not in the list yields an empty string, not
     * plain text.
     */
    public static String getDesEncode(Map<String,String> params,String sign, String nameInterface){
        List<String> allKeys = new LinkedList<>(params.keySet());
        Collections.sort(allKeys);
        Map<String, String> allParam = new LinkedHashMap<>();
        for (String key : allKeys) {
            if (!"sign".equalsIgnoreCase(key)) {
                if (!TextUtils.isEmpty(params.get(key))) {
                    allParam.put(key, params.get(key));
                }
            }
        }
        allParam.put("sign",sign);
        if (encodeInterfaces.contains(nameInterface)){
            String postParam = StringUtil.getPostParam(allParam);
            String thirdConfigEncryptKey = LibEncrypt.getThirdConfigEncryptKey(BaseApplication.getApp());
            return DESUtil.getInstance().desEncode(postParam, thirdConfigEncryptKey);
        }
        return "";
    }

    /**
     * Because buildSignString adds a fresh millisecond timestamp t to the map, two calls on the
     * same map give different signatures.
     */
    public static String sign(Map<String, String> params, String nameInterface) {
        String signStr = buildSignString(params, nameInterface);
        final String signMd5 = MD5Util.Md5(signStr);
        LogUtils.i("signUtil","Md5后：" + signMd5);
        return signMd5.toUpperCase();
    }

    /**
     * Unlike sign, this adds no common fields and appends only the part of nameInterface after the
     * last slash, so user/get/info contributes info.
     */
    public static String h5Sign(Map<String, String> params, String nameInterface) {
        List<String> allKeys = new LinkedList<>(params.keySet());
        Collections.sort(allKeys);
        StringBuilder signedStr = new StringBuilder();
        for (String key : allKeys) {
            if (!"sign".equalsIgnoreCase(key)) {
                if (!TextUtils.isEmpty(params.get(key))) {
                    signedStr.append(encodeString(params.get(key)));
                }
            }
        }
        signedStr.append(LibEncrypt.getSignKey(BaseApplication.getApp()));
        String[] split = nameInterface.split("/");
        signedStr.append(split[split.length - 1]);
        String s = signedStr.toString().replaceAll("\\+", "%20");
        String signMd5 = MD5Util.Md5(s);
        LogUtils.i("imdata","Md5后：" + signMd5);
        return signMd5.toUpperCase();
    }

    /**
     * Only values go into the string, ordered by their keys' case-sensitive String order, so ip
     * comes before s_cid, then sessionId, then t. Empty values are skipped, as is a sign key in
     * any letter case. The sign key and the interface name are appended after the values.
     */
    private static String buildSignString(Map<String, String> params, String nameInterface) {
        Map<String, String> commonParams = getCommonParams(params);
        List<String> allKeys = new LinkedList<>(commonParams.keySet());
        Collections.sort(allKeys);
        StringBuilder signedStr = new StringBuilder();
        for (String key : allKeys) {
            if (!"sign".equalsIgnoreCase(key)) {
                if (!TextUtils.isEmpty(commonParams.get(key))) {
                    signedStr.append(encodeString(commonParams.get(key)));
                }
            }
        }
        signedStr.append(LibEncrypt.getSignKey(BaseApplication.getApp()));

        signedStr.append(nameInterface);
        // URLEncoder writes a space as +, so a b becomes a+b and then a%20b. A literal + was
        // already encoded as %2B and is left alone, but any + in the appended key or name also
        // becomes %20.
        String s = signedStr.toString().replaceAll("\\+", "%20");
        return s;
    }

    /**
     * A null map is replaced by a new one; otherwise the given map is changed and returned, and
     * any caller values under these keys are overwritten. userId, sessionId and s_carrier are
     * added only when non-empty. ip falls back to an empty string, which the signing loop then
     * skips.
     */
    public static Map<String, String> getCommonParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("t", String.valueOf(System.currentTimeMillis()).trim());
        if (!TextUtils.isEmpty(UserInfoUtil.getUserId())) {
            params.put("userId", UserInfoUtil.getUserId());
        }
        if (!TextUtils.isEmpty(UserInfoUtil.getSessionId())) {
            params.put("sessionId", UserInfoUtil.getSessionId());
        }
        params.put("s_version", AppUtils.getAppVersionName());
        params.put("s_cid", UMengChannelUtil.getChannel(Utils.getApp()).trim());
        params.put("s_deviceid", AndroidUtils.getDeviceId(Utils.getApp()));
        params.put("s_platform", "android");
        params.put("s_sHeight", String.valueOf(ScreenUtils.getAppScreenHeight()).trim());
        params.put("s_sWidth", String.valueOf(ScreenUtils.getAppScreenWidth()).trim());
        params.put("s_access", getNetWorkType());
        if (!TextUtils.isEmpty(PhoneUtils.getSimOperatorByMnc())) {
            params.put("s_carrier", PhoneUtils.getSimOperatorByMnc());
        }
        params.put("s_brand", getDeviceBrand());
        // Spaces are removed, so a model reported as Pixel 7 is sent as Pixel7.
        params.put("s_model", getDeviceModel().trim().replaceAll(" ", "").trim());
        params.put("s_osVersion", getDeviceRelease().trim().trim());
        params.put("s_host", AppUtils.getAppPackageName());
        params.put("s_proj", "android");
        params.put("ip", !TextUtils.isEmpty(NetworkUtils.getIPAddress(true)) ? NetworkUtils.getIPAddress(true) : "");
        return params;
    }




    /**
     * Returns an empty string for null or empty input; if encoding throws, the input is returned
     * unencoded.
     */
    public static String encodeString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        try {
            str = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

    /**
     * Any network type the library reports that is not matched below is sent as other.
     */
    public static String getNetWorkType() {
        String netWorkType = "other";
        NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
        switch (networkType) {
            case NETWORK_5G:
                netWorkType = "5G";
                break;
            case NETWORK_WIFI:
                netWorkType = "WIFI";
                break;
            case NETWORK_2G:
                netWorkType = "2G";
                break;
            case NETWORK_3G:
                netWorkType = "3G";
                break;
            case NETWORK_4G:
                netWorkType = "4G";
                break;
        }
        return netWorkType;
    }


    /**
     * 获取设备厂商，如Xiaomi
     *
     * @return 设备厂商
     */
    private static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * 获取设备型号型号，如MI2SC
     *
     * @return 设备型号
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * 获取系统版本号
     *
     * @return 系统版本号
     */
    public static String getDeviceRelease() {
        return Build.VERSION.RELEASE;
    }

}
