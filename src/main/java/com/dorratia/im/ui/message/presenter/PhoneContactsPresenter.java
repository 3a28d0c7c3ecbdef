/*
 * Reads the device address book, sorts it, groups it under letter headers, and runs the network
 * actions of the contacts screen. getPhoneContacts shows loading, queries phone rows on the IO
 * executor, sorts them, groups them, and posts the result back on the main thread.
 * getPhoneRelation sends the numbers of those grouped entries to the server. It then attaches each
 * matching relation record to its contact in place. Friend requests and invite lookups are single
 * calls whose results go to the view.
 */
package com.dorratia.im.ui.message.presenter;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.talvetra.base.api.ApiUtils;
import com.talvetra.base.api.DefaultObserver;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.HanYuPinYinUtils;
import com.talvetra.lib_im.utils.AppExecutors;
import com.talvetra.net.http.BaseResponse;
import com.talvetra.net.http.response.PhoneInviteResponse;
import com.talvetra.net.http.response.PhoneRelationResponse;
import com.dorratia.im.ui.message.activity.PhoneContactsActivity.PhoneContacts;
import com.dorratia.im.ui.message.contract.PhoneContactsContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 通讯录联系人Presenter
 */
public class PhoneContactsPresenter extends BaseMvpPresent<PhoneContactsContract.View> implements PhoneContactsContract.Present {
    private RxAppCompatActivity activity;

    public PhoneContactsPresenter(RxAppCompatActivity activity, PhoneContactsContract.View view) {
        super(view);
        this.activity = activity;
    }

    @Override
    public void getPhoneContacts() {
        if (mvpView != null) {
            mvpView.showLoadingLayout();
        }
        ContentResolver resolver = activity.getContentResolver();
        final String[] phoneProjection = new String[]{
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        //放入IO线程池
        AppExecutors.getInstance().wrapperIO().execute(() -> queryPhoneContacts(resolver, phoneProjection));
    }

    private void queryPhoneContacts(ContentResolver resolver, final String[] phoneProjection) {
        List<PhoneContacts> contactsList = new ArrayList<>();
        // Try-with-resources closes the cursor even if reading fails. A null cursor yields an
        // empty list, which is still delivered as content.
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, phoneProjection, null, null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    PhoneContacts phoneContacts = new PhoneContacts();
                    contactsList.add(phoneContacts);
                    phoneContacts.setContactsName(cursor.getString(cursor.getColumnIndex(phoneProjection[0])));
                    // All whitespace is stripped, so "12 34 56" becomes "123456". getPhoneRelation
                    // sends numbers in this form and matches server records against it.
                    phoneContacts.phoneNumber = cursor.getString(cursor.getColumnIndex(phoneProjection[1])).replaceAll("\\s+", "");
                }
            }
        }

        // Compares the strings HanYuPinYinUtils.getPingYin returns for each name, using a Collator
        // for Locale.CHINA that is fetched on every comparison. groupByFirstLetter relies on this
        // order to keep contacts with the same first letter adjacent.
        Collections.sort(contactsList, (o1, o2) -> {
            Collator collator = Collator.getInstance(Locale.CHINA);
            return collator.compare(HanYuPinYinUtils.getPingYin(o1.getContactsName()), HanYuPinYinUtils.getPingYin(o2.getContactsName()));
        });

        List<PhoneContacts> groupByContacts = groupByFirstLetter(contactsList);
        // The view is touched only on the main thread, and its null check happens at delivery
        // time.
        AppExecutors.getInstance().mainThread().execute(() -> {
            if (mvpView != null) {
                mvpView.showContentLayout();
                mvpView.onPhoneContacts(groupByContacts);
            }
        });
    }

    @Override
    public void getPhoneRelation(List<PhoneContacts> contacts) {
        // Only entries with type 1 are included, so headers with type 0 are skipped. Numbers are
        // joined with commas and the trailing comma is cut off, so two contacts give "111,222".
        // With no such entries, an empty string is sent.
        StringBuilder phones = new StringBuilder();

        for (int i = 0; i < contacts.size(); i++) {
            PhoneContacts phoneContacts = contacts.get(i);
            if (phoneContacts.type == 1) {
                phones.append(phoneContacts.phoneNumber + ",");
            }
        }

        String phoneStr = phones.toString();
        if (!TextUtils.isEmpty(phoneStr)) {
            phoneStr = phoneStr.substring(0, phoneStr.length() - 1);
        }
        ApiUtils.phoneRelation(activity, phoneStr, new DefaultObserver<BaseResponse<List<PhoneRelationResponse>>>() {
            @Override
            public void onSuccess(BaseResponse<List<PhoneRelationResponse>> response) {
                List<PhoneRelationResponse> data = response.getData();
                if (data == null) {
                    return;
                }
                // Indexes the records by phone. If the same phone appears twice, the later record
                // wins.
                Map<String, PhoneRelationResponse> map = new HashMap<>(data.size());
                for (PhoneRelationResponse item : data) {
                    map.put(item.phone, item);
                }
                // Mutates the PhoneContacts objects the caller passed in, so the view's list
                // already holds the new data when onPhoneRelation fires. Unmatched contacts keep
                // their previous relationResponse.
                for (PhoneContacts contact : contacts) {
                    if (contact.type == 1) {
                        if (map.containsKey(contact.phoneNumber)) {
                            contact.relationResponse = map.get(contact.phoneNumber);
                        }
                    }
                }
                if (mvpView != null) {
                    mvpView.onPhoneRelation();
                }
            }
        });
    }


    @Override
    public void requestNewFriend(String desc, String userId) {
        ApiUtils.friendRequest(activity, userId, "", desc, new DefaultObserver<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse response) {
                if (mvpView != null) {
                    mvpView.requestNewFriendSuccess();
                }
            }

            @Override
            public void onFail(BaseResponse response) {
                super.onFail(response);
                if (mvpView != null) {
                    mvpView.requestNewFriendFail();
                }
            }
        });
    }

    @Override
    public void getPhoneInvite(String phoneNumber) {
        ApiUtils.phoneInvite(activity, phoneNumber, new DefaultObserver<BaseResponse<PhoneInviteResponse>>() {
            @Override
            public void onSuccess(BaseResponse<PhoneInviteResponse> response) {
                mvpView.getPhoneInviteSuccess(response.getData());
            }

            @Override
            public void onFail(BaseResponse<PhoneInviteResponse> response) {
                // A failed lookup has no view callback beyond the default observer handling.
                super.onFail(response);
            }
        });
    }


    /**
     * 将通讯录用户根据首字母进行分组排列
     * 并且收集#开头的联系人到列表最后
     */
    private List<PhoneContacts> groupByFirstLetter(List<PhoneContacts> contactsList) {
        List<PhoneContacts> list = new ArrayList<>((contactsList.size() + 28));
        List<PhoneContacts> letterTwo = new ArrayList<>();
        // Starts empty so that the first lettered contact always gets a header. A new header
        // follows whenever the letter changes.
        String currentLetter = "";

        for (PhoneContacts phoneContacts : contactsList) {
            if (phoneContacts.type != 1) {
                continue;
            }
            String firstLetter = phoneContacts.firstLetter;
            // Requires a non-empty firstLetter, since only its first character is read.
            char letter = firstLetter.toCharArray()[0];
            // Only uppercase 'A' to 'Z' get their own section. Digits, lowercase letters and other
            // characters go to the trailing # group.
            if (letter < 65 || letter > 90) {
                //#开头
                letterTwo.add(phoneContacts);
            } else {
                if (!currentLetter.equals(firstLetter)) {
                    //添加Header
                    PhoneContacts contacts = new PhoneContacts();
                    contacts.setContactsName(firstLetter);
                    contacts.type = 0;
                    list.add(contacts);
                    currentLetter = firstLetter;
                }
                list.add(phoneContacts);
            }
        }
        // For first letters A, A, B, 3 the result is A header, c1, c2, B header, c3, # header, c4.
        // The # header appears only when such contacts exist.
        if (!letterTwo.isEmpty()) {
            PhoneContacts contacts = new PhoneContacts();
            contacts.setContactsName("#");
            contacts.type = 0;
            list.add(contacts);
            list.addAll(letterTwo);
        }

        return list;
    }
}
