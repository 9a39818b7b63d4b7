/*
 * Robolectric tests that run SpotLoader against a local AdServer. setUp points HttpAgent's
 * base-URL system property at the server. startSpots builds an Activity holding n Spot views, each
 * added to one loader, and starts loading. A content listener keeps the map of each spot's current
 * content, and the loader's URL opener records every URL it is asked to open. Tests poll with
 * waitFor, which sleeps and drains the main looper until a condition holds, then check drawn
 * pixels, dialogs and how many requests of each kind the server received.
 */
package jp.maru.mrd;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import adserver.AdServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpotLoaderTest {
    /**
     * Fully opaque ARGB colours, used both to paint the server's ad images and as the expected
     * values of centrePixel; a spot that draws nothing reads back as 0 instead.
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, YELLOW = 0xFFFFFF00;
    /**
     * Width and height in pixels of each Spot's layout params. Tap points are derived from it:
     * SIZE / 2f = 114 is the centre, and SIZE - 4 = 224 is near the bottom-right corner.
     */
    static final int SIZE = 228;

    AdServer server;
    SpotLoader loader;
    Spot[] spots;
    /**
     * URLs passed to the loader's URL opener, in the order they arrive; tests assert it stays
     * empty or holds exactly one entry.
     */
    final List<String> opened = new CopyOnWriteArrayList<>();
    /**
     * Content is put when a spot receives it and removed when loading fails or the content is
     * cleared, so the size is the number of spots showing content now.
     */
    final Map<Spot, SpotContent> contents = new ConcurrentHashMap<>();

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        // Set before any test builds its loader, so the loader's requests go to this test's
        // server.
        System.setProperty(HttpAgent.BASE_URL_PROPERTY, server.baseURL());
    }

    @After
    public void tearDown() {
        // loader stays null in tests that never call startSpots.
        if (loader != null) loader.stopLoading();
        server.stop();
    }

    /** What a calling app does: n Spot views in an Activity, added to a loader, then startLoading. */
    void startSpots(int n) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout layout = new LinearLayout(activity);
        loader = new SpotLoader("test_media", activity);
        // Tapping a spot or its notice then records the URL instead of leaving the app.
        loader.setURLOpener(opened::add);
        spots = new Spot[n];
        for (int i = 0; i < n; i++) {
            spots[i] = new Spot(activity);
            spots[i].setContentChangedListener(new Spot.ContentChangedListener() {
                public void spotDidReceiveContent(Spot spot, SpotContent content) { contents.put(spot, content); }
                public void spotDidFailToLoad(Spot spot) { contents.remove(spot); }
                public void spotClearContent(Spot spot) { contents.remove(spot); }
            });
            layout.addView(spots[i], new LinearLayout.LayoutParams(SIZE, SIZE));
            // Each spot registers with the loader before startLoading is called.
            spots[i].addToLoader(loader);
        }
        activity.setContentView(layout);
        // Drains the main looper so the views are attached and laid out before loading starts;
        // startLoading must return true.
        idle();
        assertTrue(loader.startLoading());
    }

    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 s. Each round sleeps 20 ms and idles the looper, so callbacks posted
        // from loader threads get to run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    static int centrePixel(View view) {
        // Draws the view into a bitmap of its own size and reads the middle pixel. With SIZE 228
        // that pixel is (114, 114).
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // DOWN and UP at the same point 50 ms apart form a tap; idle then runs the click handlers
        // that were posted.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static View child(View parent, int... path) {
        // Each index picks a child one level deeper, e.g. child(mask, 0, 0, 0) takes the first
        // child three times; a path through a non-ViewGroup throws ClassCastException.
        for (int i : path) parent = ((ViewGroup) parent).getChildAt(i);
        return parent;
    }

    /** The dialog's outer mask layout: its content view. */
    static ViewGroup dialogMask(Dialog dialog) {
        return (ViewGroup) child(dialog.findViewById(android.R.id.content), 0);
    }

    @Test
    public void spots_load_their_title_and_image_and_are_drawn_and_a_gif_spot_steps_through_its_frames() throws Exception {
        server.addAd("Red sale").spotImage(RED);
        // One still ad and one three-frame ad. Which spot gets which is not fixed, so the test
        // picks each spot by its title.
        server.addAd("Blink").spotImage(RED, GREEN, BLUE);
        startSpots(2);
        waitFor(() -> contents.size() == 2);

        Spot still = contents.get(spots[0]).getTitle().equals("Red sale") ? spots[0] : spots[1];
        Spot gif = still == spots[0] ? spots[1] : spots[0];
        assertEquals("Blink", contents.get(gif).getTitle());
        assertEquals(RED, centrePixel(still));
        Set<Integer> seen = new HashSet<>();
        // Samples the gif spot's centre every 40 ms for 1.5 s; the set of colours seen must be
        // exactly its three frame colours.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(40)) {
            idle();
            seen.add(centrePixel(gif));
        }
        assertEquals(Set.of(RED, GREEN, BLUE), seen);
    }

    @Test
    public void tapping_a_spot_sends_the_click_and_opens_the_landing_url_through_the_url_opener() throws Exception {
        AdServer.Ad ad = server.addAd("Shop").spotImage(GREEN);
        startSpots(1);
        waitFor(() -> contents.size() == 1);

        tap(spots[0], SIZE / 2f, SIZE / 2f);
        waitFor(() -> !opened.isEmpty());
        // Exactly one first-click request reached the server, and the spot is still enabled
        // afterwards.
        assertEquals(1, server.count("/test_media/click.cgi?ucd="));
        assertTrue(spots[0].isEnabled());
        // the URL opened is the server's jump URL, which leads to the ad's landing page
        HttpURLConnection jump = (HttpURLConnection) new URL(opened.get(0)).openConnection();
        // Redirects are not followed, so the 302 status and its Location header are read directly.
        jump.setInstanceFollowRedirects(false);
        assertEquals(302, jump.getResponseCode());
        assertEquals(ad.landingURL(), jump.getHeaderField("Location"));

        // Taken off its loader with its content still there, the spot ignores a tap.
        assertTrue(spots[0].removeFromLoader());
        // After removal the same tap opens nothing more, and the spot stays enabled.
        tap(spots[0], SIZE / 2f, SIZE / 2f);
        assertTrue(spots[0].isEnabled());
        assertEquals(1, opened.size());
    }

    @Test
    public void a_dialog_ad_sends_the_second_click_on_its_image_and_closes_by_button_and_mask() throws Exception {
        // A still spot image plus a two-frame dialog image, so tapping the spot shows a dialog.
        AdServer.Ad ad = server.addAd("Big").spotImage(BLUE).dialogImage(RED, YELLOW);
        startSpots(1);
        waitFor(() -> contents.size() == 1);

        tap(spots[0], SIZE / 2f, SIZE / 2f);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup imageFrame = (ViewGroup) child(dialogMask(dialog), 0, 1);
        ImageView image = (ImageView) imageFrame.getChildAt(0);
        // Waits until the image is animated and the frame holds only the image, with no cover over
        // it.
        waitFor(() -> image.getDrawable() instanceof AnimationDrawable && imageFrame.getChildCount() == 1);
        assertTrue(((AnimationDrawable) image.getDrawable()).isRunning());
        // Showing the dialog opens no URL; only a tap on its image does.
        assertTrue(opened.isEmpty());

        image.performClick();
        waitFor(() -> !opened.isEmpty());
        assertEquals(1, server.count("/test_media/click2nd.cgi?ucd="));
        // The second-click request carries this ad's key.
        assertEquals(1, server.count("&key=" + ad.key));
        assertFalse(dialog.isShowing());
        assertEquals(1, imageFrame.getChildCount());  // the "Connecting ..." cover was cleared
        // The opened URL holds the landing URL encoded with Uri.encode after the jump path.
        assertTrue(opened.get(0).contains("/jump.cgi?url=" + android.net.Uri.encode(ad.landingURL())));

        // close button, then the dimmed mask around the dialog (a new tap waits out the 1 s lockout)
        for (int way = 0; way < 2; way++) {
            Thread.sleep(1000);
            tap(spots[0], SIZE / 2f, SIZE / 2f);
            dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            (way == 0 ? child(dialogMask(dialog), 0, 0, 0) : dialogMask(dialog)).performClick();
            assertFalse(dialog.isShowing());
        }
        assertEquals(1, opened.size());
        // After three spot taps and two closes there is still one opened URL and one request
        // matching /click.cgi; that string does not match /click2nd.cgi.
        assertEquals(1, server.count("/click.cgi"));
    }

    @Test
    public void a_dialog_whose_click_got_no_landing_url_keeps_its_cover_with_the_failure_text() throws Exception {
        server.addAd("Gone").spotImage(BLUE).dialogImage(RED);
        startSpots(1);
        waitFor(() -> contents.size() == 1);
        // The server goes down after the content has loaded, so the click in the dialog gets no
        // answer.
        server.stop();

        tap(spots[0], SIZE / 2f, SIZE / 2f);
        // Waits for the loader to finish handling the touch before the dialog's views are read.
        waitFor(() -> !loader.hasActiveTouchProcess());
        ViewGroup imageFrame = (ViewGroup) child(dialogMask(ShadowDialog.getLatestDialog()), 0, 1);
        imageFrame.getChildAt(1).performClick();  // the wait cover takes the tap meant for the image
        // Moves the main looper clock on 2 s so callbacks delayed until then run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        // The last child of the frame is the cover; its second child holds the failure text, and
        // it still has a click listener.
        ViewGroup cover = (ViewGroup) imageFrame.getChildAt(imageFrame.getChildCount() - 1);
        assertEquals("Could not connect.", ((TextView) cover.getChildAt(1)).getText().toString());
        assertTrue(cover.hasOnClickListeners());
        assertTrue(opened.isEmpty());
    }

    @Test
    public void the_information_notice_opens_the_optout_page() throws Exception {
        server.addAd("Info").spotImage(GREEN);
        startSpots(1);
        waitFor(() -> contents.size() == 1);
        Thread.sleep(3300);  // the notice shown on new content goes away after 3 s
        idle();

        tap(spots[0], SIZE - 4, SIZE - 4);  // the ⓘ mark in the bottom-right corner shows the notice
        // The first tap only shows the notice and opens nothing.
        assertTrue(opened.isEmpty());
        tap(spots[0], 10, SIZE - 4);        // the notice along the bottom edge
        waitFor(() -> !opened.isEmpty());
        assertEquals(SpotLoader.optoutInformationUrl(), opened.get(0));

        // Taken off its loader with its content still there, the spot ignores the notice.
        assertTrue(spots[0].removeFromLoader());
        tap(spots[0], SIZE - 4, SIZE - 4);
        tap(spots[0], 10, SIZE - 4);
        // Short pause so an open started by either tap would have been recorded before the count
        // is checked.
        Thread.sleep(200);
        assertEquals(1, opened.size());
    }

    @Test
    public void a_server_that_is_down_leaves_the_spots_empty_and_loading_goes_on_once_it_is_up() throws Exception {
        // Keeps the port so the new server answers at the base URL the loader already uses.
        int port = new URL(server.baseURL()).getPort();
        server.stop();
        startSpots(1);
        Thread.sleep(1500);
        idle();
        assertTrue(contents.isEmpty());
        // Nothing is drawn while no content has arrived.
        assertEquals(0, centrePixel(spots[0]));

        server = new AdServer(port);
        server.addAd("Back").spotImage(RED);
        // Makes the loader request again now that the server is back.
        loader.refresh();
        waitFor(() -> contents.size() == 1);
        assertEquals(RED, centrePixel(spots[0]));
    }

    @Test
    public void an_invalid_media_code_or_a_refresh_interval_outside_10_to_1200_is_refused() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Null, a single character, a space and 64 characters are each refused; "a.b-c_1" is
        // accepted.
        for (String code : new String[]{null, "a", "a b", "x".repeat(64)})
            assertThrows(IllegalArgumentException.class, () -> new SpotLoader(code, activity));
        SpotLoader ok = new SpotLoader("a.b-c_1", activity);
        // The bounds are inclusive: 9 and 1201 throw, while 10 and 1200 are accepted.
        assertThrows(IllegalArgumentException.class, () -> ok.setRefreshInterval(9));
        assertThrows(IllegalArgumentException.class, () -> ok.setRefreshInterval(1201));
        ok.setRefreshInterval(10);
        ok.setRefreshInterval(1200);
    }

    @Test
    public void frame_lookups_refuse_an_index_past_the_last_frame_and_a_gif_without_frames_gives_no_content() {
        Bitmap frame = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        SpotContent spot = new SpotContent();
        DialogImageContent dialog = new DialogImageContent();
        for (int i = 0; i < 3; i++) {
            // Three frames with delays 100, 200 and 300, so index 3 is one past the last frame.
            spot.addImage(frame, 100 * (i + 1));
            dialog.addImage(frame, 100);
        }
        assertThrows(IndexOutOfBoundsException.class, () -> spot.getImageAt(3));
        assertThrows(IndexOutOfBoundsException.class, () -> dialog.getDelayAt(3));

        byte[] noFrames = Arrays.copyOf(AdServer.gif(2, 2, 10, RED), 26);  // header, screen, colour table
        noFrames[25] = 0x3B;                                                 // then the trailer
        // read returns a nonzero status for a gif with no frames.
        assertNotEquals(0, new GifDecoder().read(new ByteArrayInputStream(noFrames)));
    }
}
