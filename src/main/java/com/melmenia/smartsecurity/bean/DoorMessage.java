/*
 * Holds one parsed gateway answer with a header, a result code, a reserved field, a count and the
 * door and cell lists. Only the two lists can be read back, since the header, result, reserved and
 * count fields have setters alone.
 */
package com.melmenia.smartsecurity.bean;

import java.util.List;

/**
 * The gateway's answer to the door information request: the doors of the phone's cells and the
 * cells themselves.
 */
public class DoorMessage {
    private HeaderMessage headerMessage;
    private int result;
    private int reserved;
    private int num;
    /**
     * Stored by reference: whatever the setter's caller later does to this list shows through
     * getDoorInfos.
     */
    private List<DoorInfo> doorInfos;
    /**
     * Same as the door list: kept by reference and returned as is, including null when never set.
     */
    private List<CellInfo> cellInfos;

    public void setHeaderMessage(HeaderMessage headerMessage) {
        this.headerMessage = headerMessage;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public List<DoorInfo> getDoorInfos() {
        return doorInfos;
    }

    public void setDoorInfos(List<DoorInfo> doorInfos) {
        this.doorInfos = doorInfos;
    }

    public List<CellInfo> getCellInfos() {
        return cellInfos;
    }

    public void setCellInfos(List<CellInfo> cellInfos) {
        this.cellInfos = cellInfos;
    }
}
