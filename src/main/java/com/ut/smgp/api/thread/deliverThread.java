/*
 * Receiver that reads incoming deliver messages into the shared deliverQueue while holding
 * deliverLock. Each outer pass takes the lock and calls cycleReceive until a read returns nonzero,
 * ctl becomes 1, or the window set by setTimeOut runs out; ctl 3 makes it release the lock and
 * wake waiters. The socket is fetched from activeTestThread.getConnection on every read, so a
 * reconnect made there is used next time.
 */
package com.ut.smgp.api.thread;

import com.ut.smgp.api.logic.socketLogic;
import com.ut.smgp.api.structure.deliverVector;
import com.ut.smgp.api.structure.initStruct;
import com.ut.smgp.api.structure.socketStruct;

/**
 * Deliver接收线程
 */
public class deliverThread extends Thread{
	/**
	 * 间隔时间
	 */
	private int cycle;
	private socketStruct socket;
	/**
	 * socket发送类
	 */
	private socketLogic send;
	/**
	 * 初始化参数实体
	 */
	private initStruct init;
	/**
	 * 链接关闭标识
	 */
	private volatile int ctl;
	/**
	 * Deliver缓存队列
	 */
	private deliverVector deliverQueue;
	/**
	 * 访问锁
	 */
	private String deliverLock;
	/**
	 * 链接测试线程
	 */
	private activeTestThread active;
	/**
	 * 发送请求等待时间
	 */
	private volatile int timeout;
	private  double startTime;

	/**
	 * Also restarts the window clock, so the new limit counts from this call.
	 */
	public void setTimeOut( int timeout ){
		this.timeout = timeout;
		startTime = System.currentTimeMillis();
	}
	public deliverThread( activeTestThread active, initStruct init,
	                      deliverVector deliverQueue, String deliverLock ) {
		this.send = new socketLogic();
		this.cycle = init.getReceiveCycle() * 1000;
		this.init = init;
		this.deliverQueue = deliverQueue;
		this.deliverLock = deliverLock;
		this.active = active;
	}

	public void setCtl( int ctl ) {
		this.ctl = ctl;
	}

	public void run() {
		while ( ctl != 1 ) {
			// A caller waiting in SMGPDeliver (ctl 3) is woken and takes deliverLock before the next
			// window; its interrupt, left over from a socket read, must not cut this pause short.
			if ( ctl == 3 ) {
				Thread.interrupted();
				synchronized ( deliverLock ) {
					deliverLock.notifyAll();
				}
				try {
					Thread.sleep( 50 );
				} catch ( InterruptedException e ) {
				}
			}
			startTime = System.currentTimeMillis();
			synchronized ( this.deliverLock ) {
				while ( true ) {
					// With no socket, the thread waits 36 seconds while still holding the lock,
					// unless ctl 3 asks it to let go.
					if ( active.getConnection().socket == null ) {
						if ( ctl == 3 ) {
							break;
						}
						try {
							Thread.sleep( 36000 );
						} catch ( InterruptedException e ) {
						}
					}
					if ( ctl == 1 ) {
						break;
					}
					int result = send.cycleReceive( active.getConnection(), deliverQueue );
					if ( result != 0 ) {
						break;
					}
					// A timeout of 0 means no window: receiving continues under the lock until a
					// read returns nonzero or ctl becomes 1.
					if ( timeout == 0 ) {
						continue;
					}
					int delayTime = ( int ) ( System.currentTimeMillis() - startTime );
					if ( delayTime > timeout ) {
						break;
					}
					// Reached only when timeout exceeds a billion ms; restarting the clock keeps
					// the int cast of the elapsed time from wrapping past 2147483647 into negative
					// values.
					if ( delayTime > 1000000000 ) {
						startTime = System.currentTimeMillis();
					}
				}
			}
		}
	}
}
