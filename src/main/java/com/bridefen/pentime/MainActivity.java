/*
 * Runs a drawing pad whose stroke color and pressure can come from two Bluetooth LE devices, a
 * pressure pen and a color sensor. onCreate wires the switches, the color bar and the save and
 * clear buttons, starts Bluetooth_Service and one LE scan per device, then posts a 10 ms
 * main-thread loop that restarts stalled scans, keeps the chosen color in sync and shows pressure
 * on the progress bar. Each scan callback connects to the first device whose name matches, and its
 * GATT callback enables notifications on one characteristic once services are discovered.
 * Notification bytes are decoded into GlobalVariable, the state shared by the callbacks, the loop
 * and the pad, and a disconnect clears the device and restarts scanning.
 */
package com.bridefen.pentime;

import android.app.Activity;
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
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Space;
import android.widget.Toast;

import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The fields come in two parallel sets, one for the pen (BTAdapter, BTDevice, BTGatt, mConnState,
 * BleScanStartTime) and one for the color sensor with the ColorPicker prefix; each device's scan
 * callback, GATT callback and rescan branch use the fields of their own set.
 */
public class MainActivity extends Activity {
    /**
     * The Application object, which holds the flags and values this activity writes from its
     * callbacks and listeners and reads back in its loop.
     */
    private GlobalVariable mGV;
    private Handler handler;
    private static final int REQUEST_ENABLE_BT = 1;
    private BluetoothAdapter BTAdapter;
    private BluetoothDevice BTDevice;
    private BluetoothGatt BTGatt;
    private BluetoothAdapter ColorPickerBTAdapter;
    private BluetoothDevice ColorPickerBTDevice;
    private BluetoothGatt ColorPickerBTGatt;
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    private final static String TAG = "PenTime(ColorPicker)";
    /**
     * Lookup table indexed by a nibble value from 0 to 15, used by bytesToHex to build log
     * strings.
     */
    static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    private LinearLayout msignature_pad_container;
    private LinearLayout mRadiobar;
    private LinearLayout mbuttonbar;
    private LinearLayout mprogressBar_layout;
    private Space mSpace;

    private static final long SCAN_PERIOD = 10;
    private ProgressBar progressBar;
    private int displayWidth;
    private int displayHeight;
    private BorderTextView showcolor;
    private SwitchButton pressure;
    private SwitchButton palmrej;
    private SegmentedRadioGroup segmentImg;
    private CenteredRadioImageButton button_colorpicker;
    private SignaturePad mSignaturePad;
    private Button mSaveButton;
    private Button mClearButton;
    private int isignature_pad_Height;
    private int iRadiobar_Height;
    private int ibuttonbar_Height;
    private int ispace_Height;
    private int iprogressBar_layout_Height;

    /**
     * Build.BRAND, compared in both scan callbacks to choose whether connecting is posted to the
     * main looper.
     */
    private String PhoneBrand = null;
    /**
     * Set by the pen scan callback and used as the switch key in GetBLEPenData.
     */
    private String PenName = null;

    private String DeviceName = null;
    /**
     * Eight-hex-digit upper-case prefixes chosen together with PenName; the pen SetupGatt compares
     * the start of each UUID string against them.
     */
    private String ServiceStr = null;
    private String CharStr = null;
    private String ColorPickerName = null;
    private String ColorPickerServiceStr = null;
    private String ColorPickerCharStr = null;
    private String ColorPickerRXCharStr = null;
    private String mlastPenpressure = null;


    /**
     * Standard Bluetooth client characteristic configuration descriptor; both SetupGatt methods
     * write ENABLE_NOTIFICATION_VALUE to it so the device starts sending notifications.
     */
    private UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    //Pen
    private int mPressure = 0;
    /**
     * Last state reported to GattCallback for the pen; while it is not STATE_CONNECTED the loop
     * may rescan and hides the progress bar, and while it is connected the scan callback ignores
     * every device.
     */
    private int mConnState = BluetoothProfile.STATE_DISCONNECTED;
    private int mScanCount = 0;
    private int mCount = 0;

    //Color Picker
    private int mColorPickerConnState = BluetoothProfile.STATE_DISCONNECTED;
    private int mColorPickernotifyState = 0;
    private boolean ConnStateChange = false;
    private boolean ColorPickerConnStateChange = false;
    /**
     * Divisors used when a color frame's own calibration fails the check in
     * GetBLEColorPickerValue; a raw channel equal to its divisor maps to 255, e.g. a raw red of
     * 1455 gives 1455*255/1455 = 255.
     */
    private static final int DEFAULT_Correction_Color_R = 1455;
    private static final int DEFAULT_Correction_Color_G = 4064;
    private static final int DEFAULT_Correction_Color_B = 3252;

    /**
     * Time the pen scan was last started; the loop restarts the scan once this is 5000 ms old, and
     * 0 makes it restart at the next check.
     */
    private long BleScanStartTime = 0;
    private long ColorPickerBleScanStartTime = 0;
    private long lastgetpressureTime = 0;
    /**
     * Limits the Bluetooth checks in the loop to one per 1000 ms even though the loop itself runs
     * every 10 ms.
     */
    private long CheckBleSupportedTime = 0;


    /**
     * The loop is posted at the very end, so every view, adapter and listener it touches is
     * already assigned before its first tick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        PhoneBrand = Build.BRAND;

        displayWidth = getResources().getDisplayMetrics().widthPixels;
        displayHeight = getResources().getDisplayMetrics().heightPixels;
        float scale = getResources().getDisplayMetrics().density;
        msignature_pad_container = (LinearLayout) findViewById(R.id.signature_pad_container);
        mRadiobar = (LinearLayout) findViewById(R.id.Radiobar);
        mbuttonbar = (LinearLayout) findViewById(R.id.buttonbar);
        mprogressBar_layout = (LinearLayout) findViewById(R.id.progressBar_layout);
        mSpace = (Space) findViewById(R.id.space);
        // These five heights are only logged in this method.
        isignature_pad_Height = msignature_pad_container.getLayoutParams().height;
        iRadiobar_Height = (int)(mRadiobar.getLayoutParams().height * scale);
        ibuttonbar_Height = (int)(mbuttonbar.getLayoutParams().height * scale);
        ispace_Height = (int)(mSpace.getLayoutParams().height * scale);
        iprogressBar_layout_Height = (int)(mprogressBar_layout.getLayoutParams().height * scale);
        Log.i(TAG, "ignature_pad_Height=" + isignature_pad_Height);
        Log.i(TAG, "iRadiobar_Height=" + iRadiobar_Height);
        Log.i(TAG, "ibuttonbar_Height=" + ibuttonbar_Height);
        Log.i(TAG, "ispace_Height=" + ispace_Height);
        Log.i(TAG, "iprogressBar_layout_Height=" + iprogressBar_layout_Height);
        Log.i(TAG, "getResources().getDisplayMetrics() = " + getResources().getDisplayMetrics());
        Log.i(TAG, "getResources().getDisplayMetrics().densityDpi = " + getResources().getDisplayMetrics().densityDpi);

        // The cast requires the manifest to name GlobalVariable as the application class,
        // otherwise it throws ClassCastException; pressure mode starts off each time the activity
        // is created.
        mGV = ((GlobalVariable)getApplicationContext());
        mGV.setgPressure(false);

        showcolor = (BorderTextView)findViewById(R.id.showcolor);

        pressure = (SwitchButton) findViewById(R.id.pressure_enable);
        // Copies the switch state into gPressure each time it changes.
        pressure.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == R.id.pressure_enable) {
                    if (isChecked) {
                        mGV.setgPressure(true);
                    } else {
                        mGV.setgPressure(false);
                    }
                }
            }
        });

        palmrej = (SwitchButton) findViewById(R.id.palmrej_enable);
        palmrej.setClickable(false); //not toggled by the user
        // Mirrors every change of this switch into gPalmRej.
        palmrej.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.getId() == R.id.palmrej_enable) {
                    if (isChecked) {
                        mGV.setgPalmRej(true);
                    } else {
                        mGV.setgPalmRej(false);
                    }
                }
            }
        });


        segmentImg = (SegmentedRadioGroup) findViewById(R.id.segment_img);
        button_colorpicker = (CenteredRadioImageButton) findViewById(R.id.button_colorpicker);
        // The picked color starts as black, so choosing the picker option before any frame arrives
        // draws in black; the swatch first shows whatever gUseColor already holds.
        mGV.setgColorPickerColor(Color.rgb(0,0,0));
        showcolor.setBackgroundColor(mGV.getgUseColor());
        // Each fixed option writes its RGB into gUseColor and the picker option copies the latest
        // gColorPickerColor; an unknown id leaves gUseColor unchanged, but the swatch is repainted
        // in every case.
        segmentImg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group == segmentImg) {
                    if (checkedId == R.id.button_black) {
                        mGV.setgUseColor(Color.rgb(0,0,0));
                    } else if (checkedId == R.id.button_blue) {
                        mGV.setgUseColor(Color.rgb(0,0,255));
                    } else if (checkedId == R.id.button_green) {
                        mGV.setgUseColor(Color.rgb(0,128,0));
                    } else if (checkedId == R.id.button_greenblue) {
                        mGV.setgUseColor(Color.rgb(51,230,204));
                    } else if (checkedId == R.id.button_pink) {
                        mGV.setgUseColor(Color.rgb(255,0,255));
                    } else if (checkedId == R.id.button_purple) {
                        mGV.setgUseColor(Color.rgb(128,0,128));
                    } else if (checkedId == R.id.button_red) {
                        mGV.setgUseColor(Color.rgb(255,0,0));
                    } else if (checkedId == R.id.button_sky) {
                        mGV.setgUseColor(Color.rgb(0,191,255));
                    } else if (checkedId == R.id.button_white) {
                        mGV.setgUseColor(Color.rgb(255,255,255));
                    } else if (checkedId == R.id.button_yellow) {
                        mGV.setgUseColor(Color.rgb(255,255,0));
                    } else if (checkedId == R.id.button_yellowgreen) {
                        mGV.setgUseColor(Color.rgb(154,205,50));
                    } else if (checkedId == R.id.button_colorpicker) {
                        mGV.setgUseColor(mGV.getgColorPickerColor());
                    }
                    showcolor.setBackgroundColor(mGV.getgUseColor());
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Shown at start, but the first loop tick hides it again unless the pen is already
        // connected.
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);

        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        // Save and Clear become usable once a stroke exists and are disabled again when the pad is
        // cleared.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onSigned() {
                mSaveButton.setEnabled(true);
                mClearButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mSaveButton.setEnabled(false);
                mClearButton.setEnabled(false);
            }
        });

        mClearButton = (Button) findViewById(R.id.clear_button);
        mSaveButton = (Button) findViewById(R.id.save_button);

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // addSignatureToGallery reports a failure through its return value instead of
                // throwing, so the toast simply picks the message from it.
                Bitmap signatureBitmap = mSignaturePad.getSignatureBitmap();
                if (addSignatureToGallery(signatureBitmap)) {
                    Toast.makeText(MainActivity.this, "Image saved into the Gallery", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MainActivity.this, "Unable to store the Image", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Only a missing BLE feature clears gBLESupported here; otherwise the flag keeps the value
        // GlobalVariable starts with, and the scan setup below runs only when it is true.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "BLE is not supported", Toast.LENGTH_SHORT).show();
            mGV.setgBLESupported(false);
        }
        // The service is started whether or not BLE is supported, and onDestroy stops it.
        startService(new Intent(this, Bluetooth_Service.class));

        // Starting this clock here puts the first Bluetooth check in the loop a full second after
        // the scans below begin.
        CheckBleSupportedTime = System.currentTimeMillis();

        if(mGV.getgBLESupported()) {
            // Initializes Bluetooth adapter.
            final BluetoothManager BTManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BTAdapter = BTManager.getAdapter();
            // With no adapter the wait flag is raised, no scan starts and BTAdapter stays null.
            if (BTAdapter == null) {
                Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                mGV.setgWaitBleEnable(true);
            } else {
                // The scan has no filter, so every advertiser is reported and DeviceLeScanCallback
                // does the name matching; the start time and scan flag let the loop restart this
                // scan every 5 s until a pen connects.
                BTAdapter.startLeScan(DeviceLeScanCallback);
                BleScanStartTime = System.currentTimeMillis();
                mGV.setgBLEScan(true);
            }

            // The color sensor gets its own adapter field and scan callback from the same manager,
            // so both scans run side by side and are stopped separately.
            ColorPickerBTAdapter = BTManager.getAdapter();
            if (ColorPickerBTAdapter == null) {
                Toast.makeText(this, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
                mGV.setgColorPickerWaitBleEnable(true);
            } else {
                ColorPickerBTAdapter.startLeScan(ColorPickerDeviceLeScanCallback);
                ColorPickerBleScanStartTime = System.currentTimeMillis();
                mGV.setgColorPickerBLEScan(true);
            }
        }

        // Created while onCreate runs on the main thread, so this handler uses the main looper and
        // the loop may update views directly.
        handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                long nowTime = System.currentTimeMillis();

                // When the adapter is off, the wait flag is raised once and gBleEnable cleared;
                // when it is on again the wait flag is lowered and the rescan rule below applies.
                if((nowTime-CheckBleSupportedTime) >= 1000) {
                    if (mGV.getgBLESupported()) {
                        if (!BTAdapter.isEnabled()) {
                            if (!mGV.getgWaitBleEnable()) {
                                mGV.setgBleEnable(false);
                                mGV.setgWaitBleEnable(true);
                            }
                        } else {
                            if (mGV.getgWaitBleEnable()) {
                                mGV.setgWaitBleEnable(false);
                            }

                            // While the pen is not connected and scanning is wanted, the scan is
                            // stopped and started again every 5000 ms; gBLEScan is false from the
                            // moment a device is picked until it disconnects, so a connect in
                            // progress is left alone.
                            if (mConnState != BluetoothGatt.STATE_CONNECTED) {
                                if (mGV.getgBLEScan()) {
                                    if (BleScanStartTime == 0 || (nowTime - BleScanStartTime) >= 5000) {
                                        Log.i(TAG, "ReScan");
                                        BTAdapter.stopLeScan(DeviceLeScanCallback);
                                        BTAdapter.startLeScan(DeviceLeScanCallback);
                                        BleScanStartTime = System.currentTimeMillis();
                                        mGV.setgBLEScan(true);
                                    }
                                }
                            }
                        }

                        if (!ColorPickerBTAdapter.isEnabled()) {
                            if (!mGV.getgColorPickerWaitBleEnable()) {
                                mGV.setgBleEnable(false);
                                mGV.setgColorPickerWaitBleEnable(true);
                            }
                        } else {
                            if (mGV.getgColorPickerWaitBleEnable()) {
                                mGV.setgColorPickerWaitBleEnable(false);
                            }

                            // Same rescan rule for the color sensor, driven by its own connection
                            // state, scan flag and start time.
                            if (mColorPickerConnState != BluetoothGatt.STATE_CONNECTED) {
                                if (mGV.getgColorPickerBLEScan()) {
                                    if (ColorPickerBleScanStartTime == 0 || (nowTime - ColorPickerBleScanStartTime) >= 5000) {
                                        Log.i(TAG, "ColorPickerReScan");
                                        ColorPickerBTAdapter.stopLeScan(ColorPickerDeviceLeScanCallback);
                                        ColorPickerBTAdapter.startLeScan(ColorPickerDeviceLeScanCallback);
                                        ColorPickerBleScanStartTime = System.currentTimeMillis();
                                        mGV.setgColorPickerBLEScan(true);
                                    }
                                }
                            }
                        }
                    }
                    // Reset only after a check has run, so the next check comes 1000 ms later.
                    CheckBleSupportedTime = System.currentTimeMillis();
                }

                // While the picker option is selected, each tick copies a newly decoded sensor
                // color into gUseColor and the swatch, so colors arriving over Bluetooth show up
                // without selecting the option again.
                if(button_colorpicker.isChecked()){
                    if(mGV.getgUseColor() != mGV.getgColorPickerColor()){
                        mGV.setgUseColor(mGV.getgColorPickerColor());
                        Log.i(TAG, "Main Loop Change Color.");
                        showcolor.setBackgroundColor(mGV.getgUseColor());
                    }
                }
                if((nowTime-lastgetpressureTime) >= 1000){
                    mCount = 0;
                }

                if (mConnState != BluetoothGatt.STATE_CONNECTED) {
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setMax(displayWidth);
                }
                // Pressure 0..1023 is scaled to the screen width, e.g. pressure 512 on a
                // 1080-pixel-wide screen gives 512*1080/1024 = 540, half the bar.
                progressBar.setProgress(mPressure*displayWidth/1024);

                // Reposts itself, so the loop keeps running every 10 ms until onDestroy removes
                // all callbacks from this handler.
                handler.postDelayed(this, 10);
            }
        };
        handler.postDelayed(runnable, 10);
    }

    //Bluetooth Part
    //==========================================================================================================
    public BluetoothGattCallback GattCallback = new BluetoothGattCallback(){

        // Called on a Bluetooth binder thread rather than the main thread. A successful connect
        // records the state and starts service discovery, which ends in onServicesDiscovered; any
        // other outcome, a disconnect or a failed status, releases the handle, clears BTDevice so
        // the scan callback will accept a pen again, and restarts scanning with the flag raised so
        // the loop keeps refreshing it.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED){
                if(mConnState != newState) {
                    ConnStateChange = true;
                    mConnState = newState;
                }
                gatt.discoverServices();
            }else {
                if(mConnState != newState) {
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

        // Matches by the first eight hex digits of each UUID string, upper-cased, against the
        // prefixes the scan callback chose, e.g. a service UUID beginning 00001523- yields
        // 00001523. Notifications need both the local setCharacteristicNotification call and the
        // descriptor write to the device. The break leaves only the characteristic loop, so later
        // services with the same prefix are still searched.
        public void SetupGatt(BluetoothGatt gatt, int status) {
            List<BluetoothGattService> services = gatt.getServices();
            for(BluetoothGattService gattService : services) {
                String mServiceuuid = gattService.getUuid().toString().substring(0,8).toUpperCase();
                if(mServiceuuid.equals(ServiceStr)){
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics){
                        String mCharuuid  = gattCharacteristic.getUuid().toString().substring(0,8).toUpperCase();
                        if(mCharuuid.equals(CharStr)){
                            gatt.setCharacteristicNotification(gattCharacteristic, true);
                            BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            gatt.writeDescriptor(descriptor);
                            break;
                        }
                    }
                }
            }
        }

        // Each notification's bytes go to GetBLEPenData, which reads a pressure from them
        // according to PenName.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            GetBLEPenData(characteristic.getValue());
        }
    };

    /**
     * Chooses the pen to connect to: devices are ignored while a pen is connected or when they
     * advertise no name, and each name rule sets PenName plus the service and characteristic
     * prefixes that SetupGatt looks for.
     */
    public BluetoothAdapter.LeScanCallback DeviceLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            boolean bmatch = false;

            if ((mConnState != BluetoothGatt.STATE_CONNECTED) && (device.getName() != null)){
                //Wacom = 00001523 00001524
                if(device.getName().contains("Stylus2")){
                    PenName = "Wacom";
                    DeviceName = "Stylus2";
                    ServiceStr = "00001523";
                    CharStr    = "00001524";
                    bmatch = true;
                }
                //Adonit = DCD68980 00002A5A
                if(device.getName().contains("JN15A128")){
                    PenName    = "Adonit";
                    DeviceName = "JN15A128";
                    ServiceStr = "DCD68980";
                    CharStr    = "00002A5A";
                    bmatch = true;
                }
                //AdonitII = DCD68980 00002A5A
                if(device.getName().contains("JP21063C")){
                    PenName    = "AdonitII";
                    DeviceName = "JP21063C";
                    ServiceStr = "DCD68980";
                    CharStr    = "00002A5A";
                    bmatch = true;
                }
                if(device.getName().contains("EPN-520A")){
                    PenName    = "Bridefen";
                    ServiceStr = "2214C2FD";
                    CharStr    = "00002A22";
                    bmatch = true;
                }

                // BTDevice is set before connecting and cleared only by the disconnect path, so
                // only the first matching device is used and repeated scan results are dropped.
                if(bmatch && BTDevice == null) {
                    // When Build.BRAND equals the literal tested here, connectGatt and the scan
                    // stop are posted to the main looper; BTDevice is still set at once, so
                    // further results are dropped while the post waits. Other brands connect
                    // directly from the scan callback.
                    if(PhoneBrand.equals("samsung")) {
                        BTDevice = device;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "PenName==>" + PenName);
                                BTGatt = BTDevice.connectGatt(getApplicationContext(), false, GattCallback);
                                mGV.setgBLEScan(false);
                                BTAdapter.stopLeScan(DeviceLeScanCallback);
                            }
                        });
                    }else{
                        BTDevice = device;
                        Log.i(TAG, "PenName==>" + PenName);
                        BTGatt = BTDevice.connectGatt(getApplicationContext(), false, GattCallback);
                        mGV.setgBLEScan(false);
                        BTAdapter.stopLeScan(DeviceLeScanCallback);
                    }
                }
            }
        }
    };

    /**
     * Same selection scheme for the color sensor with a single rule; the name is upper-cased
     * before the test, so any letter case of the key matches. It records three full 128-bit UUID
     * strings: the service, the characteristic SetupGatt subscribes to, and the one
     * writeColorPickerCharacteristic writes to.
     */
    public BluetoothAdapter.LeScanCallback ColorPickerDeviceLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.i(TAG,"ColorPickerLeScanCallback==>" + device.getAddress() + ",mConnState==>" + mColorPickerConnState);

            boolean bmatch = false;

            if ((mColorPickerConnState != BluetoothGatt.STATE_CONNECTED) && (device.getName() != null)){
                if(device.getName().toUpperCase().contains("E15121")){
                    ColorPickerName = "Bridefen Color Picker";
                    ColorPickerServiceStr = "00000001-0000-1000-8000-00805F9B34FB";
                    ColorPickerCharStr    = "00000003-0000-1000-8000-00805F9B34FB";
                    ColorPickerRXCharStr    = "00000002-0000-1000-8000-00805F9B34FB";
                    bmatch = true;
                }


                // As with the pen, ColorPickerBTDevice guards against connecting twice, and the
                // same brand test chooses between posting the connect and connecting directly.
                if(bmatch && ColorPickerBTDevice == null) {
                    if(PhoneBrand.equals("samsung")) {
                        ColorPickerBTDevice = device;
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i(TAG, "ColorPickerName==>" + ColorPickerName);
                                ColorPickerBTGatt = ColorPickerBTDevice.connectGatt(getApplicationContext(), false, ColorPickerGattCallback);
                                mGV.setgColorPickerBLEScan(false);
                                ColorPickerBTAdapter.stopLeScan(ColorPickerDeviceLeScanCallback);
                            }
                        });
                    }else{
                        ColorPickerBTDevice = device;
                        Log.i(TAG, "ColorPickerName==>" + ColorPickerName);
                        ColorPickerBTGatt = ColorPickerBTDevice.connectGatt(getApplicationContext(), false, ColorPickerGattCallback);
                        mGV.setgColorPickerBLEScan(false);
                        ColorPickerBTAdapter.stopLeScan(ColorPickerDeviceLeScanCallback);
                    }
                }
            }
        }
    };

    /**
     * Mirrors GattCallback for the color sensor, but finds its service and characteristic by exact
     * UUID and hands each notification to GetBLEColorPickerValue.
     */
    public BluetoothGattCallback ColorPickerGattCallback = new BluetoothGattCallback(){

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED){
                if(mColorPickerConnState != newState) {
                    ColorPickerConnStateChange = true;
                    mColorPickerConnState = newState;
                }
                gatt.discoverServices();
            }else {
                if(mColorPickerConnState != newState) {
                    ColorPickerConnStateChange = true;
                    mColorPickerConnState = newState;
                }

                gatt.disconnect();
                gatt.close();
                // Clearing the device lets the next matching scan result start a fresh connection.
                ColorPickerBTDevice = null;
                mGV.setgColorPickerBLEScan(true);
                ColorPickerBTAdapter.startLeScan(ColorPickerDeviceLeScanCallback);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            SetupGatt(gatt, status);
        }

        // Exact lookups by UUID; if the service or the characteristic is missing, nothing is
        // subscribed and no color frames arrive. The UUID strings were set by the scan callback
        // before the connect began, so they are not null here.
        public void SetupGatt(BluetoothGatt gatt, int status) {
            UUID TX_Service_UUID = UUID.fromString(ColorPickerServiceStr.toLowerCase());
            UUID TX_Char_UUID = UUID.fromString(ColorPickerCharStr.toLowerCase());

            BluetoothGattService TX_Service = gatt.getService(TX_Service_UUID);
            BluetoothGattCharacteristic TX_Char;
            BluetoothGattDescriptor descriptor;

            if(TX_Service!=null) {
                Log.i(TAG,"find TX_Service ");
                TX_Char = TX_Service.getCharacteristic(TX_Char_UUID);
                if (TX_Char != null) {
                    Log.i(TAG,"find TX_Char UUID = " + TX_Char_UUID);
                    gatt.setCharacteristicNotification(TX_Char, true);
                    descriptor = TX_Char.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            GetBLEColorPickerValue(characteristic.getValue());
        }
    };


    /**
     * Returns Pictures/albumName on shared external storage; mkdirs also returns false when the
     * folder already exists, so its result is not a failure signal and the File is returned either
     * way.
     */
    public File getAlbumStorageDir(String albumName) {
        // Get the directory for the user's public pictures directory.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName);
        file.mkdirs();
        return file;
    }

    /**
     * JPEG has no alpha channel, so the signature is first drawn over an opaque white bitmap of
     * the same size, making transparent background pixels come out white. Quality is 80 on the 0
     * to 100 scale.
     */
    public void saveBitmapToJPG(Bitmap bitmap, File photo) throws IOException {
        Bitmap newBitmap = Bitmap.createBitmap( bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        OutputStream stream = new FileOutputStream(photo);
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        stream.close();
    }

    /**
     * Writes the pad image into Pictures/PenTime, then broadcasts a media-scan request for the new
     * file so gallery apps can index it. Only an IOException from the save makes the result false,
     * and the broadcast is sent only after the file was written.
     */
    public boolean addSignatureToGallery(Bitmap signature) {
        boolean result = false;
        try {
            // The millisecond timestamp keeps names distinct across saves; the Locale only affects
            // how the digits of %d are written.
            File photo = new File(getAlbumStorageDir("PenTime"), String.format(Locale.CHINESE,"PenTime_%d.jpg", System.currentTimeMillis()));
            saveBitmapToJPG(signature, photo);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(photo);
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);
            result = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Decodes one 18-byte color frame into gColorPickerColor; frames of any other length are only
     * logged. Values are little-endian 16-bit pairs: bytes 0-1 red, 2-3 green, 4-5 blue, 6-7 the C
     * value, 8-13 per-channel calibration in the same order; byte 16 (Batt_V) and byte 17 (Chk)
     * are only logged, and bytes 14-15 are not read.
     */
    private void GetBLEColorPickerValue(byte[] Data){
        String LogStr;

        LogStr = bytesToHex(Data);
        Log.i(TAG, LogStr);
        Log.i(TAG, "ColorPickerValue Data lehgth = "+Data.length);

        if(Data.length == 18) {
            if (Data != null) {

                LogStr = bytesToHex(Data);
                Log.i(TAG, LogStr);
                int Correction_Color_R,Correction_Color_G,Correction_Color_B;
                // Each correction field is in 0..65535, so the sum is in 0..196605 (3 x 65535).
                // The fallback test below therefore fires only when any field is 0 or all three
                // are 0xFFFF. In every other case the reported values are used as they are.
                Correction_Color_R = ((Data[9] & 0xFF) * 256 + ((Data[8] & 0xFF)));
                Correction_Color_G = ((Data[11] & 0xFF) * 256 + ((Data[10] & 0xFF)));
                Correction_Color_B = ((Data[13] & 0xFF) * 256 + ((Data[12] & 0xFF)));
                // fall back to the default calibration when a field is empty or all are saturated
                if((Correction_Color_R <= 0) || (Correction_Color_G <= 0) || (Correction_Color_B <= 0) ||
                        ((Correction_Color_R+Correction_Color_G+Correction_Color_B) >= 196605)) {
                    Correction_Color_R = DEFAULT_Correction_Color_R;
                    Correction_Color_G = DEFAULT_Correction_Color_G;
                    Correction_Color_B = DEFAULT_Correction_Color_B;
                }

                // Example: bytes 0x10 then 0x02 give 0x02*256 + 0x10 = 528.
                int Color_R = ((Data[1]&0xFF) * 256 + ((Data[0]&0xFF)));

                int Color_G = ((Data[3]&0xFF) * 256 + ((Data[2]&0xFF)));

                int Color_B = ((Data[5]&0xFF) * 256 + ((Data[4]&0xFF)));

                long Color_C = (((Data[7]&0xFF)*256) +(Data[6]&0xFF));

                int Batt_V = (((Data[16]&0xFF)));

                LogStr = "R=" + String.valueOf(Color_R) ;
                LogStr += ",G=" + String.valueOf(Color_G) ;
                LogStr += ",B=" + String.valueOf(Color_B) ;
                LogStr += ",C="+String.valueOf(Color_C);
                LogStr += ",V="+String.valueOf(Batt_V);
                LogStr +=",Chk="+ String.valueOf(Data[17]&0xFF);
                Log.i(TAG, LogStr);
                // A frame with any raw channel at 0 leaves the picked color unchanged.
                if( (Color_R > 0) && (Color_G > 0) && (Color_B > 0) ) {
                    // Each channel is scaled by its calibration with integer division, e.g. raw
                    // red 1455 over 1455 gives 255, raw green 2032 over 4064 gives 127, and raw
                    // blue 406 over 3252 gives 103530/3252 = 31.
                    int R = Color_R*255/Correction_Color_R;
                    int G = Color_G*255/Correction_Color_G;
                    int B = Color_B*255/Correction_Color_B;
                    LogStr = "R=" + String.valueOf(R);
                    LogStr += ",G=" + String.valueOf(G);
                    LogStr += ",B=" + String.valueOf(B);
                    LogStr += ",C=" + String.valueOf(Color_C);
                    LogStr += ",V=" + String.valueOf(Batt_V);
                    LogStr += ",Chk=" + String.valueOf(Data[17] & 0xFF);
                    Log.i(TAG, LogStr);

                    // The smallest channel, capped at 20, is taken off all three; continuing the
                    // example, a minimum of 31 means 20 is subtracted, giving 235, 107, 11, while
                    // a minimum of 10 would subtract 10 and leave that channel at 0.
                    int minColor_value = minValue(R,G,B) ;
                    Log.i(TAG, "minColor_value:" + String.valueOf(minColor_value) );
                    if(minColor_value < 20){
                        R -= minColor_value;
                        G -= minColor_value;
                        B -= minColor_value;
                    } else {
                        R -= 20;
                        G -= 20;
                        B -= 20;
                    }
                    // Compound assignment multiplies as double and truncates back to int, so 235,
                    // 107, 11 become 423, 192, 19.
                    R *= 1.8;
                    G *= 1.8;
                    B *= 1.8;
                    LogStr = "R=" + String.valueOf(R);
                    LogStr += ",G=" + String.valueOf(G);
                    LogStr += ",B=" + String.valueOf(B);
                    LogStr += ",C=" + String.valueOf(Color_C);
                    LogStr += ",V=" + String.valueOf(Batt_V);
                    LogStr += ",Chk=" + String.valueOf(Data[17] & 0xFF);
                    Log.i(TAG, LogStr);

                    // maxRate brings the largest channel down to 255 when it is above; here
                    // 255/423 is about 0.6028, so green becomes 115, blue 11, and red ends at or
                    // just under 255 after float truncation.
                    float maxRate = maxRate(R,G,B);
                    Log.i(TAG, "maxRate:" + String.valueOf(maxRate) );
                    R *= maxRate;
                    G *= maxRate;
                    B *= maxRate;
                    LogStr = "R=" + String.valueOf(R);
                    LogStr += ",G=" + String.valueOf(G);
                    LogStr += ",B=" + String.valueOf(B);
                    LogStr += ",C=" + String.valueOf(Color_C);
                    Log.i(TAG, LogStr);
                    mGV.setgColorPickerColor(Color.rgb(R, G, B));
                }
            }
        }
    }

    /**
     * Turns one pen notification into a pressure in 0..1023 by the rule for the PenName chosen at
     * scan time, then derives a stroke width from it. The pressure starts at 0, so a null or empty
     * packet stores pressure 0.
     */
    private void GetBLEPenData(byte[] Data) {
        float mPenpressure = 0;

        switch(PenName){
            case "Wacom":
                if(Data != null && Data.length>0) {
                    // Integer arithmetic runs before the float store. With byte 3 = 2 and byte 2 =
                    // 64: (2*256 + 64/4)/4 = 528/4 = 132, minus 105 is 27, times 1.5 is 40.5. With
                    // byte 3 at 1 or below only byte 2 counts: 200 gives 50, which is not above
                    // 105, so it stays 50 and becomes 75.
                    if (Data[3] > 0x01){
                        mPenpressure = (Data[3] * 256 + (Data[2] & 0xFF) / 4) / 4;
                    }else {
                        mPenpressure = (Data[2] & 0xFF) / 4;
                    }
                    if(mPenpressure > 105){
                        mPenpressure -= 105;
                    }
                    mPenpressure *= 1.5;
                    if(mPenpressure > 1023) {
                        mPenpressure = 1023;
                    }
                }
                break;

            case "Adonit":
                if(Data != null && Data.length>0) {
                    // Byte 0 is signed, so 0..127 gives 0..2032 before the offset: 40 gives 640
                    // and then 520, while 5 gives 80 and is kept as is. A negative byte yields a
                    // negative pressure, which the range check below rejects.
                    mPenpressure = Data[0]*16;
                    if(mPenpressure > 120){
                        mPenpressure -= 120;
                    }

                    if(mPenpressure>1023) {
                        mPenpressure = 1023;
                    }
                }
                break;

            case "AdonitII":
                if(Data != null && Data.length>0) {
                    // Same mapping as the previous case.
                    mPenpressure = Data[0]*16;
                    if(mPenpressure > 120){
                        mPenpressure -= 120;
                    }

                    if(mPenpressure>1023) {
                        mPenpressure = 1023;
                    }
                }
                break;
            case "Bridefen":
                if(Data != null && Data.length>0) {
                    // Bridefen pressure is 10 bits: the low two bits of byte 0 are the high part and
                    // byte 1 is the low part. For example, 0x02, 0x10 gives 2*256 + 16 = 528, and
                    // the range is 0..1023.
                    mPenpressure = ((Data[0]&0x03)*256 + (Data[1]&0xFF));
                }
                break;
        }

        // Values outside 0..1023 leave all three stored values at their previous readings. Width
        // is pressure/50 capped at 20, e.g. 528 gives 10.56 and 1023 would give 20.46, held at 20;
        // mPressure is what the loop shows on the progress bar.
        if(mPenpressure >= 0 && mPenpressure <= 1023) {
            float tmppenwidth = mPenpressure / 50;
            if(tmppenwidth>20 ){
                tmppenwidth = 20;
            }
            mGV.setgfpressure(mPenpressure);
            mGV.setgPenWidth(tmppenwidth);
            mPressure = (int)mPenpressure;
        }
    }
    //===============================================================================

    //Color Picker Part
    //==========================================================================================================

    private static String bytesToHex(byte[] bytes){
        // Each byte becomes two upper-case hex digits, high nibble first, so bytes 0x0A, 0xFF give
        // 0AFF and an empty array gives an empty string.
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Sends bytes to the sensor's write characteristic. Returns false when there is no GATT handle
     * or the service or characteristic is missing, and otherwise the result of
     * writeCharacteristic, which only says whether the write was started. ColorPickerBTGatt is set
     * only after the scan callback has filled in the UUID strings, so they are non-null whenever
     * the handle is.
     */
    public boolean writeColorPickerCharacteristic(byte[] value){
        boolean status = false;

        if (ColorPickerBTGatt == null){
            Log.e(TAG, "lost connection");
        } else {
            UUID Service_UUID = UUID.fromString(ColorPickerServiceStr.toLowerCase());
            BluetoothGattService Service = ColorPickerBTGatt.getService(Service_UUID);
            if (Service == null){
                Log.e(TAG, "service not found!");
            } else {
                Log.i(TAG, "Get Color Picker Service");
                UUID Writechar_UUID = UUID.fromString(ColorPickerRXCharStr.toLowerCase());
                BluetoothGattCharacteristic charac = Service.getCharacteristic(Writechar_UUID);
                if (charac == null){
                    Log.e(TAG, "char not found!");
                } else {
                    Log.i(TAG, "Get Color Picker Char");
                    charac.setValue(value);
                    status = ColorPickerBTGatt.writeCharacteristic(charac);
                    Log.i(TAG, "Send Color Picker Rx Char");
                }
            }
        }

        return status;
    }

    /**
     * Returns the smallest of the three; every branch assigns minVal, so the starting 255 never
     * acts as a cap and results above 255 are returned as they are. On a tie the later argument is
     * taken, which has the same value.
     */
    private int minValue(int r, int g, int b){
        int minVal = 255;
        if(r < g){
            if(r < b){
                minVal = r;
            }else{
                minVal = b;
            }
        }else{
            if(g<b){
                minVal = g;
            }else{
                minVal = b;
            }
        }

        return minVal;
    }

    /**
     * Finds the largest channel and returns 255 divided by it when it exceeds 255, otherwise 1;
     * e.g. (423, 192, 19) gives 255/423, about 0.6028. On a tie a channel with the same value is
     * chosen, so the result is the same.
     */
    private float maxRate(int r, int g, int b){
        float maxRate = 1;
        if(r > g){
            if(r > b){
                if(r > 255) {
                    maxRate = (float) 255 / r;
                } else {
                    maxRate = 1;
                }
            }else{
                if(b > 255) {
                    maxRate= (float) 255 / b;
                } else {
                    maxRate = 1;
                }
            }
        }else{
            if(g>b){
                if(g > 255) {
                    maxRate = (float) 255 / g;
                } else {
                    maxRate = 1;
                }
            }else{
                if(b > 255) {
                    maxRate = (float) 255 / b;
                } else {
                    maxRate = 1;
                }
            }
        }
        return maxRate;
    }
 //===============================================================================


    @Override
    public void onDestroy() {
        // Stops the main loop, both scans and both links, then Bluetooth_Service, before the
        // activity is torn down.
        handler.removeCallbacksAndMessages(null);
        // Both adapters are assigned in the same block of onCreate; when that block was skipped
        // neither was set and no scan was started, so this one null check covers both.
        if (BTAdapter != null) {
            BTAdapter.stopLeScan(DeviceLeScanCallback);
            ColorPickerBTAdapter.stopLeScan(ColorPickerDeviceLeScanCallback);
        }
        // Either GATT handle is still null here if that device was never found.
        Bluetooth_Service.closeGatts(BTGatt, ColorPickerBTGatt);
        Intent serviceintent = new Intent( this, Bluetooth_Service.class);
        stopService(serviceintent);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
