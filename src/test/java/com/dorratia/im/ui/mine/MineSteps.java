package com.dorratia.im.ui.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.custom.widget.TitleBarLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Steps the mine-area tests share: tabs, title-bar actions, results, check codes, server state. */
final class MineSteps {
    private MineSteps() {
    }

    /** Taps a bottom tab of the main screen and returns that tab's fragment. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T tab(AppHost host, MainActivity main, int tabId, Class<T> cls) {
        main.findViewById(tabId).performClick();
        host.idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /** Taps the n-th action the screen put at the right of its title bar. */
    static void titleAction(BaseUIActivity<?> activity, int n) {
        View view = findAction(activity.titleBar, new int[]{n});
        view.performClick();
    }

    private static View findAction(View v, int[] n) {
        if (v.getTag() instanceof TitleBarLayout.Action && n[0]-- == 0) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findAction(((ViewGroup) v).getChildAt(i), n);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands a finished screen's result back to the screen that started it for a result. */
    static void returnResult(AppHost host, Activity caller, Activity finished) {
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        host.idle();
    }

    /** The newest check code the stand-in server made for an account (its checkcodes.txt). */
    static String checkCode(String account) throws Exception {
        File newest = null;
        File[] dirs = new File("target").listFiles((d, name) -> name.startsWith("stub-server-"));
        for (File dir : dirs) {
            File f = new File(dir, "checkcodes.txt");
            if (f.isFile() && (newest == null || f.lastModified() > newest.lastModified())) {
                newest = f;
            }
        }
        String code = null;
        for (String line : Files.readAllLines(newest.toPath())) {
            String[] parts = line.trim().split(" ");
            if (parts.length == 2 && parts[0].equals(account)) {
                code = parts[1];
            }
        }
        return code;
    }

    /** A field of a user in the stand-in server's state (users by id; account is the login). */
    @SuppressWarnings("unchecked")
    static Object serverUser(String account, String field) throws Exception {
        Object state = get(AppHost.server(), "state");
        for (Object user : ((Map<String, Object>) get(state, "users")).values()) {
            if (account.equals(get(user, "userName")) || account.equals(get(user, "loginName"))) {
                return get(user, field);
            }
        }
        return null;
    }

    static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static boolean has(Activity a, String text) {
        List<String> texts = AppHost.texts(a);
        for (String t : texts) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
