/*
 * Holds one process-wide Gson, built eagerly, that writes null fields as explicit JSON nulls
 * instead of omitting them.
 */
package com.talvetra.net.http.converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonManager {
    private static final GsonManager INSTANCE = new GsonManager();
    private final Gson gson = new GsonBuilder().serializeNulls().create();

    public static GsonManager getInstance() {
        return INSTANCE;
    }

    public Gson getGson() {
        return gson;
    }
}
