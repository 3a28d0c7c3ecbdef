/*
 * Reads and writes conversation rows through the ConversationsProvider content URI and turns each
 * row into a SessionListResponse. The three list queries each return a cold RxJava Observable:
 * every subscription runs the query synchronously on the subscribing thread, maps each row with
 * readResponseFromCursor, and then either emits one list and completes or passes the exception to
 * onError. Only getAllSessionList also attaches each session's recent local messages, through
 * loadRecentMessages and MessageHelper. Writes go through putResponseValues, whose column names
 * and 1/0 boolean encoding readResponseFromCursor reads back, so the two must change together.
 */
package com.talvetra.lib_im.dbhelper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;
import com.talvetra.lib_im.model.Message;
import com.talvetra.lib_im.provider.ConversationsProvider;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.MessageResponse;
import com.talvetra.net.http.response.SessionListResponse;
import com.talvetra.net.http.utils.LogUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationsHelper {

  private final static String TAG = ConversationsHelper.class.getSimpleName();

  /**
   * Volatile is needed so that double-checked locking publishes a fully constructed instance to
   * threads that skip the lock.
   */
  private volatile static ConversationsHelper instance;

  private ConversationsHelper() {
  }

  /**
   * The first null check avoids locking once the instance exists; the second, inside the lock,
   * stops two threads that both saw null from each building an instance.
   */
  public static ConversationsHelper getInstance() {
    if (instance == null) {
      synchronized (ConversationsHelper.class) {
        if (instance == null) {
          instance = new ConversationsHelper();
        }
      }
    }
    return instance;
  }

  /**
   * Queries all sessions except those of session type 1, each with its recent messages.
   *
   * @param context Context
   * @return List<SessionListResponse>
   */
  public Observable<List<SessionListResponse>> getAllSessionList(Context context) {

    return new Observable<List<SessionListResponse>>() {
      @Override
      public void subscribeActual(Observer<? super List<SessionListResponse>> observer) {
        // Because the disposable is empty, disposing has no effect: the query runs to the end and
        // still emits.
        observer.onSubscribe(Disposables.empty());
        Uri url = ConversationsProvider.CONVERSATIONS_URI;

        // Excludes rows whose sessionType is 1; deleteFriendResConversation removes exactly those
        // rows separately.
        String selection = "sessionType!= '1'";

        // Try-with-resources closes the cursor after emission or failure. Exceptions from the
        // query, the row mapping or the message loading go to onError instead of being thrown at
        // the subscriber.
        try (Cursor c = context.getContentResolver().query(url, null, selection, null, null)) {

            // A null cursor and an empty result are treated alike: both emit an empty list rather
            // than an error.
            if (c==null ||  c.getCount()==0){
                observer.onNext(Collections.emptyList());
                observer.onComplete();
            }else {
                List<SessionListResponse> lists = new ArrayList<>(c.getCount());
                while (c.moveToNext()) {
                    SessionListResponse response = new SessionListResponse();
                    readResponseFromCursor(response, c, context);
                    // This runs one message query per session, so the cost grows with the number
                    // of sessions.
                    loadRecentMessages(context, response);
                    lists.add(response);
                }
                observer.onNext(lists);
                observer.onComplete();
            }
        } catch (Exception e) {
            observer.onError(e);
        }
      }
    };
  }


  /**
   * Queries at most {@code limit} sessions except those of session type 1, without their messages.
   *
   * @param context Context
   * @param limit   maximum number of sessions
   * @return List<SessionListResponse>
   */
  public Observable<List<SessionListResponse>> getSessionList(Context context, int limit) {

    return new Observable<List<SessionListResponse>>() {
      @Override
      public void subscribeActual(Observer<? super List<SessionListResponse>> observer) {
        Uri url = ConversationsProvider.CONVERSATIONS_URI;

        observer.onSubscribe(Disposables.empty());
        // The limit travels inside the selection text because this query call has no separate
        // limit argument. For example, a limit of 20 gives the selection "sessionType!= '1' limit
        // 20".
        String limitStr = " limit " + limit;
        String selection = "sessionType!= '1'" + limitStr;

        try (Cursor c = context.getContentResolver().query(url, null, selection, null, null)) {

          if (c==null ||  c.getCount()==0){
            observer.onNext(Collections.emptyList());
            observer.onComplete();
          }else {
            List<SessionListResponse> lists = new ArrayList<>(c.getCount());
            while (c.moveToNext()) {
              SessionListResponse response = new SessionListResponse();
              readResponseFromCursor(response, c, context);
              lists.add(response);
            }
            observer.onNext(lists);
            observer.onComplete();
          }
        } catch (Exception e) {
          observer.onError(e);
        }
      }
    };
  }

    /**
     * Queries all sessions of the given session type.
     *
     * @param context     Context
     * @param sessionType session type
     * @return List<SessionListResponse>
     */
    public Observable<List<SessionListResponse>> querySessionListBySessionType(Context context, String sessionType) {
        return new Observable<List<SessionListResponse>>() {
            @Override
            public void subscribeActual(Observer<? super List<SessionListResponse>> observer) {
                observer.onSubscribe(Disposables.empty());
                Uri uri = ConversationsProvider.CONVERSATIONS_URI;
                // The session type is bound as an argument for the "?" placeholder, so its value
                // is matched without being spliced into the SQL text.
                String[] selectionsArgs = {sessionType};
                try (Cursor cursor = context.getContentResolver().query(uri, null, "sessionType=?", selectionsArgs, null)) {
                    if (cursor==null || cursor.getCount()==0) {
                        observer.onNext(Collections.emptyList());
                        observer.onComplete();
                    } else {
                        List<SessionListResponse> list = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            SessionListResponse response = new SessionListResponse();
                            readResponseFromCursor(response, cursor, context);
                            list.add(response);
                        }
                        observer.onNext(list);
                        observer.onComplete();
                    }
                } catch (Exception e) {
                    observer.onError(e);
                }
            }
        };
    }

  /**
   * Deletes the conversation with the given session id.
   *
   * @param contentResolver contentResolver
   * @param sessionId       sessionId
   */
  public boolean deleteOneConversation(ContentResolver contentResolver, String sessionId) {
    // The sessionid column holds the response's sessionKey, as written by putResponseValues.
    String where = "sessionid=?";
    int infoCount = contentResolver.delete(ConversationsProvider.CONVERSATIONS_URI, where, new String[]{sessionId});
    // Returns true only when at least one row was removed, so an unknown id gives false.
    return infoCount > 0;
  }

  /**
   * Deletes all conversations of session type 1.
   *
   * @param contentResolver ContentResolver
   */
  public boolean deleteFriendResConversation(ContentResolver contentResolver) {
    String where = "sessionType='1'";

    int infoCount = contentResolver.delete(ConversationsProvider.CONVERSATIONS_URI, where, null);
    return infoCount > 0;
  }

  /**
   * Deletes all conversations.
   */
  public boolean deleteAllConversation(ContentResolver contentResolver) {
    int infoCount = contentResolver.delete(ConversationsProvider.CONVERSATIONS_URI, null, null);
    // Unlike the other deletes, this returns true even when the table was already empty and zero
    // rows were removed.
    return infoCount != -1;
  }


  /**
   * Inserts a conversation; does nothing when the session key is empty.
   *
   * @param contentResolver contentResolver
   * @param response        SessionListResponse
   */
  public void addOneConversation(ContentResolver contentResolver, SessionListResponse response) {
    // A null or empty key makes the call return without inserting anything and without signalling
    // that it did so.
    if (TextUtils.isEmpty(response.sessionKey)) {
      return;
    }
    ContentValues values = new ContentValues();
    putResponseValues(values, response);
    contentResolver.insert(ConversationsProvider.CONVERSATIONS_URI, values);
  }

  /**
   * Copies the session fields into the given values.
   */
  private void putResponseValues(ContentValues values, com.talvetra.net.http.response.SessionListResponse bean) {
    // Booleans are stored as 1 or 0, and readResponseFromCursor turns them back into booleans by
    // comparing with 1. The unCommandReadNum field is not written to any column.
    values.put("sessionid", bean.sessionKey);
    values.put("sessionType", bean.sessionType);
    values.put("sessionName", bean.sessionName);
    values.put("unReadNum", bean.unReadNum);
    values.put("mention", bean.mention ? 1 : 0);
    values.put("portrait", bean.portrait);
    values.put("receiveid", bean.receiveId);
    values.put("isTop", bean.isTop ? 1 : 0);
    values.put("topTimestamp", bean.topTimestamp);
    // The groupNotify field is stored under the column name groupNotice, and it is read back from
    // that same column name.
    values.put("groupNotice", bean.groupNotify ? 1 : 0);

  }

  /**
   * Queries a single session by its session id.
   *
   * @param mActivity Activity
   * @param sessionId sessionId
   * @return SessionListResponse, or null if not found
   */
  public SessionListResponse querySessionBySessionId(Activity mActivity, String sessionId) {
    Uri uri = ConversationsProvider.CONVERSATIONS_URI;
    String selections = "sessionid=?";
    String[] selectionArgs = {sessionId};
    Cursor cursor = mActivity.getContentResolver().query(uri, null, selections, selectionArgs, null);
    // Both a null cursor and a missing id give null. If several rows share the id, only the first
    // one is used.
    if (cursor == null) return null;
    SessionListResponse response = null;
    if (cursor.moveToFirst()) {
      response = new SessionListResponse();
      readResponseFromCursor(response, cursor, mActivity);
    }
    // The cursor is closed by hand here rather than by try-with-resources as in the list queries.
    cursor.close();
    return response;
  }

  /**
   * Updates a conversation by its session key.
   *
   * @param contentResolver contentResolver
   * @param sessionBean     SessionListResponse
   */
  public void updateConversation(ContentResolver contentResolver, SessionListResponse sessionBean) {
    Uri uri = ConversationsProvider.CONVERSATIONS_URI;
    ContentValues values = new ContentValues();
    // Every mapped column is overwritten, including sessionid, which receives the same key that
    // the where clause matches.
    putResponseValues(values, sessionBean);

    // A count of 0 means no row has that key; update never inserts a missing row.
    int count =
        contentResolver.update(uri, values, "sessionid=?",
            new String[]{sessionBean.sessionKey});
    LogUtils.i(TAG, "count=" + count);
    // This only logs, and it fires when either of the two unread counters is zero.
    if (sessionBean.unReadNum == 0 || sessionBean.unCommandReadNum == 0) {
      LogUtils.i("dev", "\u5c06\u4f1a\u8bdd\u6e05\u7a7a\u672a\u8bfb\u8ba1\u6570count=" + count);
    }
  }

  /**
   * Each column is copied only when the cursor contains it. Fields whose columns are absent keep
   * the defaults of the new SessionListResponse.
   */
  private void readResponseFromCursor(SessionListResponse response, Cursor c, Context context) {
    if (hasColumn(c, "sessionid")) {
      response.sessionKey = c.getString(c.getColumnIndex("sessionid"));
    }
    if (hasColumn(c, "portrait")) {
      response.portrait = c.getString(c.getColumnIndex("portrait"));
    }
    if (hasColumn(c, "sessionName")) {
      response.sessionName = c.getString(c.getColumnIndex("sessionName"));
    }
    if (hasColumn(c, "sessionName")) {
      response.sessionName = c.getString(c.getColumnIndex("sessionName"));
    }
    if (hasColumn(c, "sessionType")) {
      response.sessionType = c.getInt(c.getColumnIndex("sessionType"));
    }
    if (hasColumn(c, "isTop")) {
      response.isTop = c.getInt(c.getColumnIndex("isTop")) == 1;
    }
    if (hasColumn(c, "topTimestamp")) {
      response.topTimestamp = c.getLong(c.getColumnIndex("topTimestamp"));
    }
    if (hasColumn(c, "unReadNum")) {
      response.unReadNum = c.getInt(c.getColumnIndex("unReadNum"));
    }
    if (hasColumn(c, "mention")) {
      response.mention = c.getInt(c.getColumnIndex("mention")) == 1;
    }
    if (hasColumn(c, "receiveid")) {
      response.receiveId = c.getString(c.getColumnIndex("receiveid"));
    }
    if (hasColumn(c, "groupNotice")) {
      response.groupNotify = c.getInt(c.getColumnIndex("groupNotice")) == 1;
    }

  }

  // Loads the latest local messages of the session into the response.
  private void loadRecentMessages(Context context, SessionListResponse response) {
    // The stored session key is a topic, so it is converted into an id before the local messages
    // are looked up.
    String senderId = IMUtils.getIdFromTopic(response.sessionKey);
    List<Message> messages = MessageHelper.getInstance().getMessageListByUserId(context, senderId, "0", "10");

    LogUtils.e(TAG, "\u6839\u636esessionId=" + senderId
        + "\u83b7\u53d6\u672c\u5730\u6570\u636e\u5e93\u6700\u540e\u4e00\u6761\u6d88\u606flastMessageList="
        + messages.size());

    if (messages == null || messages.size() == 0) {
      return;
    }

    // Only pinned sessions are adjusted, using element 0 before the list is reversed. For example,
    // with topTimestamp 1000 and a receivedTimestamp of 1500 on that message, topTimestamp becomes
    // 1500. Unpinned sessions keep their value.
    if (response.isTop && response.topTimestamp < messages.get(0).receivedTimestamp) {
      response.topTimestamp = messages.get(0).receivedTimestamp;
    }

    // Reverses the fetched order in place, so the element compared above ends up last in the list.
    Collections.reverse(messages);

    List<MessageResponse> messagesResp = new ArrayList<>();

    for (int i = 0; i < messages.size(); i++) {
      Message message = messages.get(i);
      MessageResponse model = new MessageResponse();
      model.minVersion = message.minVersion;
      model.version = message.version;
      model.msgId = message.msgId;
      model.msgType = message.msgType;
      model.senderId = message.senderId;
      model.sessionType = message.sessionType;
      model.role = message.role;
      model.receiverId = message.receiverId;
      model.createTime = message.clientSendTimestamp;
      model.dbSessionId = message.sessionId;
      if (message.msgStatus != null) {
        model.msgStatus = message.msgStatus.getValue();
      }


      if (message.content != null) {
        // The message content is serialized to a JSON string with Gson; a null content leaves
        // model.content unset.
        model.content = GsonUtils.toJson(message.content);
      }

      // session type 3 uses the group topic, 2 and 5 the single topic
      if (message.sessionType == 3) {
        model.topic = IMUtils.getGroupMsgTopic(message.receiverId);
      } else if (message.sessionType == 2 || message.sessionType == 5) {
        model.topic = IMUtils.getSingleMsgTopic(message.receiverId);
      }

      model.displayType = message.displayType;
      messagesResp.add(model);
    }

    // For sessions of any type other than 2, 3 or 5, the converted messages are built and then
    // dropped.
    if (response.sessionType == 2 || response.sessionType == 5) {
      response.userMessageList = messagesResp;
    } else if (response.sessionType == 3) {
      response.groupMessageList = messagesResp;
    }

  }

  /**
   * Checks whether the cursor has the given column.
   *
   * @param cursor cursor
   * @param column column name
   * @return true if the column exists
   */
  private boolean hasColumn(Cursor cursor, String column) {
    if (cursor == null || TextUtils.isEmpty(column)) {
      return false;
    } else {
      // getColumnIndex returns -1 when the column is absent, which is the case this comparison
      // tests.
      return -1 != cursor.getColumnIndex(column);
    }
  }
}
