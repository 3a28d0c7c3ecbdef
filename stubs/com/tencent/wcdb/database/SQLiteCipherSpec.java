/*
 * Stand-in for WCDB's com.tencent.wcdb.database.SQLiteCipherSpec. It only keeps the settings: the
 * stand-in database does NOT encrypt, so page size and KDF iterations have no effect on the file.
 */
package com.tencent.wcdb.database;

public class SQLiteCipherSpec {
    public int pageSize = 1024;
    public int kdfIteration;

    public SQLiteCipherSpec setPageSize(int size) {
        pageSize = size;
        return this;
    }

    public SQLiteCipherSpec setKDFIteration(int iter) {
        kdfIteration = iter;
        return this;
    }
}
