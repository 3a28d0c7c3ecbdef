package com.talvetra.base.constants;

/**
 * Process-wide state shared between the base and app modules.
 */
public class AppConstant {

    /**
     * True while the whole app is in the background; BaseApplication updates it on each
     * foreground/background switch.
     */
    public static volatile boolean isBackground = false;

    /**
     * Session key of the chat currently on screen, "" when no chat is open.
     */
    public static volatile String CURRENT_SESSIONID = "";
}
