package com.melmenia.smartsecurity.bean;

/**
 * The online status of one device: 0 online, any other value offline.
 */
public class StatusInfo {
    /**
     * The array is stored and returned as given, not copied.
     */
    private byte[] deviceId;
    private int status;

    public byte[] getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(byte[] deviceId) {
        this.deviceId = deviceId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
