package com.melmenia.smartsecurity.bean;

/**
 * One door-open record: which device, which phone opened it and when (epoch seconds).
 */
public class OpenDoorRecodeInfo {
    private byte[] deviceId;
    /**
     * Long because an 11-digit number is above the int maximum of 2,147,483,647.
     */
    private long phoneNum;
    /**
     * Epoch seconds; APIs that take milliseconds need time * 1000.
     */
    private long time;

    public byte[] getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    public long getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(long phoneNum) {
        this.phoneNum = phoneNum;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
