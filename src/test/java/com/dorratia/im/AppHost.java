package com.dorratia.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.dorratia.im.ui.login.activity.LoginActivity;
import com.dorratia.im.ui.login.activity.RegisterActivity;
import com.dorratia.im.ui.login.activity.RegisterSuccessActivity;
import com.dorratia.im.ui.main.activity.MainActivity;
import com.dorratia.im.ui.message.activity.ChatActivity;
import com.dorratia.im.ui.message.fragment.ChatFragment;
import com.talvetra.lib_im.client.IMClientService;
import com.talvetra.lib_im.manager.IMManager;
import com.talvetra.lib_im.utils.AndroidUtils;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app as its host does under Robolectric: the stand-in server, the services the app
 * binds and starts, the launcher activity, and the main looper.
 */
public class AppHost {
    private static StubServer server;

    public final Application app = RuntimeEnvironment.getApplication();
    private final List<Service> services = new ArrayList<>();
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();

    /** One stand-in server for the whole test JVM (its ports are fixed). */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            File dir = new File("target/stub-server-" + System.nanoTime());
            server = StubServer.start(dir);
        }
        return server;
    }

    /** Creates the bound services and registers their binders before the app binds them. */
    public AppHost() throws Exception {
        // the device plays any sound or video the app opens
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
        if (System.getenv("APP_LOG") != null) {
            ShadowLog.stream = System.out;
        }
        server();
        createProviders();
        bind(IMClientService.class);
        bind(MqttService.class);
    }

    /** The host creates every provider of the manifest when the process starts. */
    @SuppressWarnings("unchecked")
    private void createProviders() throws Exception {
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo info : providers) {
            Class<? extends ContentProvider> cls = (Class<? extends ContentProvider>) Class.forName(info.name);
            Robolectric.buildContentProvider(cls).create(info);
        }
    }

    private void bind(Class<? extends Service> cls) {
        Intent intent = new Intent(app, cls);
        Service service = Robolectric.buildService(cls, intent).create().get();
        services.add(service);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
    }

    public Activity launch(Intent extra) {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (extra != null) {
            intent.fillIn(extra, Intent.FILL_IN_ACTION | Intent.FILL_IN_DATA | Intent.FILL_IN_CATEGORIES);
            intent.putExtras(extra);
        }
        Activity activity = start(intent);
        idle();
        return activity;
    }

    /**
     * Starts an activity as the host does: a singleTask one that is alive takes the intent, the
     * activities above it ending, and a singleTop one on top takes it too.
     */
    private Activity start(Intent intent) {
        int mode = launchMode(intent);
        List<ActivityController<? extends Activity>> live = new ArrayList<>();
        for (ActivityController<? extends Activity> c : activities) {
            if (!c.get().isFinishing() && !c.get().isDestroyed()) {
                live.add(c);
            }
        }
        for (int i = live.size() - 1; i >= 0; i--) {
            boolean same = live.get(i).get().getClass().getName().equals(intent.getComponent().getClassName());
            if (same && (mode == ActivityInfo.LAUNCH_SINGLE_TASK || mode == ActivityInfo.LAUNCH_SINGLE_TOP && i == live.size() - 1)) {
                for (int j = live.size() - 1; j > i; j--) {
                    live.get(j).get().finish();
                }
                return live.get(i).newIntent(intent).get();
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        activities.add(controller);
        return controller.setup().get();
    }

    /** Ends the run as the host does when the process goes: the activities are destroyed. */
    public void close() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            try {
                if (activities.get(i).get().isDestroyed()) {
                    continue;
                }
                activities.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // an activity that already finished itself is left as it is
            }
        }
        idle();
    }

    private int launchMode(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs what is due on the main looper, ends the activities that finished themselves (Robolectric
     * leaves them resumed, with their listeners still taking the app's events) and the services
     * that stopped themselves, and starts the services the app has started (a running one takes
     * the new start).
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        for (Service s : new ArrayList<>(services)) {
            if (shadowOf(s).isStoppedBySelf()) {
                services.remove(s);
                s.onDestroy();
            }
        }
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            String name = started.getComponent() == null ? null : started.getComponent().getClassName();
            // a bound service is recorded as started too; it exists already
            if (name == null || name.equals(MqttService.class.getName()) || name.equals(IMClientService.class.getName())) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                Service running = null;
                for (Service s : services) {
                    running = cls.isInstance(s) ? s : running;
                }
                if (running != null) {
                    running.onStartCommand(started, 0, services.size() + 1);
                } else {
                    services.add(Robolectric.buildService(cls, started).create().startCommand(0, 1).get());
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Moves the main looper's clock on, as time passes on a device, running the app's posts due on the way. */
    public void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
        idle();
    }

    /** Idles until the condition holds; network replies arrive on other threads meanwhile. */
    public boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        idle();
        return condition.getAsBoolean();
    }

    /**
     * Idles until the app starts an activity of the given class, creating each activity it
     * starts on the way, as the host does.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitForActivity(Class<T> cls, long millis) throws InterruptedException {
        Activity[] found = new Activity[1];
        waitFor(() -> {
            Intent intent;
            while (found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                Activity activity = start(intent);
                if (cls.isInstance(activity)) {
                    found[0] = activity;
                }
            }
            return found[0] != null;
        }, millis);
        return (T) found[0];
    }

    /** Waits until a profile screen holds the user's info (its send button does nothing before). */
    public boolean profileLoaded(com.dorratia.im.ui.contacts.activity.ContactInfoActivity info) throws InterruptedException {
        return waitFor(() -> org.robolectric.util.ReflectionHelpers.getField(info, "userInfo") != null, 10000);
    }

    /** The chat screen of an activity, once it holds its peer's or group's info (it refuses sends before). */
    public ChatFragment chatScreen(ChatActivity chat) throws Exception {
        ChatFragment screen = (ChatFragment) chat.getSupportFragmentManager().findFragmentById(R.id.empty_view);
        java.lang.reflect.Field user = ChatFragment.class.getDeclaredField("userInfo");
        java.lang.reflect.Field group = ChatFragment.class.getDeclaredField("groupInfo");
        user.setAccessible(true);
        group.setAccessible(true);
        waitFor(() -> {
            try {
                return user.get(screen) != null || group.get(screen) != null;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }, 10000);
        return screen;
    }

    /** Creates the activities the app has started so far, as the system has by now. */
    public void startPending() {
        idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            start(intent);
            idle();
        }
    }

    /** A fresh install's start: privacy consent agreed, on to the login screen. */
    public LoginActivity startToLogin() throws InterruptedException {
        launch(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvDialogRight).performClick();
        return waitForActivity(LoginActivity.class, 15000);
    }

    /** Registers an account on the register screen opened from the login screen. */
    public RegisterSuccessActivity register(LoginActivity login, String account, String nickname, String password)
            throws InterruptedException {
        fillRegister(login, account, nickname, password).findViewById(R.id.btn_register).performClick();
        return waitForActivity(RegisterSuccessActivity.class, 15000);
    }

    /** Opens the register screen from the login screen and fills its form, agreement ticked. */
    public RegisterActivity fillRegister(LoginActivity login, String account, String nickname, String password)
            throws InterruptedException {
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = waitForActivity(RegisterActivity.class, 5000);
        ((EditText) register.findViewById(R.id.et_account)).setText(account);
        ((EditText) register.findViewById(R.id.et_nickname)).setText(nickname);
        ((EditText) register.findViewById(R.id.et_password)).setText(password);
        ((EditText) register.findViewById(R.id.et_password_again)).setText(password);
        ((CheckBox) register.findViewById(R.id.checkbox)).setChecked(true);
        return register;
    }

    /** Logs in on the login screen and waits for the main screen and the MQTT connection. */
    public MainActivity logIn(LoginActivity login, String account, String password) throws InterruptedException {
        // each account logs in on a phone of its own (the app tells devices apart by this id)
        try {
            java.lang.reflect.Field device = AndroidUtils.class.getDeclaredField("deviceId");
            device.setAccessible(true);
            device.set(null, "phone0" + Integer.toHexString(account.hashCode()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ((EditText) login.findViewById(R.id.account)).setText(account);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ((CheckBox) login.findViewById(R.id.checkbox)).setChecked(true);
        login.findViewById(R.id.login).performClick();
        MainActivity main = waitForActivity(MainActivity.class, 20000);
        // logged in: the main screen is up once the key sync has run and MQTT is connected
        waitFor(() -> IMManager.getInstance().isConnected(), 15000);
        return main;
    }

    /** A new account from a fresh install: registered, then logged in, on the main screen. */
    public MainActivity signUpAndLogIn(String account, String nickname, String password) throws InterruptedException {
        LoginActivity login = startToLogin();
        register(login, account, nickname, password);
        return logIn(login, account, password);
    }

    /** The visible texts of a window and of the dialogs shown over it. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        if (activity != null) {
            collect(activity.getWindow().getDecorView(), texts);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The first view under the root that matches. */
    public static View find(View root, java.util.function.Predicate<View> test) {
        if (test.test(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays a view out at the size of a phone screen, so the views under it exist. */
    public static void layout(View view) {
        layout(view, 1920);
    }

    /** Lays a view out 1080 wide and this high. */
    public static void layout(View view, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, height);
    }

    /** Draws a window (and the newest dialog over it) into a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = Math.max(decor.getWidth(), 1);
        int height = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
