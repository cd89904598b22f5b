/*
 * Keep-alive loop for one gateway connection. Until ctl is set to 1, each pass runs an active test
 * over the shared socketStruct and, when it and two retries all fail, opens a fresh socket to the
 * configured server and logs in again through smgpLogic, then sleeps for the configured cycle. The
 * socketStruct is changed in place, so deliverThread, which reads it through getConnection, picks
 * up the new socket.
 */
package com.ut.smgp.api.thread;

import com.ut.smgp.api.configure.configure;
import com.ut.smgp.api.logic.smgpLogic;
import com.ut.smgp.api.logic.socketLogic;
import com.ut.smgp.api.structure.deliverVector;
import com.ut.smgp.api.structure.initStruct;
import com.ut.smgp.api.structure.socketStruct;

import java.net.Socket;

/**
 * 链接测试线程，链接失效时重新连接并登录
 */
public class activeTestThread extends Thread{
  /**
   * 链接测试时间间隔
   */
  private int cycle;
  private socketStruct socket;
  private deliverVector deliverQueue;
  /**
   * socket发送类
   */
  socketLogic send;
  /**
   * socket关闭标识
   */
  private volatile int ctl;
  
  private int type;
  /**
   * socket发送属性
   */
  private int timeout;
  /**
   * 初始化系统参数
   */
  initStruct init;
  
  /**
   * cycle is read from the init argument.
   */
  public activeTestThread( socketStruct socket, initStruct init , deliverVector deliverQueue ,int type ){
    send = new socketLogic();
    // Passed straight to Thread.sleep, so the init value is taken as milliseconds.
    cycle = init.getActiveTestCycle();
    this.socket = socket;
    this.init = init;
    this.deliverQueue = deliverQueue;
    this.type = type;
  }
  
  public socketStruct getConnection(){
    return socket;
  }
  public void setSocket( socketStruct socket ){
    this.socket = socket;
  }
  /**
   * ctl is volatile so a stop set from another thread is seen, but it is checked only once per
   * pass, so stopping can take up to one sleep.
   */
  public void setCtl( int ctl ){
    this.ctl = ctl;
  }
  public void run(){
    while(ctl != 1 ){
      int result = send.activeTest( socket, 1, configure.SOCKET_SO_TIMEOUT , deliverQueue, type );
      if( result != 0 ){
        result = 1;
        // Up to two more attempts; any success clears the failure and skips reconnecting, so three
        // straight failures are needed before a reconnect.
        for( int i=0; i<2; i++ ){
          int retry = send.activeTest( socket, 1, configure.SOCKET_SO_TIMEOUT, deliverQueue , type );
          if( retry == 0 ){
            result = 0;
            break;
          }
        }
        if( result == 1 )
        {
          smgpLogic smgp = new smgpLogic();
          try{
          socket.socket = new Socket( init.getServerIp(), init.getServerPort());
          socket.socket.setSoTimeout( configure.SOCKET_SO_TIMEOUT );
          } catch ( Exception e){
            System.out.println( "activeTestThread:" + e );
          }
          smgp.login( init, socket );
        }
      }
      try{
      Thread.sleep( cycle );
      } catch ( InterruptedException e){
        System.out.println( "activeTestThread:" + e );
      }
    }
  }
}
