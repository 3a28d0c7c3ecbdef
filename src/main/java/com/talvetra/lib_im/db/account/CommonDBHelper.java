/*
 * Opens the encrypted account database as one shared helper and keeps a schema version for each
 * table outside SQLite. The constructor opens the database at once with the common passphrase and
 * the shared cipher settings, and the open callbacks keep db pointing at the live handle.
 * createAccount reads the stored version of accounts from a SharedPreferences file, hands it to
 * CommonDBUpgradeHelper with target 1, then records 1. closeDb drops the shared instance, so the
 * next getInstance opens a new helper with freshly read names.
 */
package com.talvetra.lib_im.db.account;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;
import com.talvetra.lib_im.helper.CommonDBUpgradeHelper;
import com.talvetra.lib_im.utils.SQLiteCipherUtils;
import com.talvetra.net.http.utils.LogUtils;
import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.database.SQLiteOpenHelper;

/**
 * Desc DB
 */
public class CommonDBHelper extends SQLiteOpenHelper {
    private static final String logTag = CommonDBHelper.class
            .getSimpleName();
    public SQLiteDatabase db;
    private static volatile CommonDBHelper instance;
    private Context context;
    /**
     * Static because the super constructor call reads dbName, and arguments to super cannot use
     * instance fields.
     */
    private static String dbName = "";
    private static String spName = "";

    private static final SQLiteCipherSpec cipherSpec;

    private static void initNames() {
        dbName = SQLiteCipherUtils.getEncryptAccountDbName();
        spName = "dorratia" + "_account_db_info";
    }

    static {
        initNames();
        // init sqlcipher config
        cipherSpec = new SQLiteCipherSpec()
                .setPageSize(4096)
                .setKDFIteration(64000);
    }

    private static final DatabaseErrorHandler errorHandler = new DatabaseErrorHandler() {
        @Override
        public void onCorruption(SQLiteDatabase dbObj) {
            LogUtils.e(logTag, "onCorruption: " + dbObj.getPath());
        }
    };

    public static CommonDBHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (CommonDBHelper.class) {
                if (instance == null) {
                    // Names are read again here so that a helper built after closeDb uses what
                    // SQLiteCipherUtils returns at that point.
                    initNames();
                    instance = new CommonDBHelper(context);
                }
            }
        }
        return instance;
    }

    public CommonDBHelper(Context context) {
        // The database version is fixed at 1, so table layouts are versioned separately through
        // setTableVersion rather than through onUpgrade.
        super(context, dbName,
                SQLiteCipherUtils.getCommonPassphrase(context).getBytes(), cipherSpec, null, 1, errorHandler);
        this.context = context;
        // getWritableDatabase runs onCreate or onOpen first, and both already set db; this line
        // also stores the handle that the call returns.
        db = ensureDb();
    }

    public SQLiteDatabase ensureDb() {
        return getWritableDatabase();
    }

    public void closeDb() {
        if (db != null) {
            db.close();
        }
        db = null;
        instance = null;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        this.db = db;
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        LogUtils.i(logTag, "oldVersion=" + oldVersion + ",newVersion=" + newVersion);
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

    // ------------------------------------public method------------------------------------------

    public void setTableVersion(String table, int version) {
        SPUtils.getInstance(spName).put(table, version);
    }

    public int getTableVersion(String table) {
        // A table that was never recorded reads 0, which is the starting point for every upgrade.
        return SPUtils.getInstance(spName).getInt(table, 0);
    }

    /**
     * On the first call this reads 0, upgrades accounts from 0 to 1 and stores 1; later calls pass
     * 1 and 1. If upgrade throws, the stored version stays as it was.
     */
    private void upgradeTable(String table) {
        int version = getTableVersion(table);
        CommonDBUpgradeHelper.getInstance().upgrade(db, table, version,1);
        setTableVersion(table, 1);
    }

    public void createAccount(){
        upgradeTable("accounts");
    }
}
