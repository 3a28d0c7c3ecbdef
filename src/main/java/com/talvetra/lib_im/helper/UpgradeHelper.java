package com.talvetra.lib_im.helper;

import com.talvetra.lib_im.db.upgrade.AbsUpgradeStrategy;
import com.talvetra.lib_im.db.upgrade.UpgradeToNewestVersion;
import com.talvetra.net.http.utils.LogUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UpgradeHelper {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private volatile static UpgradeHelper instance;

    private UpgradeHelper() {

    }

    public static UpgradeHelper getInstance() {
        if (instance == null) {
            synchronized (UpgradeHelper.class) {
                if (instance == null) {
                    instance = new UpgradeHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 数据库升级
     * @param tableName
     * @param oldVersion
     * @param newVersion
     */
    public void upgrade(SQLiteDatabase database, String tableName, final int oldVersion, final int newVersion) {
        AbsUpgradeStrategy absUpgradeStrategy = null;
        // Old version 0 means there is no earlier schema, so the newest-version strategy is used.
        // Otherwise a strategy is looked up only for targets above 1: old 2 and new 3 loads
        // UpgradeToVersion3. A nonzero old version with a target of 1 or less does nothing.
        if (oldVersion == 0) {
            absUpgradeStrategy = new UpgradeToNewestVersion();
        } else if (newVersion > 1) {
            absUpgradeStrategy = getUpgradeStrategy(newVersion);
        }
        if (absUpgradeStrategy != null) {
            absUpgradeStrategy.onDBUpgrade(database, tableName, oldVersion, newVersion);
        }
    }

    public AbsUpgradeStrategy getUpgradeStrategy(int version) {
        StringBuilder className = new StringBuilder(AbsUpgradeStrategy.class.getPackage().getName());
        // For version 3 the name becomes the strategy package plus ".UpgradeToVersion3", so each
        // strategy class must sit in AbsUpgradeStrategy's package and have an accessible
        // no-argument constructor.
        className.append(".").append("UpgradeToVersion").append(version);
        // Four failures are logged and yield null, which upgrade treats as no upgrade: a missing
        // class, an inaccessible constructor, a failed instantiation, or a class that is not an
        // AbsUpgradeStrategy. Any other error is rethrown wrapped in IllegalStateException.
        try {
            try {
                Class<?> clazz = Class.forName(className.toString());
                return (AbsUpgradeStrategy) clazz.newInstance();
            } catch (ClassNotFoundException e) {
                LogUtils.e("UpgradeHelper",""+e);
            } catch (IllegalAccessException e) {
                LogUtils.e("UpgradeHelper",""+e);
            } catch (InstantiationException e) {
                LogUtils.e("UpgradeHelper",""+e);
            }
        } catch (ClassCastException e) {
            LogUtils.e("UpgradeHelper",""+e);
        } catch (Throwable e) {
            // 其他异常向上抛出，不视为没有对应的升级策略
            throw new IllegalStateException("Cannot create upgrade strategy " + className, e);
        }
        return null;
    }

    /**
     * 添加表的某个字段
     * @param database
     * @param tableName 表名
     * @param atFieldName 待添加字段的名字
     * @param atFieldType 待添加字段的属性 例如 text not null default 1
     */
    public void addTableField(SQLiteDatabase database, String tableName, String atFieldName, String atFieldType) {
        database.execSQL("ALTER TABLE " + tableName + " ADD " + atFieldName + " " + atFieldType);
    }

    /**
     * 删除表的一个或多个字段
     * @param database
     * @param tableName
     * @param delFieldName 待删除的字段
     */
    public void delTableField(SQLiteDatabase database, String tableName, String... delFieldName) {
        if (delFieldName == null) {
            return;
        }
        // With columns id, name and age, deleting "age" gives "id,name". The copy keeps all rows,
        // the old table is dropped, and the copy takes its name. Empty varargs still rebuild the
        // table with every column.
        String tempName = tableName + "_temp";
        List<String> allFields = getTableAllFieldExceptDelField(database, tableName, delFieldName);
        StringBuilder fieldString = new StringBuilder();
        for (int i = 0; i < allFields.size(); i++) {
            fieldString.append(allFields.get(i));
            if (i != allFields.size() - 1) {
                fieldString.append(",");
            }
        }
        database.execSQL("create table " +
                tempName + " as select " + fieldString.toString() + " from " + tableName +
                " where 1 = 1");
        database.execSQL("drop table IF EXISTS " + tableName);
        database.execSQL("alter table " + tempName + " rename to " + tableName);
    }

    /**
     * 获取表的所有字段，除了delFieldName表示的被删除字段
     * @param database
     * @param tableName
     * @param delFieldName
     * @return
     */
    public List<String> getTableAllFieldExceptDelField(SQLiteDatabase database, String tableName, String... delFieldName) {
        String sql = "PRAGMA  table_info('" + tableName + "') ";
        Set<String> toDelSet = new HashSet<>(0);
        if (delFieldName != null) {
            toDelSet = new HashSet<>(delFieldName.length);
            for (String s : delFieldName) {
                toDelSet.add(s);
            }
        }
        List<String> fields = null;
        // try-with-resources closes the cursor. A null cursor makes the method return null instead
        // of a list.
        try (Cursor cursor = database.rawQuery(sql, null, null)) {
            if (cursor == null) {
                return null;
            }
            fields = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String string = cursor.getString(cursor.getColumnIndex("name"));
                if (!toDelSet.contains(string)) {
                    fields.add(string);
                }
            }
        }
        return fields;
    }
}
