/*
 * Stand-in for OpenInstall's com.fm.openinstall.listener.AppWakeUpAdapter: receives the data of a
 * link that opened the app, from OpenInstall.getWakeUp.
 */
package com.fm.openinstall.listener;

import com.fm.openinstall.model.AppData;

public abstract class AppWakeUpAdapter {

    public abstract void onWakeUp(AppData appData);
}
