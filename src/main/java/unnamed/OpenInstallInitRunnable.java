/*
 * Runs a one-time setup step for OpenInstall under the OpenInstall class lock, so overlapping runs
 * of this runnable are serialised. It returns at once when OpenInstall.a() is true. Otherwise it
 * creates and registers a d_2 only if OpenInstall.b() is null, passes data to it, and then sets
 * the flag through OpenInstall.a(true).
 */
package unnamed;

import android.content.Context;

import com.fm.openinstall.Configuration;
import com.fm.openinstall.OpenInstall;

import io.openinstall.d_2;

public final class OpenInstallInitRunnable implements Runnable {
    final Context context;
    final Configuration configuration;
    final String data;

    /**
     * Instantiates a new OpenInstallInitRunnable
     *
     * @param context       the context
     * @param configuration the configuration
     * @param data          the data
     */
    public OpenInstallInitRunnable(Context context, Configuration configuration, String data) {
        this.context = context;
        this.configuration = configuration;
        this.data = data;
    }

    /**
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        synchronized (OpenInstall.class) {
            if (OpenInstall.a()) {
                return;
            }

            if (OpenInstall.b() == null) {
                d_2 openInstame = d_2.a(context, configuration);
                OpenInstall.a(openInstame);
                // Uses the instance just registered, passing data together with OpenInstall.c().
                OpenInstall.b().a(data,OpenInstall.c());
            }
            // Set even when an instance already existed, so later runs return at the check above.
            OpenInstall.a(true);
        }
    }
}
