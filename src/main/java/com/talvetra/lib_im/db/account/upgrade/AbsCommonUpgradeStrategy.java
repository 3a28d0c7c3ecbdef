/*
 * Upgrade template for account database tables: onDBUpgrade checks the version pair, runs the
 * subclass's onTableUpgrade, then sends the accounts table to upgradeAccount, which does nothing
 * unless overridden.
 */
package com.talvetra.lib_im.db.account.upgrade;

import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class AbsCommonUpgradeStrategy {

    public void onDBUpgrade(SQLiteDatabase db, String table, int oldVersion, int newVersion) {
        if (!isUpgradeNeeded(oldVersion, newVersion)) {
            return;
        }
        onTableUpgrade(db, table, oldVersion);
        switch (table) {
            case "accounts":
                upgradeAccount(db);
                break;
        }

    }

    abstract void onTableUpgrade(SQLiteDatabase db, String table, int oldVersion);

    /**
     * Work is needed only when 0 <= oldVersion < newVersion and newVersion >= 1, so (0, 1)
     * proceeds while (1, 1), (-1, 1) and (2, 1) return early.
     */
    private boolean isUpgradeNeeded(int oldVersion, int newVersion) {
        if (oldVersion >= newVersion)
            return false;
        if (oldVersion < 0)
            return false;
        if (newVersion < 1)
            return false;

        return true;
    }

    public void upgradeAccount(SQLiteDatabase db) {}
}
