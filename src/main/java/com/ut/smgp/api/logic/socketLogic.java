/*
 * Runs request and reply exchanges over a shared socket. Each frame is a 12-byte header of
 * packageSize, requestId and sequenceId, optionally followed by a body. send writes frames, and
 * receive reads one frame into a Hashtable keyed "head", "body" and "result". exit, activeTest,
 * submit and submitMulti lock the socketStruct, take a sequence number from socket.seq, send, then
 * call receive until a frame carries the same sequenceId and the sent requestId plus 0x80000000.
 * Any other "ok" frame goes to dealDeliver, which stores it through deliverQueue into the shared
 * deliverVector and writes a 14-byte acknowledgement. cycleReceive drains incoming deliver frames
 * on its own, and receive sets socket.socket to null whenever it closes the connection.
 */
package com.ut.smgp.api.logic;

import com.ut.smgp.api.configure.configure;
import com.ut.smgp.api.function.function;
import com.ut.smgp.api.structure.SMGPHeadStruct;
import com.ut.smgp.api.structure.SubmitMultiStruct;
import com.ut.smgp.api.structure.deliverStruct;
import com.ut.smgp.api.structure.deliverVector;
import com.ut.smgp.api.structure.initStruct;
import com.ut.smgp.api.structure.socketStruct;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.ByteBuffer;
import java.util.Hashtable;

public class socketLogic {
	/**
	 * Builds header bytes in send and reads single body bytes as ints in deliverQueue.
	 */
	private function fun = new function();
	private int error_code = 0;
	private initStruct currentInit = new initStruct();
  public socketLogic() {}

  /**
   * Sends a body-less requestId 6 frame and waits for its reply, handing other "ok" frames to
   * dealDeliver meanwhile; it makes one attempt only, with no retry.
   */
  public int exit(socketStruct socket, int timeout, deliverVector deliverQueue, int type) {
      //定义head
      SMGPHeadStruct head = new SMGPHeadStruct();
      //包长度
      head.packageSize = 12;
      //命令类型
      head.requestId = 6;
      //定义返回值
      int error_code = 0;
      //定义整个体的内容
      byte[] body = new byte[0];
      //锁定socket对象,如果是多线程同用一个socket就必须同步
      synchronized (socket) {
    	  try {
    		  // The wait window is counted in whole seconds from here, while setSoTimeout below
    		  // takes the same timeout value as milliseconds.
    		  int startTime = (int) (System.currentTimeMillis() / 1000); //以秒为单位
    		  //收发数据
    		  //创建序列号
    		  head.sequenceId = socket.seq++;
    		  //socket.seq值已经达到最大值
    		  if (socket.seq == Integer.MAX_VALUE) {
    			  // The sequence number wraps before reaching MAX_VALUE: a header that takes
    			  // MAX_VALUE-1 leaves seq at MAX_VALUE, which is reset so the next header takes
    			  // 1.
    			  socket.seq = 1;
    		  }
    		  //设置收发的超时值
    		  socket.socket.setSoTimeout(timeout);
    		  //创建一个发送流
    		  DataOutputStream dataSend = new DataOutputStream(socket.socket.getOutputStream());
    		  if (send(head, body, dataSend) != 0) {
    			  return configure.ERROR_SEND_FAILED;
    		  }
    		  //发送消息成功则处于等待应答状态
    		  //看接收到的值是否OK并且判断该值是否属于发送head的应答
    		  while ( (int) (System.currentTimeMillis() / 1000) - startTime <= timeout) { //以秒为单位
    			  // A null result means receive has already closed the socket and set
    			  // socket.socket to null.
    			  Hashtable hash = receive(socket);
    			  if (hash == null) {
    				  return configure.ERROR_RECEIVE_FAILED;
    			  }
    			  //接收到值
    			  if (((String) hash.get("result")).equals("ok")) {
    				  //验证接收到的消息头是否为发送消息的应答
    				  SMGPHeadStruct h = (SMGPHeadStruct) hash.get("head");
    				  // With int arithmetic, 6 + 0x80000000 is 0x80000006, so the reply's
    				  // requestId must have the high bit set over the request id and echo its
    				  // sequence number.
    				  if (h.sequenceId == head.sequenceId &&
    				      h.requestId == head.requestId + 0x80000000) {
    					  return 0;
    				  }
    				  else {
    					  //如是deliver消息,则处理存储工作
    					  dealDeliver(socket, hash, deliverQueue, type);
    				  }
    			  }
    			  else { //没有接收到值时
    				  // A "timeout" or "error" result from receive ends the wait at once, without
    				  // using the rest of the window.
    				  return configure.ERROR_SEND_FAILED;
    			  }
    		  }
    		  // The window ended with no reply.
    		  error_code = configure.ERROR_SEND_FAILED;
    	  }
    	  catch (IOException ex) {
    		  System.err.println("socketLogic.exit Failed I/O: " + ex);
    	  	return configure.ERROR_SEND_FAILED;
    	  }
    	  catch (Exception ex) {
    		  // Catches runtime failures such as a null socket.socket left by an earlier receive,
    		  // or a bad cast from the Hashtable.
    		  return configure.ERROR_RECEIVE_FAILED;
    	  }
	}
	// Reached only when the wait window expires with no matching reply and no non-"ok" frame.
	return error_code;
  }

  /**
   * Sends a body-less requestId 4 frame up to timeoutSessions times, each attempt with a fresh
   * sequence number, and returns 0 on the first matching reply; with timeoutSessions 0 nothing is
   * sent and 0 is returned.
   */
  public int activeTest(socketStruct socket, int timeoutSessions, int timeout,
                        deliverVector deliverQueue, int type) {
    //定义head
    SMGPHeadStruct head = new SMGPHeadStruct();
    //包长度
    head.packageSize = 12;
    //命令类型
    head.requestId = 4;
    //定义返回值
    int error_code = 0;
    //定义整个体的内容
    byte[] body = new byte[0];
    //锁定socket对象,如果是多线程同用一个socket就必须同步
    synchronized (socket) {
      try {
        // The breaks below leave only the wait loop, so the next attempt still runs and the last
        // attempt's code is the one returned.
        for (int j = 0; j < timeoutSessions; j++) {
    		  int startTime = (int) (System.currentTimeMillis() / 1000); //以秒为单位
          //收发数据
          //创建序列号
          head.sequenceId = socket.seq++;
          //socket.seq值已经达到最大值
          if (socket.seq == Integer.MAX_VALUE) {
            socket.seq = 1;
          }
          //设置收发的超时值
          socket.socket.setSoTimeout(timeout);
          //创建一个发送流
          DataOutputStream dataSend = new DataOutputStream(socket.socket.getOutputStream());
          if (send(head, body, dataSend) == 0) {
            // Stays 97 when the window ends with no reply.
            error_code = configure.ERROR_SEND_FAILED;
            //发送消息成功则处于等待应答状态
            //看接收到的值是否OK并且判断该值是否属于发送head的应答
            while ( (int) (System.currentTimeMillis() / 1000) - startTime <= timeout) {
            	Hashtable hash = receive(socket);
            	if (hash == null) {
            		error_code = configure.ERROR_RECEIVE_FAILED;
            		// If receive returned null, socket.socket is now null, so the next attempt
            		// throws at setSoTimeout and ends in the generic Exception branch.
            		break;
            	}
            	//接收到值
                if (((String)hash.get("result")).equals("ok")) {
                	//验证接收到的消息头是否为发送消息的应答
                    SMGPHeadStruct h = (SMGPHeadStruct) hash.get("head");
                    if (h.sequenceId == head.sequenceId &&
                        h.requestId == head.requestId + 0x80000000) {
                      return 0;
                    }
                    else {
                      //如是deliver消息,则处理存储工作
                      dealDeliver(socket, hash, deliverQueue, type);
                    }
                }
                else { //没有接收到值时
                  // A timeout result ends this attempt early and the loop resends with a new
                  // sequence number.
                  error_code = configure.ERROR_SEND_FAILED;
                  break;
                }
            }
            //如果超时并且尝试次数少于规定次数,继续发送
          }
          else {
            error_code = configure.ERROR_SEND_FAILED;
          }
        }
      }
      catch (IOException ex) {
    	  System.err.println("socketLogic.activeTest Failed I/O: " + ex);
    	  error_code = configure.ERROR_SEND_FAILED;
      }
      catch (Exception ex) {
    	  System.err.println("socketLogic.activeTest Exception: " + ex);
    	  error_code = configure.ERROR_RECEIVE_FAILED;
      }
    }
    return error_code;
  }

  /**
   * Sends the caller's head and body, renumbering head.sequenceId on each of up to timeoutSessions
   * attempts, and copies the reply's 10-byte message id into msgId when the reply carries a zero
   * result.
   */
  public int submit(SMGPHeadStruct head, byte[] body, socketStruct socket,
                     int timeoutSessions, int timeout, deliverVector deliverQueue,
                     byte[] msgId, int type) {
    int error_code = 0;
    synchronized (socket) {
      try {
    	// Only IOException is caught here, so runtime failures, such as a reply body shorter than
    	// 14 bytes or a null socket.socket, propagate to the caller after the lock is released.
    	for (int j = 0; j < timeoutSessions; j++) {
          //创建序列号
          head.sequenceId = socket.seq++;
          //当前系统时间,以毫秒为单位
          long startTime = System.currentTimeMillis();
          //socket.seq值已经达到最大值
          if (socket.seq == Integer.MAX_VALUE) {
            socket.seq = 1;
          }
          //设置收发的超时值
          socket.socket.setSoTimeout(timeout);
          //创建一个发送流
          DataOutputStream dataSend = new DataOutputStream(socket.socket.getOutputStream());
          // send reports its own code on failure, and that code is kept unless a later attempt
          // changes it.
          int intSend = send(head, body, dataSend);
          if (intSend == 0) {
            // Stays 97 when the window ends with no reply.
            error_code = configure.ERROR_SEND_FAILED;
            //发送消息成功则处于等待应答状态
            //看接收到的值是否OK并且判断该值是否属于发送head的应答
            while ((System.currentTimeMillis() - startTime) <= timeout) {
            	Hashtable hash = receive(socket);
            	if (hash == null) {
            		error_code = configure.ERROR_RECEIVE_FAILED;
            		break;
            	}
            	//验证接收到的消息头是否为发送消息的应答
            	if (((String) hash.get("result")).equals("ok")) {
            		SMGPHeadStruct h = (SMGPHeadStruct) hash.get("head");
            		if (h.sequenceId == head.sequenceId &&
            		    h.requestId == head.requestId + 0x80000000) {
            			// The caller's msgId must hold at least 10 bytes, or the arraycopy below
            			// throws.
            			byte[] dat = (byte[]) hash.get("body");
            			// The reply body holds a 10-byte message id followed by a 4-byte result at
            			// offset 10, high byte first, so it must be at least 14 bytes.
            			int result = ByteBuffer.wrap(dat, 10, 4).getInt();
            			if (result == 0) {
            				System.arraycopy(dat, 0, msgId, 0, 10);
		                    return 0;
		                }
		                else {
		                	// A non-zero result from the server ends this attempt and makes the
		                	// loop resend under a new sequence number while attempts remain; after
		                	// the last attempt that result is returned.
		                	error_code = result;
		                	break;
            			}
            		}
            		else {
		                //如是deliver消息,则处理存储工作
		                dealDeliver(socket, hash, deliverQueue, type);
		            }
            	}
              	else { //没有接收到值时
	                error_code = configure.ERROR_SEND_FAILED;
	                break;
              	}
            }
            //如果超时并且尝试次数少于规定次数,继续发送
          }
          else {
            // The loop still moves on to the next attempt after a failed send.
            error_code = intSend;
          }
        }
      }
      catch (IOException ex) {
    	  // Leaves every remaining attempt unused: any I/O failure ends the whole submit.
    	  System.err.println("socketLogic.submit Failed I/O: " + ex);
    	  error_code = configure.ERROR_SEND_FAILED;
      }
    }
    return error_code;
  }

  /**
   * Sends a batch of frames and gathers their replies, reporting each outcome only through the
   * entry's result and msgId fields; the method returns nothing.
   */
  public void submitMulti(SubmitMultiStruct[] multi, socketStruct socket,
                          int timeoutSessions, int timeout, deliverVector deliverQueue,
                          int type) {
    int error_code = 0;
    //是否需要重发
    boolean blnRetry = false;
    //是否全部发送完毕
    boolean blnSendAll = true;
    boolean blnReceive = true;
    //tag 表示是否所有消息都已得到成功应答
    boolean tag = true ;
    synchronized (socket) {
      try {
    	//当前系统时间,以毫秒为单位
        long startTime = System.currentTimeMillis();
        //设置收发的超时值
        socket.socket.setSoTimeout(timeout);
        //创建一个发送流
        DataOutputStream dataSend = new DataOutputStream(socket.socket.getOutputStream());
	    // There are timeoutSessions+1 rounds, but startTime is set once, so they share one wait
	    // window; once it has passed, later rounds still send but skip the wait loop.
	    for ( int j=0; j<timeoutSessions+1; j++) {
	      // Result codes per entry: -2 means the entry needs a new sequence number, -1 means it
	      // was sent and awaits a reply, and 0 means it was acknowledged; any other value is an
	      // error code and the entry is resent under its old sequence number.
	      for (int i = 0; i < multi.length; i++) {
	        //-1 则为发送成功
	        //0  接收成功
	        if(multi[i].result==-1||multi[i].result==0){
	    	  // Sent and acknowledged entries are skipped, so a round only sends entries that are
	    	  // new or failed.
	    	  continue;
	        }
	        //-2 时更新序列号
	        else if(multi[i].result==-2){
	          //创建序列号
	          multi[i].head.sequenceId = socket.seq++;
	          //socket.seq值已经达到最大值
	          if (socket.seq == Integer.MAX_VALUE) {
	            socket.seq = 1;
	          }
	        }
	        //发送
	        int intSend = send(multi[i].head, multi[i].body, dataSend);
	        if (intSend == 0) {
	          multi[i].result = -1;
	        }
	      }
	      //等待应答,直至超时
	      while ((System.currentTimeMillis() - startTime) <= timeout) {
	          // Each received frame is matched against every entry by sequenceId and reply
	          // requestId.
	          Hashtable hash = receive(socket);
	          if (hash == null) {
	        	  error_code = configure.ERROR_RECEIVE_FAILED;
	        	  break;
	          }
	          //接收到值
	          if (((String)hash.get("result")).equals("ok")) {
	            //验证接收到的消息头是否为发送消息的应答
	            SMGPHeadStruct h = (SMGPHeadStruct) hash.get("head");
	            // blnReceive stays false when no entry matches, which marks the frame as a deliver
	            // to pass on.
	            blnReceive = false;
	            for (int i = 0; i < multi.length; i++) {
	              //符合应答
	              if (h.sequenceId == multi[i].head.sequenceId &&
	                  h.requestId == multi[i].head.requestId + 0x80000000) {
	                blnReceive = true;
	                byte[] dat = (byte[]) hash.get("body");
	                // The reply body is read as a 10-byte message id followed by a big-endian
	                // 4-byte result at offset 10, as in submit.
	                int result = ByteBuffer.wrap(dat, 10, 4).getInt();
	                if (result != 0) {
	                	//只要有一个错误,就认为有错误
	                	error_code = result;
	                	multi[i].result = result;
	                	// Stops scanning the batch after the first failed match; a successful
	                	// match lets the scan continue.
	                	break;
	                }
	                System.arraycopy(dat, 0, multi[i].msgId, 0, 10);
	                multi[i].result = 0;
	              }
	            }
	            if (!blnReceive) {
	              //如是deliver消息,则处理存储工作
	              dealDeliver(socket, hash, deliverQueue, type);
	              continue;
	            }
	            // blnSendAll becomes false if any entry still waits at -1, and blnRetry becomes
	            // true if some entry failed and a round remains (j < timeoutSessions).
	            blnRetry = false;
	            blnSendAll=true;
	            for (int i = 0; i < multi.length; i++) {
	             	//表示尚有信息未得到应答
	          	  if(multi[i].result==-1){
	          		  blnSendAll=false;
	          	  }
	          	  //应答失败的信息
	          	  else if(multi[i].result!=0&&multi[i].result!=-1){
	          		//重发次数未用完,则需重发
	        	  	if(j<timeoutSessions){
	        	   	  blnRetry = true;
	        		}
	          	  }
	            }

	            //全部已得到应答且有需要重发的信息时,进入下一轮发送
	            if (blnRetry&blnSendAll) {
	              // Example: three entries, two acknowledged and one rejected with 5 in round 0,
	              // with timeoutSessions 2; once all three replies are in, the rejected entry is
	              // resent in round 1.
	              tag = false;
	              break;
	            }

	            //全部应答成功则退出
	            tag=true;
	            // All entries must hold 0 to finish early; otherwise the loop keeps waiting for
	            // more frames.
	            for(int i=0;i<multi.length;i++){
	          	  if(multi[i].result!=0){
	          		  tag=false;
	          	  }
	            }
	            if(tag){
	            	break;
	            }
	          }
	          else { //没有接收到值时
	        	  // A timeout or error result ends the wait for this round.
	        	  error_code = configure.ERROR_SEND_FAILED;
	        	  break;
	          }
	        }
	        // tag is false when entries wait for a resend. If the wait loop ends without reaching the
	        // checks above (window over, null, or a non-"ok" result), tag keeps its previous value,
	        // starting at true.
	        if(tag){
	        	break;
	        }
	    }
      }
      catch (IOException ex) {
    	System.err.println("socketLogic.submit Failed I/O: " + ex);
        // Every entry whose result is not -1, acknowledged ones included, is set to
        // ERROR_SEND_FAILED.
        for (int i = 0; i < multi.length; i++) {
	          //未发送成功的信息记为发送错误
	          if (multi[i].result != -1) {
	            multi[i].result = configure.ERROR_SEND_FAILED;
	          }
	    }
      }
    }
    return;
  }

	/**
	 * Only numbers and writes the login frame; it does not lock the socket or read the reply, so
	 * the caller must run receive itself.
	 */
	public int login(SMGPHeadStruct head, byte[] body, socketStruct socket, int timeoutSessions,
			int timeout) {
    	int error_code = 0;
    	
    	try {
    		//创建序列号
    		head.sequenceId = socket.seq++;
    		//socket.seq值已经达到最大值
    		if (socket.seq == Integer.MAX_VALUE) {
    			socket.seq = 1;
    		}
    		//设置收发的超时值
    		socket.socket.setSoTimeout(timeout);
    		//创建一个发送流
    		DataOutputStream dataSend = new DataOutputStream(socket.socket.getOutputStream());
    		// Returns send's code as is: 0 on success.
    		return send(head, body, dataSend);
    	}
    	catch (IOException ex) {
    		System.err.println("socketLogic.login Failed I/O: " + ex);
    		return configure.ERROR_SEND_FAILED;
    	}
    	catch (Exception ex) {
    		return configure.ERROR_RECEIVE_FAILED;
    	}
	}

	/**
	 * Writes the 12-byte header, then packageSize-12 body bytes, then flushes; for example,
	 * packageSize 26 writes a 14-byte body.
	 */
	public int send(SMGPHeadStruct head, byte[] body, DataOutputStream dataSend) {
    	try {
          int bodyLength = head.packageSize - 12;
    	  byte[] headBytes = fun.head2Byte(head);
          dataSend.write(headBytes, 0, 12);

          // A null body or packageSize 12 writes the header alone; a body shorter than
          // packageSize-12 throws and gives ERROR_SEND_FAILED.
          if (bodyLength > 0 && body != null) {
            dataSend.write(body, 0, bodyLength);
          }
          dataSend.flush();
    	  return 0;
		}
		catch (InterruptedIOException e) {
			System.err.println("socketLogic.timeout receive timeout: " + e);
			// Each failure type maps to its own code, so callers can tell a write timeout from a
			// broken connection.
			return configure.SOCKET_SO_TIMEOUT;
		}
		catch (IOException ex) {
			System.err.println("socketLogic.send Failed I/O: " + ex);
			return configure.ERROR_CONNECT_FAILED;
		}
		catch (Exception ex) {
			System.err.println("socketLogic.send Exception: " + ex);
			return configure.ERROR_SEND_FAILED;
		}
	}

	/**
	 * Only requestId 3 is acknowledged; other requests give 22 with no reply. With type 0, a
	 * sending link, the message is acknowledged without being queued. Otherwise it is acknowledged
	 * only if deliverQueue stored it, so a full queue leaves it unanswered. Runs inside the
	 * caller's lock.
	 */
	public int dealDeliver(socketStruct socket, Hashtable hash, deliverVector deliverQueue,
            int type) {
		int error_code = 0;
		try {
			SMGPHeadStruct head = (SMGPHeadStruct) hash.get("head");
		    if (head.requestId == 3) {
		    	if (((String) hash.get("result")).equals("ok")) {
		    		if (type == 0 ||
		    		    (type != 0 && deliverQueue(head, (byte[]) hash.get("body"), deliverQueue))) {
		    			//deliver应答
		    			head.requestId = 0x80000003;
		    			// The received head object is reused, so the acknowledgement keeps the
		    			// deliver's sequenceId and has a 14-byte body.
		    			head.packageSize = 12 + 14;
		    			//正文长度
		    			byte[] body = new byte[14];
		    			// The first 10 bytes echo the deliver's message id, and the next four
		    			// bytes form a big-endian value: 0x80000000 when type is 0, and 0
		    			// otherwise.
		    			System.arraycopy( (byte[]) hash.get("body"), 0, body, 0, 10);
		    			body[10] = 0;
		    			if (type == 0) {
		                  body[10] = (byte) 0x80;
		                 }
		                body[11] = 0;
		                body[12] = 0;
		                body[13] = 0;
		                //创建一个发送流
		                DataOutputStream dataSend = new DataOutputStream(socket.socket.
		                    getOutputStream());
		                // send's return value is ignored, so a failed acknowledgement still gives
		                // 0.
		                send(head, body, dataSend);
		    		}
		    	}
		    	else {
		    		error_code = configure.ERROR_RECEIVE_FAILED;
		    	}
		    }
		    else {
		    	error_code = configure.ERROR_RECEIVE_FAILED;
		    }
		}
		catch (InterruptedIOException e) {
		}
		catch (IOException ex) {
			error_code = configure.ERROR_RECEIVE_FAILED;
			System.err.println("socketLogic.dealDeliver Failed I/O: " + ex);
		}
		catch (Exception ex) {
			error_code = configure.ERROR_RECEIVE_FAILED;
			System.err.println("socketLogic.dealDeliver Exception: " + ex);
		}
		return error_code;
  }
	
  	/**
   	 * 循环接收deliver消息并应答,返回已接收的条数,出错时返回22
   	 * @param socket
   	 * @param deliverQueue
   	 * @return
   	 */
  	public int cycleReceive(socketStruct socket, deliverVector deliverQueue) {
		int receiveTotal = 0;
		int error_code = 0;
		// The 900 ms budget below is counted from here, across all frames read in this call.
		long startTime = System.currentTimeMillis();
  		for(;;){
  			//每次接收时锁定socket
  			synchronized(socket){
				try {
                    // Each frame is read under the lock, so other threads can use the socket
                    // between frames.
                    socket.socket.setSoTimeout(configure.SOCKET_RECEIVE_TIMEOUT);
                    Hashtable hash = receive(socket);
                    if (hash == null) {
                    	error_code = configure.ERROR_RECEIVE_FAILED;
                    	return error_code;
                    }

                    // A timeout inside receive comes back as result "timeout" with a zero header,
                    // which fails the deliver check below and returns the count so far.
                    SMGPHeadStruct head = (SMGPHeadStruct) hash.get("head");
                    //只处理deliver消息
                    if (head.requestId != 3 ||
                    	!((String)hash.get("result")).equals("ok")) {
                    	// Any frame that is not a deliver is consumed and dropped; the count is
                    	// returned, not an error code.
                    	error_code = configure.ERROR_RECEIVE_FAILED;
                    	return receiveTotal;
                    }

                    // A message the queue rejects is not acknowledged and not counted, and it does
                    // not trigger the 900 ms check.
                    if (deliverQueue(head, (byte[]) hash.get("body"), deliverQueue)) {
	                    head.requestId = 0x80000003;
	                    head.packageSize = 12 + 14;
	                    //正文长度
	                    byte[] body = new byte[14];
	                    System.arraycopy( (byte[]) hash.get("body"), 0, body, 0, 10);
	                    body[10] = 0;
	                    body[11] = 0;
	                    body[12] = 0;
	                    body[13] = 0;
	                    //创建一个发送流
	                    DataOutputStream dataSend = new DataOutputStream(socket.socket.
	                        getOutputStream());
	                    send(head, body, dataSend);
	                    receiveTotal++;
	                    // Stops after more than 900 ms, checked only after a stored message, so a
	                    // steady stream cannot hold the lock loop forever.
	                    if (System.currentTimeMillis()-startTime > 900) {
	                    	return receiveTotal;
	                    }
                    }
				}
                //没有读到数据,超时
                catch (InterruptedIOException e) {
                    // A timeout thrown past receive also just ends the batch with the count.
                    return receiveTotal;
                }
                catch (IOException ex) {
                    System.err.println("socketLogic.cycleDeliver Failed I/O: " + ex);
                    return configure.ERROR_RECEIVE_FAILED;
                }
                catch (Exception ex) {
                    System.err.
                        println(
                            "socketLogic.cycleReceive(socketStruct socket,deliverVector deliverQueue) eXCEPTION: " +
                            ex);
                    return configure.ERROR_RECEIVE_FAILED;
                }
            }
        }
	}

	/**
	 * 处理接收到的消息
	 * @param head 消息包的头
	 * @param deliverQueue 传递的处理参数
	 */
	public boolean deliverQueue(SMGPHeadStruct head, byte[] body, deliverVector deliverQueue) {
		//生成deliverQueue Vector
		//如果存储成功则返回true
		boolean result = true;
	    
	    try {
	    	// Parses the body at fixed offsets: msgId 0-9, isReport 10, msgFormat 11, recvTime
	    	// 12-25, srcTermId 26-46, destTermId 47-67, msgLength 68, and then the content and 8
	    	// reserve bytes.
	    	deliverStruct deliver = new deliverStruct();
	        deliver.setPackageLength(head.packageSize);
	        deliver.setRequestId(head.requestId);
	        deliver.setSequenceId(head.sequenceId);
	 		
	        int k = 0;
	        byte[] msgId = new byte[10];
	        System.arraycopy(body, k, msgId, 0, 10);
			deliver.setMsgId(msgId);
			k += 10;

		    deliver.setIsReport(fun.byte2Int(body[k]));
		    k++;
		    deliver.setMsgFormat(fun.byte2Int(body[k]));
		    k++;

		    byte[] recvTime = new byte[14];
		    System.arraycopy(body, k, recvTime, 0, 14);
		    deliver.setRecvTime(recvTime);
		    k += 14;
		    
		    //生成SrcTermId
		    byte[] srcTermId = new byte[21];
		    System.arraycopy(body, k, srcTermId, 0, 21);
		    deliver.setSrcTermId(srcTermId);
		    k += 21;

		    //destTermId
		    byte[] destTermId = new byte[21];
		    System.arraycopy(body, k, destTermId, 0, 21);
		    deliver.setDestTermId(destTermId);
		    k += 21;

			//msgLength
			deliver.setMsgLength(fun.byte2Int(body[k]));
			k++;

			// Example: msgLength 5 puts the content at 69-73 and the reserve at 74-81, so the body
			// needs 82 bytes; a shorter body throws and the method returns false.
			byte[] msgContent = new byte[deliver.getMsgLength()];
			System.arraycopy(body, k, msgContent, 0, msgContent.length);
			deliver.setMsgContent(msgContent);
			k += deliver.getMsgLength();

			byte[] reserve = new byte[8];
			System.arraycopy(body, k, reserve, 0, 8);
			deliver.setReserve(reserve);
			k += 8;
		    
			//如果队列满则丢弃
			synchronized(deliverQueue){
				// The size check and the add happen under the queue's own lock, so concurrent
				// callers cannot both pass a full check; QUEUE_DELIVER_MAX 0 means there is no
				// limit.
				if (configure.QUEUE_DELIVER_MAX != 0) {
					if (deliverQueue.size()>= configure.QUEUE_DELIVER_MAX) {
						result = false;
					}
					else{
						deliverQueue.add(deliver);
					}
				}
				else{
					deliverQueue.add(deliver);
				}
			}
	    }
	    catch (Exception e) {
	    	System.out.println("deliverQueue(SMGPHeadStruct head,byte[] body,deliverVector deliverQueue):"+e);
	        result = false;
	    }
	    return result;
	}

	/**
   	 * 接收SMGP服务器传来的消息,当有多个线程同时操作这个函数在函数外先锁定
   	 * @param socket
   	 * @return
   	 */
  	public Hashtable receive(socketStruct socket) {
		DataInputStream dataRec = null;
		Hashtable hash=new Hashtable();
		//结果
		String result="error";
		//head参数放置的公共对象
		SMGPHeadStruct head=new SMGPHeadStruct();
		//体
		byte[] body=new byte[0];
		//接收的长度
		int lengthSource=0;
		try{
			// The caller must hold the socket lock; if socket.socket is null, the exception from
			// this line escapes receive, because only IOException is caught here.
			dataRec=new DataInputStream(socket.socket.getInputStream());
		}
	    catch (IOException ex) {
	    	System.err.println("1 socketLogic.receivet(DataInputStream dataRec) Failed I/O: " + ex);
            result="error";
            hash.put("head",head);
            hash.put("body",body);
            hash.put("result",result);
            return hash;
	    }

	    try {
	    	//接收
		    //包长度
	        head.packageSize = dataRec.readInt();
	        // The three big-endian ints are read before any check, so a timeout here leaves result
	        // at "error" and it becomes "timeout" below.
	        head.requestId = dataRec.readInt();
	        head.sequenceId = dataRec.readInt();

	        //如果包变长不合理
	        if ( head.packageSize > 100000 || head.requestId == 0|| head.packageSize < 12) {
	        	 // A header outside 12..100000 bytes, or with requestId 0, closes the connection;
	        	 // for example, packageSize 8 returns null.
	        	 socket.socket.close();
	        	 socket.socket = null;
	             return null;
	        }
	        //创建体长度的byte[]
	        body = new byte[head.packageSize - 12];

	        result = "wait";
	        lengthSource=0;
	        // read may return fewer bytes than asked for, so the loop continues until the full
	        // body of packageSize-12 bytes has been read.
	        while(lengthSource<head.packageSize - 12){
	        	int readLength = dataRec.read(body,lengthSource,(head.packageSize - 12-lengthSource));
	        	if (readLength < 0) {
	        		// End of stream mid-body goes through the IOException branch, which closes the
	        		// socket.
	        		throw new EOFException();
	        	}
	        	lengthSource+=readLength;
	        }
	        result = "ok";
	    }
	    catch (InterruptedIOException e) { //超时
	    	// Once the header is read, result is "wait", so a timeout in the body closes the
	    	// connection and returns null.
	    	try {
	    		//头已接收而正文未接收完时超时,则关闭连接
	    		if("wait".equals(result)){
	    			 socket.socket.close();
		        	 socket.socket = null;
		             return null;
	    		}
	        }
	        catch (IOException e1) {
	        }
	        // A timeout before the header was read keeps the connection open and reports
	        // "timeout".
	        result="timeout";
	    }
	    catch (IOException ex) {
	        System.err.println(" socketLogic.receivet(DataInputStream dataRec) " +
	                           "Failed I/O: " + ex);
	        try{
		       	 // Any other I/O failure closes the socket and nulls the field, but still returns
		       	 // a hash with result "error", not null.
		       	 socket.socket.close();
		       	 socket.socket = null;
	        }
	        catch (IOException e) {
	        }
	        result="error";
	    }
	    catch (Exception ex) {
	        System.err.println(" socketLogic.receivet(DataInputStream dataRec) " +
	                           "eXCEPTION: " + ex);
	        result="error";
	    }
	    hash.put("head",head);
        hash.put("body",body);
        hash.put("result",result);
        return hash;
	}
}
