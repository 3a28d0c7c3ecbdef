package com.talvetra.lib_im.db.upgrade;

import com.talvetra.lib_im.helper.UpgradeHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class UpgradeToVersion2 extends AbsUpgradeStrategy {
    private static final String logTag = UpgradeToVersion2.class
            .getSimpleName();
    private UpgradeHelper upgradeHelper = UpgradeHelper.getInstance();

    /**
     * Runs only when the table being upgraded is "friends", yet alters users and the table named
     * exactly "message_". Other tables never trigger these columns.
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

        // 增加的消息显示类型字段
        upgradeHelper.addTableField(db,
                "message_",
                "displayType",
                " SMALLINT");

    }

    @Override
    void onTableUpgrade(SQLiteDatabase db, String table, int oldVersion) {

    }
}
