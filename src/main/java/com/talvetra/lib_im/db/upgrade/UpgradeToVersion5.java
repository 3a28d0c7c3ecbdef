/*
 * Version-5 upgrade step: table upgrades go to the version-4 strategy, and the hooks add a mention
 * flag to conversations, a readTimestamp to message tables and a snapChatTime to users and groups.
 */
package com.talvetra.lib_im.db.upgrade;

import com.talvetra.lib_im.helper.UpgradeHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class UpgradeToVersion5 extends AbsUpgradeStrategy {
    private static final String TAG = UpgradeToVersion5.class.getSimpleName();
    private UpgradeHelper helper = UpgradeHelper.getInstance();

    // Runs the previous version's upgrade first
    @Override
    void onTableUpgrade(SQLiteDatabase db, String tableName, int oldVersion) {
        // oldVersion is forwarded as given, with 4 as the final argument.
        UpgradeHelper.getInstance().getUpgradeStrategy(4).onDBUpgrade(db, tableName, oldVersion,
                4);
    }

    @Override
    public void upgradeConversations(SQLiteDatabase db) {
        helper.addTableField(db, "conversations",
                "mention", " SMALLINT");
    }

    @Override
    public void upgradeMessage(SQLiteDatabase db, String tableName) {
        // The message hook takes the table name from its caller, so the column lands on whichever
        // message table is being upgraded.
        helper.addTableField(db,
                tableName,
                "readTimestamp", " TIMESTAMP");
    }

    @Override
    public void upgradeUsers(SQLiteDatabase db) {
        helper.addTableField(db, "users",
                "snapChatTime", " TIMESTAMP");
    }

    @Override
    public void upgradeGroup(SQLiteDatabase db) {
        helper.addTableField(db, "groups",
                "snapChatTime", " TIMESTAMP");
    }
}
