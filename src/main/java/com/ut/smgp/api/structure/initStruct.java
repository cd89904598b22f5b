/*
 * Carries the connection and login settings for the gateway client: account, shared key, client
 * and server addresses, retry and timeout values, keep-alive and receive intervals, and service
 * mode. The constructor fills defaults, callers set fields one by one, and init copies every field
 * from another instance so one object can be refreshed in place. activeTestThread reads the server
 * address and activeTestCycle, and deliverThread reads receiveCycle.
 */
package com.ut.smgp.api.structure;

/**
 * 初始化配置参数实体
 */
public class initStruct {

	//账号
	private String cpId;
	//认证密钥
  private String cpShareKey;
  //客户端IP地址
  private String clientIp;
  //发送失败重试次数
  private int submitRetry;
  //发送请求超时时间
  private int requestTimeOut;
  //短信网关IP
  private String serverIp;
	//短信网关Port
  private int serverPort;
  //客户认证模式
  private int loginMode;
  //链接测试间隔
  private int activeTestCycle;
  //接收间隔，单位秒
  private int receiveCycle;
  //服务模式
  private int serviceMode;
	public String getCpId() {
		return cpId;
	}
	public void setCpId(String cpId) {
		this.cpId = cpId;
	}
	public String getCpShareKey() {
		return cpShareKey;
	}
	public void setCpShareKey(String cpShareKey) {
		this.cpShareKey = cpShareKey;
	}
	public String getClientIp() {
		return clientIp;
	}
	public void setClientIp(String clientIp) {
		this.clientIp = clientIp;
	}
	public int getSubmitRetry() {
		return submitRetry;
	}
	public void setSubmitRetry(int submitRetry) {
		this.submitRetry = submitRetry;
	}
	public int getRequestTimeOut() {
		return requestTimeOut;
	}
	public void setRequestTimeOut(int requestTimeOut) {
		this.requestTimeOut = requestTimeOut;
	}
	public String getServerIp() {
		return serverIp;
	}
	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}
	public int getServerPort() {
		return serverPort;
	}
	
	public void setServerPort(int serverPort) {
		this.serverPort = serverPort;
	}
	public int getLoginMode() {
		return loginMode;
	}
	public void setLoginMode(int loginMode) {
		this.loginMode = loginMode;
	}
	public int getActiveTestCycle() {
		return activeTestCycle;
	}
	/**
	 * activeTestThread passes this value straight to Thread.sleep, so it is in milliseconds,
	 * unlike receiveCycle, which deliverThread multiplies by 1000.
	 */
	public void setActiveTestCycle(int activeTestCycle) {
		this.activeTestCycle = activeTestCycle;
	}
	public int getReceiveCycle() {
		return receiveCycle;
	}
	public void setReceiveCycle(int receiveCycle) {
		this.receiveCycle = receiveCycle;
	}
	public int getServiceMode(){
		return this.serviceMode;
	}
	public void setServiceMode(int serviceMode){
	  this.serviceMode = serviceMode;
	}
	/**
	 * Numeric settings start at -1 and strings at empty, except receiveCycle, which defaults to 6
	 * seconds (6000 ms once deliverThread multiplies it); serviceMode keeps the Java default of 0.
	 */
	public  initStruct(){
		cpId = "";
		cpShareKey = "";
		clientIp = "";
		submitRetry = -1;
		requestTimeOut = -1;
    serverIp = "";
    serverPort = -1;
    loginMode = -1;
    activeTestCycle = -1;
    receiveCycle = 6;
  }
  /**
   * Overwrites all eleven fields from the argument, so code already holding this object sees the
   * new values without the reference being swapped.
   */
  public void init( initStruct init ) {
    this.cpId = init.getCpId();
    this.cpShareKey = init.getCpShareKey();
    this.clientIp = init.getClientIp();
    this.submitRetry = init.getSubmitRetry();
    this.requestTimeOut = init.getRequestTimeOut();
    this.serverIp = init.getServerIp();
    this.serverPort = init.getServerPort();
    this.loginMode = init.getLoginMode();
    this.activeTestCycle = init.getActiveTestCycle();
    this.receiveCycle = init.getReceiveCycle();
    this.serviceMode = init.getServiceMode();
  }
}
