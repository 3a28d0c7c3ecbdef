/*
 * Reads and writes friend contacts through FriendsProvider's content URI, pairing each friend row
 * with user details looked up through UserInfoHelper. Batch import sorts server entries by state:
 * state 0 entries become friend rows plus user info, and state 2 entries have their message table
 * and conversation dropped. Name search skips the provider and runs a raw SQL join of friends and
 * users on IMDBHelper's database, wrapped in an RxJava Observable so the query runs only when
 * subscribed. One lazily created instance is shared.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.lib_im.db.IMDBHelper;
import com.talvetra.lib_im.provider.FriendsProvider;
import com.talvetra.lib_im.utils.IMUtils;
import com.talvetra.net.http.response.FriendUserInfoResponse;
import com.talvetra.net.http.response.UserInfoResponse;
import com.tencent.wcdb.database.SQLiteDatabase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 联系人
 *
 */
public class ContactsHelper {


	private static volatile ContactsHelper instance = null;

	private ContactsHelper(){
	}

	/**
	 * Double-checked locking on the class; the volatile field makes the finished instance visible
	 * to other threads.
	 */
	public static ContactsHelper getInstance() {
		if (instance == null) {
			synchronized (ContactsHelper.class) {
				if (instance == null) {
					instance = new ContactsHelper();
				}
			}
		}
		return instance;
	}

	/**
	 * 获取所有好友
	 *
	 * @param context
	 * @return
	 */
	public List<Contacts> getContacts(Context context) {
		Uri friends = FriendsProvider.FRIENDS_URI;
		try (Cursor contactCursor = context.getContentResolver()
		                                         .query(friends, null, null, null, null)) {
			// A null cursor yields an empty list rather than null.
			if (contactCursor == null) {
				return new ArrayList<>(0);
			}
			// Each friend row supplies only its userid, and fillContactUserInfo then does a
			// separate UserInfoHelper lookup for each row.
			List<Contacts> contacts = new ArrayList<>(contactCursor.getCount());
			while (contactCursor.moveToNext()) {
				Contacts contact = new Contacts();
				fillContactUserInfo(contact, contactCursor, context);
				contacts.add(contact);
			}
			return contacts;
		}
	}


	/**
	 * 根据userid获取联系人
	 *
	 * @param context
	 * @param userId
	 * @return 联系人模型
	 */
	public Contacts getContactByUserId(Context context, String userId) {
		// The user id is appended as a path segment, and the provider decides how that segment
		// selects rows.
		Uri contactUri = Uri.parse(FriendsProvider.FRIENDS_URI + "/" + userId);

		Contacts contact = null;
		try (Cursor contactCursor = context.getContentResolver()
		                                         .query(contactUri, null, null, null, null)) {

			if (contactCursor == null) {
				return null;
			}
			// Only the first row is used; the result stays null when no row matches.
			if (contactCursor.moveToFirst()) {
				contact = new Contacts();
				fillContactUserInfo(contact, contactCursor, context);
			}
		}
		return contact;
	}

	/**
	 * 查询用户名,或者是好友的备注名匹配
	 *
	 * @param context
	 * @param name
	 * @return 联系人集合
	 */
	public Observable<List<Contacts>> getContactsMatchName(Context context, String name) {
		// Observable.create defers all work to subscription time, and an exception thrown by the
		// emitting method reaches subscribers through onError.
		return Observable.create(emitter -> emitContactsMatchingName(name, context, emitter));
	}

	private static void emitContactsMatchingName(String name, Context context,
	                                             ObservableEmitter<List<Contacts>> emitter) throws Exception {
		String contacsMatchingName =
				"select u.userid,u.nickname,u.remarkname,f.topic,u.portrait from friends as f INNER JOIN users as u " +
						"ON f.userid = u.userid and (nickname like ? or remarkname like ? )";
		// Wrapping name in % makes it a substring match, so "li" matches both "Alice" and "Lin" in
		// nickname or remarkname. Name is bound as an argument, but any % or _ inside it still act
		// as wildcards.
		String pattern = "%" + name + "%";

		// Both tables are created first so the join can run even on a fresh database.
		IMDBHelper.getInstance(context).createFriends();
		IMDBHelper.getInstance(context).createUsers();
		SQLiteDatabase database = IMDBHelper.getInstance(context).ensureDb();

		// With no database, the method emits an empty list and completes, as it does for an empty
		// cursor, so a subscriber receives one list on each non-error path.
		if (database == null) {
			emitter.onNext(Collections.emptyList());
			emitter.onComplete();
			return;
		}

		try (Cursor cursor = database.rawQuery(contacsMatchingName, new String[]{pattern, pattern}, null)) {
			if (cursor == null || cursor.getCount() == 0) {
				emitter.onNext(Collections.emptyList());
				emitter.onComplete();
				return;
			}
			List<Contacts> contacts = new ArrayList<>(cursor.getCount());
			while (cursor.moveToNext()) {
				Contacts contact = new Contacts();

				// These contacts carry only the five selected columns, not the full user record.
				UserInfoResponse user = new UserInfoResponse();
				contact.userInfo = user;
				contact.topic = cursor.getString(cursor.getColumnIndex("topic"));

				user.userId = cursor.getString(cursor.getColumnIndex("userid"));
				user.nickName = cursor.getString(cursor.getColumnIndex("nickname"));

				user.remarkname = cursor.getString(cursor.getColumnIndex("remarkname"));

				user.portrait = cursor.getString(cursor.getColumnIndex("portrait"));

				contacts.add(contact);
			}
			emitter.onNext(contacts);
			emitter.onComplete();
		}
	}

	private void fillContactUserInfo(Contacts contact, Cursor contactCursor, Context context) {
		String userId = contactCursor.getString(contactCursor.getColumnIndex("userid"));
		contact.userInfo = UserInfoHelper.getInstance().getUserInfoByUserId(context, userId);
	}


	/**
	 * 删除联系人
	 *
	 * @param resolver
	 * @param id       联系人id
	 * @return 是否成功
	 */
	public boolean deleteContacts(ContentResolver resolver, String id) {
		// The id must parse as a long; a non-numeric id throws NumberFormatException before any
		// delete runs.
		Uri uri = ContentUris.withAppendedId(FriendsProvider.FRIENDS_URI,
				Long.parseLong(id));
		// The result is true unless the provider returns -1, so deleting zero rows still counts as
		// success.
		return resolver.delete(uri, null, null) != -1;
	}

	/**
	 * 清空联系人
	 *
	 * @return 是否成功
	 */
	public boolean deleteAllContacts(Context context) {
		Uri uri = FriendsProvider.FRIENDS_URI;
		return context.getContentResolver().delete(uri, null, null) != -1;
	}

	/**
	 * 批量添加联系人
	 *
	 * @param context
	 * @param arrayFriendUserInfoResponse
	 */
	public void addContactsList(Context context, List<FriendUserInfoResponse> arrayFriendUserInfoResponse) {

		if(arrayFriendUserInfoResponse == null){
			return;
		}

		// The first pass counts state 0 entries so the array can be sized exactly, and it purges
		// data for state 2 entries on the way.
		int size = 0;
		for (FriendUserInfoResponse checkUserInfo : arrayFriendUserInfoResponse) {
			if (checkUserInfo.state == 0) {
				size++;
			}else if(checkUserInfo.state == 2){
				if (checkUserInfo.friendUserInfo!= null && !TextUtils.isEmpty(checkUserInfo.friendUserInfo.userId)) {
					if (!TextUtils.isEmpty(checkUserInfo.friendUserInfo.userId)) {
						MessageHelper.getInstance().dropMessageTable(context, checkUserInfo.friendUserInfo.userId);
					}
					// The conversation is located by the session id that IMUtils derives from the
					// friend's user id.
					ConversationsHelper.getInstance().deleteOneConversation(context.getContentResolver(), IMUtils.getSessionId(checkUserInfo.friendUserInfo.userId));
				}
			}
		}

		// For states [0, 2, 0], size is 2 and the second loop fills slots 0 and 1. Both loops must
		// filter on state 0 identically, or slots stay null or overflow.
		ContentValues[] cvs = new ContentValues[size];
		int i = 0;
		for (FriendUserInfoResponse friendUserInfoResponse : arrayFriendUserInfoResponse) {
			if (friendUserInfoResponse.state != 0) {
				continue;
			}
			// User info is stored for every state 0 entry before its friend row is built.
			UserInfoHelper.getInstance().addUserInfoByFriendUserInfoResponse(context, friendUserInfoResponse);

			// 删除会话里面的消息
			if (!TextUtils.isEmpty(friendUserInfoResponse.beginMsgId)) {
				if (friendUserInfoResponse.friendUserInfo!= null && !TextUtils.isEmpty(friendUserInfoResponse.friendUserInfo.userId)) {
					MessageHelper.getInstance().deleteMessageListBySendTime(context, friendUserInfoResponse.friendUserInfo.userId,
							friendUserInfoResponse.beginMsgId);
				}
			}
			// buildContactValues reads friendUserInfo.userId, so each state 0 entry needs a
			// non-null friendUserInfo.
			cvs[i] = buildContactValues(friendUserInfoResponse);
			i++;
		}

		Uri uri = FriendsProvider.FRIENDS_URI;
		// All friend rows go in through a single bulkInsert; when no entry has state 0, the array
		// is empty.
		context.getContentResolver().bulkInsert(uri, cvs);
	}

	/**
	 * 添加单个联系人
	 *
	 * @param context
	 * @param friendUserInfoResponse
	 */
	public void addContact(Context context, FriendUserInfoResponse friendUserInfoResponse) {
		// Only state 0 entries are added, the same filter the batch import uses.
		if (friendUserInfoResponse.state != 0) {
			return;
		}

		ContentValues values = buildContactValues(friendUserInfoResponse);
		UserInfoHelper.getInstance().addUserInfoByFriendUserInfoResponse(context, friendUserInfoResponse);

		Uri uri = FriendsProvider.FRIENDS_URI;
		context.getContentResolver().insert(uri, values);
	}

	private ContentValues buildContactValues(FriendUserInfoResponse fr) {
		ContentValues values = new ContentValues();
		values.put("userid", fr.friendUserInfo.userId);
		values.put("access", fr.access);
		values.put("blacked", fr.blacked);
		values.put("qos", fr.qos);
		values.put("state", fr.state);
		values.put("topic", fr.topic);
		// The role column is filled from accountType.
		values.put("role", fr.accountType);
		return values;
	}

	/**
	 * 更新单个联系人
	 *
	 * @param resolver
	 * @param userId   用户id
	 */
	public void updateContact(ContentResolver resolver, String userId, ContentValues cv) {
		Uri uri = Uri.parse(FriendsProvider.FRIENDS_URI + "/" + userId);
		// The row is chosen by the URI path alone, since no selection is passed.
		resolver.update(uri, cv, null, null);
	}
}
