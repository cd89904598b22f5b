/*
 * Plain holder for one Deliver from the gateway, filled field by field by the client and read by
 * callers such as SmgpExample and SMGPTest. It does no checking.
 */
package com.ut.smgp.api.structure;

/**
 * One Deliver packet received from the SMGW: a message or a status report.
 */
public class deliverStruct {

	/**
	 * Header values; the stub writes the length as 12 plus the body length, followed by the
	 * request and sequence ids.
	 */
	private int packageLength;
	private int requestId;
	private int sequenceId;
	private byte[] msgId;
	/**
	 * 1 marks a status report, whose content the tests read as text beginning with id: and the
	 * submit's MsgId; other values mark a message.
	 */
	private int isReport;
	private int msgFormat;
	private byte[] recvTime;
	/**
	 * Byte arrays from fixed-width fields; callers decode them and trim the NUL padding.
	 */
	private byte[] srcTermId;
	private byte[] destTermId;
	private int msgLength;
	private byte[] msgContent;
	private byte[] reserve;
	public int getPackageLength() {
		return packageLength;
	}
	public void setPackageLength(int packageLength) {
		this.packageLength = packageLength;
	}
	public int getRequestId() {
		return requestId;
	}
	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}
	public int getSequenceId() {
		return sequenceId;
	}
	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}
	public byte[] getMsgId() {
		return msgId;
	}
	public void setMsgId(byte[] msgId) {
		this.msgId = msgId;
	}
	public int getIsReport() {
		return isReport;
	}
	public void setIsReport(int isReport) {
		this.isReport = isReport;
	}
	public int getMsgFormat() {
		return msgFormat;
	}
	public void setMsgFormat(int msgFormat) {
		this.msgFormat = msgFormat;
	}
	public byte[] getRecvTime() {
		return recvTime;
	}
	public void setRecvTime(byte[] recvTime) {
		this.recvTime = recvTime;
	}
	public byte[] getSrcTermId() {
		return srcTermId;
	}
	public void setSrcTermId(byte[] srcTermId) {
		this.srcTermId = srcTermId;
	}
	public byte[] getDestTermId() {
		return destTermId;
	}
	public void setDestTermId(byte[] destTermId) {
		this.destTermId = destTermId;
	}
	public int getMsgLength() {
		return msgLength;
	}
	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}
	public byte[] getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(byte[] msgContent) {
		this.msgContent = msgContent;
	}
	public byte[] getReserve() {
		return reserve;
	}
	public void setReserve(byte[] reserve) {
		this.reserve = reserve;
	}
}
