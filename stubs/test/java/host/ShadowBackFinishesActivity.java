// Host stand-in (Robolectric shadow), not part of the app: on a device Back that no fragment or callback takes
// ends in Activity.finishAfterTransition(), which calls the activity's own finish() (an override runs);
// Robolectric's Activity.onBackPressed marks the activity finished itself, so an override of finish() never
// runs. This shadow does what the device does (Android 10/11, or below the task root): finishAfterTransition().
package host;

import android.app.Activity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

@Implements(Activity.class)
public class ShadowBackFinishesActivity extends ShadowActivity {

    @RealObject
    Activity activity;

    @Implementation
    @Override
    protected void onBackPressed() {
        activity.finishAfterTransition();
    }
}
