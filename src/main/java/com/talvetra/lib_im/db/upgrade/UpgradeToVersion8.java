/*
 * Version-8 upgrade step: table upgrades go to the version-7 strategy; users and groups each gain
 * a beginMsgId VARCHAR column and the named message table gains two BIGINT index columns.
 */
package com.talvetra.lib_im.db.upgrade;

import com.talvetra.lib_im.helper.UpgradeHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class UpgradeToVersion8 extends AbsUpgradeStrategy {
    private UpgradeHelper helper = UpgradeHelper.getInstance();

    // Runs the previous version's upgrade first
    @Override
    void onTableUpgrade(SQLiteDatabase db, String tableName, int oldVersion) {
        // oldVersion is forwarded unchanged with 7 as the final argument.
        UpgradeHelper.getInstance().getUpgradeStrategy(7).onDBUpgrade(db, tableName, oldVersion,
                7);
    }

    @Override
    public void upgradeUsers(SQLiteDatabase db) {
        helper.addTableField(db, "users",
                "beginMsgId", " VARCHAR");
    }


    @Override
    public void upgradeGroup(SQLiteDatabase db) {
        helper.addTableField(db, "groups",
                "beginMsgId", " VARCHAR");
    }


    @Override
    public void upgradeMessage(SQLiteDatabase db, String tableName) {
        // serverIndex and serverShowIndex are both BIGINT, added with one call each in this order.
        helper.addTableField(db, tableName,
                "serverIndex", " BIGINT");

        helper.addTableField(db, tableName,
                "serverShowIndex", " BIGINT");
    }

}
