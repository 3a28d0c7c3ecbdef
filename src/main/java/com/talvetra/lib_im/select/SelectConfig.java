/*
 * Keeps one process-wide SelectViewListener slot in a lazily created singleton. The first
 * registered listener holds the slot until unRegisterSelectViewListener clears it, and
 * getViewListener returns null while none is registered.
 */
package com.talvetra.lib_im.select;

public class SelectConfig {
    private static SelectConfig instance;
    private SelectViewListener listener;

    private SelectConfig() {}

    public static SelectConfig getInstance() {
        if (instance == null) {
            synchronized (SelectConfig.class) {
                if (instance == null) {
                    instance = new SelectConfig();
                }
            }
        }
        return instance;
    }

    public void registerSelectViewListener(SelectViewListener listener) {
        // A second registration made while a listener is held is ignored, so a replacement must
        // come after an unregister.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    public SelectViewListener getViewListener() {
        return listener;
    }

    public void unRegisterSelectViewListener() {
        listener = null;
    }
}
