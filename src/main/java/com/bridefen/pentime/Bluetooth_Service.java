/*
 * Runs a background service that keeps two Bluetooth Low Energy links, one to a pressure-sensing
 * pen and one to a color picker, and publishes their readings into the shared application object.
 * A handler loop re-posted every 10 ms checks the adapter about once a second, records when
 * Bluetooth is off, and restarts a scan when a link is down and its scan flag in the shared object
 * is set. Scan callbacks pick a device by name or address, store its service and characteristic
 * identifiers, connect and stop scanning. The GATT callbacks then enable notifications and route
 * each notified value to a decoder, while a disconnect closes the link, clears the device and
 * resumes scanning.
 */
package com.bridefen.pentime;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class Bluetooth_Service extends Service {
    private GlobalVariable mGV;
    private Handler handler;
    private final static String TAG = "bluetooth_service";
    private final static int REQUEST_ENABLE_BT = 1;
    /**
     * Lookup table for bytesToHex, indexed by a 4-bit nibble value from 0 to 15.
     */
    final static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Standard client characteristic configuration descriptor; writing the enable-notification
     * value to it makes the peripheral push characteristic changes to the matching
     * onCharacteristicChanged.
     */
    private UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private long iCount;
    /**
     * Wall-clock millisecond timestamps used by MainLoop. CheckBleSupportedTime gates the
     * once-per-second check, and the two scan times gate rescans to every 5 seconds. A scan time
     * of 0 means no scan has been started yet, so the first check rescans at once.
     */
    private long CheckBleSupportedTime = 0;
    private long BleScanStartTime = 0;
    private long ColorPickerBleScanStartTime = 0;

    private String PhoneBrand = null;
    private String DeviceName = null;
    private String PenName = null;
    /**
     * First eight hex digits, upper case, of the pen's service and notify characteristic UUIDs,
     * set by the pen scan callback before connecting and compared by the pen's SetupGatt against
     * UUID string prefixes.
     */
    private String ServiceStr = null;
    private String CharStr = null;
    private BluetoothAdapter BTAdapter;
    private BluetoothDevice BTDevice;
    private BluetoothGatt BTGatt;
    private String ColorPickerName = null;
    /**
     * Full 128-bit UUID strings for the color picker: the service, the notifying characteristic
     * read in SetupGatt, and the characteristic written by writeColorPickerCharacteristic.
     */
    private String ColorPickerServiceStr = null;
    private String ColorPickerCharStr = null;
    private String ColorPickerRXCharStr = null;
    private BluetoothAdapter ColorPickerBTAdapter;
    private BluetoothDevice ColorPickerBTDevice;
    private BluetoothGatt ColorPickerBTGatt;
    /**
     * Last link state seen by each GATT callback; the scan callbacks ignore results while their
     * state is STATE_CONNECTED, and MainLoop only rescans when it is not.
     */
    private int mConnState = BluetoothProfile.STATE_DISCONNECTED;
    private int mColorPickerConnState = BluetoothProfile.STATE_DISCONNECTED;
    /**
     * Last pressure accepted by GetBLEPenData, truncated to int.
     */
    private int mPressure = 0;
    private boolean ConnStateChange = false;
    private boolean ColorPickerConnStateChange = false;
    /**
     * Calibration divisors used by GetBLEColorPickerValue when the picker reports an out-of-range
     * calibration.
     */
    private static final int DEFAULT_Correction_Color_R = 1455;
    private static final int DEFAULT_Correction_Color_G = 4064;
    private static final int DEFAULT_Correction_Color_B = 3252;

    private Runnable MainLoop = new Runnable() {
        @Override
        public void run() {

            // The loop runs every 10 ms, but all Bluetooth work below happens at most once per
            // second, when at least 1000 ms have passed since CheckBleSupportedTime.
            long nowTime = System.currentTimeMillis();

            if ((nowTime - CheckBleSupportedTime) >= 1000) {

                if (mGV.getgBLESupported()) {
                    // When the adapter is off, the shared enable flag is cleared only on the first
                    // pass, because the wait flag is set at the same time; the wait flag is
                    // cleared once the adapter comes back.
                    if (BTAdapter.isEnabled() == false) {
                        if (mGV.getgWaitBleEnable() == false) {
                            mGV.setgBleEnable(false);
                            mGV.setgWaitBleEnable(true);
                        }
                    } else {
                        if (mGV.getgWaitBleEnable() == true) {
                            mGV.setgWaitBleEnable(false);
                        }

                        // Rescans only when the pen is not connected, the shared scan flag asks
                        // for a scan, and either no scan has run yet or 5000 ms have passed since
                        // the last start. Example: a start at t=10000 allows the next restart at
                        // t=15000 or later.
                        if ((mConnState != BluetoothProfile.STATE_CONNECTED) && (mGV.getgBLEScan()) && ((BleScanStartTime == 0) || ((nowTime - BleScanStartTime) >= 5000))) {
                            Log.i(TAG, "ReScan");

                            // Stopping before starting restarts an already running scan with the
                            // same callback instead of stacking a second one.
                            BTAdapter.stopLeScan(DeviceLeScanCallback);
                            BTAdapter.startLeScan(DeviceLeScanCallback);
                            BleScanStartTime = System.currentTimeMillis();
                            mGV.setgBLEScan(true);
                        }
                    }

                    // Same enable tracking and rescan rule as the pen branch above, using the
                    // color picker's own wait flag, scan flag, timestamp and callback.
                    if (ColorPickerBTAdapter.isEnabled() == false) {
                        if (mGV.getgColorPickerWaitBleEnable() == false) {
                            mGV.setgBleEnable(false);
                            mGV.setgColorPickerWaitBleEnable(true);
                        }
                    } else {
                        if (mGV.getgColorPickerWaitBleEnable() == true) {
                            mGV.setgColorPickerWaitBleEnable(false);
                        }

                        if ((mColorPickerConnState != BluetoothProfile.STATE_CONNECTED) && (mGV.getgColorPickerBLEScan()) && ((ColorPickerBleScanStartTime == 0) || ((nowTime - ColorPickerBleScanStartTime) >= 5000))) {
                            Log.i(TAG, "ColorPickerReScan");

                            ColorPickerBTAdapter.stopLeScan(ColorPickerDeviceLeScanCallback);
                            ColorPickerBTAdapter.startLeScan(ColorPickerDeviceLeScanCallback);
                            ColorPickerBleScanStartTime = System.currentTimeMillis();
                            mGV.setgColorPickerBLEScan(true);
                        }
                    }

                }

                // Re-armed even when BLE is not supported, so the one-second gate keeps throttling
                // the check either way.
                CheckBleSupportedTime = System.currentTimeMillis();
            }
            // Re-posting itself keeps the loop alive until onDestroy removes it from the handler.
            handler.postDelayed(this, 10);
        }
    };

    @Override
    public void onCreate() {
        PhoneBrand = android.os.Build.BRAND;
        Log.i(TAG, "Service onCreate");
        // The application context is cast to the shared state object, so that class must be the
        // app's application class.
        mGV = ((GlobalVariable) getApplicationContext());
        // A handler created here runs MainLoop on the thread that created the service, which is
        // the main thread for service callbacks.
        handler = new Handler();
        final BluetoothManager BTManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        BTAdapter = BTManager.getAdapter();
        // Both adapter fields come from the same manager call; the two devices are told apart only
        // by their separate scan callbacks.
        ColorPickerBTAdapter = BTManager.getAdapter();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "Service onStartCommand");
        // Each start command posts MainLoop; START_STICKY asks the system to recreate the service
        // if it is killed.
        handler.postDelayed(MainLoop, 10);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent arg0) {
        Log.i(TAG, "Service onBind");
        // Returning null means clients can only start the service, not bind to it.
        return null;
    }

    @Override
    public void onDestroy() {
        // Scans are stopped only while the adapter is on, then open GATT links are closed before
        // the loop is removed, so no callback from either link arrives after the service is gone.
        if (BTAdapter != null && BTAdapter.isEnabled()) {
            BTAdapter.stopLeScan(DeviceLeScanCallback);
        }

        if (ColorPickerBTAdapter != null && ColorPickerBTAdapter.isEnabled()) {
            ColorPickerBTAdapter.stopLeScan(ColorPickerDeviceLeScanCallback);
        }

        closeGatts(BTGatt, ColorPickerBTGatt);

        handler.removeCallbacks(MainLoop);
        Log.i(TAG, "Service onDestroy");
        super.onDestroy();
    }

    /**
     * Closes each GATT handle that is set, releasing its link. A closed GATT reports nothing more
     * to its callback.
     */
    static void closeGatts(BluetoothGatt... gatts) {
        for (BluetoothGatt gatt : gatts) {
            if (gatt != null) {
                gatt.close();
            }
        }
    }

    public BluetoothGattCallback GattCallback = new BluetoothGattCallback() {
        // Enables notifications on the pen characteristic. Each service and characteristic UUID is
        // cut to its first eight characters and upper-cased, so a service UUID starting 00001523-
        // matches ServiceStr "00001523". Setting the local notification flag alone is not enough;
        // the descriptor write asks the pen to send values. The break stops after the first
        // matching characteristic within a service.
        public void SetupGatt(BluetoothGatt gatt, int status) {
            List<BluetoothGattService> gattServices = gatt.getServices();
            String mServiceuuid;
            String mCharuuid;

            for (BluetoothGattService gattService : gattServices) {
                mServiceuuid = gattService.getUuid().toString().substring(0, 8).toUpperCase();
                if (mServiceuuid.equals(ServiceStr)) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        mCharuuid = gattCharacteristic.getUuid().toString().substring(0, 8).toUpperCase();
                        if (mCharuuid.equals(CharStr)) {

                            gatt.setCharacteristicNotification(gattCharacteristic, true);
                            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
                            descriptor.setValue(
                                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Only a successful change to STATE_CONNECTED keeps the link; the change flag is
            // raised only when the stored state actually differs from the new one.
            if ((status == BluetoothGatt.GATT_SUCCESS) && (newState == BluetoothProfile.STATE_CONNECTED)) {
                if (mConnState != newState) {
                    ConnStateChange = true;
                    mConnState = newState;
                }
                // Service discovery must finish before SetupGatt can find the pen characteristic;
                // its result arrives in onServicesDiscovered.
                gatt.discoverServices();
            } else {
                // Any failure status or other new state tears the link down. Clearing BTDevice
                // lets the scan callback accept a pen again, and the scan flag plus the restarted
                // scan make MainLoop keep rescanning until one connects.
                if (mConnState != newState) {
                    ConnStateChange = true;
                    mConnState = newState;
                }
                gatt.disconnect();
                gatt.close();
                BTDevice = null;
                mGV.setgBLEScan(true);
                BTAdapter.startLeScan(DeviceLeScanCallback);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            SetupGatt(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Each notification carries one raw pressure report, decoded by the profile chosen at
            // scan time.
            GetBLEPenData(characteristic.getValue());
        }

    };

    public BluetoothAdapter.LeScanCallback DeviceLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    boolean bmatch = false;
                    // Results are ignored while the pen is connected and for devices that report
                    // no name.
                    if (mConnState != BluetoothProfile.STATE_CONNECTED) {
                        if (device.getName() != null) {

                            // Each profile is matched by a substring of the advertised name, and
                            // the checks are not exclusive, so a name containing two of the tokens
                            // leaves the fields of the later check.
                            if (device.getName().contains("Stylus2")) {
                                PenName = "Wacom";
                                DeviceName = "Stylus2";
                                ServiceStr = "00001523";
                                CharStr = "00001524";
                                bmatch = true;
                            }

                            if (device.getName().contains("JN15A128")) {
                                PenName = "Adonit";
                                DeviceName = "JN15A128";
                                ServiceStr = "DCD68980";
                                CharStr = "00002A5A";
                                bmatch = true;
                            }

                            if (device.getName().contains("JP21063C")) {
                                PenName = "AdonitII";
                                DeviceName = "JP21063C";
                                ServiceStr = "DCD68980";
                                CharStr = "00002A5A";
                                bmatch = true;
                            }

                            if (device.getName().contains("EPN-520A")) {
                                PenName = "Bridefen";
                                ServiceStr = "2214C2FD";
                                CharStr = "00002A22";
                                bmatch = true;
                            }

                            // BTDevice being null means no connection attempt is pending, so only
                            // the first matching result starts a connection.
                            if ((bmatch == true) && (BTDevice == null)) {
                                // On the brand checked here the device field is set before
                                // posting, so results arriving before the post runs see it
                                // non-null and do not queue a second connection. In both branches
                                // the scan flag is cleared and the scan stopped, so MainLoop does
                                // not rescan during the connection.
                                if (PhoneBrand.equals("samsung")) {
                                    // connect from the main thread on these phones
                                    BTDevice = device;
                                    final Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i(TAG, "PenName==>" + PenName);
                                            BTGatt = BTDevice.connectGatt(getApplicationContext(), false, GattCallback);
                                            mGV.setgBLEScan(false);
                                            BTAdapter.stopLeScan(DeviceLeScanCallback);
                                        }
                                    });
                                } else {
                                    BTDevice = device;
                                    Log.i(TAG, "PenName==>" + PenName);
                                    BTGatt = BTDevice.connectGatt(getApplicationContext(), false, GattCallback);
                                    mGV.setgBLEScan(false);
                                    BTAdapter.stopLeScan(DeviceLeScanCallback);
                                }
                            }
                        }
                    }

                }
            };

    public BluetoothAdapter.LeScanCallback ColorPickerDeviceLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {
                    // Every scan result is logged, matching or not.
                    Log.i(TAG, "ColorPickerLeScanCallback==>" + device.getAddress() + ",mConnState==>" + mColorPickerConnState);
                    boolean bmatch = false;
                    if (mColorPickerConnState != BluetoothProfile.STATE_CONNECTED) {
                        if (device.getName() != null) {

                            // The color picker is chosen by one fixed hardware address, not by
                            // name, though a null name still skips the device.
                            if (device.getAddress().equals("D1:7E:C5:B0:8F:53")) {
                                ColorPickerName = "Bridefen Color Picker";
                                ColorPickerServiceStr = "00000001-0000-1000-8000-00805F9B34FB";
                                ColorPickerCharStr = "00000003-0000-1000-8000-00805F9B34FB";
                                ColorPickerRXCharStr = "00000002-0000-1000-8000-00805F9B34FB";

                                bmatch = true;
                            }

                            // Same single-attempt guard and brand-dependent connect thread as the
                            // pen scan callback, using the color picker's own device, GATT and
                            // scan flag.
                            if ((bmatch == true) && (ColorPickerBTDevice == null)) {
                                if (PhoneBrand.equals("samsung")) {
                                    ColorPickerBTDevice = device;
                                    final Handler mHandler = new Handler(Looper.getMainLooper());
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Log.i(TAG, "ColorPickerName==>" + ColorPickerName);
                                            ColorPickerBTGatt = ColorPickerBTDevice.connectGatt(getApplicationContext(), false, ColorPickerGattCallback);
                                            mGV.setgColorPickerBLEScan(false);
                                            ColorPickerBTAdapter.stopLeScan(ColorPickerDeviceLeScanCallback);
                                        }
                                    });
                                } else {
                                    ColorPickerBTDevice = device;
                                    Log.i(TAG, "ColorPickerName==>" + ColorPickerName);
                                    ColorPickerBTGatt = ColorPickerBTDevice.connectGatt(getApplicationContext(), false, ColorPickerGattCallback);
                                    mGV.setgColorPickerBLEScan(false);
                                    ColorPickerBTAdapter.stopLeScan(ColorPickerDeviceLeScanCallback);
                                }
                            }
                        }
                    }

                }
            };

    public BluetoothGattCallback ColorPickerGattCallback = new BluetoothGattCallback() {
        // Looks up the service and notify characteristic by their full stored UUIDs rather than by
        // prefix; if either is absent nothing is enabled and no notifications arrive.
        public void SetupGatt(BluetoothGatt gatt, int status) {

            UUID TX_Service_UUID = UUID.fromString(ColorPickerServiceStr.toLowerCase());
            UUID TX_Char_UUID = UUID.fromString(ColorPickerCharStr.toLowerCase());
            BluetoothGattService TX_Service = gatt.getService(TX_Service_UUID);
            if (TX_Service != null) {
                Log.i(TAG, "find TX_Service ");
                BluetoothGattCharacteristic TX_Char = TX_Service.getCharacteristic(TX_Char_UUID);
                if (TX_Char != null) {
                    Log.i(TAG, "find TX_Char UUID = " + TX_Char_UUID);
                    gatt.setCharacteristicNotification(TX_Char, true);
                    BluetoothGattDescriptor descriptor = TX_Char.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
                    descriptor.setValue(
                            BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Same keep-or-tear-down rule as the pen callback: a failure clears the color picker
            // device and restarts its scan.
            if ((status == BluetoothGatt.GATT_SUCCESS) && (newState == BluetoothProfile.STATE_CONNECTED)) {
                if (mColorPickerConnState != newState) {
                    ColorPickerConnStateChange = true;
                    mColorPickerConnState = newState;
                }
                gatt.discoverServices();
            } else {
                if (mColorPickerConnState != newState) {
                    ColorPickerConnStateChange = true;
                    mColorPickerConnState = newState;
                }
                gatt.disconnect();
                gatt.close();
                ColorPickerBTDevice = null;
                mGV.setgColorPickerBLEScan(true);
                ColorPickerBTAdapter.startLeScan(ColorPickerDeviceLeScanCallback);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            SetupGatt(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            // Each notification is one color reading, decoded and published by
            // GetBLEColorPickerValue.
            GetBLEColorPickerValue(characteristic.getValue());
        }

    };


    private void GetBLEColorPickerValue(byte[] Data) {
        String LogStr;

        LogStr = bytesToHex(Data);
        Log.i(TAG, LogStr);
        Log.i(TAG, "ColorPickerValue Data lehgth = " + Data.length);

        // Only 17-byte packets are decoded; any other length is just logged. Fields are
        // little-endian 16-bit words: bytes 0-1 red, 2-3 green, 4-5 blue, 6-7 clear, 8-13 the red,
        // green and blue calibration divisors, and byte 16 the battery value; bytes 14-15 are not
        // read.
        if (Data.length == 17) {
            if (Data != null) {
                LogStr = bytesToHex(Data);
                Log.i(TAG, LogStr);

                // Example: bytes 8 and 9 of 0xAF and 0x05 give 5*256+175 = 1455. Calibration of
                // 300, 300 and 200 sums to 800, which is at least 765, so the defaults are used.
                int Correction_Color_R = ((Data[9] & 0xFF) * 256) + (Data[8] & 0xFF);
                int Correction_Color_G = ((Data[11] & 0xFF) * 256) + (Data[10] & 0xFF);
                int Correction_Color_B = ((Data[13] & 0xFF) * 256) + (Data[12] & 0xFF);

                // fall back to the default calibration when the reported one is out of range
                if ((Correction_Color_R <= 0) || (Correction_Color_G <= 0) || (Correction_Color_B <= 0) || (Correction_Color_R + Correction_Color_G + Correction_Color_B >= 765)) {
                    Correction_Color_R = DEFAULT_Correction_Color_R;
                    Correction_Color_G = DEFAULT_Correction_Color_G;
                    Correction_Color_B = DEFAULT_Correction_Color_B;
                }

                int Color_R = ((Data[1] & 0xFF) * 256) + (Data[0] & 0xFF);
                int Color_G = ((Data[3] & 0xFF) * 256) + (Data[2] & 0xFF);
                int Color_B = ((Data[5] & 0xFF) * 256) + (Data[4] & 0xFF);
                long Color_C = ((Data[7] & 0xFF) * 256) + (Data[6] & 0xFF);
                // A signed byte, so a battery byte above 127 reads as negative; it is only logged,
                // as is the clear channel.
                int Batt_V = Data[16];

                LogStr = "R=" + String.valueOf(Color_R);
                LogStr += ",G=" + String.valueOf(Color_G);
                LogStr += ",B=" + String.valueOf(Color_B);
                LogStr += ",C=" + String.valueOf(Color_C);
                LogStr += ",V=" + String.valueOf(Batt_V);
                Log.i(TAG, LogStr);

                // A zero raw channel leaves the last published color unchanged.
                if ((Color_R > 0) && (Color_G > 0) && (Color_B > 0)) {
                    // Each channel is scaled by 255 over its divisor, lowered by 20, then
                    // multiplied by 1.8 if not negative and capped at 255, all with integer
                    // division first. Example with the defaults: raw red 1455 gives 255-20=235,
                    // times 1.8 is 423, capped to 255; raw green 2032 gives 127-20=107, then 192;
                    // raw blue 300 gives 23-20=3, then 5.
                    Color_R = ((Color_R * 255) / Correction_Color_R) - 20;
                    Color_G = ((Color_G * 255) / Correction_Color_G) - 20;
                    Color_B = ((Color_B * 255) / Correction_Color_B) - 20;

                    if (Color_R < 0) {
                        Color_R = 0;
                    } else {
                        Color_R = (int) (Color_R * 1.8);
                    }

                    if (Color_R > 255) {
                        Color_R = 255;
                    }

                    if (Color_G < 0) {
                        Color_G = 0;
                    } else {
                        Color_G = (int) (Color_G * 1.8);
                    }

                    if (Color_G > 255) {
                        Color_G = 255;
                    }

                    if (Color_B < 0) {
                        Color_B = 0;
                    } else {
                        Color_B = (int) (Color_B * 1.8);
                    }

                    if (Color_B > 255) {
                        Color_B = 255;
                    }

                    // Color.rgb packs the three channels with full alpha into the shared color.
                    mGV.setgColorPickerColor(Color.rgb(Color_R, Color_G, Color_B));
                }
            }

        }
    }

    private void GetBLEPenData(byte[] Data) {
        float mPenpressure = 0;
        // The profile name set at scan time picks the decoding; each branch skips an empty packet,
        // leaving pressure 0.
        switch (PenName) {
            case "Wacom":
                if ((Data != null) && (Data.length > 0)) {
                    // Integer arithmetic on signed bytes. Example with byte 3 above 1: bytes 3=2,
                    // 2=128 give (512+32)/4 = 136, minus 105 is 31, times 1.5 is 46.5. Otherwise
                    // byte 2=200 gives 50, not above 105, so 75. The result is capped at 1023.
                    if (Data[3] > 1)
                        mPenpressure = ((Data[3] * 256) + (Data[2] & 0xFF) / 4) / 4;
                    else
                        mPenpressure = (Data[2] & 0xFF) / 4;
                    if (mPenpressure > 105) {
                        mPenpressure = mPenpressure - 105;
                    }
                    mPenpressure = mPenpressure * 1.5f;
                    if (mPenpressure > 1023) {
                        mPenpressure = 1023;
                    }
                }
                break;

            case "Adonit":
                if ((Data != null) && (Data.length > 0)) {
                    // Byte 0 is signed, so values from 128 upward give a negative pressure that
                    // the range check below rejects. Example: 40*16 = 640, minus 120 is 520.
                    mPenpressure = Data[0] * 16;
                    if (mPenpressure > 120) {
                        mPenpressure = mPenpressure - 120;
                    }
                    if (mPenpressure > 1023) {
                        mPenpressure = 1023;
                    }
                }
                break;

            case "AdonitII":
                if ((Data != null) && (Data.length > 0)) {
                    // Same scaling and offset as the preceding profile.
                    mPenpressure = Data[0] * 16;
                    if (mPenpressure > 120) {
                        mPenpressure = mPenpressure - 120;
                    }
                    if (mPenpressure > 1023) {
                        mPenpressure = 1023;
                    }
                }
                break;

            case "Bridefen":
                if ((Data != null) && (Data.length > 0)) {

                    // Keeps the low two bits of byte 0 as the high part, giving a 10-bit value
                    // from 0 to 1023. Example: 0x02 and 0x10 give 512+16 = 528.
                    mPenpressure = ((Data[0] & 0x03) * 256) + (Data[1] & 0xff);
                }
                break;
        }
        // Values outside 0 to 1023 are dropped and the previous pressure and width stay published.
        // The width is pressure over 50 capped at 20: 528 gives 10.56, while 1023 gives 20.46,
        // capped to 20.
        if ((mPenpressure >= 0) && (mPenpressure <= 1023)) {
            float tmppenwidth = mPenpressure / 50;
            if (tmppenwidth > 20)
                tmppenwidth = 20;
            mGV.setgfpressure(mPenpressure);
            mGV.setgPenWidth(tmppenwidth);
            mPressure = (int) mPenpressure;
        }
    }


    private static String bytesToHex(byte[] bytes) {
        // Each byte becomes two upper-case hex characters, high nibble first, so 0x3A becomes
        // "3A"; an empty array gives an empty string.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Sends a value to the color picker's write characteristic. ColorPickerBTGatt is only assigned
     * after the scan callback has filled the UUID strings, so they are set once it is non-null.
     * Returns false when the link, service or characteristic is missing; otherwise returns the
     * result of writeCharacteristic, which reports whether the write was started, not whether the
     * picker received it.
     */
    public boolean writeColorPickerCharacteristic(byte[] value) {
        boolean status = false;

        if (ColorPickerBTGatt == null) {
            Log.e(TAG, "lost connection");
            return false;
        }

        UUID Service_UUID = UUID.fromString(ColorPickerServiceStr.toLowerCase());
        BluetoothGattService Service = ColorPickerBTGatt.getService(Service_UUID);
        if (Service == null) {
            Log.e(TAG, "service not found!");
            return status;
        } else {
            Log.i(TAG, "Get Color Picker Service");
        }

        UUID Writechar_UUID = UUID.fromString(ColorPickerRXCharStr.toLowerCase());

        BluetoothGattCharacteristic charac = Service.getCharacteristic(Writechar_UUID);
        if (charac == null) {
            Log.e(TAG, "char not found!");
            return status;
        } else {
            Log.i(TAG, "Get Color Picker Char");
        }

        charac.setValue(value);
        status = ColorPickerBTGatt.writeCharacteristic(charac);
        Log.i(TAG, "Send Color Picker Rx Char");
        return status;

    }

}
