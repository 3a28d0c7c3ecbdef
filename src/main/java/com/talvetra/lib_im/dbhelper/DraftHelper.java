/*
 * Persists per-session chat drafts through a content provider. saveDraft flattens a DraftBean into
 * column values, getDraft queries by session id and rebuilds a bean from the first matching row,
 * and deleteDraft removes rows for a session. Column names are written in fillValues and read in
 * readBean, so the two must stay in step when a field is added.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.lib_im.bean.DraftBean;
import com.talvetra.lib_im.provider.DraftProvider;

public class DraftHelper {
    private static final String TAG = DraftHelper.class.getSimpleName();
    private static volatile DraftHelper instance;

    private DraftHelper() {
    }

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see a fully
     * constructed instance.
     */
    public static DraftHelper getInstance() {
        if (instance == null) {
            synchronized (DraftHelper.class) {
                if (instance == null) {
                    instance = new DraftHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 存草稿
     */
    public void saveDraft(ContentResolver resolver, DraftBean draft) {
        ContentValues cv = new ContentValues();
        fillValues(cv, draft);
        resolver.insert(DraftProvider.DRAFT_URI, cv);
    }

    private void fillValues(ContentValues cv, DraftBean draft) {
        cv.put("session_id", draft.sessionId);
        cv.put("content", draft.content);
        cv.put("emoji_count", draft.emojiCount);
        cv.put("mention_json", draft.mentionJson);
        cv.put("quote_content_json", draft.quoteContentJson);
        // The quoted message's type and id go into the msgType and msgId columns, and readBean
        // reads them back into quoteMsgType and quoteMsgId.
        cv.put("msgType", draft.quoteMsgType);
        cv.put("msgId", draft.quoteMsgId);
        cv.put("createTime", draft.createTime);
    }

    /**
     * 删草稿
     *
     * @param resolver content resolver
     * @param sessionId of session
     */
    public boolean deleteDraft(ContentResolver resolver, String sessionId) {
        // True when at least one row matched the session id; an unknown session gives false.
        return resolver.delete(DraftProvider.DRAFT_URI, "session_id=?", new String[]{sessionId}) > 0;
    }

    public DraftBean getDraft(Context context, String sessionId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = DraftProvider.DRAFT_URI;
        String[] selectionArgs = new String[]{sessionId};
        String selection = "session_id=?";

        Cursor cursor = resolver.query(uri, null, selection, selectionArgs, null);
        // A null cursor yields null, the same result as having no saved draft.
        if (cursor == null) {
            return null;
        }

        DraftBean draftBean = null;
        // Only the first matching row is read, so if several drafts share a session id the rest
        // are ignored.
        if (cursor.moveToFirst()) {
            draftBean = new DraftBean();
            readBean(draftBean, cursor, context);
        }
        cursor.close();
        return draftBean;
    }

    private void readBean(DraftBean bean, Cursor cursor, Context context) {
        // Each column is read only if the cursor has it, so a missing column leaves the bean's
        // default value instead of failing on index -1.
        if (hasColumn(cursor, "session_id")) {
            bean.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
        }
        if (hasColumn(cursor, "content")) {
            bean.content = cursor.getString(cursor.getColumnIndex("content"));
        }
        if (hasColumn(cursor, "mention_json")) {
            bean.mentionJson = cursor.getString(cursor.getColumnIndex("mention_json"));
        }
        if (hasColumn(cursor, "quote_content_json")) {
            bean.quoteContentJson = cursor.getString(cursor.getColumnIndex("quote_content_json"));
        }
        if (hasColumn(cursor, "msgId")) {
            bean.quoteMsgId = cursor.getString(cursor.getColumnIndex("msgId"));
        }
        if (hasColumn(cursor, "msgType")) {
            bean.quoteMsgType = cursor.getInt(cursor.getColumnIndex("msgType"));
        }
        if (hasColumn(cursor, "emoji_count")) {
            bean.emojiCount = cursor.getInt(cursor.getColumnIndex("emoji_count"));
        }
        if (hasColumn(cursor, "createTime")) {
            bean.createTime = cursor.getLong(cursor.getColumnIndex("createTime"));
        }
    }

    private boolean hasColumn(Cursor cursor, String columnName) {
        // getColumnIndex returns -1 for an unknown column; a null cursor or an empty name also
        // counts as absent.
        return cursor != null && !TextUtils.isEmpty(columnName) && cursor.getColumnIndex(columnName) != -1;
    }
}
