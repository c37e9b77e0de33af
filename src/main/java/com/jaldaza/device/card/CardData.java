/*
 * Plain data holder with public, mutable fields and no behaviour, grouped into message header,
 * card, chip card and reader values. A field that is never set keeps the Java default: null for
 * the byte arrays, and 0 for the single bytes type, statusCode, dataFlag, cardType and icResult.
 */
package com.jaldaza.device.card;

/**
 * A reader reply as CardResponseParser takes it apart.
 */
public class CardData {
	// message header
	public byte type;
	public byte[] responseCode;
	public byte statusCode;
	public byte[] dataField;
	public byte[] checksum;
	public byte dataFlag;
	public byte[] dataBody;

	// card
	public byte cardType;
	public byte[] cardNo;
	public byte[] cardNoCipher;
	public byte[] inputCardNo;
	public byte[] pan;
	public byte[] track2;
	public byte[] track3;
	public byte[] trackCipher;
	public byte[] expiryDate;
	public byte[] pin;

	// chip card
	public byte[] icCardSn;
	public byte[] cvm;
	public byte[] field55;
	public byte icResult;
	public byte[] scriptResult;
	public byte[] icResultData;

	// reader
	public byte[] psamNo;
	public byte[] terminalSn;
	public byte[] version;
	public byte[] vendor;
	public byte[] terminalId;
	public byte[] mac;
	public byte[] dataEnc;
	public byte[] random;
	public byte[] userInput;
	public byte[] userAmount;
}
