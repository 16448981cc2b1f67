/*
 * Carries one person's details for a cell. The name, address and owner type can be read back,
 * while the cell id, phone and image name are only set.
 */
package com.melmenia.smartsecurity.bean;

/**
 * A person's details as the cooperation query returns them for one cell.
 */
public class UserInformationInfo {
    private int cellId;
    /**
     * A long like the other phone fields, so digits only, with no leading zero kept.
     */
    private long personPhone;
    private String personName;
    private String address;
    private String imageName;
    /**
     * Has a getter but no setter, so it stays at the int default 0 unless set by other means.
     */
    private int owerType;

    public void setCellId(int cellId) {
        this.cellId = cellId;
    }

    public void setPersonPhone(long personPhone) {
        this.personPhone = personPhone;
    }

    public String getPersonName() {
        return personName;
    }

    public void setPersonName(String personName) {
        this.personName = personName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setImageName(String imageName) {
        this.imageName = imageName;
    }

    public int getOwerType() {
        return owerType;
    }
}
