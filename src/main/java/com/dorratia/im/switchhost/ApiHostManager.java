/*
 * Lazily created singleton that starts host selection and fans results out. initHost links three
 * stages: the last saved host, then the built-in defaults, then the blog addresses. It runs the
 * first stage when online and re-registers a network listener that reruns the blog stage on
 * reconnect. Stages report each parse through parseSuccess and parseFail, which notify the
 * optional listener; successes are also handed to UpgradeModel.
 */
package com.dorratia.im.switchhost;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.dorratia.im.parse.AbsHostParse;
import com.dorratia.im.ui.login.model.UpgradeModel;

/**
 * 使用一系列处理类，获得目前可用的最优API域名
 */

public class ApiHostManager {

    /**
     * Volatile so the double-checked locking in getInstance never sees a half-built instance.
     */
    private static volatile ApiHostManager instance;

    public static ApiHostManager getInstance() {
        if (instance == null) {
            synchronized (ApiHostManager.class) {
                if (instance == null) {
                    instance = new ApiHostManager();
                }
            }
        }
        return instance;
    }

    private UpgradeModel upgradeModel = new UpgradeModel();

    private NetworkUtils.OnNetworkStatusChangedListener networkListener;

    /**
     * 初始化host地址
     */
    public void initHost() {
        // Clears the shared success flag so a rerun of the chain can apply a new host.
        AbsSwitchHost.switchHostSuccess = false;
        AbsSwitchHost start = new LastSuccessApiHostChain();
        AbsSwitchHost two = new DefaultApiHostChain();
        AbsSwitchHost three = new BlogApiHostChain();
        // 形成联系链
        start.setNextSwitchHost(two);
        two.setNextSwitchHost(three);
        // 执行第一链
        if (NetworkUtils.isConnected()) {
            // When offline, nothing runs now; the listener below starts the blog stage once a
            // connection comes up.
            start.switchHost();
        }
        // 网络监听
        NetworkUtils.OnNetworkStatusChangedListener previous = networkListener;
        networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onDisconnected() {
                LogUtils.i("ApiHostManager", "onDisconnected");
            }

            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
                LogUtils.i("ApiHostManager", "onConnected: " + networkType);
                // Reconnects skip the first two stages and go straight to the blog stage.
                three.switchHost();
            }
        };
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
        // The previous listener goes after the new one is in, so the receiver stays registered.
        if (previous != null) {
            NetworkUtils.unregisterNetworkStatusChangedListener(previous);
        }
    }

    /**
     * Same as initHost: rebuilds the chain and swaps the network listener.
     */
    public void resetParseHost() {
        initHost();
    }

    private HostParseListener listener;

    public void setHostParseListener(HostParseListener listener) {
        this.listener = listener;
    }

    public interface HostParseListener {
        void onParseSuccess(AbsHostParse parse);

        void onParseFail();

        void onParseReset();
    }

    public void parseSuccess(AbsHostParse parse) {
        if (listener != null) {
            listener.onParseSuccess(parse);
        }
        upgradeModel.getUpgradeVersion(null, parse);
    }

    public void parseFail() {
        if (listener != null) {
            listener.onParseFail();
        }
    }
}
