/*
 * Keeps a local copy of group records behind the content provider at
 * GroupProvider.GROUP_CONTACT_URI and converts between its rows and the network response types.
 * Reads fill GroupListResponse objects directly, or GroupInfoResponse objects through
 * readGroupInfo, which copies only the columns the cursor holds so callers can narrow the
 * projection. Calls on a single group address it by appending the group id as a path segment to
 * the base URI. Inserts go through toContentValues and partial updates through
 * fillGroupInfoValues. The only shared state is the lazily created singleton, and each query opens
 * and closes its own cursor.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.lib_im.provider.GroupProvider;
import com.talvetra.net.http.response.GroupInfoResponse;
import com.talvetra.net.http.response.GroupListResponse;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupHelper {
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference before the constructor has finished.
     */
    private static volatile GroupHelper instance;
    private static final String TAG = GroupHelper.class.getSimpleName();

    private GroupHelper() {
    }

    /**
     * The first null check skips the lock once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static GroupHelper getInstance() {
        if (instance == null) {
            synchronized (GroupHelper.class) {
                if (instance == null) {
                    instance = new GroupHelper();
                }
            }
        }
        return instance;
    }


    /**
     * Reads every row with all columns and returns a new list, or an empty list when the provider
     * returns no cursor. Unlike readGroupInfo there are no hasColumn guards, so each column named
     * below must be present in the full-row result, since getColumnIndex gives -1 for an absent
     * column.
     */
    public List<GroupListResponse> getGroupListResponses(Context context) {
        Uri uri = GroupProvider.GROUP_CONTACT_URI;
        try (Cursor cursorUser = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursorUser == null) {
                return new ArrayList<>(0);
            }
            // Sized from the row count, so filling it never grows the backing array.
            final List<GroupListResponse> gids = new ArrayList<>(cursorUser.getCount());
            while (cursorUser.moveToNext()) {
                GroupListResponse g = new GroupListResponse();
                g.type = cursorUser.getInt(cursorUser.getColumnIndex("type"));
                GroupListResponse.GroupInfoBean gi = new GroupListResponse.GroupInfoBean();
                g.groupInfo = gi;
                // Stored as an int; only 1 reads as true, so 0 or any other value gives false.
                g.top = cursorUser.getInt(cursorUser.getColumnIndex("top")) == 1;
                gi.groupId = cursorUser.getString(cursorUser.getColumnIndex("groupId"));
                gi.groupName = cursorUser.getString(cursorUser.getColumnIndex("groupName"));
                gi.portrait = cursorUser.getString(cursorUser.getColumnIndex("portrait"));
                gi.membercount = cursorUser.getInt(cursorUser.getColumnIndex("memberCount"));
                gi.status = cursorUser.getInt(cursorUser.getColumnIndex("state"));
                gi.snapchatSecond = cursorUser.getLong(cursorUser.getColumnIndex("snapChatTime"));
                gi.beginMsgId = cursorUser.getString(cursorUser.getColumnIndex("beginMsgId"));
                gi.shutUp = cursorUser.getInt(cursorUser.getColumnIndex("shutUp"));
                // The ACL list is kept as JSON text, written by toContentValues through
                // GsonUtils.toJson.
                String attr = cursorUser.getString(cursorUser.getColumnIndex("emqAclList"));
                // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
                // EmqAclListBean items rather than untyped maps.
                g.emqAclList = GsonUtils.fromJson(attr, new TypeToken<List<GroupListResponse.EmqAclListBean>>()
                {
                }.getType());
                gids.add(g);
            }
            return gids;
        }
    }

    /**
     * 通过群名模糊查询群
     */
    public Observable<List<GroupListResponse>> getGroupsMathName(Context context, String name) {
        // Observable.create defers the work, so the query runs once per subscriber on the thread
        // it subscribes on; an exception thrown inside the lambda reaches the subscriber as
        // onError.
        return Observable.create(emitter -> {
            emitGroupsByName(name, context, emitter);
        });
    }



    /**
     * Emits exactly one list and then completes. The list is empty when there is no cursor or no
     * matching row, and each item has only the group id, name and portrait set.
     */
    private static void emitGroupsByName(String name, Context context, ObservableEmitter<List<GroupListResponse>> emitter) throws Exception {
        Cursor cursor = null;
        try {
            Uri uri = GroupProvider.GROUP_CONTACT_URI;
            String[] projection = new String[]{"groupId", "portrait", "groupName"};
            String selection = "groupName like ?";
            // Wrapping the text in percent signs turns LIKE into a substring match, so "dev"
            // matches "Android devs". The text is bound as an argument, yet a percent sign or
            // underscore inside it still acts as a wildcard, and a null name becomes the literal
            // text "null".
            String[] selectionArgs = new String[]{"%" + name + "%"};
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

            if (cursor != null && cursor.getCount() != 0) {
                final List<GroupListResponse> groups = new ArrayList<>(cursor.getCount());
                while (cursor.moveToNext()) {
                    GroupListResponse g = new GroupListResponse();
                    GroupListResponse.GroupInfoBean gi = new GroupListResponse.GroupInfoBean();
                    g.groupInfo = gi;
                    gi.groupId = cursor.getString(cursor.getColumnIndex("groupId"));
                    gi.groupName = cursor.getString(cursor.getColumnIndex("groupName"));
                    gi.portrait = cursor.getString(cursor.getColumnIndex("portrait"));

                    groups.add(g);
                }
                emitter.onNext(groups);
            } else {
                emitter.onNext(Collections.emptyList());
            }
            // Reached after either branch has emitted, so every subscriber gets onNext followed by
            // onComplete.
            emitter.onComplete();
        } finally {
            // Runs even when emitting throws, so the cursor is closed on every path.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Same projection and mapping as getGroupInfoList, limited to rows whose saveFlag is 1; rows
     * with any other value are left out.
     */
    public List<GroupInfoResponse> getSavedGroupInfoList(Context context) {
        Uri uri = GroupProvider.GROUP_CONTACT_URI;
        // 定义要查询的列名
        String[] projection = {
                "groupId",
                "groupName",
                "portrait",
                "memberCount",
                "messageFlag",
                "saveFlag",
                "memberFlag",
                "type",
                "state",
                "snapChatTime",
                "top",
                "beginMsgId",
                "shutUp",
                "sensitiveWords"
        };

        String selection = "saveFlag=1";
        try (Cursor cursorUser = context.getContentResolver().query(uri, projection, selection, null, null)) {
            if (cursorUser == null) {
                return new ArrayList<>(0);
            }
            final List<GroupInfoResponse> gids = new ArrayList<>(cursorUser.getCount());
            while (cursorUser.moveToNext()) {
                GroupInfoResponse g = new GroupInfoResponse();
                readGroupInfo(cursorUser, g);
                gids.add(g);
            }
            return gids;
        }
    }


    /**
     * Returns every stored group with the full projection, or an empty list when the provider
     * returns no cursor.
     */
    public List<GroupInfoResponse> getGroupInfoList(Context context) {
        Uri uri = GroupProvider.GROUP_CONTACT_URI;
        // 定义要查询的列名
        String[] projection = {
                "groupId",
                "groupName",
                "portrait",
                "memberCount",
                "messageFlag",
                "saveFlag",
                "memberFlag",
                "type",
                "state",
                "snapChatTime",
                "top",
                "beginMsgId",
                "shutUp",
                "sensitiveWords"
        };

        try (Cursor cursorUser = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursorUser == null) {
                return new ArrayList<>(0);
            }
            final List<GroupInfoResponse> gids = new ArrayList<>(cursorUser.getCount());
            while (cursorUser.moveToNext()) {
                GroupInfoResponse g = new GroupInfoResponse();
                readGroupInfo(cursorUser, g);
                gids.add(g);
            }
            return gids;
        }
    }

    /**
     * Returns null for an empty id, for a missing cursor or when no row matches; otherwise only
     * the first row is read.
     */
    public GroupInfoResponse getGroupInfoByGid(Context context, String gid) {
        if (TextUtils.isEmpty(gid)) return null;
        Uri uri = GroupProvider.GROUP_CONTACT_URI;
        // Gives the base URI plus "/" plus the id, the same shape that the update and delete
        // methods build with Uri.parse.
        Uri groupUri = Uri.withAppendedPath(uri, gid);

        // 定义要查询的列名
        String[] projection = {
                "groupId",
                "groupName",
                "portrait",
                "memberCount",
                "messageFlag",
                "saveFlag",
                "memberFlag",
                "type",
                "state",
                "snapChatTime",
                "top",
                "beginMsgId",
                "shutUp",
                "sensitiveWords"
        };

        try (Cursor cursorUser = context.getContentResolver().query(groupUri, projection, null, null, null)) {
            if (cursorUser == null) {
                return null;
            }
            GroupInfoResponse g = null;
            if (cursorUser.moveToFirst()) {
                g = new GroupInfoResponse();
                readGroupInfo(cursorUser, g);
            }
            return g;
        }
    }

    /**
     * Asks for only the id and member count; the hasColumn checks in readGroupInfo skip every
     * other field, so those keep the defaults of a new GroupInfoResponse.
     */
    public GroupInfoResponse getSomeGroupInfoByGid(Context context, String gid) {
        if (TextUtils.isEmpty(gid)) return null;
        Uri uri = GroupProvider.GROUP_CONTACT_URI;
        Uri groupUri = Uri.withAppendedPath(uri, gid);

        // 定义要查询的列名
        String[] projection = {
                "groupId",
                "memberCount"
        };

        try (Cursor cursorUser = context.getContentResolver().query(groupUri, projection, null, null, null)) {
            if (cursorUser == null) {
                return null;
            }
            GroupInfoResponse g = null;
            if (cursorUser.moveToFirst()) {
                g = new GroupInfoResponse();
                readGroupInfo(cursorUser, g);
            }
            return g;
        }
    }

    /**
     * The role lives in the "type" column. The result is -1 for an empty id, a missing cursor, no
     * matching row or an absent column.
     */
    public int getGroupMemberRoleByGid(Context context, String gid) {
        if (TextUtils.isEmpty(gid)) return -1;

        Uri uri = GroupProvider.GROUP_CONTACT_URI;
        Uri groupUri = Uri.withAppendedPath(uri, gid);

        // 定义要查询的列名
        String[] projection = {
                "type"
        };

        int role = -1;

        try (Cursor cursorUser = context.getContentResolver().query(groupUri, projection, null, null, null)) {
            if (cursorUser == null) {
                return -1;
            }

            // moveToFirst comes first, so the column check and read only happen when a row exists.
            if (cursorUser.moveToFirst() && hasColumn(cursorUser, "type")) {
                role = cursorUser.getInt(cursorUser.getColumnIndex("type"));
            }
        }
        return role;
    }


    /**
     * True when at least one row exists for the id; any row counts, whatever its values.
     */
    public boolean checkIsMyGroup(Context context, String gid) {
        if (TextUtils.isEmpty(gid)) return false;

        Uri uri = GroupProvider.GROUP_CONTACT_URI;
        Uri groupUri = Uri.withAppendedPath(uri, gid);

        // 定义要查询的列名
        String[] projection = {
                "groupId",
        };

        try (Cursor cursorUser = context.getContentResolver().query(groupUri, projection, null, null, null)) {
            if (cursorUser == null) {
                return false;
            }
            if (cursorUser.getCount() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passing no selection deletes every row. The result is false only when the provider reports
     * -1, so deleting zero rows still returns true.
     */
    public boolean deleteAllContacts(ContentResolver contentResolver) {
        // 删除全部数据
        int result = contentResolver.delete(GroupProvider.GROUP_CONTACT_URI, null, null);
        return result != -1;
    }

    /**
     * A null list is a no-op. Each item is inserted with its own provider call, so a failure part
     * way leaves the earlier items stored.
     */
    public void addGroupContactsList(ContentResolver contentResolver, List<GroupListResponse> contacts) {
        if (contacts == null) {
            return;
        }
        // 添加全部联系人
        final ContentValues[] contentValues = new ContentValues[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            addGroupContact(contentResolver, contacts.get(i));
        }
    }

    /**
     * Builds the row with toContentValues, which reads contact.groupInfo, so that must not be
     * null.
     */
    public void addGroupContact(ContentResolver contentResolver, GroupListResponse contact) {
        // 添加单个联系人
        ContentValues contentValues = toContentValues(contact);
        contentResolver.insert(GroupProvider.GROUP_CONTACT_URI, contentValues);
    }


    /**
     * Removes the single row addressed by the id path segment; the id is used as given.
     */
    public void deleteGroup(ContentResolver contentResolver, String gid) {
        Uri uri = Uri.parse(GroupProvider.GROUP_CONTACT_URI + "/" + gid);
        contentResolver.delete(uri, null, null);
    }

    /**
     * The row is chosen by groupInfo.gid, and only the columns that fillGroupInfoValues puts are
     * changed.
     */
    public void updateGroupInfo(ContentResolver contentResolver, GroupInfoResponse groupInfo) {
        Uri uri = Uri.parse(GroupProvider.GROUP_CONTACT_URI + "/" + groupInfo.gid);
        ContentValues contentValues = new ContentValues();
        fillGroupInfoValues(contentValues, groupInfo);
        contentResolver.update(uri, contentValues, null, null);
    }

    /**
     * Changes only the sensitiveWords column; neither insert path sets that column.
     */
    public void updateGroupSensitiveWords(ContentResolver contentResolver, String gid, String sWords) {
        Uri uri = Uri.parse(GroupProvider.GROUP_CONTACT_URI + "/" + gid);
        ContentValues contentValues = new ContentValues();
        contentValues.put("sensitiveWords", sWords);
        contentResolver.update(uri, contentValues, null, null);
    }


    /**
     * Name, portrait and member count are put only when set, so an update with an empty name or a
     * count of 0 keeps the stored value. The other columns are always written, so their defaults
     * overwrite what is stored. groupId, saveFlag and sensitiveWords are never touched here.
     */
    private void fillGroupInfoValues(ContentValues contentValues, GroupInfoResponse groupInfo) {
        if (!TextUtils.isEmpty(groupInfo.name)) {
            contentValues.put("groupName", groupInfo.name);
        }
        if (!TextUtils.isEmpty(groupInfo.portrait)) {
            contentValues.put("portrait", groupInfo.portrait);
        }

        if (groupInfo.membercount > 0) {
            contentValues.put("memberCount", groupInfo.membercount);
        }
        contentValues.put("state", groupInfo.status);
        // Stored as 1 or 0, matching the == 1 test in readGroupInfo.
        contentValues.put("memberFlag", groupInfo.memberflag ? 1 : 0);
        // The role goes into the "type" column, the one getGroupMemberRoleByGid reads.
        contentValues.put("type", groupInfo.role);
        contentValues.put("snapChatTime", groupInfo.snapchatSecond);
        contentValues.put("top", groupInfo.top ? 1 : 0);
        contentValues.put("messageFlag", groupInfo.messageflag);
        contentValues.put("beginMsgId", groupInfo.beginMsgId);
        contentValues.put("shutUp", groupInfo.shutUp);
    }

    /**
     * Applies whatever columns the caller supplies to the row for gid, with no checks on the
     * values.
     */
    public void updateGroupByGid(ContentResolver contentResolver, ContentValues contentValues, String gid) {
        contentResolver.update(Uri.parse(GroupProvider.GROUP_CONTACT_URI + "/" + gid), contentValues, null, null);
    }

    /**
     * Flattens a list entry and its nested groupInfo into one row. The ACL list is stored as JSON,
     * and sensitiveWords is left unset.
     */
    private ContentValues toContentValues(GroupListResponse user) {
        ContentValues values = new ContentValues();
        values.put("groupId", user.groupInfo.groupId);
        values.put("groupName", user.groupInfo.groupName);
        values.put("portrait", user.groupInfo.portrait);
        values.put("type", user.type);
        values.put("messageFlag", user.messageFlag);
        values.put("saveFlag", user.saveFlag);
        values.put("emqAclList", GsonUtils.toJson(user.emqAclList));


        values.put("memberCount", user.groupInfo.membercount);
        values.put("state", user.groupInfo.status);
        // Every row inserted through here starts with memberFlag set to 1, whatever the response
        // holds.
        values.put("memberFlag", 1);
        values.put("snapChatTime", user.groupInfo.snapchatSecond);
        values.put("top", user.top ? 1 : 0);
        values.put("beginMsgId", user.groupInfo.beginMsgId);
        values.put("shutUp", user.groupInfo.shutUp);
        return values;
    }

    /**
     * Each field is guarded by hasColumn, so the same method serves the full and the narrow
     * projections. A column that is absent leaves the field as it was, and a null target returns
     * at once.
     */
    private void readGroupInfo(Cursor cursorUser, GroupInfoResponse g) {
        if (g == null) return;
        if (hasColumn(cursorUser, "groupId"))
            g.gid = cursorUser.getString(cursorUser.getColumnIndex("groupId"));
        if (hasColumn(cursorUser, "groupName"))
            g.name = cursorUser.getString(cursorUser.getColumnIndex("groupName"));
        if (hasColumn(cursorUser, "portrait"))
            g.portrait = cursorUser.getString(cursorUser.getColumnIndex("portrait"));
        if (hasColumn(cursorUser, "memberCount"))
            g.membercount = cursorUser.getInt(cursorUser.getColumnIndex("memberCount"));
        if (hasColumn(cursorUser, "state"))
            g.status = cursorUser.getInt(cursorUser.getColumnIndex("state"));
        if (hasColumn(cursorUser, "messageFlag"))
            g.messageflag = cursorUser.getInt(cursorUser.getColumnIndex("messageFlag"));
        if (hasColumn(cursorUser, "saveFlag"))
            g.saveflag = cursorUser.getInt(cursorUser.getColumnIndex("saveFlag"));

        if (hasColumn(cursorUser, "memberFlag"))
            g.memberflag = cursorUser.getInt(cursorUser.getColumnIndex("memberFlag")) == 1;
        if (hasColumn(cursorUser, "type"))
            g.role = cursorUser.getInt(cursorUser.getColumnIndex("type"));
        if (hasColumn(cursorUser, "snapChatTime"))
            g.snapchatSecond = cursorUser.getLong(cursorUser.getColumnIndex("snapChatTime"));

        if (hasColumn(cursorUser, "top"))
            g.top = cursorUser.getInt(cursorUser.getColumnIndex("top")) == 1;
        if (hasColumn(cursorUser, "beginMsgId"))
            g.beginMsgId = cursorUser.getString(cursorUser.getColumnIndex("beginMsgId"));
        if (hasColumn(cursorUser, "shutUp"))
            g.shutUp = cursorUser.getInt(cursorUser.getColumnIndex("shutUp"));
        if (hasColumn(cursorUser, "sensitiveWords"))
            g.sensitiveWords = cursorUser.getString(cursorUser.getColumnIndex("sensitiveWords"));
    }

    /**
     * getColumnIndex returns -1 for a name the cursor lacks, which gives false here; a null cursor
     * or an empty name also gives false without a lookup.
     */
    private boolean hasColumn(Cursor cursor, String columnName) {
        return cursor != null && !TextUtils.isEmpty(columnName) && cursor.getColumnIndex(columnName) != -1;
    }
}
