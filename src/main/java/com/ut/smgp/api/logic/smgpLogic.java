/*
 * Assembles SMGP request bodies and headers and hands them to socketLogic, which does the socket
 * I/O. initApi produces the initStruct and connectToSMGW the socketStruct that every other method
 * takes. login builds a 30-byte body around an MD5 authenticator and then reads replies until a
 * login response arrives, while sendSingle and sendMulti lay out submit bodies field by field.
 * Each request carries a 12-byte header whose packageSize is the body length plus 12 and whose
 * requestId selects the operation, 1 for login and 2 for submit.
 */
package com.ut.smgp.api.logic;

import com.ut.smgp.api.configure.configure;
import com.ut.smgp.api.function.function;
import com.ut.smgp.api.structure.SMGPHeadStruct;
import com.ut.smgp.api.structure.SubmitMultiStruct;
import com.ut.smgp.api.structure.deliverVector;
import com.ut.smgp.api.structure.initStruct;
import com.ut.smgp.api.structure.socketStruct;
import com.ut.smgp.api.structure.submitStruct;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>进行短信发送，登录，退出，连接等动作处理
 * <p>给出专用于短信平台的登录与发送短信的功能</p>
 *
 * 
 */
public class smgpLogic {
	/**
	 * Stateless helpers used here for timestamps, MD5, byte conversion and path cleanup.
	 */
	private function fun;
	/**
	 * All network traffic goes through this socketLogic; smgpLogic only assembles packets and
	 * interprets login replies.
	 */
	private socketLogic send;

	//构造函数
	public smgpLogic() {
		fun = new function();
		send = new socketLogic();
	}

	/**
	 * 退出上传下载线程，发送退出信息
	 * @param con 发送通道
	 * @param init 系统属性
	 * @return 错误代码
	 *
	 */
	public int exit(socketStruct con,initStruct init,deliverVector deliverQueue,int type){
		// Only the request timeout is read from init; the deliver queue and type are passed
		// straight through.
		return send.exit(con,init.getRequestTimeOut(),deliverQueue,type);
	}
	
	
	/**
	 * <p>发送短信
	 * <p>发送短信息，入口参数为发送集合，发送套接字，发送的内容结构等</p>
	 * @param init 系统配置信息
	 * @param con smgw连接信息
	 * @param submit 提交的短信息
	 * @param deliverQueue deliver消息队列
	 * @return 短信发送结果
	 *
	 */
	public int sendSingle(initStruct init,socketStruct con,submitStruct submit,deliverVector deliverQueue,int type){
		//判断短信息长度
		if(submit.getMsgLength()>configure.MSG_MAX_LENGTH){
			// Rejected before any bytes are built or sent.
			return configure.ERROR_MSG_LENGTH;
		}
		
		SMGPHeadStruct head = new SMGPHeadStruct();
		byte[] body = new byte[submit.getSubmitLength()];
		byte[] temp;
		int pos=0;
		// Fields are laid out back to back at fixed widths: three single bytes, ServiceId 10,
		// FeeType 2, FeeCode 6, FixedFee 6, MsgFormat 1, ValidTime 17, AtTime 17, SrcTermId 21,
		// ChargeTermId 21 and the destination count 1, which is 105 bytes before the variable
		// destination list.
		body[pos]=submit.getMsgType_byte();pos++;
		body[pos]=submit.getNeedReport_byte();pos++;
		body[pos]=submit.getPrioprity_byte();pos++;
		System.arraycopy( submit.getServiceId_byte(), 0, body, pos, 10);pos+=10;
		System.arraycopy( submit.getFeeType_byte(), 0, body, pos, 2);pos+=2;
		System.arraycopy( submit.getFeeCode_byte(), 0, body, pos, 6);pos+=6;
		System.arraycopy( submit.getFixedFee_byte(), 0, body, pos, 6);pos+=6;
		body[pos]=submit.getMsgFormat_byte();pos++;
		System.arraycopy( submit.getValidTime_byte(), 0, body, pos, 17);pos+=17;
		System.arraycopy( submit.getAtTime_byte(), 0, body, pos, 17);pos+=17;
		System.arraycopy( submit.getSrcTermId_byte(), 0, body, pos, 21);pos+=21;
		System.arraycopy( submit.getChargeTermId_byte(), 0, body, pos, 21);pos+=21;
		body[pos]=submit.getDestTermIdCount_byte();pos++;
		temp =submit.getDestTermId_byte();
		System.arraycopy( temp, 0, body, pos, temp.length);pos+=temp.length;
		// The length byte precedes the content, and 8 reserve bytes close the body, so
		// getSubmitLength must be at least 114 plus the destination and content lengths for the
		// final copy to fit.
		body[pos]=submit.getMsgLength_byte();pos++;
		temp =submit.getMsgContent_byte();
		System.arraycopy( temp, 0, body, pos, temp.length);pos+=temp.length;
		System.arraycopy( submit.getReserve_byte(), 0, body, pos, 8);
		
		// The extra 12 bytes are the header that head2Byte encodes; requestId 2 marks a submit.
		head.packageSize=submit.getSubmitLength()+12;
		head.requestId=2;
		
		// The ten-byte buffer is handed to send.submit, and whatever it then holds becomes the
		// message id, decoded with the platform default charset.
		byte[] msgId=new byte[10];
		int result=send.submit(head,body,con,init.getSubmitRetry(),init.getRequestTimeOut(),
				deliverQueue,msgId,type);
		submit.setMsgId(new String(msgId));
		return result;
	}
	
	/**
	 * <p>发送短信
	 * <p>发送短信息，入口参数为发送集合，发送套接字，发送的内容结构等</p>
	 * 
	 * @param init 系统配置信息
	 * @param con smgw连接信息
	 * @param submitMulti 提交的短信息
	 * @param deliverQueue deliver队列
	 * @return 每条短信的发送结果
	 *
	 */
	public int[] sendMulti(initStruct init,socketStruct con,submitStruct[] submitMulti,deliverVector deliverQueue,int timeout,int type){
		// multi keeps one entry per input in input order, so result[i] and the msgId set on
		// submitMulti[i] line up with the caller's array even though skipped entries are never
		// sent.
		SubmitMultiStruct[] multi = new SubmitMultiStruct[submitMulti.length];
		Vector toSend = new Vector();
		for(int num=0;num<submitMulti.length;num++){
			multi[num] = new SubmitMultiStruct();
			submitStruct submit = submitMulti[num];
			//判断短信息长度
			if(submit.getMsgLength()>configure.MSG_MAX_LENGTH){
				// A too-long message is marked 6 here and left out of the submitMulti call below.
				multi[num].result=configure.ERROR_MSG_LENGTH;
			}
			
			// The body is built exactly as in sendSingle, even for an entry already marked too
			// long.
			SMGPHeadStruct head = new SMGPHeadStruct();
			byte[] body = new byte[submit.getSubmitLength()];
			byte[] temp;
			int pos=0;
			body[pos]=submit.getMsgType_byte();pos++;
			body[pos]=submit.getNeedReport_byte();pos++;
			body[pos]=submit.getPrioprity_byte();pos++;
			System.arraycopy( submit.getServiceId_byte(), 0, body, pos, 10);pos+=10;
			System.arraycopy( submit.getFeeType_byte(), 0, body, pos, 2);pos+=2;
			System.arraycopy( submit.getFeeCode_byte(), 0, body, pos, 6);pos+=6;
			System.arraycopy( submit.getFixedFee_byte(), 0, body, pos, 6);pos+=6;
			body[pos]=submit.getMsgFormat_byte();pos++;
			System.arraycopy( submit.getValidTime_byte(), 0, body, pos, 17);pos+=17;
			System.arraycopy( submit.getAtTime_byte(), 0, body, pos, 17);pos+=17;
			System.arraycopy( submit.getSrcTermId_byte(), 0, body, pos, 21);pos+=21;
			System.arraycopy( submit.getChargeTermId_byte(), 0, body, pos, 21);pos+=21;
			body[pos]=submit.getDestTermIdCount_byte();pos++;
			temp =submit.getDestTermId_byte();
			System.arraycopy( temp, 0, body, pos, temp.length);pos+=temp.length;
			body[pos]=submit.getMsgLength_byte();pos++;
			temp =submit.getMsgContent_byte();
			System.arraycopy( temp, 0, body, pos, temp.length);pos+=temp.length;
			System.arraycopy( submit.getReserve_byte(), 0, body, pos, 8);
			
			head.packageSize=submit.getSubmitLength()+12;
			head.requestId=2;
			
			byte[] msgId=new byte[10];
			multi[num].body=body;
			multi[num].head=head;
			multi[num].msgId=msgId;
			// Only entries without the length error code are queued for sending.
			if(multi[num].result!=6){
				toSend.add(multi[num]);
			}
		}
		// All queued messages go out in one call, which uses the caller's timeout instead of the
		// configured request timeout.
		send.submitMulti((SubmitMultiStruct[])toSend.toArray(new SubmitMultiStruct[toSend.size()]),con,init.getSubmitRetry(),timeout,deliverQueue,type);
		int result[] = new int[multi.length];
		for(int i=0;i<multi.length;i++){
			// Skipped entries keep their all-zero msgId and the length error code; sent ones
			// report whatever submitMulti left in their result and msgId.
			submitMulti[i].setMsgId(new String(multi[i].msgId));
			result[i] = multi[i].result;
		}
		return result;
	}
	

	/**
	 * 激活测试
	 *
	 */
	public int activeTest(socketStruct socket,initStruct init,deliverVector deliverQueue,int type){
		return send.activeTest(socket,1,init.getRequestTimeOut(),deliverQueue,type);
	}

	/**
	 * 用户登陆
	 * @param init 系统属性
	 * @param socket 与SMGW的连接
	 * @return 返回错误码，0为登陆成功
	 *
	 */
	public int login(initStruct init,socketStruct socket){
		/**
		 * 写入登陆头
		 */
		SMGPHeadStruct head = new SMGPHeadStruct();
		// packageSize 42 is the 12-byte header plus the 30-byte body: CpId 8, AuthSource 16,
		// LoginMode 1, Timestamp 4 and ClientVersion 1.
		head.requestId=1;
		head.packageSize=42;
		
		byte[] AuthSource = new byte[80];
		byte[] body = new byte[30];
		int bodyLen = 0;
		int errorCode=0;
		// The timestamp is taken once, so the digest and the Timestamp field describe the same
		// moment.
		String time=fun.getCurrentTimeStamp();
		byte[] Timestamp;
		
		try {
			/**
			 * 写入集团客户代码
			 */
			System.arraycopy(init.getCpId().getBytes("GB2312"), 0, body, 0, init.getCpId().length());
			bodyLen+=8;

			byte[] cpIdb;
			byte[] cpsharekeyb;

			byte[] buf = new byte[200];
			// buf is zeroed so the gaps between the copied parts read as zeros.
			fun.memset(buf, 200);
			byte[] tempb=time.getBytes();
			
			//设置认证数据并进行MD5加密
			cpIdb=init.getCpId().getBytes("GB2312");
			cpsharekeyb=init.getCpShareKey().getBytes("GB2312");
			fun.strcpy(buf, cpIdb, 0, cpIdb.length);
			// The shared key starts 7 bytes after CpId, and strcpy's trailing zero plus the zeroed
			// buffer keep that gap at 0; the digested span is CpId, 7 zeros, the key and then the
			// 10 timestamp digits, for example 31 bytes for an 8-byte CpId and a 6-byte key.
			fun.strcpy(buf, cpsharekeyb, cpIdb.length+7, cpsharekeyb.length);
			fun.strcpy(buf, tempb, cpIdb.length+7+cpsharekeyb.length, tempb.length);
			AuthSource = fun.getMD5(buf,cpIdb.length+7+cpsharekeyb.length+10);
		} catch (UnsupportedEncodingException e) {
			System.out.println(e);
		}
		
		/**
		 * 写入AuthSource
		 */
		System.arraycopy(AuthSource, 0, body, bodyLen, AuthSource.length);
		// The 16-byte MD5 result is placed right after the 8 CpId bytes.
		bodyLen+=16;
		
		/**
		 * 写入LoginMode
		 */
		body[bodyLen]=(byte) init.getLoginMode();
		bodyLen+=1;
		
		/**
		 * 写入Timestamp
		 */
		Timestamp = fun.int2Byte(Integer.parseInt(time));
		body[bodyLen++]=Timestamp[0];
		body[bodyLen++]=Timestamp[1];
		body[bodyLen++]=Timestamp[2];
		body[bodyLen++]=Timestamp[3];
		
		/**
		 * 写入ClientVersion
		 */
		body[bodyLen]=configure.version;
		
		errorCode=send.login(head, body, socket,init.getSubmitRetry(),init.getRequestTimeOut());
		// A nonzero code from sending ends login before any reply is read.
		if(errorCode!=0){
			return errorCode;
		}
		
		/**
		 * 接收服务器的返回信息
		 */
		try{
			/**
		 	* 设置超时时间
		 	*/ 
			socket.socket.setSoTimeout(configure.SOCKET_SO_TIMEOUT);
		} catch (IOException ioException) {
			System.err.println("Failed I/O: " + ioException);
			return configure.ERROR_SEND_FAILED;
		} catch (Exception e) {}
		// Reads packets until one is a login response; any other well-formed packet is skipped,
		// while a null read or a result other than "ok" ends the loop with an error code.
		while (true){
			Hashtable hash=send.receive(socket);
			 if(hash==null){
			 	return configure.ERROR_LOGIN_FAILED;
			 }
			 head=(SMGPHeadStruct) hash.get("head");
			 String resultCode=(String)hash.get("result");
			 body=(byte[]) hash.get("body");
			 //当头中的信息不正确，则返回，有可能是空信息
			 if(!"ok".equals(resultCode)){
			 	return configure.ERROR_RECEIVE_FAILED;
			 }
			/**
			 * 进行返回结果的判断
			 */
			if (head.requestId == 0x80000001){
				// The status is read high byte first, like the header fields.
				int result= ByteBuffer.wrap(body, 0, 4).getInt();
				if(result==0){
					return 0;
				}else{
					return configure.ERROR_LOGIN_FAILED;
				}
			}
		}
	}

	/**
	 * 连接到ShortMesage Gate Way
	 * 
	 *
	 */
	public socketStruct connectToSMGW(initStruct init){
		// seq starts at 1 for a fresh connection; a failed connect or setSoTimeout returns null
		// rather than throwing.
		socketStruct con=new socketStruct();
		Socket socket=null;
		try{
			socket = new Socket(init.getServerIp(),init.getServerPort());
			//设置为超时时间
			socket.setSoTimeout(configure.SOCKET_RECEIVE_TIMEOUT);
		}catch(Exception e){
			System.out.println(e);
			return null;
		}
		//如果连接成功
		con.seq=1;
		con.socket=socket;
		return con;
	}
	



	/**
	 * 初始化接口系统，读取属性信息
	 * 
	 *
	 */
	public initStruct initApi(String settingfile) {
		// Both slash styles are turned into the local separator, so one setting path works on
		// either kind of system.
		settingfile = fun.replace(settingfile, "\\", File.separator);
		settingfile = fun.replace(settingfile, "/", File.separator);
		initStruct init= new initStruct();
		try {
			FileInputStream fsInput = new FileInputStream(settingfile);
			BufferedReader brInput = new BufferedReader(new InputStreamReader(fsInput));
			
			String temp = "";
			while ((temp = brInput.readLine()) != null) 
				{
				temp = temp.trim();
				// Every space is removed, not only the surrounding ones, so values cannot contain
				// spaces, and "ServerIP = x" still matches the ServerIP= prefix.
				temp=fun.replace(temp," ","");
				if(temp.length()==0){
					continue;
				}
				if(temp.charAt(0)=='#'){
					continue;
				}
				
				// Keys match only as case-sensitive prefixes at the start of the line; a later
				// line with the same key overwrites an earlier one, and unknown keys are ignored.
				if(temp.indexOf("ServerIP=")==0){
					init.setServerIp(temp.substring("ServerIP=".length()).trim());
					continue;
				}
				if(temp.indexOf("ServerPort=")==0){
					init.setServerPort(Integer.parseInt(temp.substring("ServerPort=".length()).trim()));
					continue;
				}
				if(temp.indexOf("CpShareKey=")==0){
					init.setCpShareKey(temp.substring("CpShareKey=".length()).trim());
					continue;
				}
				if(temp.indexOf("CpId=")==0){
					init.setCpId(temp.substring("CpId=".length()).trim());
					continue;
				}
				if(temp.indexOf("ClientIP=")==0){
					init.setClientIp(temp.substring("ClientIP=".length()).trim());
					continue;
				}
				if(temp.indexOf("SubmitRetry=")==0){
					init.setSubmitRetry(Integer.parseInt(temp.substring("SubmitRetry=".length()).trim()));
					continue;
				}
				if(temp.indexOf("RequestTimeout=")==0){
					init.setRequestTimeOut(Integer.parseInt(temp.substring("RequestTimeout=".length()).trim()));
					continue;
				}
				if(temp.indexOf("ActiveTestCycle=")==0){
					init.setActiveTestCycle(Integer.parseInt(temp.substring("ActiveTestCycle=".length()).trim()));
					continue;
				}
				if(temp.indexOf("LoginMode=")==0){
					init.setLoginMode(Integer.parseInt(temp.substring("LoginMode=".length()).trim()));
					continue;
				}
				if(temp.indexOf("ServiceMode=")==0){
					init.setServiceMode(Integer.parseInt(temp.substring("ServiceMode=".length()).trim()));
					continue;
				}
			}

			// ServerIP, ServerPort, CpId and ClientIP are required: an empty value, or a port of
			// -1, left after parsing makes initApi return null.
			if("".equals(init.getServerIp())){
				System.err.println("Can not get ServerIP from file: " + settingfile);
				return null;
			}
			if(init.getServerPort()==-1){
				System.err.println("Can not get ServerPort from file: " + settingfile);
				return null;
			}
			if("".equals(init.getCpId())){
				System.err.println("Can not get CpId from file: " + settingfile);
				return null;
			}
			if("".equals(init.getClientIp())){
				System.err.println("Can not get ClientIP from file: " + settingfile);
				return null;
			}
			// Optional numeric settings get defaults when negative: SubmitRetry 2, RequestTimeout
			// 30 and ActiveTestCycle 1000.
			if(init.getSubmitRetry()<0){
				init.setSubmitRetry(2);
			}
			if(init.getRequestTimeOut()<0){
				init.setRequestTimeOut(30);
			}
			// LoginModes 1 and 2 are kept, and every other value becomes 0.
			if(init.getLoginMode()==2){
				init.setLoginMode(2);
			} else if(init.getLoginMode()==1){
				init.setLoginMode(1);
			} else{
				init.setLoginMode(0);
			}
			
			if(init.getActiveTestCycle()<0){
				init.setActiveTestCycle(1000);
			}
			fsInput.close();
		} catch (FileNotFoundException fileNotFound) { // catch file exception
			System.err.println("Error: file " + settingfile + " not found!");
			return null;
		} catch (Exception e) {
			System.out.println("Fail to read file: " + settingfile);
			System.out.println(e);
			return null;
		}
		return init;
	}
}
