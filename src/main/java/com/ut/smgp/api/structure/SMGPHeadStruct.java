package com.ut.smgp.api.structure;

/**
 * SMGP包头协议结构
 */
public class SMGPHeadStruct {
    /**
     * header中的包长度
     */
    public  int packageSize ;
    /**
     * 请求、响应类型
     */
    public  int requestId ;
    /**
     * 请求、响应序号
     */
    public  int sequenceId ;
}
