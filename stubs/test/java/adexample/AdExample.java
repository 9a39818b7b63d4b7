// Example, not part of the app: what a calling app does to show jp.maru.mrd ads, run under Robolectric against
// the stand-in ad server (adserver.AdServer): an Activity with two Spot views and a SpotLoader, startLoading(),
// the loaded spots drawn and saved as a PNG, one spot tapped. Run: mvn -B -q test -Dtest=AdExample
package adexample;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import adserver.AdServer;
import jp.maru.mrd.Spot;
import jp.maru.mrd.SpotContent;
import jp.maru.mrd.SpotLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdExample {
    @Test
    public void two_spots_load_are_drawn_and_one_is_tapped() throws Exception {
        AdServer server = new AdServer();
        server.addAd("Summer sale").spotImage(0xFFFF8800).paperRollup();
        server.addAd("Blink").spotImage(0xFFFF0000, 0xFF00AA00, 0xFF0000FF);
        System.setProperty("jp.maru.mrd.baseURL", server.baseURL());

        // the app's part
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        SpotLoader loader = new SpotLoader("example_media", activity);
        AtomicInteger loaded = new AtomicInteger();
        Spot[] spots = {new Spot(activity), new Spot(activity)};
        for (Spot spot : spots) {
            spot.setContentChangedListener(new Spot.ContentChangedListener() {
                public void spotDidReceiveContent(Spot s, SpotContent content) { loaded.incrementAndGet(); }
                public void spotDidFailToLoad(Spot s) { }
                public void spotClearContent(Spot s) { }
            });
            layout.addView(spot, new LinearLayout.LayoutParams(150, 150));
            spot.addToLoader(loader);
        }
        activity.setContentView(layout);
        loader.startLoading();

        // the host's part: run the main looper while the SDK loads on its own threads
        for (long end = System.currentTimeMillis() + 15000; loaded.get() < 2 && System.currentTimeMillis() < end; )
            idleFor(50);
        idleFor(300);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/ad-example.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Spots loaded: " + loaded.get() + "; screen saved to " + png.getAbsolutePath());

        long t = SystemClock.uptimeMillis();
        spots[0].dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 75, 75, 0));
        spots[0].dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 75, 75, 0));
        Intent opened = null;
        for (long end = System.currentTimeMillis() + 15000; opened == null && System.currentTimeMillis() < end; ) {
            idleFor(50);
            opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        System.out.println("Tapped spot opened: " + (opened == null ? "nothing" : opened.getData()));
        loader.stopLoading();
        server.stop();
    }

    private static void idleFor(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
