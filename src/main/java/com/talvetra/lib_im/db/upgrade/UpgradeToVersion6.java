/*
 * Version-6 upgrade step: table upgrades go to the version-5 strategy, and only the message hook
 * is overridden, adding two columns to the named message table.
 */
package com.talvetra.lib_im.db.upgrade;

import com.talvetra.lib_im.helper.UpgradeHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class UpgradeToVersion6 extends AbsUpgradeStrategy {
    private static final String TAG = UpgradeToVersion6.class.getSimpleName();
    private UpgradeHelper helper = UpgradeHelper.getInstance();

    // Runs the previous version's upgrade first
    @Override
    void onTableUpgrade(SQLiteDatabase db, String tableName, int oldVersion) {
        UpgradeHelper.getInstance().getUpgradeStrategy(5).onDBUpgrade(db, tableName, oldVersion,
                5);
    }

    @Override
    public void upgradeMessage(SQLiteDatabase db, String tableName) {
        // Each column needs its own call; containUrl is added before text on the same table.
        helper.addTableField(db, tableName, "containUrl", " SMALLINT");
        helper.addTableField(db, tableName, "text", " VARCHAR");
    }
}
