package com.dorratia.im.parse;

import com.dorratia.im.switchhost.AbsSwitchHost;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.GetVersionResponse;

import java.io.InputStream;
import java.util.Properties;

/**
 * 域名解析: one candidate API host of a switch-host chain.
 */
public abstract class AbsHostParse {

    /** The getVersion reply of this host, kept once the host answered. */
    public BaseResponse<GetVersionResponse> versionResponse;

    private AbsSwitchHost switchHost;

    public abstract String getApiHost();

    public abstract void getApiHostAsync(ApiHostParseListener listener);

    public AbsSwitchHost getSwitchHost() {
        return switchHost;
    }

    public void setSwitchHost(AbsSwitchHost switchHost) {
        this.switchHost = switchHost;
    }

    /** A host list of the shipped settings (hosts.properties beside this class). */
    static String[] hostSetting(String key) {
        Properties properties = new Properties();
        try (InputStream in = AbsHostParse.class.getResourceAsStream("hosts.properties")) {
            if (in != null) {
                properties.load(in);
            }
        } catch (Exception ignored) {
        }
        String value = properties.getProperty(key, "").trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }

    public interface ApiHostParseListener {
        void onSuccess(String httpAddress);

        void onFailed();
    }
}
