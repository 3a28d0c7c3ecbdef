/*
 * Stand-in for WCDB's com.tencent.wcdb.database.SQLiteOpenHelper (WCDB needs its Android-only
 * libwcdb.so). It runs an android.database.sqlite.SQLiteOpenHelper and calls the subclass's
 * onCreate/onUpgrade/onDowngrade/onOpen with the wrapped database. It does NOT encrypt: the
 * passphrase and cipher spec are ignored and the file is plain SQLite.
 */
package com.tencent.wcdb.database;

import android.content.Context;

import com.tencent.wcdb.DatabaseErrorHandler;

public abstract class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private final Object lock = new Object();
    private SQLiteDatabase wrapped;

    public SQLiteOpenHelper(Context context, String name, byte[] password, SQLiteCipherSpec cipher,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version,
                            final DatabaseErrorHandler errorHandler) {
        android.database.DatabaseErrorHandler androidHandler = errorHandler == null ? null
                : db -> errorHandler.onCorruption(wrap(db));
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version, androidHandler) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onDowngrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
    }

    /** One wrapper per opened database, so the subclass's callbacks and getWritableDatabase agree. */
    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        synchronized (lock) {
            if (wrapped == null || wrapped.unwrap() != db) {
                wrapped = new SQLiteDatabase(db);
            }
            return wrapped;
        }
    }

    public String getDatabaseName() {
        return helper.getDatabaseName();
    }

    public SQLiteDatabase getWritableDatabase() {
        return wrap(helper.getWritableDatabase());
    }

    public SQLiteDatabase getReadableDatabase() {
        return wrap(helper.getReadableDatabase());
    }

    public void close() {
        helper.close();
        synchronized (lock) {
            wrapped = null;
        }
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /** As in Android and WCDB, downgrading is refused unless a subclass handles it. */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        throw new android.database.sqlite.SQLiteException("Can't downgrade database from version "
                + oldVersion + " to " + newVersion);
    }

    public void onOpen(SQLiteDatabase db) {
    }
}
