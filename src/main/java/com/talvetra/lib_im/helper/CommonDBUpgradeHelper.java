package com.talvetra.lib_im.helper;

import com.talvetra.lib_im.db.account.upgrade.AbsCommonUpgradeStrategy;
import com.talvetra.lib_im.db.account.upgrade.CommonUpgradeToNewestVersion;
import com.talvetra.net.http.utils.LogUtils;
import com.tencent.wcdb.Cursor;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CommonDBUpgradeHelper {

    private static volatile CommonDBUpgradeHelper instance;

    private CommonDBUpgradeHelper() {

    }

    /**
     * Double-checked locking: the volatile field and the second null check inside the lock make
     * concurrent first callers share one instance.
     */
    public static CommonDBUpgradeHelper getInstance() {
        if (instance == null) {
            synchronized (CommonDBUpgradeHelper.class) {
                if (instance == null) {
                    instance = new CommonDBUpgradeHelper();
                }
            }
        }
        return instance;
    }


    public void upgrade(SQLiteDatabase db, String tableName, int oldVersion, int newVersion) {
        AbsCommonUpgradeStrategy commonUpgradeStrategy = null;
        // An oldVersion of 0 always takes the to-newest strategy; otherwise a class is looked up
        // only when newVersion exceeds 1. For example, old 3 to new 4 loads
        // CommonUpgradeToVersion4, and only that one step runs even when versions in between are
        // skipped; with no strategy nothing changes.
        if (oldVersion == 0) {
            commonUpgradeStrategy = new CommonUpgradeToNewestVersion();
        } else if (newVersion > 1) {
            commonUpgradeStrategy = getUpgradeStrategy(newVersion);
        }

        if (commonUpgradeStrategy != null)
            commonUpgradeStrategy.onDBUpgrade(db, tableName, oldVersion, newVersion);
    }

    public AbsCommonUpgradeStrategy getUpgradeStrategy(int nextVersion) {
        // The class must sit in the same package as AbsCommonUpgradeStrategy, be named
        // CommonUpgradeToVersion plus the number, and have an accessible no-argument constructor.
        StringBuilder sb = new StringBuilder(AbsCommonUpgradeStrategy.class.getPackage().getName()).append(".").append("CommonUpgradeToVersion").append(nextVersion);
        AbsCommonUpgradeStrategy strategy = null;
        // Every failure yields null, which upgrade treats as nothing to do; the three reflection
        // errors are logged, and anything else is dropped silently.
        try {
            Class<?> strategyClazz = Class.forName(sb.toString());
            strategy = (AbsCommonUpgradeStrategy) strategyClazz.newInstance();
        } catch (ClassNotFoundException e) {
            LogUtils.e("AccountDBUpgradeHelper", "" + e);
        } catch (IllegalAccessException e) {
            LogUtils.e("AccountDBUpgradeHelper", "" + e);
        } catch (InstantiationException e) {
            LogUtils.e("AccountDBUpgradeHelper", "" + e);
        } catch (Throwable e) {
            // 其他错误忽略，返回null
        }
        return strategy;
    }

    public void addTableField(SQLiteDatabase database, String tableName, String field, String args) {
        // Names and type text are spliced in as given, e.g. ("msg", "flag", "INTEGER DEFAULT 0")
        // gives ALTER TABLE msg ADD flag INTEGER DEFAULT 0.
        String addFieldSql = "ALTER TABLE " + tableName + " ADD " + field + " " + args;
        database.execSQL(addFieldSql);
    }

    public void delTableField(SQLiteDatabase database, String tableName, String... delFields) {
        if (delFields == null) return;

        // 临时表
        String tempTableName = tableName + "_temp";
        List<String> tableAllFieldExceptDelField = getTableAllFieldExceptDelField(database, tableName, delFields);
        StringBuilder createTmpTableSql = new StringBuilder();
        // Joins the kept columns with commas, e.g. columns id, name, time with time deleted give
        // id,name.
        for (int index = 0; index < tableAllFieldExceptDelField.size(); index++) {
            createTmpTableSql.append(tableAllFieldExceptDelField.get(index));
            if (index != tableAllFieldExceptDelField.size() - 1)
                createTmpTableSql.append(",");
        }
        // Drops columns by copying: in SQLite, CREATE TABLE ... AS SELECT carries the kept columns
        // and the rows but not constraints, defaults or indexes. The copy must exist before the
        // drop, and the rename then gives it the original name.
        database.execSQL("create table " + tempTableName + " as select " + createTmpTableSql.toString() + " from " + tableName + " where 1 = 1");
        database.execSQL("drop table IF EXISTS " + tableName);
        database.execSQL("alter table " + tempTableName + " rename to " + tableName);
    }

    public List<String> getTableAllFieldExceptDelField(SQLiteDatabase database, String tableName, String... delFields) {
        String sql = "PRAGMA  table_info('" + tableName + "') ";
        // 需要删除的表字段名称
        Set<String> delFieldsSet = new HashSet(0);
        if (delFields != null) {
            delFieldsSet = new HashSet<String>(delFields.length);
            for (String s : delFields) {
                delFieldsSet.add(s);
            }
        }

        try (Cursor cursor = database.rawQuery(sql, null, null)) {
            if (cursor == null) return null;
            List<String> tableAllFieldExcept = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                String field = cursor.getString(cursor.getColumnIndex("name"));
                if (!delFieldsSet.contains(field)) tableAllFieldExcept.add(field);
            }
            return tableAllFieldExcept;
        }
    }
}
