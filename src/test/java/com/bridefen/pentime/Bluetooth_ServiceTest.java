/*
 * Runs Bluetooth_Service under Robolectric the way MainActivity starts it, and drives its scan and
 * GATT callbacks through BleDevices. It checks that pen pressure and picker colour land in
 * GlobalVariable, and that destroying the activity and then the service stops it and closes both
 * links. A second test drives only the service's pen scan callback for two other pen makes.
 */
package com.bridefen.pentime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import java.time.Duration;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class Bluetooth_ServiceTest {
    @Test
    public void serviceStartedByTheActivityConnectsPenAndPickerAndPublishesTheirReadings() {
        BleDevices.enableBluetoothLe();
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        GlobalVariable globals = (GlobalVariable) activity.get().getApplication();
        // The intent MainActivity passed when starting the service is reused, so the service gets
        // the same component and extras as in the app.
        Intent started = shadowOf(activity.get()).getNextStartedService();
        ServiceController<Bluetooth_Service> controller = Robolectric.buildService(Bluetooth_Service.class, started)
                .create().startCommand(0, 1);
        Bluetooth_Service service = controller.get();
        // Runs main-looper tasks due within the next 30 ms; only after this are both scan
        // callbacks expected to be registered with the adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        Set<BluetoothAdapter.LeScanCallback> scans = shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
        assertTrue(scans.contains(service.DeviceLeScanCallback));
        assertTrue(scans.contains(service.ColorPickerDeviceLeScanCallback));

        BluetoothGattCharacteristic pressure = BleDevices.penPressure();
        BluetoothGatt pen = BleDevices.scanAndConnect(service.DeviceLeScanCallback,
                BleDevices.device("00:11:22:33:44:55", "EPN-520A"), pressure.getService());
        // The two bytes form 0x03FF, which is 1023, and the pen width expected for that pressure
        // is 20.
        BleDevices.sendNotification(pen, pressure, 0x03, 0xFF);
        assertEquals(1023f, globals.getgfpressure(), 0f);
        assertEquals(20f, globals.getgPenWidth(), 0f);

        BluetoothGattCharacteristic tx = BleDevices.pickerTx();
        BluetoothGatt picker = BleDevices.scanAndConnect(service.ColorPickerDeviceLeScanCallback,
                BleDevices.device("D1:7E:C5:B0:8F:53", "Picker"), tx.getService());
        // Raw R, G, B 1455, 2032, 1626 (bytes AF 05, F0 07, 5A 06) with the default calibration:
        // 255, 127, 127, less 20, times 1.8, capped at 255.
        BleDevices.sendNotification(picker, tx, 0xAF, 0x05, 0xF0, 0x07, 0x5A, 0x06, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0x64);
        // This frame is 17 bytes long: the six raw colour bytes, ten zero bytes and 0x64.
        assertEquals(Color.rgb(255, 192, 192), globals.getgColorPickerColor());
        // A calibration with a zero R field (G and B 1) falls back to the default one.
        globals.setgColorPickerColor(Color.BLACK);
        // The colour was reset to black first, so a match afterwards can only come from decoding
        // this second frame.
        BleDevices.sendNotification(picker, tx, 0xAF, 0x05, 0xF0, 0x07, 0x5A, 0x06, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0x64);
        assertEquals(Color.rgb(255, 192, 192), globals.getgColorPickerColor());

        activity.destroy();
        // Destroying the activity must stop the very service it started; only the components are
        // compared, since the stop intent is a separate object.
        assertEquals(started.getComponent(), shadowOf(globals).getNextStoppedService().getComponent());
        controller.destroy();
        // Destroying the service closes both the pen's GATT and the picker's GATT.
        assertTrue(shadowOf(pen).isClosed());
        assertTrue(shadowOf(picker).isClosed());
    }

    @Test
    public void serviceDecodesWacomAndAdonitPens() {
        BleDevices.enableBluetoothLe();
        // The service is only created and never sent a start command, so the pen scan callback is
        // driven directly.
        BleDevices.assertWacomAndAdonitReadings(
                Robolectric.buildService(Bluetooth_Service.class).create().get().DeviceLeScanCallback);
    }
}
