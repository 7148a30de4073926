package com.bridefen.pentime;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import java.util.List;
import java.util.UUID;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * Robolectric's Bluetooth shadows standing in for the BLE pen and colour picker: the tests hand
 * the app's own scan and GATT callbacks what such a device would send.
 */
final class BleDevices {
    static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private BleDevices() {
    }

    /** A phone with Bluetooth LE, switched on. */
    static void enableBluetoothLe() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Adds to the service a characteristic that carries the CCC descriptor. */
    static BluetoothGattCharacteristic characteristic(BluetoothGattService service, String uuid, int properties) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(UUID.fromString(uuid), properties, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CCC_DESCRIPTOR, 0));
        service.addCharacteristic(characteristic);
        return characteristic;
    }

    /** The pressure characteristic of an EPN-520A pen, in its service. */
    static BluetoothGattCharacteristic penPressure() {
        return characteristic(service("2214c2fd-0000-1000-8000-00805f9b34fb"),
                "00002a22-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    /**
     * A pen of the given name, offering its pressure characteristic in its service, is found by
     * the scan callback and connected; it sends one notification and then loses its link. Returns
     * the pressure that the app then holds.
     */
    private static float penReading(BluetoothAdapter.LeScanCallback scan, String name, String serviceUuid,
                                    String characteristicUuid, int... bytes) {
        BluetoothGattCharacteristic pressure = characteristic(service(serviceUuid), characteristicUuid,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGatt gatt = scanAndConnect(scan, device("00:11:22:33:44:77", name), pressure.getService());
        sendNotification(gatt, pressure, bytes);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_DISCONNECTED);
        return ((GlobalVariable) RuntimeEnvironment.getApplication()).getgfpressure();
    }

    /** A Wacom pen and then an Adonit pen, found by the scan callback, are decoded from unsigned bytes. */
    static void assertWacomAndAdonitReadings(BluetoothAdapter.LeScanCallback scan) {
        // Wacom: byte 2 of 0xC8 is 200, a quarter of it 50, times 1.5.
        assertEquals(75f, penReading(scan, "Stylus2", "00001523-0000-1000-8000-00805f9b34fb",
                "00001524-0000-1000-8000-00805f9b34fb", 0, 0, 0xC8, 0), 0f);
        // Adonit: byte 0 of 40 is 640, less 120.
        assertEquals(520f, penReading(scan, "JN15A128", "dcd68980-0000-1000-8000-00805f9b34fb",
                "00002a5a-0000-1000-8000-00805f9b34fb", 40), 0f);
    }

    /** The colour picker's TX characteristic, which notifies its frames, in its service. */
    static BluetoothGattCharacteristic pickerTx() {
        return characteristic(service("00000001-0000-1000-8000-00805f9b34fb"),
                "00000003-0000-1000-8000-00805f9b34fb", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
    }

    static BluetoothGattService service(String uuid) {
        return new BluetoothGattService(UUID.fromString(uuid), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    }

    /**
     * The device is seen by the given scan callback; the GATT that the app opens on it then reports
     * a connection, offering the service for discovery. Returns that GATT.
     */
    static BluetoothGatt scanAndConnect(BluetoothAdapter.LeScanCallback scan, BluetoothDevice device,
                                        BluetoothGattService service) {
        scan.onLeScan(device, -50, new byte[0]);
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).getGattCallback()
                .onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        return gatt;
    }

    /** The device sends a notification on the characteristic. */
    static void sendNotification(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        characteristic.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic);
    }
}
