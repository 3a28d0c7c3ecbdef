/*
 * Version-4 upgrade step: table upgrades are handed to the version-3 strategy, and the group hook
 * adds a SMALLINT state column to the groups table.
 */
package com.talvetra.lib_im.db.upgrade;

import com.talvetra.lib_im.helper.UpgradeHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class UpgradeToVersion4 extends AbsUpgradeStrategy {
    private static final String TAG = UpgradeToVersion4.class.getSimpleName();
    private UpgradeHelper helper = UpgradeHelper.getInstance();

    // Runs the previous version's upgrade first
    @Override
    void onTableUpgrade(SQLiteDatabase db, String tableName, int oldVersion) {
        // Passes oldVersion through unchanged and 3 as the final argument.
        UpgradeHelper.getInstance().getUpgradeStrategy(3).onDBUpgrade(db, tableName, oldVersion,
                3);
    }

    @Override
    public void upgradeGroup(SQLiteDatabase db) {
        helper.addTableField(db, "groups",
                "state", " SMALLINT");
    }
}
