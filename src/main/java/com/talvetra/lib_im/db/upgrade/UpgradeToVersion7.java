/*
 * Version-7 upgrade step: table upgrades go to the version-6 strategy; the users table gains top,
 * safetyCode and verifySafetyCode columns and the groups table gains its own top column.
 */
package com.talvetra.lib_im.db.upgrade;

import com.talvetra.lib_im.helper.UpgradeHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class UpgradeToVersion7 extends AbsUpgradeStrategy {
    private static final String TAG = UpgradeToVersion7.class.getSimpleName();
    private UpgradeHelper helper = UpgradeHelper.getInstance();

    // Runs the previous version's upgrade first
    @Override
    void onTableUpgrade(SQLiteDatabase db, String tableName, int oldVersion) {
        // Forwards oldVersion untouched with 6 as the final argument.
        UpgradeHelper.getInstance().getUpgradeStrategy(6).onDBUpgrade(db, tableName, oldVersion,
                6);
    }

    @Override
    public void upgradeUsers(SQLiteDatabase db) {
        helper.addTableField(db, "users",
                "top", " SMALLINT");
        helper.addTableField(db, "users",
                "safetyCode", " TEXT");
        helper.addTableField(db, "users",
                "verifySafetyCode", " SMALLINT");
    }


    @Override
    public void upgradeGroup(SQLiteDatabase db) {
        // Groups get only the top column here, not the safety-code fields added to users.
        helper.addTableField(db, "groups",
                "top", " SMALLINT");
    }
}
