/*
 * Groups permission name strings as constants under Manifest.permission, following the
 * android.Manifest.permission layout. Each value starts with com.dorratia.im, and MESSAGE adds a
 * push segment before permission.
 */
package com.dorratia.im;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.dorratia.im.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.dorratia.im.push.permission.MESSAGE";
        public static final String MIPUSH_RECEIVE = "com.dorratia.im.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.dorratia.im.permission.PROCESS_PUSH_MSG";
        public static final String PUSH_PROVIDER = "com.dorratia.im.permission.PUSH_PROVIDER";
        public static final String PUSH_WRITE_PROVIDER = "com.dorratia.im.permission.PUSH_WRITE_PROVIDER";
    }
}
