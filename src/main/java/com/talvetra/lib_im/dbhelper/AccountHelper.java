/*
 * Stores and reads signed-in account records through the account content provider. addAccount
 * turns a login response into a row stamped with the current time, updateLoginName and
 * deleteAccount target rows by userid, and getObservableAccountList emits the newest accounts as
 * AccountBean objects read column by column. The singleton holds no Context; each call uses the
 * one it is given.
 */
package com.talvetra.lib_im.dbhelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.talvetra.lib_im.bean.AccountBean;
import com.talvetra.lib_im.provider.AccountProvider;
import com.talvetra.net.http.response.UserInfoResponse;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposables;

import java.util.ArrayList;
import java.util.List;

public class AccountHelper {
    /**
     * volatile so a thread that skips the lock in getInstance sees a fully built instance.
     */
    private static volatile AccountHelper instance;

    private AccountHelper() {
    }

    public static AccountHelper getInstance() {
        if (instance == null) {
            // The second null test inside the lock stops two threads that both passed the first
            // test from each creating an instance.
            synchronized (AccountHelper.class) {
                if (instance == null) {
                    instance = new AccountHelper();
                }
            }
        }
        return instance;
    }

    public void updateLoginName(Context context, String userId, String loginName) {
        ContentValues cv = new ContentValues();
        // Written to userAccount, the same column toContentValues fills from loginName.
        cv.put("userAccount",
                loginName);
        // A null userId becomes the text "null" through String.valueOf and is matched as such.
        context.getContentResolver()
                .update(AccountProvider.ACCOUNT_INFO_URI,
                        cv,
                        "userid=?",
                        new String[]{String.valueOf(userId)});
    }

    public void addAccount(Context context, UserInfoResponse user) {
        if (user == null) {
            return;
        }

        ContentValues cv = toContentValues(user);
        context.getContentResolver()
                .insert(AccountProvider.ACCOUNT_INFO_URI,
                        cv);
    }

    public void deleteAccount(Context context, String userId) {
        context.getContentResolver()
                .delete(AccountProvider.ACCOUNT_INFO_URI,
                        "userid=?",
                        new String[]{String.valueOf(userId)});
    }

    private ContentValues toContentValues(UserInfoResponse item) {
        ContentValues cv = new ContentValues();
        cv.put("userid",
                item.userId);
        cv.put("nickName",
                item.nickName);
        cv.put("portrait",
                item.portrait);
        cv.put("userName",
                item.userName);
        cv.put("sessionId",
                item.sessionId);
        cv.put("userAccount",
                item.loginName);
        cv.put("sex", item.sex);
        // Wall-clock milliseconds at conversion time; this is the value the account list sorts on,
        // newest first.
        cv.put("loginTimestamp", System.currentTimeMillis());
        return cv;
    }


    public Observable<List<AccountBean>> getObservableAccountList(Context context) {
        // The query runs synchronously inside subscribeActual, on the subscribing thread unless a
        // scheduler is applied.
        return new Observable<List<AccountBean>>() {
            @Override
            public void subscribeActual(Observer<? super List<AccountBean>> observer) {
                // With an empty Disposable, disposing the subscription does not stop the query or
                // the emissions that follow.
                observer.onSubscribe(Disposables.empty());
                List<AccountBean> allAccount;
                // The LIMIT rides on the sort-order argument, capping results at the 20 newest
                // logins; try-with-resources closes the cursor before anything is emitted, and a
                // query exception is not routed to onError.
                try (Cursor cursor = context.getContentResolver()
                        .query(AccountProvider.ACCOUNT_INFO_URI,
                                null,
                                null,
                                null,
                                "loginTimestamp DESC limit 20")) {
                    // No cursor yields one empty list followed by completion, not an error.
                    if (cursor == null) {
                        observer.onNext(new ArrayList<>(0));
                        observer.onComplete();
                        return;
                    }
                    allAccount = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        AccountBean bean = new AccountBean();
                        readBean(bean, cursor);
                        allAccount.add(bean);
                    }
                }
                observer.onNext(allAccount);
                observer.onComplete();
            }
        };
    }

    private void readBean(AccountBean bean, Cursor cursor) {
        // Each field is read only if its column exists, so a missing column leaves the bean's
        // default instead of passing -1 to a getter.
        if (hasColumn(cursor, "userid")) {
            bean.userId = cursor.getString(cursor.getColumnIndex("userid"));
        }
        if (hasColumn(cursor, "userName")) {
            bean.userName = cursor.getString(cursor.getColumnIndex("userName"));
        }
        if (hasColumn(cursor, "userAccount")) {
            bean.userAccount = cursor.getString(cursor.getColumnIndex("userAccount"));
        }

        if (hasColumn(cursor, "sessionId")) {
            bean.sessionId = cursor.getString(cursor.getColumnIndex("sessionId"));
        }

        if (hasColumn(cursor, "nickName")) {
            bean.nickName = cursor.getString(cursor.getColumnIndex("nickName"));
        }
        if (hasColumn(cursor, "portrait")) {
            bean.portrait = cursor.getString(cursor.getColumnIndex("portrait"));
        }

        if (hasColumn(cursor, "sex")) {
            bean.sex = cursor.getString(cursor.getColumnIndex("sex"));
        }

        if (hasColumn(cursor, "loginTimestamp")) {
            bean.loginTimestamp = cursor.getLong(cursor.getColumnIndex("loginTimestamp"));
        }
    }

    private boolean hasColumn(Cursor cursor, String column) {
        // False for a null cursor, an empty name, or a column the cursor lacks, for which
        // getColumnIndex returns -1.
        return cursor != null && !TextUtils.isEmpty(column) && cursor.getColumnIndex(column) != -1;
    }
}
