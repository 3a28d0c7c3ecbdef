/*
 * Serves the "groups" table through content URIs whose authority is the app's package name plus
 * ".groupcontactsprovider". onCreate builds the static authority, the public GROUP_CONTACT_URI and
 * a matcher that maps "group_contact" to code 100 and "group_contact/<number>" to code 101, so
 * onCreate must run before any other call. Every query, insert, bulk insert, delete and update
 * first passes through matchUri, which rejects unknown URIs and reloads the database field from
 * IMDBHelper. For code 101, parseGroupId checks the numeric last segment and the request is then
 * limited to rows with that groupId.
 */
package com.talvetra.lib_im.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.talvetra.lib_im.db.IMDBHelper;
import com.tencent.wcdb.database.SQLiteDatabase;

public class GroupProvider extends ContentProvider {
    /**
     * Null until the first matched call; matchUri reassigns it on every call, so each method reads
     * it only after matching.
     */
    private SQLiteDatabase database;
    /**
     * Static, so shared by all instances and overwritten whenever any instance runs onCreate.
     */
    private static UriMatcher uriMatcher;
    private static String groupAuthority;
    public static Uri GROUP_CONTACT_URI;

    @Override
    public boolean onCreate() {
        initUris();
        return false;
    }

    private void initUris() {
        GroupProvider.groupAuthority = this.getContext().getApplicationInfo().packageName + ".groupcontactsprovider";
        GroupProvider.GROUP_CONTACT_URI = Uri.parse("content://" + GroupProvider.groupAuthority + "/" + "group_contact");
        // -1 is what match returns for a URI that fits neither pattern, and matchUri turns that
        // into an exception.
        GroupProvider.uriMatcher = new UriMatcher(-1);
        GroupProvider.uriMatcher.addURI(GroupProvider.groupAuthority, "group_contact", 100);
        GroupProvider.uriMatcher.addURI(GroupProvider.groupAuthority, "group_contact/#", 101);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int userId;
        switch (this.matchUri(uri)) {
            case 100: {
                // Code 100 passes the caller's selection unchanged, so a null selection reads
                // every row.
                return this.database.query("groups", projection, selection, selectionArgs, (String)null, (String)null, sortOrder);
            }
            case 101: {
                userId = this.parseGroupId(uri);
                // The caller's selection is ANDed with the id. For example, "name=?" with
                // .../group_contact/42 becomes "(name=?) AND groupId=42".
                selection = ((selection == null) ? ("groupId=" + userId) : ("(" + selection + ") AND " + "groupId=" + userId));
                return this.database.query("groups", projection, selection, selectionArgs, (String) null, (String) null, sortOrder);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        switch (this.matchUri(uri)) {
            case 100:
            case 101: {
                // replace inserts, or overwrites a row that clashes on a unique key, and returns
                // -1 on failure, which leads to the null result below.
                final long id = this.database.replace("groups", null, values);
                if (id != -1L) {
                    // The URI is built from the groupId in values, not from the row id that
                    // replace returned, so a row with groupId 42 yields .../group_contact/42.
                    return Uri.parse("content://" + GroupProvider.groupAuthority + "/" + "group_contact" + "/" + values.getAsString("groupId"));
                }
                break;
            }
        }
        return null;
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        long returnValue = 0L;
        if (values == null) {
            return -1;
        }
        // Called only to reject an unknown URI and load database; the match code is ignored, so
        // both URI forms bulk insert the same way.
        this.matchUri(uri);
        try {
            this.database.beginTransaction();
            for (final ContentValues contentValues : values) {
                returnValue = this.database.insert("groups", null, contentValues);
                // On the first failed row the transaction ends without being marked successful, so
                // the rows already inserted are rolled back and -1 is returned.
                if (returnValue == -1L) {
                    if (this.database != null && this.database.inTransaction()) {
                        this.database.endTransaction();
                    }
                    return -1;
                }
            }
            this.database.setTransactionSuccessful();
        }
        finally {
            if (this.database != null && this.database.inTransaction()) {
                this.database.endTransaction();
            }
        }
        // Reached only when every row went in: three values give 3, and an empty array commits
        // nothing and gives 0.
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int recipientId;
        switch (this.matchUri(uri)) {
            case 100: {
                // With a null selection this deletes every row of the table.
                return this.database.delete("groups", selection, selectionArgs);
            }
            case 101: {
                recipientId = this.parseGroupId(uri);
                selection = ((selection == null) ? ("groupId=" + recipientId) : ("(" + selection + ") AND " + "groupId=" + recipientId));
                return this.database.delete("groups", selection, selectionArgs);
            }
            default: {
                return 0;
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int recipientId;
        switch (this.matchUri(uri)) {
            case 100: {
                // Both update branches throw before touching the database when values is null.
                if (values == null) {
                    throw new NullPointerException("values 不可以为null");
                }
                return this.database.update("groups", values, selection, selectionArgs);
            }
            case 101: {
                if (values == null) {
                    throw new NullPointerException("values 不可以为null");
                }
                recipientId = this.parseGroupId(uri);
                // Same narrowing as in query: selection "name=?" on .../group_contact/7 becomes
                // "(name=?) AND groupId=7".
                selection = ((selection == null) ? ("groupId=" + recipientId) : ("(" + selection + ") AND " + "groupId=" + recipientId));
                return this.database.update("groups", values, selection, selectionArgs);
            }
            default: {
                return 0;
            }
        }
    }

    private int parseGroupId(Uri uri) {
        // The matcher's # ensures digits here for code 101, but a number beyond int range still
        // makes Integer.valueOf throw NumberFormatException.
        final String groupId = uri.getLastPathSegment();
        int recipientId = 0;
        if (null != groupId) {
            recipientId = Integer.valueOf(groupId);
        }
        // Zero and negatives are refused, so .../group_contact/0 throws IllegalArgumentException;
        // a null segment also ends here as 0.
        if (0 >= recipientId) {
            throw new IllegalArgumentException("GROUPID 不是一个有效值");
        }
        return recipientId;
    }

    private int matchUri(final Uri uri) {
        final int matchedId = GroupProvider.uriMatcher.match(uri);
        if (-1 == matchedId) {
            throw new IllegalArgumentException("uri 匹配错误");
        }
        // The handle and createGroup are refreshed on each call rather than once in onCreate, so
        // this provider reaches IMDBHelper only when a matched request arrives.
        this.database = IMDBHelper.getInstance(this.getContext()).ensureDb();
        IMDBHelper.getInstance(this.getContext()).createGroup();
        return matchedId;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
