/*
 * Process-wide single instance holding an unread count; callers get it via getInstance and read or
 * write unReadNum directly.
 */
package com.talvetra.base.event;

/**
 * Description : 更新主页未读消息
 */

public class UpdateMainTabBarRedNumEvent {
    public int unReadNum;
    private volatile static UpdateMainTabBarRedNumEvent instance;

    private UpdateMainTabBarRedNumEvent() {
    }

    public static UpdateMainTabBarRedNumEvent getInstance() {
        if (instance == null) {
            synchronized (UpdateMainTabBarRedNumEvent.class) {
                // Re-checked under the lock so two threads racing past the first check still
                // create only one instance.
                if (instance == null) {
                    instance = new UpdateMainTabBarRedNumEvent();
                }
            }
        }
        return instance;
    }

}
