/*
 * Holds one protocol frame. It has four header values (encryption type, encryption version and two
 * reserved values), an opcode that picks the kind of packet, and the JSON body as a String. The
 * header values are ints with no range checks, and every setter overwrites its field directly. The
 * handlers read the body through getMessageJson.
 */
package com.baidu.drapi.drps.common.netty.bo;

public class Packet {
	private int encryptionType;
	private int encryptionVersion;
	/**
	 * Because the one constructor sets every field, these zero initializers are always replaced by
	 * the constructor arguments.
	 */
	private int reservedByte1 = 0x00;
	private int reservedByte2 = 0x00;
	private int opcode;//0x00--COMMAND  0x01--MESSAGE  0x02--HEARTBEAT  0x03--MESSAGE ACK
	private String messageJson;
    

	
	public Packet(int encryptionType, int encryptionVersion,
			int reservedByte1, int reservedByte2, int opcode, String bodyBuffer) {
		super();
		this.encryptionType = encryptionType;
		this.encryptionVersion = encryptionVersion;
		this.reservedByte1 = reservedByte1;
		this.reservedByte2 = reservedByte2;
		this.opcode = opcode;
		// Despite its name, bodyBuffer is already the decoded JSON text, stored here as
		// messageJson.
		this.messageJson = bodyBuffer;
	}

	public int getEncryptionType() {
		return encryptionType;
	}

	public void setEncryptionType(int encryptionType) {
		this.encryptionType = encryptionType;
	}

	public int getEncryptionVersion() {
		return encryptionVersion;
	}

	public void setEncryptionVersion(int encryptionVersion) {
		this.encryptionVersion = encryptionVersion;
	}

	public int getReservedByte1() {
		return reservedByte1;
	}

	public void setReservedByte1(int reservedByte1) {
		this.reservedByte1 = reservedByte1;
	}

	public int getReservedByte2() {
		return reservedByte2;
	}

	public void setReservedByte2(int reservedByte2) {
		this.reservedByte2 = reservedByte2;
	}

	public int getOpcode() {
		return opcode;
	}

	public void setOpcode(int opcode) {
		this.opcode = opcode;
	}


	public String getMessageJson() {
		return messageJson;
	}

	public void setMessageJson(String messageJson) {
		this.messageJson = messageJson;
	}

	@Override
	public String toString() {
		// Includes the whole body, so the output grows with message size.
		return "Packet [encryptionType=" + encryptionType
				+ ", encryptionVersion=" + encryptionVersion
				+ ", reservedByte1=" + reservedByte1 + ", reservedByte2="
				+ reservedByte2 + ", opcode=" + opcode + ", messageJson="
				+ messageJson + "]";
	}

	
	
}
