/*
 * Draws strokes on MainActivity's SignaturePad with synthetic touch events and reads the pad's
 * bitmap back pixel by pixel. It covers the line colour, the clear and save buttons, and saving a
 * JPEG to the Pictures folder with the media scanner told. It also covers stroke width with pen
 * pressure on and off, and TimedPoint speed when two points share a millisecond.
 */
package com.bridefen.pentime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import com.kyleduo.switchbutton.SwitchButton;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * The class runs in Robolectric's native graphics mode, so Canvas drawing really paints the
 * bitmaps that the tests read back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignaturePadTest {
    /**
     * Column 100 lies midway between the stroke's ends at 50 and 150, away from the round dots
     * drawn at the down and up points.
     */
    private static final int X_MIDDLE = 100;

    /** A horizontal stroke along row y, from x 50 to 150, pausing pauseMillis before the move. */
    private static void stroke(View pad, int y, long pauseMillis) throws InterruptedException {
        // The 0.5 offset centres the line on pixel row y. With pressure off, the down point has no
        // previous point and gets MAX_WIDTH, so its dot is wide but lies at x 50, clear of
        // X_MIDDLE.
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, y + 0.5f, 0));
        // The pause spreads the timestamps of the down and move points. With no pause they usually
        // share a millisecond, where the speed equals the distance of 100, giving a width of max(8
        // / 101, 2) = 2. A pause lowers the speed and widens the segment toward 8.
        Thread.sleep(pauseMillis);
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, y + 0.5f, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, y + 0.5f, 0));
    }

    /** How many pixels of the middle column, around row y, the stroke covers. */
    private static int strokeWidthAt(SignaturePad pad, int y) {
        int covered = 0;
        // The 31 rows leave room for the widest stroke expected, about 20 pixels; anti-aliased
        // edge pixels count too, since any alpha above zero does.
        for (int row = y - 15; row <= y + 15; row++) {
            if (Color.alpha(pad.getSignatureBitmap().getPixel(X_MIDDLE, row)) > 0) {
                covered++;
            }
        }
        return covered;
    }

    private static File savedFolder() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PenTime");
    }

    @Test
    public void strokeIsDrawnInTheLineColorAndEnablesClearAndSave() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SignaturePad pad = activity.findViewById(R.id.signature_pad);
        ((GlobalVariable) activity.getApplication()).setgUseColor(Color.RED);

        stroke(pad, 40, 0);

        assertTrue(activity.findViewById(R.id.clear_button).isEnabled());
        assertTrue(activity.findViewById(R.id.save_button).isEnabled());
        assertEquals(Color.RED, pad.getSignatureBitmap().getPixel(X_MIDDLE, 40));
        // Row 80 lies 40 rows below the stroke, beyond any width it can have, so it stays
        // transparent.
        assertEquals(Color.TRANSPARENT, pad.getSignatureBitmap().getPixel(X_MIDDLE, 80));
    }

    @Test
    public void clearEmptiesThePadAndDisablesClearAndSave() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SignaturePad pad = activity.findViewById(R.id.signature_pad);
        stroke(pad, 40, 0);

        activity.findViewById(R.id.clear_button).performClick();

        assertFalse(activity.findViewById(R.id.clear_button).isEnabled());
        assertFalse(activity.findViewById(R.id.save_button).isEnabled());
        Bitmap bitmap = pad.getSignatureBitmap();
        // Every pixel is checked, not just the stroke's rows, because clear must erase the whole
        // bitmap to transparent.
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                assertEquals(Color.TRANSPARENT, bitmap.getPixel(x, y));
            }
        }
    }

    @Test
    public void saveWritesTheStrokesOnWhiteAsJpeg() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        stroke(activity.findViewById(R.id.signature_pad), 40, 0);

        activity.findViewById(R.id.save_button).performClick();

        assertEquals("Image saved into the Gallery", ShadowToast.getTextOfLatestToast());
        File[] saved = savedFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("PenTime_\\d+\\.jpg"));
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // JPEG has no alpha, so the drawing is saved over white: the stroke row keeps red low
        // while an untouched row is near white, with bounds that allow for JPEG loss.
        assertTrue(Color.red(image.getPixel(X_MIDDLE, 40)) < 64);
        assertTrue(Color.red(image.getPixel(X_MIDDLE, 80)) > 240);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The latest broadcast must be the media-scanner request carrying the saved file's URI.
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void saveThatCannotWriteSaysSo() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        stroke(activity.findViewById(R.id.signature_pad), 40, 0);
        // The Pictures folder is made first so that a plain file can take the PenTime folder's
        // name, which makes the save fail.
        savedFolder().getParentFile().mkdirs();
        assertTrue(savedFolder().createNewFile());

        activity.findViewById(R.id.save_button).performClick();

        assertEquals("Unable to store the Image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withPressureOnTheStrokeWidthFollowsThePen() throws InterruptedException {
        BleDevices.enableBluetoothLe();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SignaturePad pad = activity.findViewById(R.id.signature_pad);
        BluetoothGattCharacteristic pressure = BleDevices.penPressure();
        BluetoothGatt gatt = BleDevices.scanAndConnect(activity.DeviceLeScanCallback,
                BleDevices.device("00:11:22:33:44:55", "EPN-520A"), pressure.getService());
        ((SwitchButton) activity.findViewById(R.id.pressure_enable)).setChecked(true);

        // With the pressure switch on, 0x0032 is pressure 50 and draws a thin line at row 40, and
        // 0x03E8 is 1000 and draws a broad one at row 120. The two rows are far enough apart that
        // neither stroke spills into the other's count.
        BleDevices.sendNotification(gatt, pressure, 0x00, 0x32);
        stroke(pad, 40, 0);
        BleDevices.sendNotification(gatt, pressure, 0x03, 0xE8);
        stroke(pad, 120, 0);

        assertTrue(strokeWidthAt(pad, 40) <= 3);
        assertTrue(strokeWidthAt(pad, 120) >= 18);
    }

    @Test
    public void withPressureOffAFasterStrokeIsThinner() throws InterruptedException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SignaturePad pad = activity.findViewById(R.id.signature_pad);

        stroke(pad, 40, 0);
        // The second stroke pauses 200 ms between down and move, so its segment is slower and
        // therefore wider.
        stroke(pad, 120, 200);

        assertTrue(strokeWidthAt(pad, 40) < strokeWidthAt(pad, 120));
    }

    @Test
    public void pointsStampedInTheSameMillisecondHaveAFiniteSpeed() {
        TimedPoint start;
        TimedPoint end;
        // Two points made back to back normally share a millisecond; the loop retries if a clock
        // tick falls between them.
        do {
            start = new TimedPoint(0, 0, 8);
            end = new TimedPoint(3, 4, 8);
        } while (end.timestamp != start.timestamp);

        // The points form a 3-4-5 triangle, so the distance is 5; with no time between them, the
        // speed equals that distance rather than becoming infinite.
        assertEquals(5f, end.velocityFrom(start), 0f);
        // A point at the same spot is at distance zero, so its speed is zero however much time has
        // passed.
        assertEquals(0f, new TimedPoint(3, 4, 8).velocityFrom(end), 0f);
    }
}
