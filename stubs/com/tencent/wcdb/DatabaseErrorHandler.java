/*
 * Stand-in for WCDB's com.tencent.wcdb.DatabaseErrorHandler: told when the database behind a
 * com.tencent.wcdb.database.SQLiteOpenHelper is found corrupt (android.database.sqlite reports it).
 */
package com.tencent.wcdb;

import com.tencent.wcdb.database.SQLiteDatabase;

public interface DatabaseErrorHandler {

    void onCorruption(SQLiteDatabase dbObj);
}
