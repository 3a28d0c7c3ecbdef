/*
 * Version-2 step for the main database: adds displayType to every message_ table and, when the
 * friends table is upgraded, adds accountType and messageFlag to users. Other tables pass through
 * unchanged.
 */
package com.talvetra.lib_im.db.upgrade;

import com.talvetra.lib_im.helper.UpgradeHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class UpgradeToVersion2 extends AbsUpgradeStrategy {
    private static final String logTag = UpgradeToVersion2.class
            .getSimpleName();
    private UpgradeHelper upgradeHelper = UpgradeHelper.getInstance();

    /**
     * Runs only when the table being upgraded is "friends", yet alters users. Message tables
     * receive their column in onTableUpgrade.
     */
    @Override
    public void upgradeFriends(SQLiteDatabase db) {
        upgradeHelper.addTableField(db,
                "users",
                "accountType",
                " TINYINT");
        upgradeHelper.addTableField(db,
                "users",
                "messageFlag",
                " TINYINT");

    }

    @Override
    void onTableUpgrade(SQLiteDatabase db, String table, int oldVersion) {
        // The prefix test matches the base class's message_ routing, but the column is added here
        // in onTableUpgrade, which the version-3 step reaches through its own onTableUpgrade.
        if (table != null && table.startsWith("message_")) {
            // 增加的消息显示类型字段
            upgradeHelper.addTableField(db,
                    table,
                    "displayType",
                    " SMALLINT");
        }
    }
}
