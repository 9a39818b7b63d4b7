/*
 * Lays a DetectableSoftKeyLayout out at three heights inside a started activity and records each
 * value its listener reports. The full height is the display height less the top of the visible
 * frame. The expected false, false, true show that the keyboard counts as shown only when the
 * layout is more than 100 px shorter than that, and not at exactly 100 px.
 */
package net.dalberen.note_01.note_01;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DetectableSoftKeyLayoutTest {

    @Test
    public void keyboard_is_reported_shown_only_when_the_layout_is_over_100px_short() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DetectableSoftKeyLayout layout = new DetectableSoftKeyLayout(activity, null);
        List<Boolean> shown = new ArrayList<>();
        layout.setListener(shown::add);

        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int full = activity.getWindowManager().getDefaultDisplay().getHeight() - frame.top;

        for (int height : new int[]{full, full - 100, full - 101}) {
            layout.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, 400, height);
        }
        assertEquals(List.of(false, false, true), shown);
    }
}
