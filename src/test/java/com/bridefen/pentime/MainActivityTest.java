/*
 * Drives MainActivity under Robolectric: its starting screen, the palm-rejection switch, and
 * behaviour with and without Bluetooth LE. It also connects a BLE pen and colour picker through
 * BleDevices, checks that their notifications are decoded into GlobalVariable, and checks the
 * cleanup on destroy. Tests that need Bluetooth call BleDevices.enableBluetoothLe before setting
 * up the activity, because the scan callbacks are expected to be registered during setup. Tasks
 * the activity posts to the main looper only run when a test idles it, as runMainLoop does.
 */
package com.bridefen.pentime;

import static com.bridefen.pentime.BleDevices.characteristic;
import static com.bridefen.pentime.BleDevices.device;
import static com.bridefen.pentime.BleDevices.sendNotification;
import static com.bridefen.pentime.BleDevices.scanAndConnect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import com.kyleduo.switchbutton.SwitchButton;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * GlobalVariable is the application object, so the app-wide state that the activity, pad and
     * service share is read from it.
     */
    private static GlobalVariable globals(MainActivity activity) {
        return (GlobalVariable) activity.getApplicationContext();
    }

    /**
     * Runs the tasks due on the main looper within the next 30 ms, so that posted updates such as
     * toasts and progress bar changes take effect.
     */
    private static void runMainLoop() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
    }

    @Test
    public void startShowsTheScreenWithClearAndSaveDisabled() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(12, ((RadioGroup) activity.findViewById(R.id.segment_img)).getChildCount());
        assertEquals(Color.BLACK, ((ColorDrawable) activity.findViewById(R.id.showcolor).getBackground()).getColor());
        assertTrue(activity.findViewById(R.id.signature_pad).isShown());
        // Clear and save stay disabled until the first stroke on the pad.
        assertFalse(activity.findViewById(R.id.clear_button).isEnabled());
        assertFalse(activity.findViewById(R.id.save_button).isEnabled());
        // The activity starts Bluetooth_Service at launch even here, where no BLE feature was
        // enabled.
        assertEquals(Bluetooth_Service.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void palmRejectionSwitchIsNotClickableAndCopiesItsStateIntoGlobals() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SwitchButton palmrej = activity.findViewById(R.id.palmrej_enable);

        // The switch ignores taps, yet a state set in code is still copied into GlobalVariable,
        // both on and off.
        assertFalse(palmrej.isClickable());
        palmrej.setChecked(true);
        assertTrue(globals(activity).getgPalmRej());
        palmrej.setChecked(false);
        assertFalse(globals(activity).getgPalmRej());
    }

    @Test
    public void withoutBluetoothLeTheAppSaysSoAndGoesOn() {
        // Without enableBluetoothLe the activity finds no BLE support; the toast appears only once
        // the main loop runs.
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        runMainLoop();

        assertEquals("BLE is not supported", ShadowToast.getTextOfLatestToast());
        assertFalse(globals(activity).getgBLESupported());
        // No scan is started in that case, and the activity carries on.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    @Test
    public void blePenIsConnectedAndItsPressureDecoded() {
        BleDevices.enableBluetoothLe();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().contains(activity.DeviceLeScanCallback));
        BluetoothGattCharacteristic pressure = BleDevices.penPressure();

        BluetoothGatt gatt = scanAndConnect(activity.DeviceLeScanCallback, device("00:11:22:33:44:55", "EPN-520A"),
                pressure.getService());
        // The scanning flag is cleared once the pen is connected.
        assertFalse(globals(activity).getgBLEScan());
        // The pressure characteristic's client configuration descriptor is written with the
        // enable-notification value, so the pen's notifications reach the callback.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                pressure.getDescriptor(BleDevices.CCC_DESCRIPTOR).getValue());

        sendNotification(gatt, pressure, 0x02, 0x10);
        runMainLoop();
        // The two bytes form 0x0210, which is 528, and the width expected for that pressure is
        // 10.56.
        assertEquals(528f, globals(activity).getgfpressure(), 0f);
        assertEquals(10.56f, globals(activity).getgPenWidth(), 1e-4f);
        ProgressBar progressBar = activity.findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, progressBar.getVisibility());
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        // The progress scales pressure out of 1024 to the screen width with integer maths, for
        // example 528 * 320 / 1024 = 165 on a 320-pixel-wide screen.
        assertEquals(528 * width / 1024, progressBar.getProgress());

        // The link is lost: the GATT is closed and the scan starts again.
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        // After the link drops, the GATT is closed and the scanning flag is set again, but the
        // progress bar is only hidden once the main loop runs.
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(globals(activity).getgBLEScan());
        runMainLoop();
        assertEquals(View.GONE, progressBar.getVisibility());
    }

    @Test
    public void wacomAndAdonitPensAreDecoded() {
        BleDevices.enableBluetoothLe();
        // Runs the same Wacom and Adonit checks as for the service, here through the activity's
        // own scan callback.
        BleDevices.assertWacomAndAdonitReadings(Robolectric.setupActivity(MainActivity.class).DeviceLeScanCallback);
    }

    @Test
    public void destroyStopsTheLoopTheScansAndThePenLink() {
        BleDevices.enableBluetoothLe();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        BluetoothGatt gatt = scanAndConnect(controller.get().DeviceLeScanCallback,
                device("00:11:22:33:44:55", "EPN-520A"), BleDevices.penPressure().getService());

        // Destroying the activity closes the pen's GATT and removes every scan callback. Idling
        // runs whatever destroy left queued, and a next scheduled time of zero shows that no task,
        // repeating or not, remains.
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(gatt).isClosed());
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void onSamsungPhonesThePenIsConnectedFromTheMainLooper() {
        // With the Samsung brand, the scan callback does not open the GATT at once: the connect is
        // posted to the main looper and runs only when the looper idles.
        ShadowBuild.setBrand("samsung");
        BleDevices.enableBluetoothLe();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BluetoothDevice pen = device("00:11:22:33:44:55", "EPN-520A");

        activity.DeviceLeScanCallback.onLeScan(pen, -50, new byte[0]);
        assertTrue(shadowOf(pen).getBluetoothGatts().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one GATT is opened by the posted connect, and scanning is then flagged off.
        assertEquals(1, shadowOf(pen).getBluetoothGatts().size());
        assertFalse(globals(activity).getgBLEScan());
    }

    @Test
    public void deviceWithAnotherNameIsNotConnected() {
        BleDevices.enableBluetoothLe();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BluetoothDevice stranger = device("00:11:22:33:44:66", "Headset");

        // A device named neither as a pen nor as a picker is ignored by both callbacks, and
        // scanning goes on.
        activity.DeviceLeScanCallback.onLeScan(stranger, -50, new byte[0]);
        activity.ColorPickerDeviceLeScanCallback.onLeScan(stranger, -50, new byte[0]);
        assertTrue(shadowOf(stranger).getBluetoothGatts().isEmpty());
        assertTrue(globals(activity).getgBLEScan());
    }

    @Test
    public void bleColorPickerFramesBecomeThePickerColor() {
        BleDevices.enableBluetoothLe();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        BluetoothGattCharacteristic tx = BleDevices.pickerTx();
        BluetoothGattService service = tx.getService();
        // A write characteristic is added to the picker's service so that writes have a target
        // once the picker is connected.
        characteristic(service, "00000002-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_WRITE);
        byte[] command = {0x01, 0x02};
        // Before any picker is connected, the write is refused and returns false.
        assertFalse(activity.writeColorPickerCharacteristic(command));

        BluetoothGatt gatt = scanAndConnect(activity.ColorPickerDeviceLeScanCallback,
                device("C0:FF:EE:00:00:01", "e15121-picker"), service);
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE,
                tx.getDescriptor(BleDevices.CCC_DESCRIPTOR).getValue());

        // Raw R, G, B 1455, 2032, 1626 with no calibration: the default one gives 255, 127, 127,
        // less 20, times 1.8, scaled so that the largest is 255.
        sendNotification(gatt, tx, 0xAF, 0x05, 0xF0, 0x07, 0x5A, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x64, 0);
        // This frame is 18 bytes long: the six raw colour bytes, ten zero bytes, 0x64 and a
        // trailing zero.
        assertEquals(Color.rgb(255, 115, 115), globals(activity).getgColorPickerColor());
        // Only 18-byte frames count.
        sendNotification(gatt, tx, 0x10, 0x01, 0x10, 0x01, 0x10, 0x01, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x64);
        // That frame has 17 bytes, one short, so the colour set by the first frame stays.
        assertEquals(Color.rgb(255, 115, 115), globals(activity).getgColorPickerColor());
        // A calibration with a zero G field (R 1455, B 3252) also falls back to the default one.
        globals(activity).setgColorPickerColor(Color.BLACK);
        // The colour was set to black first, so a match afterwards can only come from decoding
        // this frame.
        sendNotification(gatt, tx, 0xAF, 0x05, 0xF0, 0x07, 0x5A, 0x06, 0, 0, 0xAF, 0x05, 0, 0, 0xB4, 0x0C, 0, 0, 0x64, 0);
        assertEquals(Color.rgb(255, 115, 115), globals(activity).getgColorPickerColor());

        // Once connected, the write goes to the picker and its bytes arrive unchanged.
        assertTrue(activity.writeColorPickerCharacteristic(command));
        assertArrayEquals(command, shadowOf(gatt).getLatestWrittenBytes());
    }
}
