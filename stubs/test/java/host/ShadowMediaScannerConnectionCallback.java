// Host stand-in (Robolectric shadow), not part of the app: a device's media scanner calls each
// OnScanCompletedListener once its scan is done; Robolectric's only records the paths. This shadow
// does what the device does: it calls back on the main looper with each path and its file Uri.
package host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowMediaScannerConnectionCallback {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null || paths == null) {
            return;
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (String path : paths) {
            main.post(() -> callback.onScanCompleted(path, Uri.fromFile(new File(path))));
        }
    }
}
