package com.dorratia.im.ui.message;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.net.http.response.SessionListResponse;


import java.util.ArrayList;
import java.util.List;

/** Steps on the conversation list: three friends with a text each, rows, the long-press popup. */
final class ListSteps {
    private ListSteps() {
    }

    /** a is friends with b and c and sent each a text ("to b", then "to c"); ends as a, logged in again. */
    static MainActivity twoChats(AppHost host, String a, String b, String c) throws Exception {
        LoginActivity login = host.startToLogin();
        for (String u : new String[]{a, b, c}) {
            host.register(login, u, u.toUpperCase(), "secret123");
        }
        for (String u : new String[]{b, c}) {
            MainActivity main = ChatSteps.logIn(host, login, u);
            ChatSteps.requestOrAccept(host, a);
            login = ChatSteps.logOut(host, main);
        }
        MainActivity main = ChatSteps.logIn(host, login, a);
        for (String u : new String[]{b, c}) {
            ChatSteps.requestOrAccept(host, u);
            ChatSteps.send(host, ChatSteps.openChat(host, u), "to " + u);
            host.waitFor(() -> false, 500);
        }
        login = ChatSteps.logOut(host, main);
        return ChatSteps.logIn(host, login, a);
    }

    /** The sessions the list shows, in row order. */
    static List<SessionListResponse> rows(MainActivity main) {
        RecyclerView rv = main.findViewById(R.id.rv_msg);
        @SuppressWarnings("unchecked")
        List<SessionListResponse> data = new ArrayList<>(((com.chad.library.adapter.base.BaseQuickAdapter<SessionListResponse, ?>) rv.getAdapter()).getData());
        return data;
    }

    /** Long-presses row i (the finger goes down first, as a touch does) and returns the popup. */
    static PopupWindow longPress(AppHost host, MainActivity main, int i) {
        View row = row(main, i);
        long t = SystemClock.uptimeMillis();
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150 + i * 200, 0));
        main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 100, 150 + i * 200, 0));
        row.performLongClick();
        host.idle();
        return org.robolectric.Shadows.shadowOf(host.app).getLatestPopupWindow();
    }

    /** Row i of the list, laid out as on a phone screen. */
    static View row(MainActivity main, int i) {
        RecyclerView rv = main.findViewById(R.id.rv_msg);
        AppHost.layout(rv);
        return rv.getLayoutManager().findViewByPosition(i);
    }
}
