// Host stand-in, not part of the app: on a device the system runs each service that the app starts;
// Robolectric only records the start. This runner takes the recorded starts in order and runs each
// through Robolectric's service controller as the system would: create, onStartCommand, let an
// IntentService's worker finish the intent, and destroy the service.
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
        ServiceController<? extends Service> controller = Robolectric.buildService(cls, intent).create();
        controller.startCommand(0, 1);
        Service service = controller.get();
        if (service instanceof IntentService) {
            Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
            shadowOf(worker).idle();
        }
        ShadowLooper.idleMainLooper();
        controller.destroy();
    }
}
