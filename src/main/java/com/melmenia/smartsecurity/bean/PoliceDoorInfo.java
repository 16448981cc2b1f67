/*
 * Holds one door's type, name, device id bytes, cell id and camera flag as a plain mutable record.
 * No constructor is declared, so every field starts at its Java default: 0, null or false.
 */
package com.melmenia.smartsecurity.bean;

import java.util.Arrays;

public class PoliceDoorInfo {
    private int doorType ;
    private String doorName ;
    /**
     * The setter and getter pass the array by reference, so a change made through it is seen by
     * every holder of that array.
     */
    private byte [] deviceId ;
    private int cellId ;

    public int getDoorType() {
        return doorType;
    }

    public void setDoorType(int doorType) {
        this.doorType = doorType;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    public byte[] getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    public boolean isHasCamera() {
        return hasCamera;
    }

    public int getCellId() {
        return cellId;
    }


    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public void setHasCamera(boolean hasCamera) {
        this.hasCamera = hasCamera;
    }

    /**
     * Declared after the accessors, but it still starts as false like any boolean field.
     */
    private boolean hasCamera ;

    @Override
    public String toString() {
        // Arrays.toString prints the id bytes as signed decimals, e.g. [1, -2], or "null" when
        // unset.
        return "PoliceDoorInfo{" +
                "doorType=" + doorType +
                ", doorName='" + doorName + '\'' +
                ", deviceId=" + Arrays.toString(deviceId) +
                ", cellId=" + cellId +
                ", hasCamera=" + hasCamera +
                '}';
    }
}
