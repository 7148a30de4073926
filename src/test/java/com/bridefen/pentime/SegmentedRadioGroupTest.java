/*
 * Clicks each colour button on MainActivity's bar and checks that GlobalVariable's line colour and
 * the showcolor swatch both take that button's colour. The picker button instead copies the
 * current picker colour and keeps following later changes on the main loop, until another button
 * is checked.
 */
package com.bridefen.pentime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SegmentedRadioGroupTest {
    /**
     * Each row pairs a button id with the exact colour that clicking it must give to both the line
     * and the swatch.
     */
    private static final int[][] BUTTON_COLORS = {
            {R.id.button_blue, Color.rgb(0, 0, 255)},
            {R.id.button_green, Color.rgb(0, 128, 0)},
            {R.id.button_greenblue, Color.rgb(51, 230, 204)},
            {R.id.button_pink, Color.rgb(255, 0, 255)},
            {R.id.button_purple, Color.rgb(128, 0, 128)},
            {R.id.button_red, Color.rgb(255, 0, 0)},
            {R.id.button_sky, Color.rgb(0, 191, 255)},
            {R.id.button_white, Color.rgb(255, 255, 255)},
            {R.id.button_yellow, Color.rgb(255, 255, 0)},
            {R.id.button_yellowgreen, Color.rgb(154, 205, 50)},
            {R.id.button_black, Color.rgb(0, 0, 0)},
    };

    @Test
    public void colorButtonsSetTheLineColorAndThePickerIsFollowed() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GlobalVariable globals = (GlobalVariable) activity.getApplication();
        BorderTextView showcolor = activity.findViewById(R.id.showcolor);

        for (int[] buttonColor : BUTTON_COLORS) {
            activity.findViewById(buttonColor[0]).performClick();
            assertEquals(buttonColor[1], globals.getgUseColor());
            assertEquals(buttonColor[1], ((ColorDrawable) showcolor.getBackground()).getColor());
        }

        globals.setgColorPickerColor(Color.rgb(10, 20, 30));
        // Clicking the picker button copies the picker colour at once, with no need to run the
        // loop.
        activity.findViewById(R.id.button_colorpicker).performClick();
        assertEquals(Color.rgb(10, 20, 30), globals.getgUseColor());
        globals.setgColorPickerColor(Color.rgb(40, 50, 60));
        // A later picker colour is picked up only when the main loop runs its next update, here
        // within 30 ms, and it reaches the swatch too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals(Color.rgb(40, 50, 60), globals.getgUseColor());
        assertEquals(Color.rgb(40, 50, 60), ((ColorDrawable) showcolor.getBackground()).getColor());

        // Once another button is checked, the picker is no longer followed.
        activity.findViewById(R.id.button_red).performClick();
        globals.setgColorPickerColor(Color.rgb(70, 80, 90));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals(Color.RED, globals.getgUseColor());
    }
}
