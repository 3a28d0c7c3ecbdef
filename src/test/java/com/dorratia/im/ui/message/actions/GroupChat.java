package com.dorratia.im.ui.message.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
import com.dorratia.im.ui.login.Steps;
import com.dorratia.im.ui.message.fragment.ChatFragment;

import java.util.List;

import protobuf.IMMessage;

/** Steps of the group-chat tests on top of {@link ChatSteps}. */
final class GroupChat {
    final AppHost host;
    final ChatSteps s;

    GroupChat(AppHost host) {
        this.host = host;
        this.s = new ChatSteps(host);
    }

    /** Taps the member row that shows {@code name}. */
    void pick(RecyclerView list, String name) {
        AppHost.layout(list, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatSteps.contains(list.getChildAt(i), name)) {
                list.getChildAt(i).performClick();
                host.idle();
                return;
            }
        }
        throw new AssertionError("no member " + name);
    }

    /** Waits until the own row showing {@code text} no longer shows the sending spinner. */
    boolean sent(ChatFragment chat, String text) throws InterruptedException {
        return host.waitFor(() -> {
            View row = s.row(chat, text);
            return row != null && row.findViewById(com.dorratia.im.R.id.progressbar).getVisibility() != View.VISIBLE;
        }, 15000);
    }

    /** Leaves a screen: it finishes and is destroyed, as the system does after finish(). */
    @SuppressWarnings("unchecked")
    void leave(Activity screen) throws Exception {
        screen.finish();
        java.lang.reflect.Field f = AppHost.class.getDeclaredField("activities");
        f.setAccessible(true);
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c
                : (List<org.robolectric.android.controller.ActivityController<? extends Activity>>) f.get(host)) {
            if (c.get() == screen) {
                c.pause().stop().destroy();
            }
        }
        host.idle();
    }

    /**
     * The chat the app opens 500 ms after a friend is added on this device is left unopened (the
     * user goes back at once); otherwise the host would create it later, after a logout.
     */
    void dropOpenedChat() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        while (shadowOf(host.app).getNextStartedActivity() != null) {
            host.idle();
        }
    }

    /** Hands a finished screen's result back to the chat, as the system does. */
    void deliver(ChatFragment chat, Activity finished) {
        host.idle();
        shadowOf(chat.getActivity()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        host.idle();
    }

    /** The messages of the given types the server keeps for a topic, decoded. */
    List<IMMessage.Message> stored(String topic, Integer... types) {
        List<IMMessage.Message> out = new java.util.ArrayList<>();
        try {
            for (Object m : history(topic)) {
                out.add(IMMessage.Message.parseFrom(java.util.Base64.getDecoder().decode((String) Steps.field(m, "data"))));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        out.removeIf(m -> !java.util.Arrays.asList(types).contains(m.getMsgTypeValue()));
        return out;
    }

    /** The server's stored history of a topic (the stand-in's state). */
    @SuppressWarnings("unchecked")
    static List<Object> history(String topic) throws Exception {
        Object state = Steps.field(AppHost.server(), "state");
        synchronized (state) {
            List<Object> list = ((java.util.Map<String, List<Object>>) Steps.field(state, "history")).get(topic);
            return list == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(list);
        }
    }
}
