package com.melmenia.smartsecurity.bean;

/**
 * Header fields of a message, each held in a typed field.
 */
public class HeaderMessage {
	/**
	 * The arrays are kept by reference. The setters and getters neither copy them nor check their
	 * length.
	 */
	private byte[] cryptograph;
	/**
	 * A short holds values from -32768 to 32767.
	 */
	private short length;
	private short ver;
	private short messageID;
	private short reserved1;
	/**
	 * The second reserved field is an int, unlike the short fields around it.
	 */
	private int reserved2;

	private byte[] sourceDeviceID;
	private byte[] destDeviceID;

	/**
	 * @return the cryptograph
	 */
	public byte[] getCryptograph() {
		return cryptograph;
	}

	/**
	 * @param cryptograph
	 *            the cryptograph to set
	 */
	public void setCryptograph(byte[] cryptograph) {
		this.cryptograph = cryptograph;
	}

	/**
	 * @return the length
	 */
	public short getLength() {
		return length;
	}

	/**
	 * @param length the length to set
	 */
	public void setLength(short length) {
		this.length = length;
	}

	/**
	 * @return the ver
	 */
	public short getVer() {
		return ver;
	}

	/**
	 * @param ver
	 *            the ver to set
	 */
	public void setVer(short ver) {
		this.ver = ver;
	}

	/**
	 * @return the messageID
	 */
	public short getMessageID() {
		return messageID;
	}

	/**
	 * @param messageID
	 *            the messageID to set
	 */
	public void setMessageID(short messageID) {
		this.messageID = messageID;
	}

	/**
	 * @return the reserved1
	 */
	public short getReserved1() {
		return reserved1;
	}

	/**
	 * @param reserved1
	 *            the reserved1 to set
	 */
	public void setReserved1(short reserved1) {
		this.reserved1 = reserved1;
	}

	/**
	 * @return the sourceDeviceID
	 */
	public byte[] getSourceDeviceID() {
		return sourceDeviceID;
	}

	/**
	 * @param sourceDeviceID
	 *            the sourceDeviceID to set
	 */
	public void setSourceDeviceID(byte[] sourceDeviceID) {
		this.sourceDeviceID = sourceDeviceID;
	}

	/**
	 * @return the destDeviceID
	 */
	public byte[] getDestDeviceID() {
		return destDeviceID;
	}

	/**
	 * @param destDeviceID
	 *            the destDeviceID to set
	 */
	public void setDestDeviceID(byte[] destDeviceID) {
		this.destDeviceID = destDeviceID;
	}

	/**
	 * @return the reserved2
	 */
	public int getReserved2() {
		return reserved2;
	}

	/**
	 * @param reserved2
	 *            the reserved2 to set
	 */
	public void setReserved2(int reserved2) {
		this.reserved2 = reserved2;
	}

}
