/*
 * Holds one cell's settings and lets it pass between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel must handle the same fields in the same order, and
 * the private all-fields constructor rebuilds the object from the values read. The public
 * constructor sets cellId and ownertype to -1; every other field keeps its Java default, 0, false
 * or null.
 */
package com.melmenia.smartsecurity.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CellInfo implements Parcelable {

	/**
	 * Starts at -1 from the public constructor; MineCellListAdapter compares it with its selected
	 * id to decide where the mark is shown.
	 */
	private int cellId;
	private String cellName;
	/**
	 * Goes into a parcel as a single byte: 1 for true and 0 for false.
	 */
	private boolean isSelect;
	
	private int ownertype;
	private String ownerValidDate;
	private int cellValidDays;//剩余有效天数
	
	/**
	 * 小区业务月费
	 */
	private int businessMonthFee;
	private int familyPhoneConfiger;
	
	/**
	 * 任务ID
	 */
	private int missionId;
	
	/**
	 * Only these two fields get -1; other numbers read as 0 and strings as null until set.
	 */
	public CellInfo (){
		cellId = -1;
		ownertype = -1;
	}
	

	/**
	 * @return the familyPhoneConfiger
	 */
	public int getFamilyPhoneConfiger() {
		return familyPhoneConfiger;
	}


	/**
	 * @param familyPhoneConfiger the familyPhoneConfiger to set
	 */
	public void setFamilyPhoneConfiger(int familyPhoneConfiger) {
		this.familyPhoneConfiger = familyPhoneConfiger;
	}


	/**
	 * @return the businessMonthFee
	 */
	public int getBusinessMonthFee() {
		return businessMonthFee;
	}

	/**
	 * @param businessMonthFee
	 *            the businessMonthFee to set
	 */
	public void setBusinessMonthFee(int businessMonthFee) {
		this.businessMonthFee = businessMonthFee;
	}

	/**
	 * @return the cellName
	 */
	public String getCellName() {
		return cellName;
	}

	/**
	 * @param cellName the cellName to set
	 */
	public void setCellName(String cellName) {
		this.cellName = cellName;
	}

	/**
	 * @return the cellId
	 */
	public int getCellId() {
		return cellId;
	}

	/**
	 * @param cellId
	 *            the cellId to set
	 */
	public void setCellId(int cellId) {
		this.cellId = cellId;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public int getOwnertype() {
		return ownertype;
	}

	public void setOwnertype(int ownertype) {
		this.ownertype = ownertype;
	}

	/**
	 * @return the cellValidDays
	 */
	public int getCellValidDays() {
		return cellValidDays;
	}

	/**
	 * @param cellValidDays the cellValidDays to set
	 */
	public void setCellValidDays(int cellValidDays) {
		this.cellValidDays = cellValidDays;
	}
	
	public String getOwnerValidDate() {
		return ownerValidDate;
	}

	public void setOwnerValidDate(String ownerValidDate) {
		this.ownerValidDate = ownerValidDate;
	}
	
	public int getMissionId() {
		return missionId;
	}

	public void setMissionId(int missionId) {
		this.missionId = missionId;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout: name, id, select flag, monthly fee, family phone value,
		// owner type, valid days, mission id. A field added here must be read at the same position
		// in createFromParcel.
		dest.writeString(cellName);
		dest.writeInt(cellId);
		dest.writeByte((byte)(isSelect?1:0));
		dest.writeInt(businessMonthFee);
		dest.writeInt(familyPhoneConfiger);
		dest.writeInt(ownertype);
		dest.writeInt(cellValidDays);
		dest.writeInt(missionId);

	}

	public static final Parcelable.Creator<CellInfo> CREATOR = new Creator<CellInfo>() {

		@Override
		public CellInfo createFromParcel(Parcel source) {
			String cellName = source.readString();
			int cellId = source.readInt();
			// Any nonzero byte reads as true, which matches the 1 written for true.
			boolean isSelect = source.readByte() != 0;
			int businessMonthFee = source.readInt();
			int familyPhoneConfiger = source.readInt();
			int ownertype = source.readInt();
			int cellValidDays= source.readInt();
			int missionId = source.readInt();
			// The values go to the private constructor in the order they were read. Swapping two
			// int arguments would still compile but would mix up those fields.
			return new CellInfo(cellName ,cellId , isSelect,businessMonthFee,familyPhoneConfiger,
					ownertype,cellValidDays,missionId);
		}

		@Override
		public CellInfo[] newArray(int size) {
			return new CellInfo[size];
		}
	};

	/**
	 * Private, so objects built from all fields at once come only from CREATOR.
	 */
	private CellInfo(String cellName, int cellId, boolean isSelect, int businessMonthFee, int familyPhoneConfiger,
			int ownertype, int cellValidDays, int missionId) {
		super();
		this.cellName = cellName;
		this.cellId = cellId;
		this.isSelect = isSelect;
		this.businessMonthFee = businessMonthFee;
		this.familyPhoneConfiger = familyPhoneConfiger;
		this.ownertype = ownertype;
		this.cellValidDays = cellValidDays;
		this.missionId = missionId;
	}


	@Override
	public String toString() {
		return "CellInfo [cellId=" + cellId + ", cellName=" + cellName + ", ownertype=" + ownertype + ", cellValidDays="
				+ cellValidDays + ", isSelect=" + isSelect + ", businessMonthFee=" + businessMonthFee
				+ ", familyPhoneConfiger=" + familyPhoneConfiger + "]";
	}
}
