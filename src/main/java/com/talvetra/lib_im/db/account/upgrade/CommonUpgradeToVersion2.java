/*
 * Account-table step whose two hooks both do nothing, so onDBUpgrade on it checks the versions and
 * leaves the database unchanged.
 */
package com.talvetra.lib_im.db.account.upgrade;

import com.talvetra.lib_im.helper.CommonDBUpgradeHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Desc db升级到某一个版本n
 */
public class CommonUpgradeToVersion2 extends AbsCommonUpgradeStrategy {
    private static final String logTag = CommonUpgradeToVersion2.class
            .getSimpleName();
    private CommonDBUpgradeHelper upgradeHelper = CommonDBUpgradeHelper.getInstance();

    @Override
    public void upgradeAccount(SQLiteDatabase db) {
    }

    @Override
    void onTableUpgrade(SQLiteDatabase db, String table, int oldVersion) {

    }
}
