package com.dorratia.im.ui.mine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.mine.fragment.HomeMineFragment;
import com.talvetra.base.mvp.activity.BaseUIActivity;
import com.talvetra.custom.widget.TitleBarLayout;

import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Steps the mine-area tests share: tabs, title-bar actions, results, server state. */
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

    /** Waits until the mine tab holds the user's info, as a user sees it filled in. */
    static boolean loaded(AppHost host, HomeMineFragment mine) throws InterruptedException {
        return host.waitFor(() -> ReflectionHelpers.getField(mine, "userInfo") != null, 10000);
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

    /** A field of a user in the stand-in server's state (account is the login). */
    static Object serverUser(String account, String field) throws Exception {
        return Steps.field(Steps.user(account), field);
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
