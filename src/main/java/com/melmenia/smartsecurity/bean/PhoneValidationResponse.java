package com.melmenia.smartsecurity.bean;

/**
 * A response made of a message header, a result code and the verification code.
 */
public class PhoneValidationResponse {
	private HeaderMessage headerMessage;
	/**
	 * The meaning of the values is not defined in this class.
	 */
	private int result;
	private int iverifyNum;
	private int reserved;

	/**
	 * @return the headerMessage
	 */
	public HeaderMessage getHeaderMessage() {
		return headerMessage;
	}

	/**
	 * @param headerMessage
	 *            the headerMessage to set
	 */
	public void setHeaderMessage(HeaderMessage headerMessage) {
		this.headerMessage = headerMessage;
	}

	/**
	 * @return the result
	 */
	public int getResult() {
		return result;
	}

	/**
	 * @param result
	 *            the result to set
	 */
	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * @return the iverifyNum
	 */
	public int getIverifyNum() {
		return iverifyNum;
	}

	/**
	 * @param iverifyNum
	 *            the iverifyNum to set
	 */
	public void setIverifyNum(int iverifyNum) {
		this.iverifyNum = iverifyNum;
	}

	/**
	 * @return the reserved
	 */
	public int getReserved() {
		return reserved;
	}

	/**
	 * @param reserved
	 *            the reserved to set
	 */
	public void setReserved(int reserved) {
		this.reserved = reserved;
	}

	@Override
	public String toString() {
		// The header is printed with its default Object text, because HeaderMessage does not
		// override toString.
		return "PhoneValidationResponse [headerMessage=" + headerMessage + ", result=" + result + ", iverifyNum="
				+ iverifyNum + ", reserved=" + reserved + "]";
	}

}
