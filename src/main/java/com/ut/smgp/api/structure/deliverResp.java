package com.ut.smgp.api.structure;

/**
 * 接收短信内容实体
 */
public final class deliverResp{
	/**
	 * 消息流水号
	 */
	public String sMsgID;
	/**
	 * 信息等级
	 */
	public byte nMsgLevel;
	/**
	 * 业务类型.是数字、字母和符号的组合
	 */
	public  byte[] sServiceID ;
	/**
	 * 信息格式 取值：0-15
	 */
	public byte nMsgFormat;
	/**
	 * 短信发送方的号码
	 */
	public  byte[] sSrcTermID ;
	/**
	 * 短信接收方号码
	 */
	public  byte[] sDestTermID ;
	/**
	 * GSM协议类型
	 */
	public byte cTpPid;
	/**
	 * GSM协议类型
	 */
	public byte cTpUdhi;
	/**
	 * 是否状态报告
	 * 0：非状态报告
	 * 1：状态报告
	 */
	public byte nIsReply;
	/**
	 * 消息长度
	 */
	public int nMsgLen ;
	/**
	 * 消息内容
	 */
	public  byte[] sMsgContent ;

	/**
	 * Preallocates fixed-width buffers: 10 bytes for the service id, 21 for each terminal id and
	 * 160 for content. sMsgID starts empty.
	 */
	public deliverResp(){
       
		sMsgID = new String();
		sServiceID = new byte[10];
		sSrcTermID = new byte[21];
		sDestTermID = new byte[21];
		sMsgContent = new byte[160];
	}
}
