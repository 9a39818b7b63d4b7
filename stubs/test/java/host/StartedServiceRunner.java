// Host stand-in, not part of the app: on a device the system runs each service that the app starts;
// Robolectric only records the start. This runner takes the recorded starts in order and runs each
// through Robolectric's service controller as the system would: create, onStartCommand, let an
// IntentService's worker finish the intent, and destroy the service. Each service's work is done
// before the main looper runs on.
package host;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

public class StartedServiceRunner {

    /** Runs every service started so far (and those they start in turn); returns how many ran. */
    public static int run_all(Application app) {
        int cnt = 0;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            run(intent);
            cnt++;
            ShadowLooper.idleMainLooper();
        }
        return cnt;
    }

    @SuppressWarnings("unchecked")
    static void run(Intent intent) {
        Class<? extends Service> cls;
        try {
            cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service class for " + intent, e);
        }
        // onCreate and onStartCommand are called directly: the controller's create() and
        // startCommand() would run the main looper first, and on a device what is queued there (a
        // media-scan answer, say) waits until the started work is done.
        ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent);
        Service service = controller.get();
        service.onCreate();
        service.onStartCommand(intent, 0, 1);
        if (service instanceof IntentService) {
            Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
            shadowOf(worker).idle();
        }
        ShadowLooper.idleMainLooper();
        controller.destroy();
    }
}
