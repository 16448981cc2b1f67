/*
 * Plain holder of an officer's own details. MineFragment fills it from the local database or the
 * network answer, then shows the name, phone, badge and work address.
 */
package com.melmenia.smartsecurity.bean;

/**
 * The logged-in officer's own details.
 */
public class PersonCenterInfo {
    private String personName;
    /**
     * Kept as a long, so it is turned into text with String.valueOf for display and for the head
     * image address, and any leading zero would be dropped.
     */
    private long personPhone;
    private int ownerType;
    private String workAddress;
    private String badge;

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public long getPersonPhone() {
        return personPhone;
    }

    public void setPersonPhone(long personPhone) {
        this.personPhone = personPhone;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public String getWorkAddress() {
        return workAddress;
    }

    public void setWorkAddress(String workAddress) {
        this.workAddress = workAddress;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }
}
