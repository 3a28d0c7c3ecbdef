/*
 * Stand-in for WCDB's com.tencent.wcdb.Cursor (WCDB needs its Android-only libwcdb.so). It is
 * android.database.Cursor itself, so the app can hand WCDB cursors on as Android cursors.
 */
package com.tencent.wcdb;

public interface Cursor extends android.database.Cursor {
}
