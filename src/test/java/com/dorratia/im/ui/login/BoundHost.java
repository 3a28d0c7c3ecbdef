package com.dorratia.im.ui.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import com.talvetra.lib_im.client.IMClientService;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * AppHost whose bound services stay the only instances. Robolectric also lists a bindService with
 * BIND_AUTO_CREATE among the started services; AppHost.idle would then create a second
 * IMClientService, whose onCreate takes the MQTT callbacks (connected, failed) away from the bound
 * one the app listens to. A host binds that service; it does not start another.
 */
public class BoundHost extends com.dorratia.im.AppHost {
    private final List<Service> started = new ArrayList<>();

    public BoundHost() throws Exception {
        super();
    }

    @Override
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent() == null ? null : intent.getComponent().getClassName();
            if (name == null || name.equals(MqttService.class.getName()) || name.equals(IMClientService.class.getName())) {
                continue;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
                started.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
