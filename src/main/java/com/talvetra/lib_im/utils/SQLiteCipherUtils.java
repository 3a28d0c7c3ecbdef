/*
 * Moves data between plain and encrypted WCDB databases using SQLCipher's sqlcipher_export.
 * encrypt copies an existing plain database into an already open encrypted one, then saves a
 * repair backup. decrypt and decryptCommon do the reverse, for the per-user IM database and for
 * the account database. File names and keys derive from the current user id or the device id, so
 * the user must be set before the per-user methods run.
 */
package com.talvetra.lib_im.utils;

import android.content.Context;

import com.talvetra.net.http.utils.LogUtils;
import com.dorratia.encrypt.LibEncrypt;
import com.tencent.wcdb.DatabaseErrorHandler;
import com.tencent.wcdb.DatabaseUtils;
import com.tencent.wcdb.database.SQLiteCipherSpec;
import com.tencent.wcdb.database.SQLiteDatabase;
import com.tencent.wcdb.repair.RepairKit;

import java.io.File;

public class SQLiteCipherUtils {

    //加密
    public static void encrypt(Context context, SQLiteDatabase db, String dbName, String passphrase, SQLiteCipherSpec cipherSpec, DatabaseErrorHandler errorHandler) {
        // When a plain file exists, the caller must have a transaction open on db. It is ended
        // because SQLite refuses ATTACH inside a transaction, and a new one is begun afterwards so
        // the caller's transaction state is restored.
        LogUtils.i("SQLiteCipherUtils", "encrypt start");
        File plainFile = context.getDatabasePath(dbName);
        if (plainFile.exists()) {
            LogUtils.i("SQLiteCipherUtils", "Migrating plain-text database to encrypted one.");
            db.endTransaction();
            String sql = String.format("ATTACH DATABASE %s AS old KEY '';",
                    DatabaseUtils.sqlEscapeString(plainFile.getPath()));
            LogUtils.i("SQLiteCipherUtils", "sql: " + sql);
            db.execSQL(sql);
            db.beginTransaction();
            // Copies the schema and rows of the attached database into main, which is encrypted
            // with db's key, inside its own committed transaction.
            DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('main', 'old');", null);
            db.setTransactionSuccessful();
            db.endTransaction();
            DatabaseUtils.longForQuery(db, "PRAGMA old.user_version;", null);
            db.execSQL("DETACH DATABASE old;");
            // The plain file is deleted only after the export has committed and the database is
            // detached.
            plainFile.delete();
            db.beginTransaction();
        } else {
            LogUtils.i("SQLiteCipherUtils", "Creating new encrypted database.");
        }
        // Runs in both branches: RepairKit saves master info to "<path>-mbak", protected by the
        // passphrase bytes, for later recovery.
        RepairKit.MasterInfo.save(db, db.getPath() + "-mbak", passphrase.getBytes());
        LogUtils.i("SQLiteCipherUtils", "encrypt end");

    }


    public static void decrypt(Context context) {
        LogUtils.i("SQLiteCipherUtils", "decrypt start");
        SQLiteDatabase db = null;
        try {
            // Opens the encrypted per-user file with the per-user key and deletes any earlier
            // plain copy, so the export writes into a fresh file.
            db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(getEncryptDbName()), getPassphrase(context).getBytes(), null, null);
            File file = context.getDatabasePath(getDescryptDbName());
            if (file.exists()) {
                file.delete();
            }
            db.execSQL(String.format("ATTACH DATABASE %s AS plaintext KEY '';", DatabaseUtils.sqlEscapeString(file.getPath())));
            db.beginTransaction();
            DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('plaintext', 'main');", null);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.execSQL("DETACH DATABASE plaintext;");
            LogUtils.i("SQLiteCipherUtils", "decrypt end");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("SQLiteCipherUtils", "decrypt: " + e);
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
    }

    /**
     * Same steps as decrypt, for the account database, whose key is derived from the device id.
     */
    public static void decryptCommon(Context context) {
        LogUtils.i("SQLiteCipherUtils", "decrypt common start");
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(getEncryptAccountDbName()), getCommonPassphrase(context).getBytes(), null, null);
            File file = context.getDatabasePath(getDecryptAccountDbName());
            if (file.exists()) {
                file.delete();
            }
            db.execSQL(String.format("ATTACH DATABASE %s AS plaintext KEY '';", DatabaseUtils.sqlEscapeString(file.getPath())));
            db.beginTransaction();
            DatabaseUtils.stringForQuery(db, "SELECT sqlcipher_export('plaintext', 'main');", null);
            db.setTransactionSuccessful();
            db.endTransaction();
            db.execSQL("DETACH DATABASE plaintext;");
            LogUtils.i("SQLiteCipherUtils", "decrypt common end");
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("SQLiteCipherUtils", "decrypt common: " + e);
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.close();
            }
        }
    }

    public static String getPassphrase(Context context) {
        String passphrase = LibEncrypt.getDatabaseEncryptKey(context, UserInfoUtil.getUserId());
        return passphrase;
    }

    public static String getCommonPassphrase(Context context) {
        String passphrase = LibEncrypt.getDatabaseEncryptKey(context, AndroidUtils.getDeviceId(context));
        return passphrase;
    }

    /**
     * Example: for user id 42 the encrypted file is im-encrypt-42.db and decrypt writes im-42.db.
     */
    public static String getEncryptDbName() {
        return "im-encrypt-" + UserInfoUtil.getUserId() + ".db";
    }

    public static String getDescryptDbName() {
        return "im-" + UserInfoUtil.getUserId() + ".db";
    }

    public static String getDecryptAccountDbName() {
        return "dorratia-account.db";
    }

    public static String getEncryptAccountDbName() {
        return "dorratia-account-encrypt.db";
    }
}
