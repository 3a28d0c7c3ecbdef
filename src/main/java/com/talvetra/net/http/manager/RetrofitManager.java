/*
 * Caches one Retrofit ApiService per host type, each aimed at the host ApiConstants gives for that
 * type at build time, and all sharing one lazily built OkHttpClient. getInstance fills an empty
 * slot on first use. resetOkHttpClient empties every slot and the client, so later calls rebuild
 * against the current host. All three static methods lock on the class, so a build cannot
 * interleave with a reset.
 */
package com.talvetra.net.http.manager;

import com.talvetra.net.http.ApiService;
import com.talvetra.net.http.converter.GsonManager;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit ApiService per host type, on the host that ApiConstants holds now.
 */
public class RetrofitManager {
    /**
     * Sized TYPE_COUNT + 1 so a host type value from 0 to TYPE_COUNT indexes directly; any other
     * value throws ArrayIndexOutOfBoundsException in getInstance.
     */
    private static final RetrofitManager[] INSTANCES = new RetrofitManager[HostType.TYPE_COUNT + 1];
    private static OkHttpClient okHttpClient;

    private final ApiService apiService;

    private RetrofitManager(@HostType.HostTypeChecker int hostType) {
        // The base URL is read once here. A later host change reaches this instance only after
        // resetOkHttpClient drops it and getInstance builds anew.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiConstants.getHost(hostType))
                .client(getOkHttpClient())
                .addConverterFactory(GsonConverterFactory.create(GsonManager.getInstance().getGson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    public static synchronized RetrofitManager getInstance(@HostType.HostTypeChecker int hostType) {
        if (INSTANCES[hostType] == null) {
            INSTANCES[hostType] = new RetrofitManager(hostType);
        }
        return INSTANCES[hostType];
    }

    /** Called when the host changes: the next getInstance builds on the new host. */
    public static synchronized void resetOkHttpClient() {
        // Cleared with the services so the next build also makes a new client with its own
        // connection pool.
        okHttpClient = null;
        for (int i = 0; i < INSTANCES.length; i++) {
            INSTANCES[i] = null;
        }
    }

    /**
     * getInstance already holds the class lock when the constructor calls this, and the lock is
     * reentrant, so no deadlock follows.
     */
    private static synchronized OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
