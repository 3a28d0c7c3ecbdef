/*
 * Version-9 upgrade step: table upgrades go to the version-8 strategy; groups gain shutUp and
 * sensitiveWords, users gain loginName, and conversations gain a groupNotice flag.
 */
package com.talvetra.lib_im.db.upgrade;

import com.talvetra.lib_im.helper.UpgradeHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class UpgradeToVersion9 extends AbsUpgradeStrategy {
    private UpgradeHelper helper = UpgradeHelper.getInstance();

    // Runs the previous version's upgrade first
    @Override
    void onTableUpgrade(SQLiteDatabase db, String tableName, int oldVersion) {
        // oldVersion is passed on unchanged with 8 as the final argument.
        UpgradeHelper.getInstance().getUpgradeStrategy(8).onDBUpgrade(db, tableName, oldVersion,
                8);
    }

    @Override
    public void upgradeGroup(SQLiteDatabase db) {
        helper.addTableField(db, "groups",
                "shutUp", " SMALLINT");
        helper.addTableField(db, "groups",
                "sensitiveWords", " VARCHAR");
    }

    @Override
    public void upgradeUsers(SQLiteDatabase db) {
        // Users get the loginName column only; no message-table hook is overridden at this
        // version.
        helper.addTableField(db, "users",
                "loginName", " VARCHAR");
    }

    @Override
    public void upgradeConversations(SQLiteDatabase db) {
        helper.addTableField(db, "conversations",
                "groupNotice", " SMALLINT");
    }

}
