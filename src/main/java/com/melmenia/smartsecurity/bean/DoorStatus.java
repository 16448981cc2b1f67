/*
 * Groups a message header with a device count and a list of per-door status entries. It is a plain
 * holder with no checks.
 */
package com.melmenia.smartsecurity.bean;

import java.util.List;

public class DoorStatus {
	private HeaderMessage headerMessage;
	/**
	 * 设备数
	 */
	private int devNum;
	/**
	 * Stays null until set, and nothing here keeps its size equal to devNum.
	 */
	private List<StatusInfo> doorStatusList;
	
	public HeaderMessage getHeaderMessage() {
		return headerMessage;
	}
	public void setHeaderMessage(HeaderMessage headerMessage) {
		this.headerMessage = headerMessage;
	}
	public int getDevNum() {
		return devNum;
	}
	public void setDevNum(int devNum) {
		this.devNum = devNum;
	}
	public List<StatusInfo> getDoorStatusList() {
		return doorStatusList;
	}
	public void setDoorStatusList(List<StatusInfo> doorStatusList) {
		this.doorStatusList = doorStatusList;
	}

}
