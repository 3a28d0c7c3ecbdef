/*
 * Stand-in for KeepLive's com.fanjun.keeplive.config.KeepLiveService: told when the kept-alive
 * work starts and stops.
 */
package com.fanjun.keeplive.config;

public interface KeepLiveService {

    void onWorking();

    void onStop();
}
