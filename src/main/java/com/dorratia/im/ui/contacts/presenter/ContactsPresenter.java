package com.dorratia.im.ui.contacts.presenter;

import android.text.TextUtils;

import com.talvetra.base.bean.UIContacts;
import com.talvetra.base.mvp.present.BaseMvpPresent;
import com.talvetra.base.utils.HanYuPinYinUtils;
import com.talvetra.lib_im.bean.Contacts;
import com.talvetra.lib_im.dbhelper.ContactsHelper;
import com.talvetra.lib_im.dbhelper.ConversationsHelper;
import com.talvetra.lib_im.utils.AppExecutors;
import com.dorratia.im.ui.contacts.contract.ContactsContract;
import com.trello.rxlifecycle3.components.support.RxAppCompatActivity;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ContactsPresenter extends BaseMvpPresent<ContactsContract.View> implements ContactsContract.Present {

    private RxAppCompatActivity activity;

    public ContactsPresenter(RxAppCompatActivity activity, ContactsContract.View mvpView) {
        super(mvpView);
        this.activity = activity;
    }

    @Override
    public void getContactsData(List<UIContacts> uiContacts, Map<String, Integer> letters, boolean isCreateGroup) {

        // Contacts are read on the IO executor; the result is posted back to the main thread.
        AppExecutors.getInstance().wrapperIO().execute(() -> loadContacts(letters, isCreateGroup));

    }

    private void loadContacts(Map<String, Integer> letters, boolean isCreateGroup) {
        List<Contacts> contactsList = ContactsHelper.getInstance().getContacts(activity);
        final List<UIContacts> uiContactsList = new ArrayList<>(contactsList.size());

        for (Contacts contacts : contactsList) {
            final UIContacts uiContacts = new UIContacts();
            uiContacts.contacts = contacts;
            uiContacts.isFriend = true;
            // The display name falls back to the nickname when no remark name is set.
            if(TextUtils.isEmpty(contacts.userInfo.remarkname)){
                uiContacts.setRemarkName(contacts.userInfo.nickName);
            }else {
                uiContacts.setRemarkName(contacts.userInfo.remarkname);
            }
            uiContactsList.add(uiContacts);
        }

        // Sort
        Collections.sort(uiContactsList, (lhs, rhs) -> compareByPinYin(lhs, rhs));

        // Group by initial letter
        List<UIContacts> mUIContactsList = groupByInitial(uiContactsList, letters, isCreateGroup);

        AppExecutors.getInstance().mainThread().execute(() -> dispatchContactsUpdate(mUIContactsList));
    }

    /**
     * Compares the pinyin of userInfo.remarkname with a Chinese-locale collator. It uses the raw
     * remark name, not the nickname fallback chosen above.
     */
    private static int compareByPinYin(UIContacts lhs, UIContacts rhs) {
        return Collator.getInstance(Locale.CHINA).compare(HanYuPinYinUtils.getPingYin(lhs.contacts.userInfo.remarkname),
                HanYuPinYinUtils.getPingYin(rhs.contacts.userInfo.remarkname));
    }

    private void dispatchContactsUpdate(List<UIContacts> uiContacts) {
        // The view may have detached while loading ran, so null is skipped.
        if (mvpView != null) {
            mvpView.onContactsUpdate(uiContacts);
        }
    }

    @Override
    public void getNewFriendsNum() {
        addDisposable(ConversationsHelper.getInstance().
                querySessionListBySessionType(activity,"1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(sessionListResponses -> {
                    if(mvpView == null)
                        return;
                    if(sessionListResponses == null || sessionListResponses.size() == 0){
                        mvpView.setNewFriendsNum(0);
                        return;
                    }
                    // The badge is the sum of unReadNum over all sessions of type "1".
                    int count = 0;
                    for (int i = 0; i < sessionListResponses.size(); i++) {
                        count += sessionListResponses.get(i).unReadNum;
                    }
                    mvpView.setNewFriendsNum(count);
                }));

    }

    /**
     * group by initials, inserting a header item before each letter and
     * recording its position in {@code letters}
     */
    private List<UIContacts> groupByInitial(List<UIContacts> list, Map<String, Integer> letters, boolean isCreateGroup) {
        final List<UIContacts> result = new ArrayList<>(list.size() + 28);
        List<UIContacts> SpecialCharacter = new ArrayList<>();
        // The "↑" entry always maps to position 0.
        letters.put("↑", 0);
        String previous = "";
        for (UIContacts uiContacts : list) {
            // Only type 1 entries are grouped; any other type is left out of the result.
            // firstLetter must be non-empty, or indexing it throws.
            if(uiContacts.type == 1) {
                String fl = uiContacts.firstLetter;
                char firstLetter = fl.toCharArray()[0];
                // Anything outside 'A'–'Z', including lowercase, goes to the "#" group at the end.
                if (firstLetter > 'Z' || firstLetter < 'A') {
                    // Special character
                    SpecialCharacter.add(uiContacts);
                } else {
                    if (!previous.equals(fl)) {
                        final UIContacts initial = new UIContacts();
                        initial.setRemarkName(fl);
                        initial.type = 0; // initial
                        result.add(initial);
                        if (!isCreateGroup)
                            letters.put(fl, result.size() + 3 - 1); // +3 is group layout
                        else
                            letters.put(fl, result.size() - 1);
                        previous = fl;
                    }
                    result.add(uiContacts);
                }
            }
        }

        // All special-character contacts follow one "#" header after every letter group, in sorted
        // order.
        if (!SpecialCharacter.isEmpty()) {
            final UIContacts initial = new UIContacts();
            initial.setRemarkName("#" );
            initial.type = 0; // initial
            // add special character
            letters.put("#", isCreateGroup ? result.size() : result.size() + 3); // +3 is group layout, as for the letters
            result.add(initial);
            result.addAll(SpecialCharacter);
        }
        return result;
    }


}
