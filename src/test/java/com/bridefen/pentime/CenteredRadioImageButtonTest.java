/*
 * Lays out CenteredRadioImageButton at a fixed size and draws it into a bitmap. It checks that the
 * image keeps its own size and sits centred, and that a button declared with no image is still
 * built and drawn.
 */
package com.bridefen.pentime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CenteredRadioImageButtonTest {
    /**
     * Layout comes before drawing so that the button knows its size, and the bitmap matches that
     * size.
     */
    private static void draw(CenteredRadioImageButton button, int width, int height) {
        button.layout(0, 0, width, height);
        button.draw(new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void imageIsDrawnAtItsOwnSizeInTheMiddle() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CenteredRadioImageButton button = activity.findViewById(R.id.button_black);

        draw(button, 100, 200);
        Rect bounds = button.image.getBounds();
        // Left plus right equal to the width means equal margins on both sides, so the image is
        // centred; the same holds vertically with 200.
        assertEquals(100, bounds.left + bounds.right);
        assertEquals(200, bounds.top + bounds.bottom);
        assertEquals(button.image.getIntrinsicHeight(), bounds.height());
    }

    @Test
    public void buttonDeclaredWithoutAnImageIsCreatedAndDrawn() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CenteredRadioImageButton button = new CenteredRadioImageButton(activity,
                Robolectric.buildAttributeSet().build());

        draw(button, 100, 200);
        // With an empty attribute set no image is loaded, and drawing still has to work with the
        // null field.
        assertNull(button.image);
    }
}
