/*
 * Holds app-wide settings on the Application object as plain fields with getter and setter pairs:
 * drawing color, pressure and palm-rejection toggles, pen width, a float pressure value, Bluetooth
 * LE flags and a color-picker color. The accessors only read or write the field, with no checks,
 * syncing or saving, so every value is back at the defaults below whenever a new instance is
 * created.
 */
package com.bridefen.pentime;

import android.app.Application;
import android.graphics.Color;

public class GlobalVariable extends Application {

    /**
     * Color.rgb sets alpha to 255, so the default is opaque black.
     */
    private int gUseColor = Color.rgb(0,0,0);//선색을 검은색으로 초기화
    private boolean gPressure = false;//펜 인식 필압 사용안함
    private boolean gPalmRej = false;//팜리젝션 사용안함
    private float gPenWidth= 0;//펜 굵기를 0으로 초기화
    /**
     * No initializer, so it starts at 0.0f.
     */
    private float gfpressure;
    private boolean gBleEnable = false;
    private boolean gWaitBleEnable = false;
    private boolean gBLEScan = false;

    /**
     * Kept apart from the BLE flags above, so setting one pair leaves the other unchanged.
     */
    private boolean gColorPickerWaitBleEnable = false;
    private boolean gColorPickerBLEScan = false;

    /**
     * The only flag that starts true, so it reads as supported until set to false.
     */
    private boolean gBLESupported = true;
    /**
     * Starts white, while the drawing color starts black.
     */
    private int gColorPickerColor = Color.WHITE;
    public boolean getgBLESupported() {
        return gBLESupported;
    }

    public void setgBLESupported(boolean gBLESupported) {
        this.gBLESupported = gBLESupported;
    }

    public boolean getgWaitBleEnable() {
        return gWaitBleEnable;
    }

    public void setgWaitBleEnable(boolean gWaitBleEnable) {
        this.gWaitBleEnable = gWaitBleEnable;
    }

    public boolean getgBleEnable() {
        return gBleEnable;
    }

    public void setgBleEnable(boolean gBleEnable) {
        this.gBleEnable = gBleEnable;
    }

    public boolean getgBLEScan() {
        return gBLEScan;
    }

    public void setgBLEScan(boolean gBLEScan) {
        this.gBLEScan = gBLEScan;
    }

    public boolean getgColorPickerWaitBleEnable() {
        return gColorPickerWaitBleEnable;
    }

    public void setgColorPickerWaitBleEnable(boolean gColorPickerWaitBleEnable) {
        this.gColorPickerWaitBleEnable = gColorPickerWaitBleEnable;
    }

    public boolean getgColorPickerBLEScan() {
        return gColorPickerBLEScan;
    }

    public void setgColorPickerBLEScan(boolean gColorPickerBLEScan) {
        this.gColorPickerBLEScan = gColorPickerBLEScan;
    }

    public int getgUseColor(){return gUseColor;}
    public void setgUseColor(int usecolor){this.gUseColor = usecolor;}

    public int getgColorPickerColor(){return gColorPickerColor;}
    public void setgColorPickerColor(int gColorPickerColor){this.gColorPickerColor = gColorPickerColor;}

    public boolean getgPressure(){return gPressure;}
    public void setgPressure(boolean pressure){this.gPressure = pressure;}

    public boolean getgPalmRej(){return gPalmRej;}
    public void setgPalmRej(boolean palmrej){this.gPalmRej = palmrej;}

    public float getgPenWidth(){return gPenWidth;}
    public void setgPenWidth(float penwidth){this.gPenWidth = penwidth;}

    public float getgfpressure() {return gfpressure;}
    public void setgfpressure(float gfpressure) {this.gfpressure = gfpressure;}
}
