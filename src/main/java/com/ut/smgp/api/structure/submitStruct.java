/*
 * Describes one outgoing submit message. Each field has a plain getter and setter plus a _byte
 * getter that gives its wire form, either one byte cast from an int or a fixed-width byte array
 * requested from the function helper. getSubmitLength adds those widths to the variable
 * destination and content parts to size the message body; msgId is kept alongside but counts
 * toward no length.
 */
package com.ut.smgp.api.structure;

import com.ut.smgp.api.function.function;

public class submitStruct {

  /**
   * Each instance builds its own function helper, used only for the fixed-width conversions below.
   */
  private function fun = new function();
	// 信息类型
  // 信息类型:
  // 00：短信发送
  // 01：彩信文件通知
  // 02：彩信回送
  // 03：铃声文件通知
  // 04：铃声回送
  // 11：打包短信
  // 12：长短信
  // 13：图片短信文件
  // 14：OTA文件短信
  // 15: REPORT消息
	private int msgType  = 0 ;
	// 是否需要状态报告
	// 0：不需要
	// 1：需要
	private int needReport  = 0 ;//byte
	// 信息级别:1～9
	private int prioprity  = 5 ;//byte
	// 业务代码，由SP定义
	private String serviceId = "";
	// 计费用户类型字段
	// 0：对目的终端计费
	// 1：对源终端计费
	// 2：对SP计费
	// 3：表示本字段无效，对谁计费参见Fee_terminal_Id字段。
	private String feeType = "";
	// 资费类别
	private String feeCode = "";
	// 资费
	private String fixedFee = "";
	// 3  上行或下行用户返回的消息
	// 4  自定义格式消息
	// 5  彩信
	// 15 自定义格式消息
	private int msgFormat;// byte
	// 存活有效期
	private String validTime = "";
	// 定时发送时间
	private String atTime = "";
	// 短信息发送方号码.
	// 使用全号码
	private String srcTermId = "";
	// 计费用户号码
	private String chargeTermId = "";
	// 短信接收方号码个数
	private int destTermIdCount = 0;//byte;// 目的终端个数
	// 接收号码
	private String[] destTermId;
	// 消息长度
	private int msgLength = 0;//是一个字节数
	// 消息内容
	private byte[] msgContent;
	// 保留字段
	private String reserve = "";
	// 消息流水号
	private String msgId;
	public int getMsgType() {
		return msgType;
	}

	public byte getMsgType_byte() {
		// The casting getters keep only the low eight bits: a value of 200 becomes (byte) -56,
		// whose bits still read as 200 when treated as unsigned.
		return (byte) msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getNeedReport() {
		return needReport;
	}

	public byte getNeedReport_byte() {
		return (byte) needReport;
	}

	public void setNeedReport(int needReport) {
		this.needReport = needReport;
	}

	public int getPrioprity() {
		return prioprity;
	}

	public byte getPrioprity_byte() {
		return (byte) prioprity;
	}

	public void setPrioprity(int prioprity) {
		this.prioprity = prioprity;
	}

	public String getServiceId() {
		return serviceId;
	}

	public byte[] getServiceId_byte() {
		return fun.getBytes(serviceId, 10);
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getFeeType() {
		return feeType;
	}

	public byte[] getFeeType_byte() {
		return fun.getBytes(feeType, 2);
	}

	public void setFeeType(String feeType) {
		this.feeType = feeType;
	}

	public String getFeeCode() {
		return feeCode;
	}

	public byte[] getFeeCode_byte() {
		return fun.getBytes(feeCode, 6);
	}

	public void setFeeCode(String feeCode) {
		this.feeCode = feeCode;
	}

	public String getFixedFee() {
		return fixedFee;
	}

	public byte[] getFixedFee_byte() {
		return fun.getBytes(fixedFee, 6);
	}

	public void setFixedFee(String fixedFee) {
		this.fixedFee = fixedFee;
	}

	public int getMsgFormat() {
		return msgFormat;
	}

	public byte getMsgFormat_byte() {
		return (byte) msgFormat;
	}

	public void setMsgFormat(int msgFormat) {
		this.msgFormat = msgFormat;
	}

	  public String getValidTime() {
		return validTime;
	}

	public byte[] getValidTime_byte() {
		return fun.getBytes(validTime, 17);
	}

	public void setValidTime(String validTime) {
		this.validTime = validTime;
	}

	public String getAtTime() {
		return atTime;
	}

	public byte[] getAtTime_byte() {
		return fun.getBytes(atTime, 17);
	}

	public void setAtTime(String atTime) {
		this.atTime = atTime;
	}

	public String getSrcTermId() {
		return srcTermId;
	}

	public byte[] getSrcTermId_byte() {
		return fun.getBytes(srcTermId, 21);
	}

	public void setSrcTermId(String srcTermId) {
		this.srcTermId = srcTermId;
	}

	public String getChargeTermId() {
		return chargeTermId;
	}

	public byte[] getChargeTermId_byte() {
		return fun.getBytes(chargeTermId, 21);
	}

	public void setChargeTermId(String chargeTermId) {
		this.chargeTermId = chargeTermId;
	}

	public int getDestTermIdCount() {
		return destTermIdCount;
	}

	public byte getDestTermIdCount_byte() {
		return (byte) destTermIdCount;
	}

	public void setDestTermIdCount(int destTermIdCount) {
		this.destTermIdCount = destTermIdCount;
	}

	public String[] getDestTermId() {
		return destTermId;
	}
	public byte[] getDestTermId_byte() {
		// The whole destTermId array is converted in one call with width 21; getSubmitLength
		// measures the returned array rather than adding a constant for it.
		return fun.getBytes(destTermId, 21);
	}

	public void setDestTermId(String[] destTermId) {
		this.destTermId = destTermId;
	}

	public int getMsgLength() {
		return msgLength;
	}

	public byte getMsgLength_byte() {
		// One byte carries the content length, so only values up to 255 survive the cast
		// unchanged.
		return (byte)msgLength;
	}

	public void setMsgLength(int msgLength) {
		this.msgLength = msgLength;
	}

	public byte[] getMsgContent() {
		return msgContent;
	}

	public byte[] getMsgContent_byte() {
		// Returns the stored array itself, not a copy, so later changes by the caller alter what
		// getSubmitLength counts.
		return msgContent;
	}

	public void setMsgContent(byte[] msgContent) {
		this.msgContent = msgContent;
	}

	public String getReserve() {
		return reserve;
	}

	public byte[] getReserve_byte() {
		return fun.getBytes(reserve, 8);
	}

	public void setReserve(String reserve) {
		this.reserve = reserve;
	}

	// 固定字段长度 + 接收号码 + 消息长度字节 + 消息内容 + 保留字段
	public int getSubmitLength(){
    // 105 is the sum of the fixed-width fields: 1 each for msgType, needReport and prioprity, 10
    // serviceId, 2 feeType, 6 feeCode, 6 fixedFee, 1 msgFormat, 17 validTime, 17 atTime, 21
    // srcTermId, 21 chargeTermId and 1 destTermIdCount. Then come the destination bytes, 1 length
    // byte, the content and 8 reserve bytes; for example 42 destination bytes and 70 content bytes
    // give 105 + 42 + 1 + 70 + 8 = 226. msgContent must be set first, since its length is read
    // here.
    int i = 0;
    i += 105;
    i += getDestTermId_byte().length;
    i += 1;
    i += getMsgContent_byte().length;
    i += 8;
    return i;
	}
	
	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
