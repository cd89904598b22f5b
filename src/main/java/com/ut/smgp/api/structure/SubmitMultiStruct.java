package com.ut.smgp.api.structure;

public class SubmitMultiStruct {

  //请求头
  public SMGPHeadStruct head;
  //short messageID
  public byte[] msgId ;
  //系统当前拥塞状态
  public byte[] congestionState;
  //临时存放返回的消息体
  public byte[] body;

  /**
   * Stays -2 until a result is stored, so an unset result is distinguishable from 0.
   */
  public int result = -2;
}
