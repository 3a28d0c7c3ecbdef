/*
 * Opens one encrypted, per-account SQLite database through a process-wide singleton and leaves
 * table creation to explicit calls. getInstance refreshes the file and preference names before
 * building a helper, and drops the helper once the current account's file name no longer matches.
 * Each create method passes one table name to upgradeTable, which reads that table's version from
 * a per-user preferences file, has UpgradeHelper migrate it to 9 and stores 9 back. Table versions
 * therefore move independently of the database version, and deleteDb removes the file, its journal
 * and those stored versions.
 */
package com.talvetra.lib_im.db;

import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.SPUtils;
import com.talvetra.lib_im.helper.UpgradeHelper;
import com.talvetra.lib_im.utils.SQLiteCipherUtils;
import com.talvetra.lib_im.utils.UserInfoUtil;
import com.talvetra.net.http.utils.LogUtils;
import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

import java.io.File;

/**
 * IM数据库帮助类，将创建表等操作后置，并维护各表的版本号信息
 */
public final class IMDBHelper extends SQLiteOpenHelper {
    private static final String TAG = IMDBHelper.class.getSimpleName();
    private static volatile IMDBHelper instance;
    /**
     * The encryption of the file depends on the page size and the key-derivation count, so a file
     * written with other values will not open under this spec, even with the same passphrase.
     */
    private static final SQLiteCipherSpec cipherSpec = new SQLiteCipherSpec().setPageSize(4096).setKDFIteration(64000);
    private static final DatabaseErrorHandler errorHandler;
    /**
     * Set by ensureDb and by each open callback below, and set to null by closeDb.
     */
    public SQLiteDatabase db;
    private Context context;

    private static String decryptDbName = "";
    private static String encryptDbName = "";

    private static String userSpName = "";

    private IMDBHelper(Context context) {
        // The number 9 here is the whole-file version; the same number is the target each table is
        // upgraded to in upgradeTable.
        super(context, encryptDbName, SQLiteCipherUtils.getPassphrase(context).getBytes(), cipherSpec, null,
                9, errorHandler);
        this.context = context;
        // Opening here may run onCreate or onUpgrade and then runs onOpen, and each of these
        // stores the database in db.
        this.db = ensureDb();
    }

    public static IMDBHelper getInstance(Context context) {
        // A helper opened for another account, or for none while logged out (a screen ending after
        // the logout), is closed, so that each account reads its own file.
        if (instance != null && !encryptDbName.equals(SQLiteCipherUtils.getEncryptDbName())) {
            synchronized (IMDBHelper.class) {
                if (instance != null && !encryptDbName.equals(SQLiteCipherUtils.getEncryptDbName())) {
                    instance.closeDb();
                }
            }
        }
        if (instance == null) {
            synchronized (IMDBHelper.class) {
                if (instance == null) {
                    // Names must be refreshed before the constructor because super reads
                    // encryptDbName; without this, a helper built after an account switch would
                    // open the previous account's file.
                    initStaticConfig();
                    instance = new IMDBHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Clearing the static instance makes the next getInstance build a new helper with freshly read
     * names.
     */
    public void closeDb() {
        if (db != null) {
            db.close();
        }

        db = null;
        instance = null;
    }

    public SQLiteDatabase ensureDb() {
        return getWritableDatabase();
    }

    /**
     * Creates no tables; each table is set up on demand by a create method, with its version kept
     * in preferences.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.i(TAG, "oldVersion=" + oldVersion + ",newVersion=" + newVersion);
        this.db = db;
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        super.onDowngrade(db, oldVersion, newVersion);
        this.db = db;
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        this.db = db;
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    /**
     * Clearing the preferences resets every stored table version to 0, so the next create calls
     * rebuild their tables from 0.
     */
    public void deleteDb() {
        if (!TextUtils.isEmpty(encryptDbName)) {
            File dbFile = context.getDatabasePath(encryptDbName);
            FileUtils.delete(dbFile);
            File dbFileJournal = context.getDatabasePath(encryptDbName + "-journal");
            FileUtils.delete(dbFileJournal);
        }
        SPUtils.getInstance(userSpName).clear();
    }

    public void setTableVersion(String tableName, int version) {
        SPUtils.getInstance(userSpName).put(tableName, version);
    }

    public int getTableVersion(String tableName) {
        // Returns 0 for a table never recorded, and upgradeTable passes that on as the old
        // version.
        return SPUtils.getInstance(userSpName).getInt(tableName, 0);
    }

    public void removeTableVersion(String tableName) {
        SPUtils.getInstance(userSpName).remove(tableName, true);
    }

    private static void initStaticConfig() {
        decryptDbName = SQLiteCipherUtils.getDescryptDbName();
        encryptDbName = SQLiteCipherUtils.getEncryptDbName();
        userSpName = "dorratia_imdb_info_" + UserInfoUtil.getUserId();
    }

    /**
     * Example: the first createFriends reads 0, asks UpgradeHelper to go from 0 to 9 and then
     * stores 9; later calls pass 9 to 9. The version is written only after upgrade returns.
     */
    private void upgradeTable(String tableName){
        int oldVersion = getTableVersion(tableName);
        UpgradeHelper.getInstance().upgrade(db, tableName,oldVersion,9);
        setTableVersion(tableName , 9);
    }

    public void createFriends() {
        upgradeTable(IMTables.IFriends.TABLE_NAME);
    }

    public void createSession() {
        upgradeTable(IMTables.IConversations.TABLE_NAME);
    }

    /**
     * The argument is appended to the prefix, so a suffix of abc gives the table message_abc,
     * which has its own version key.
     */
    public void createMessage(String tableName) {
        upgradeTable(IMTables.IMessage.TABLE_NAME + tableName);
    }

    public void createGroup() {
        upgradeTable(IMTables.IGroup.TABLE_NAME);
    }

    public void createUsers() {
        upgradeTable(IMTables.IUsers.TABLE_NAME);
    }

    public void createSignalSession() {
        upgradeTable(IMTables.ISession.TABLE_NAME);
    }

    public void createSignalIdentity() {
        upgradeTable(IMTables.IIdentity.TABLE_NAME);
    }

    public void createSignalSignPreKey() {
        upgradeTable(IMTables.ISignPreKey.TABLE_NAME);
    }

    public void createSignalOneTimePreKey() {
        upgradeTable(IMTables.IOneTimePreKey.TABLE_NAME);
    }

    public void createRecallCmd() {
        upgradeTable(IMTables.IRecallCmd.TABLE_NAME);
    }

    public void createLockScreenPsw(){
        upgradeTable(IMTables.ILockScreenPsw.TABLE_NAME);
    }

    public void createDraft(){
        upgradeTable(IMTables.IDraft.TABLE_NAME);
    }

    public void createBreakpointDownload(){
        upgradeTable(IMTables.IBreakpointDownload.TABLE_NAME);
    }

    public void createWaitSendMsg(){
        upgradeTable(IMTables.IWaitSendMsg.TABLE_NAME);
    }

    public void createSendingMsg(){
        upgradeTable(IMTables.ISendingMsg.TABLE_NAME);
    }

    static {
        // Runs at class load, so the names hold the current account's values before the first
        // getInstance; the error handler only logs the corrupt file's path.
        initStaticConfig();
        errorHandler = new DatabaseErrorHandler() {
            @Override
            public void onCorruption(SQLiteDatabase db) {
                LogUtils.e(TAG, "onCorruption: " + db.getPath());
            }
        };
    }
}
