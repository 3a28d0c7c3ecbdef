/*
 * Version-3 step for the main database. Its onTableUpgrade first runs the version-2 strategy, so
 * one call from an older version applies both steps in order. It then adds msgEphemeralKey and
 * msgIdentityKey to message_ tables and, when friends is upgraded, adds three key columns to
 * users. The session, identity and prekey hooks only defer to the empty base versions.
 */
package com.talvetra.lib_im.db.upgrade;

import com.talvetra.lib_im.helper.UpgradeHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * Desc 升级到版本3, 先执行到版本2的升级
 */
public class UpgradeToVersion3 extends AbsUpgradeStrategy {
    private static final String logTag = UpgradeToVersion3.class
            .getSimpleName();
    private UpgradeHelper upgradeHelper = UpgradeHelper.getInstance();

    @Override
    void onTableUpgrade(SQLiteDatabase db, String table, int oldVersion) {
        // Targets 2 with the caller's oldVersion. From 1, the version-2 changes run before this
        // class's hooks. From 2, the version-2 step's own check sees 2 >= 2 and skips, so only the
        // version-3 changes apply.
        UpgradeHelper.getInstance().getUpgradeStrategy(2).onDBUpgrade(db, table, oldVersion, 2);
    }

    @Override
    public void upgradeSignPreKey(SQLiteDatabase db) {
        super.upgradeSignPreKey(db);
    }

    @Override
    public void upgradeOneTimePreKey(SQLiteDatabase db) {
        super.upgradeOneTimePreKey(db);
    }

    @Override
    public void upgradeSession(SQLiteDatabase db) {
        super.upgradeSession(db);
    }

    @Override
    public void upgradeIdentity(SQLiteDatabase db) {
        super.upgradeIdentity(db);
    }

    @Override
    public void upgradeMessage(SQLiteDatabase db, String messageTable) {
        // 增加的msgEphemeralKey字段
        upgradeHelper.addTableField(db,
                messageTable,
                "msgEphemeralKey",
                "TEXT");
        // 增加的msgIdentityKey字段
        upgradeHelper.addTableField(db,
                messageTable,
                "msgIdentityKey",
                "TEXT");
    }

    /**
     * Keyed to the friends table like the version-2 step, but the columns go onto users.
     */
    @Override
    public void upgradeFriends(SQLiteDatabase db) {
        // 增加的identityKey字段
        upgradeHelper.addTableField(db,
                "users",
                "identityKey",
                " TEXT");
        // 增加的oneTimePreKey字段
        upgradeHelper.addTableField(db,
                "users",
                "oneTimePreKey",
                " TEXT");
        // 增加的signPreKey字段
        upgradeHelper.addTableField(db,
                "users",
                "signPreKey",
                " TEXT");
    }
}
