/*
 * Lifecycle callback that passes each resumed activity on through the registry and unregisters
 * itself from the application on the first destroyed activity.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

import io.openinstall.a_2;
import io.openinstall.d_2;

/**
 * 生命周期监听器，页面恢复时通知，页面销毁时注销自身
 */
public class ActivityLifecycleListener extends a_2 {

    final d_2 registry;

    final Application application;

    public ActivityLifecycleListener(d_2 registry, Application application) {
        this.registry = registry;
        this.application = application;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        d_2.nnUqnZznPnnssnn2nYLnKunWYnRZnhQnY2nI3nSin6nnBenlvnSCn4NnC9nccnmmnqDn1vnkYnvKnR8nFYnsOn4HnsTnq2nxBn9Bnhvn5wnsanPtneinmLn(registry).a(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Any destroyed activity triggers this, so resumes after that point are no longer
        // forwarded.
        application.unregisterActivityLifecycleCallbacks(this);
    }
}
