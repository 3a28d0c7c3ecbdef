package com.dorratia.im.ui.login;

import com.dorratia.im.AppHost;
import com.dorratia.im.R;
import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.main.activity.MainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/** Small steps the account tests share: the stand-in server's own state and files, the mine tab. */
public final class Steps {
    private Steps() {
    }

    /** A field of an object of the stand-in server (its classes keep their state package-private). */
    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    public static void setField(Object owner, String name, Object value) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(owner, value);
    }

    /** The server's data folder (its object storage keeps files in <dataDir>/oss). */
    public static File dataDir() throws Exception {
        return ((File) field(field(AppHost.server(), "oss"), "root")).getParentFile();
    }

    /** The newest check code the server made for this phone or e-mail (checkcodes.txt). */
    public static String checkCode(String checkId) throws Exception {
        String code = null;
        List<String> lines = Files.readAllLines(new File(dataDir(), "checkcodes.txt").toPath());
        for (String line : lines) {
            String[] parts = line.split(" ");
            if (parts[0].equals(checkId)) {
                code = parts[1];
            }
        }
        return code;
    }

    /** The server's user record with this login name or user name. */
    public static Object user(String account) throws Exception {
        Object state = field(AppHost.server(), "state");
        java.lang.reflect.Method m = state.getClass().getDeclaredMethod("userByAccount", String.class);
        m.setAccessible(true);
        return m.invoke(state, account);
    }

    /** The server's sessions: session id to login. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> logins() throws Exception {
        return (Map<String, Object>) field(field(AppHost.server(), "state"), "logins");
    }

    /** Opens the mine tab as the user does, by its tab in the bottom bar. */
    public static void openMineTab(AppHost host, MainActivity main) {
        main.findViewById(R.id.rl_mine).performClick();
        host.idle();
    }

    /** Logs out as the user does: mine tab, log out, confirm. */
    public static LoginActivity logOut(AppHost host, MainActivity main) throws InterruptedException {
        openMineTab(host, main);
        main.findViewById(R.id.btnExitLogin).performClick();
        host.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        return host.waitForActivity(LoginActivity.class, 10000);
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
