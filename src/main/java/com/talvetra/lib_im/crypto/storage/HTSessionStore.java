/*
 * Persists libsignal session records in a content provider table keyed by address name and device
 * id, storing each record as its serialized bytes. Every public method is synchronized on the
 * store instance. Each one gets its ContentResolver through context(), which falls back to the
 * application context when none was given. containsSession is built on loadSession, so an absent
 * or unreadable row means no session there too.
 */
package com.talvetra.lib_im.crypto.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.blankj.utilcode.util.Utils;
import com.talvetra.lib_im.provider.SessionProvider;

import org.whispersystems.libsignal.SignalProtocolAddress;
import org.whispersystems.libsignal.state.SessionRecord;
import org.whispersystems.libsignal.state.SessionStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * libsignal sessions kept in the sessions table (address, device, serialized record) through
 * SessionProvider.
 */
public class HTSessionStore implements SessionStore {
    private final Context context;

    public HTSessionStore(Context context) {
        this.context = context;
    }

    /**
     * A store built with a null Context still reaches the application-wide context returned by
     * Utils.getApp().
     */
    private Context context() {
        return context != null ? context : Utils.getApp();
    }

    @Override
    public synchronized SessionRecord loadSession(SignalProtocolAddress address) {
        try (Cursor cursor = context().getContentResolver().query(SessionProvider.SESSION_URI, new String[]{"record"},
                "address=? AND device=?", new String[]{address.getName(), String.valueOf(address.getDeviceId())}, null)) {
            // Only the first matching row is read. With no row, or with a null cursor, control
            // falls through to the empty record below, which libsignal treats as no session yet.
            if (cursor != null && cursor.moveToFirst()) {
                return new SessionRecord(cursor.getBlob(0));
            }
        } catch (IOException e) {
            // An unreadable record is treated as no session.
        }
        return new SessionRecord();
    }

    @Override
    public synchronized List<Integer> getSubDeviceSessions(String name) {
        List<Integer> devices = new ArrayList<>();
        try (Cursor cursor = context().getContentResolver().query(SessionProvider.SESSION_URI, new String[]{"device"},
                "address=?", new String[]{name}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                int device = cursor.getInt(0);
                // libsignal asks here only for sub-devices, so the default device 1 is left out:
                // rows at devices 1, 2 and 3 give the list [2, 3].
                if (device != 1) {
                    devices.add(device);
                }
            }
        }
        return devices;
    }

    @Override
    public synchronized void storeSession(SignalProtocolAddress address, SessionRecord record) {
        ContentValues values = new ContentValues();
        values.put("address", address.getName());
        values.put("device", address.getDeviceId());
        values.put("record", record.serialize());
        context().getContentResolver().insert(SessionProvider.SESSION_URI, values);
    }

    @Override
    public synchronized boolean containsSession(SignalProtocolAddress address) {
        // An empty SessionRecord from loadSession has no sender chain. This is therefore false
        // both when no row exists and when the stored bytes could not be parsed.
        return loadSession(address).getSessionState().hasSenderChain();
    }

    @Override
    public synchronized void deleteSession(SignalProtocolAddress address) {
        context().getContentResolver().delete(SessionProvider.SESSION_URI, "address=? AND device=?",
                new String[]{address.getName(), String.valueOf(address.getDeviceId())});
    }

    @Override
    public synchronized void deleteAllSessions(String name) {
        context().getContentResolver().delete(SessionProvider.SESSION_URI, "address=?", new String[]{name});
    }
}
