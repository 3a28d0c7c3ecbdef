/*
 * Creates the accounts table with its full current column set in one CREATE TABLE IF NOT EXISTS.
 * On a database that already has the table nothing changes, not even missing columns, and
 * onTableUpgrade does nothing.
 */
package com.talvetra.lib_im.db.account.upgrade;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Desc db升级到最新版本
 */
public class CommonUpgradeToNewestVersion extends AbsCommonUpgradeStrategy{
    @Override
    public void upgradeAccount(SQLiteDatabase db) {
        // userid is the primary key, so the table holds at most one row per user id.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "accounts" + "(" +
                "version SMALLINT," +
                "userid" + " INT PRIMARY KEY NOT NULL," +
                "userName" + " VARCHAR," +
                "userAccount" + " VARCHAR," +
                "sessionId" + " VARCHAR," +
                "nickName" + " VARCHAR," +
                "portrait" + " VARCHAR," +
                "sex" + " VARCHAR," +
                "loginTimestamp" + " TIMESTAMP" +
                ") ");
    }

    @Override
    void onTableUpgrade(SQLiteDatabase db, String table, int oldVersion) {

    }
}
