// Host stand-in (Robolectric shadow), not part of the app: on a device, Back in an activity that is
// not the launcher's task root ends in the activity's own finish(), so an override of finish() runs;
// Robolectric's ShadowActivity.onBackPressed calls the framework's finish past the override. This
// shadow does what the device does: it calls the activity's finish().
package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowBackFinish extends ShadowActivity {

    @RealObject
    Activity real;

    @Implementation
    protected void onBackPressed() {
        real.finish();
    }
}
