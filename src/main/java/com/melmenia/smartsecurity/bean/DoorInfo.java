package com.melmenia.smartsecurity.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * A door record that can be passed through a Parcel.
 */
public class DoorInfo implements Parcelable {

	private int doorImageType;
	private String aucDoorName;
	private byte[] aucDeviceID;
	private byte[] doorvalidTime;
	private int cellID;
	private int status;
	private boolean isOpened;
	
	public DoorInfo(){
		// -1 marks the image type and status as unset.
		doorImageType = -1;
		status = -1;
	}
	
	/**
	 * @return the doorImageType
	 */
	public int getDoorImageType() {
		return doorImageType;
	}

	/**
	 * @param doorImageType
	 *            the doorImageType to set
	 */
	public void setDoorImageType(int doorImageType) {
		this.doorImageType = doorImageType;
	}

	/**
	 * @return the aucDoorName
	 */
	public String getAucDoorName() {
		return aucDoorName;
	}

	/**
	 * @param aucDoorName
	 *            the aucDoorName to set
	 */
	public void setAucDoorName(String aucDoorName) {
		this.aucDoorName = aucDoorName;
	}

	/**
	 * @return the aucDeviceID
	 */
	public byte[] getAucDeviceID() {
		return aucDeviceID;
	}

	/**
	 * @param aucDeviceID
	 *            the aucDeviceID to set
	 */
	public void setAucDeviceID(byte[] aucDeviceID) {
		this.aucDeviceID = aucDeviceID;
	}

	/**
	 * @return the doorvalidTime
	 */
	public byte[] getDoorvalidTime() {
		return doorvalidTime;
	}

	/**
	 * @param doorvalidTime
	 *            the doorvalidTime to set
	 */
	public void setDoorvalidTime(byte[] doorvalidTime) {
		this.doorvalidTime = doorvalidTime;
	}

	/**
	 * @return the cellID
	 */
	public int getCellID() {
		return cellID;
	}

	/**
	 * @param cellID
	 *            the cellID to set
	 */
	public void setCellID(int cellID) {
		this.cellID = cellID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public boolean isOpened() {
		return isOpened;
	}

	public void setOpened(boolean isOpened) {
		this.isOpened = isOpened;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match createFromParcel field for field.
		dest.writeInt(doorImageType);
		dest.writeString(aucDoorName);
		// The arrays are stored as the same references. Their contents are not copied by these
		// setters or getters.
		dest.writeByteArray(aucDeviceID);
		dest.writeByteArray(doorvalidTime);
		dest.writeInt(cellID);
		dest.writeInt(status);
		dest.writeByte((byte)(isOpened?1:0));

	}

	public static final Parcelable.Creator<DoorInfo> CREATOR = new Creator<DoorInfo>() {

		@Override
		public DoorInfo createFromParcel(Parcel source) {
			// Reads in the same order as writeToParcel.
			int doorImageType = source.readInt();
			String aucDoorName = source.readString();
			// Each array comes back at the length it was written with, or null if it was null.
			byte[] aucDeviceID = source.createByteArray();
			byte[] doorvalidTime = source.createByteArray();
			int cellID = source.readInt();
			int status = source.readInt();
			boolean isOpened = source.readByte() !=0;
			// Uses the private constructor so that all fields are set at once.
			return new DoorInfo(doorImageType , aucDoorName , aucDeviceID , doorvalidTime , cellID ,status,isOpened);
		}

		@Override
		public DoorInfo[] newArray(int size) {
			return new DoorInfo[size];
		}
	};

	private DoorInfo(int doorImageType, String aucDoorName, byte[] aucDeviceID, byte[] doorvalidTime, int cellID , int status , boolean isOpened) {
		super();
		this.doorImageType = doorImageType;
		this.aucDoorName = aucDoorName;
		this.aucDeviceID = aucDeviceID;
		this.doorvalidTime = doorvalidTime;
		this.cellID = cellID;
		this.status = status;
		this.isOpened = isOpened;
	}

	@Override
	public String toString() {
		return "DoorInfo [doorImageType=" + doorImageType + ", aucDoorName=" + aucDoorName + ", aucDeviceID="
				+ Arrays.toString(aucDeviceID) + ", doorvalidTime=" + Arrays.toString(doorvalidTime) + ", cellID="
				+ cellID + ", status=" + status + ", isOpened=" + isOpened + "]";
	}
}
