/*
 * Upgrade template for one table of the main IM database. onDBUpgrade checks that the version pair
 * calls for work, runs the subclass's onTableUpgrade, dispatches on the exact table name to one
 * per-table hook, and finally routes any name starting with message_ to upgradeMessage. Every hook
 * does nothing by default, so a version subclass overrides only the tables it changes.
 */
package com.talvetra.lib_im.db.upgrade;

import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class AbsUpgradeStrategy {

    public void onDBUpgrade(SQLiteDatabase db, String table, int oldVersion, int newVersion) {
        if (!isUpgradeNeeded(oldVersion, newVersion)) {
            return;
        }
        // This runs before the switch for every table name, known or not, so a subclass can apply
        // an earlier step or changes that span several tables here.
        onTableUpgrade(db, table, oldVersion);
        switch (table) {
            case "friends":
                upgradeFriends(db);
                break;
            case "conversations":
                upgradeConversations(db);
                break;
            case "groups":
                upgradeGroup(db);
                break;
            case "users":
                upgradeUsers(db);
                break;
            case "sessions":
                upgradeSession(db);
                break;
            case "identities":
                upgradeIdentity(db);
                break;
            case "signed_prekeys":
                upgradeSignPreKey(db);
                break;
            case "one_time_prekeys":
                upgradeOneTimePreKey(db);
                break;
            case "recall_cmd":
                upgradeRecallCmd(db);
                break;
            case "lock_screen_psw":
                upgradeLockScreenPsw(db);
                break;
            case "conversation_draft":
                upgradeDraft(db);
                break;
            case "breakpoint_download":
                upgradeBreakpointDownload(db);
                break;
            case "wait_send_msg":
                upgradeWaitSendMsg(db);
                break;
            case "sending_msg":
                upgradeSendingMsg(db);
                break;
        }
        // Checked by prefix after the switch because many message tables share this prefix; for
        // example, message_abc reaches upgradeMessage with its full name. No switch name starts
        // with message_, so no table gets both hooks.
        if (table.startsWith("message_")) {
            upgradeMessage(db, table);
        }

    }

    abstract void onTableUpgrade(SQLiteDatabase db, String table, int oldVersion);

    /**
     * Needs 0 <= oldVersion < newVersion and newVersion >= 1: (1, 3) proceeds, while (3, 3), (-1,
     * 2) and (0, 0) return early.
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

    /**
     * An empty hook means the current step leaves that table as it is.
     */
    public void upgradeFriends(SQLiteDatabase db) {}

    public void upgradeConversations(SQLiteDatabase db) {}

    public void upgradeGroup(SQLiteDatabase db) {}

    public void upgradeUsers(SQLiteDatabase db) {}

    public void upgradeMessage(SQLiteDatabase db, String messageTable) {}

    public void upgradeSession(SQLiteDatabase db) {}

    public void upgradeIdentity(SQLiteDatabase db) {}

    public void upgradeSignPreKey(SQLiteDatabase db) {}

    public void upgradeOneTimePreKey(SQLiteDatabase db) {}

    public void upgradeRecallCmd(SQLiteDatabase db) {}

    public void upgradeLockScreenPsw(SQLiteDatabase db) {}

    public void upgradeDraft(SQLiteDatabase db) {}

    public void upgradeBreakpointDownload(SQLiteDatabase db) {}

    public void upgradeWaitSendMsg(SQLiteDatabase db) {}

    public void upgradeSendingMsg(SQLiteDatabase db) {}
}
