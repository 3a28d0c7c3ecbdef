/*
 * Stand-in for WCDB's com.tencent.wcdb.repair.RepairKit. MasterInfo.save writes the database's
 * schema (its sqlite_master rows) to the given file, unencrypted: the key is not used.
 */
package com.tencent.wcdb.repair;

import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class RepairKit {

    public static class MasterInfo {

        /** Each row is written as type, name, tbl_name, rootpage, sql; returns false on failure. */
        public static boolean save(SQLiteDatabase db, String path, byte[] key) {
            try (Cursor cursor = db.rawQuery("SELECT type, name, tbl_name, rootpage, sql FROM sqlite_master", null);
                 DataOutputStream out = new DataOutputStream(new FileOutputStream(path))) {
                out.writeInt(cursor.getCount());
                while (cursor.moveToNext()) {
                    for (int i = 0; i < 5; i++) {
                        String value = cursor.getString(i);
                        out.writeUTF(value == null ? "" : value);
                    }
                }
                return true;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }
    }
}
