package com.dorratia.im.ui.message.actions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorratia.im.AppHost;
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
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (ChatSteps.contains(list.getChildAt(i), name)) {
                list.getChildAt(i).performClick();
                host.idle();
                return;
            }
        }
        throw new AssertionError("no member " + name);
    }

    /** Hands a finished screen's result back to the chat, as the system does. */
    void deliver(ChatFragment chat, Activity finished) {
        host.idle();
        shadowOf(chat.getActivity()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        host.idle();
    }

    /** The messages of a group the server keeps, decoded (chat messages only). */
    List<IMMessage.Message> stored(String gid) {
        List<IMMessage.Message> out = new java.util.ArrayList<>();
        try {
            for (Object m : history("group/msg/" + gid)) {
                out.add(IMMessage.Message.parseFrom(java.util.Base64.getDecoder().decode((String) field(m, "data"))));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        out.removeIf(m -> m.getMsgTypeValue() != 1001 && m.getMsgTypeValue() != 1015);
        return out;
    }

    /** The server's stored history of a topic (the stand-in's state). */
    @SuppressWarnings("unchecked")
    static List<Object> history(String topic) throws Exception {
        Object state = field(AppHost.server(), "state");
        synchronized (state) {
            List<Object> list = ((java.util.Map<String, List<Object>>) field(state, "history")).get(topic);
            return list == null ? new java.util.ArrayList<>() : new java.util.ArrayList<>(list);
        }
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
