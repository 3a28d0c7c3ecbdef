package com.talvetra.lib_im.constants;

/**
 * Values of the IM layer that are only known at run time.
 */
public class IMConstant {
    /**
     * Agora app id, taken from the third-party config that getVersion returns (UpgradeModel).
     */
    public static String AGORA_APP_ID = "";

    /**
     * Server time in ms carried by the last keep-alive reply; 0 until the first reply arrives.
     */
    public static long KEEP_ALIVE_SERVICETIME = 0L;
}
