/*
 * Wraps one SMGP client session around smgpLogic. initSMGPAPI loads settings into init and copies
 * them into initSend; the send, deliver and active-test methods then log in on demand whenever the
 * socket they need is null. In service mode 1, one connection, con, carries both directions; in
 * mode 2, con receives and conSend sends, and each has its own activeTestThread. Received messages
 * collect in deliverQueue, which the threads and smgpLogic share and which SMGPDeliver drains
 * under the queue's monitor. SMGPDisconnect stops and joins the threads and then closes both
 * sockets.
 */
package com.ut.smgp.api;

import com.ut.smgp.api.configure.configure;
import com.ut.smgp.api.logic.smgpLogic;
import com.ut.smgp.api.structure.deliverMsg;
import com.ut.smgp.api.structure.deliverStruct;
import com.ut.smgp.api.structure.deliverVector;
import com.ut.smgp.api.structure.initStruct;
import com.ut.smgp.api.structure.socketStruct;
import com.ut.smgp.api.structure.submitStruct;
import com.ut.smgp.api.thread.activeTestThread;
import com.ut.smgp.api.thread.deliverThread;

import java.io.IOException;
import java.net.Socket;

public class SMGP {
	private initStruct init=new initStruct();
	private initStruct initSend=new initStruct();
	
	private socketStruct con =new socketStruct();
	private socketStruct conSend= new socketStruct();
	
	private smgpLogic smgp=new smgpLogic();
	
	private activeTestThread active=null;
	private activeTestThread activeSend=null;
	
	private deliverThread deliver=null;
	/**
	 * Shared by every activeTestThread, the deliverThread and each smgpLogic call, so both
	 * connections feed one queue.
	 */
	private deliverVector deliverQueue=new deliverVector();
	
	/**
	 * Serves the deliver thread as both a monitor and a result slot: SMGPDeliver waits on it,
	 * parses its text as the result code, then sets it back to "0".
	 */
	private String deliverLock="0";

	/**
	 * Replaces only con; conSend and the running threads keep their own references.
	 */
	public void setSocket(socketStruct socket){
	    this.con = socket;
	}
	
	public int initSMGPAPI(){
	    // The relative path resolves against the process working directory.
	    String configFileName = "../config/smgpc.ini";
		return this.initSMGPAPI(configFileName);
	}
	
	public int initSMGPAPI(String initFile){
		
		// A null from initApi means the settings could not be loaded; init is reset to an empty
		// struct so later getters do not hit null, and 1 is returned.
		init=smgp.initApi(initFile);
		
		if(init==null)
		{
			init=new  initStruct();
			return 1;
		}
		else
		{
			// initSend takes init's settings but with login mode 0, the sender-only login.
			initSend.init(init);
			initSend.setLoginMode(0);
			return 0;
		}
	}

	
	/**
	 * Service mode 1 takes the first branch whatever activeMode is; otherwise activeMode 1 opens
	 * the sender and 2 the receiver, and activeMode 0 in any other service mode returns 0 without
	 * connecting. Returns ERROR_CONNECT_FAILED when the socket cannot open, else smgp.login's
	 * code; threads are replaced only when that code is 0.
	 */
	private int login(int activeMode)
	{
		int result=0;
		
		if(init.getServiceMode()==1)
		{
			// Login mode 2 is the combined send-and-receive login used by service mode 1.
			init.setLoginMode(2);
			
			try {
				con.socket = new Socket(init.getServerIp(),init.getServerPort());
				con.socket.setSoTimeout(init.getRequestTimeOut());
			}
			catch (Exception e)
			{
				System.out.println(e);

				return configure.ERROR_CONNECT_FAILED;
				

			}
			result=smgp.login(init,con);
			if(result==0)
			{
				// The old keep-alive thread is told to stop (control 1) and joined before a new
				// one is started on the new socket; an interrupt during the join is only logged.
				if(active!=null)
				{
					active.setCtl(1);
				}
				
				try{
					if(active!=null)
					{
						active.join();
					}
				}
				catch(InterruptedException e)
				{
					System.out.println("SMGP.login:"+e);

				}
				
				active=new activeTestThread(con,init,deliverQueue,2);
				active.start();
				
				if(deliver!=null)
				{
					deliver.setCtl(1);
				}
				
				try{
					if(deliver!=null)
					{
						deliver.join();
					}
				}
				catch(InterruptedException e)
				{
					System.out.println("SMGP.login:"+e);
				}
				
				// The deliver thread is bound to the new active thread and to the same lock that
				// SMGPDeliver waits on.
				deliver=new deliverThread(active,init,deliverQueue, this.deliverLock);
				deliver.start();
				

			}
		}
		else if(activeMode==1)//sender
		{
			initSend.setLoginMode(0);
			try {
				
				conSend.socket = new Socket(initSend.getServerIp(),initSend.getServerPort());
				conSend.socket.setSoTimeout(initSend.getRequestTimeOut());
				
			}
			catch (Exception e)
			{
				System.out.println(e);
				
				return configure.ERROR_CONNECT_FAILED;
			}
			result=smgp.login(initSend,conSend);
			if(result==0)
			{
				if(activeSend!=null)
				{
					activeSend.setCtl(1);
				}
				
				try{
					if(activeSend!=null)
					{
						activeSend.join();
					}
				}
				catch(InterruptedException e)
				{
					System.out.println("SMGP.login:"+e);

				}

				// The sender connection gets only a keep-alive thread; delivery runs on the
				// receiver side.
				activeSend=new activeTestThread(conSend,initSend,deliverQueue,0);
				activeSend.start();
				
			}

		}
		else if(activeMode==2)//receiver
		{
			// Login mode 1 is the receiver login.
			init.setLoginMode(1);
			try {
				
				con.socket = new Socket(init.getServerIp(),init.getServerPort());
				con.socket.setSoTimeout(init.getRequestTimeOut());
			}
			catch (Exception e)
			{
				System.out.println(e);
					
				return configure.ERROR_CONNECT_FAILED;
			}
			
				result=smgp.login(init,con);

				if(result==0)
				{
					if(active!=null)
					{
						active.setCtl(1);
					}
					
					try{
						if(active!=null)
						{
							active.join();
						}
					}
					catch(InterruptedException e)
					{
						System.out.println("SMGP.login:"+e);

					}
					
					active=new activeTestThread(con,init,deliverQueue,1);
					active.start();
					
					if(deliver!=null)
					{
						deliver.setCtl(1);
					}
					
					try{
						if(deliver!=null)
						{
							deliver.join();
						}
					}
					catch(InterruptedException e)
					{
						System.out.println("SMGP.login:"+e);

					}
					
					deliver=new deliverThread( active,init,deliverQueue, this.deliverLock);
					deliver.start();
					
				}

		}
		
			      
		return result;
	}
	/**
	 * Returns 1 when init's service mode is neither 1 nor 2; otherwise it sends over the
	 * connection held by the keep-alive thread.
	 */
	public int SMGPSendSingle(submitStruct submit)
	{
		int result=0;
		
		if(init.getServiceMode()==1&&con.socket==null)
		{
			result=this.login(0);
			if(result!=0)
			{
				con.socket=null;
				return result;
			}
		}
		
		if(initSend.getServiceMode()==2&&conSend.socket==null)
		{
			result=this.login(1);
			if(result!=0)
			{
				conSend.socket=null;
				return result;
			}
		}
		
		if(init.getServiceMode()!=1&&init.getServiceMode()!=2)
		{
			return 1;
		}
		else
		{
			if(init.getServiceMode()==1)
			{	
				// The thread's connection is used because a later login may have swapped the
				// socket the thread holds.
				con=active.getConnection();
				result=smgp.sendSingle(init,con,submit,deliverQueue,2);
				// On a connect failure it logs in once more and retries the send once; the retry's
				// code is returned as is.
				if(result==configure.ERROR_CONNECT_FAILED)
				{
					result=this.login(0);
					if(result!=0)
					{
						con.socket=null;
						return result;
					}
					active.setSocket(con);
					
					result=smgp.sendSingle(init,con,submit,deliverQueue,2);
				}
			}
			else
			{
				conSend=activeSend.getConnection();
	            result=smgp.sendSingle(initSend,conSend,submit,deliverQueue,0);
				if(result==configure.ERROR_CONNECT_FAILED)
				{
					result=this.login(1);
					if(result!=0)
					{
						conSend.socket=null;
						return result;
					}
					activeSend.setSocket(conSend);
					
					result=smgp.sendSingle(initSend,conSend,submit,deliverQueue,0);
				}

			}
		}
		return result;
	}
	
	/**
	 * Returns one code per submit, in order; a null array gives null.
	 */
	public int[] SMGPSendMulti(submitStruct[] submit, int timeout)
	{
		if(submit==null)
		{
			return null;
		}
		int i=0;
		int result=0;
		int []allResult=new int[submit.length];
		
		if(init.getServiceMode()==1&&con.socket==null)
		{
			result=this.login(0);
			// Each slot gets the login code; on success these zeros are later replaced by
			// sendMulti's array.
			for(i=0;i<allResult.length;i++)
			{
				allResult[i]=result;
			}
			
			if(result!=0)
			{
				con.socket=null;
				return allResult;
			}
		}
		
		if(initSend.getServiceMode()==2&&conSend.socket==null)
		{
			result=this.login(1);
			for(i=0;i<allResult.length;i++)
			{
				allResult[i]=result;
			}
			if(result!=0)
			{
				conSend.socket=null;
				return allResult;
			
			}
		}
		
		if(init.getServiceMode()!=1&&init.getServiceMode()!=2)
		{
			// An unknown service mode marks every message with 1, with no send attempted.
			for(i=0;i<allResult.length;i++)
			{
				allResult[i]=1;
			}
		}
		else
		{
			if(init.getServiceMode()==1)
			{
				con=active.getConnection();
                allResult=smgp.sendMulti(init,con,submit,deliverQueue,timeout,2);
                if(result==configure.ERROR_CONNECT_FAILED)
                {
    	    		result=this.login(0);
    	    		for(i=0;i<allResult.length;i++)
    				{
    	    			allResult[i]=result;
    				}
    				if(result!=0)
    				{
    					con.socket=null;
    					return allResult;
    				}
    	    		active.setSocket(con);
    	    		
    	    		smgp.sendMulti(init,con,submit,deliverQueue,timeout,2);

                }
	    		
			}
			else
			{
				conSend=activeSend.getConnection();
				allResult=smgp.sendMulti(initSend,conSend,submit,deliverQueue,timeout,0);
			
	    		if(result==configure.ERROR_CONNECT_FAILED)
                {
	    		    result=this.login(1);
	    		    for(i=0;i<allResult.length;i++)
    				{
    	    			allResult[i]=result;
    				}
            		if(result!=0)
            		{
            			conSend.socket=null;
            			return allResult;
            		}
            		activeSend.setSocket(conSend);
            		
            		allResult=smgp.sendMulti(initSend,conSend,submit,deliverQueue,timeout,0);
    
                }
    			
			}
		}
		return allResult;
	}
	
	/**
	 * Returns the drained messages with a result code; any login or connect failure gives that
	 * code and an empty array.
	 */
	public deliverMsg SMGPDeliver(int timeout)
	{
		int result=0;
		deliverStruct[] deliverLine=null;
		deliverMsg msg=new deliverMsg();
		

		if(init.getServiceMode()==1&&con.socket==null)
		{
			result=this.login(0);
			if(result!=0)
			{
				msg.setResult(result);
				msg.setDeliver(new deliverStruct[0]);
			
				return msg;
			}
		}
		
		// Every mode other than 1 logs in as receiver only, with login mode 1.
		if(init.getServiceMode()!=1&&con.socket==null)
		{
			result=this.login(2);
			if(result!=0)
			{					
				msg.setResult(result);
				msg.setDeliver(new deliverStruct[0]);
				
				return msg;
			}
		}
		
		if(con.socket==null)
		{
			result=configure.ERROR_CONNECT_FAILED;
			msg.setResult(result);
			msg.setDeliver(new deliverStruct[0]);
			return msg;
		}
		
		// Copying and clearing happen in one block under the queue's monitor.
		synchronized (deliverQueue)
        {
            deliverLine=new deliverStruct[deliverQueue.size()];
            for(int i=0;i<deliverLine.length;i++)
            {
                deliverLine[i]=deliverQueue.get(i);
            }
            deliverQueue.clear();
        }			
		
		// Nothing queued: have the deliver thread wait up to timeout (control 3) and wake it. Take
		// its result from deliverLock, put it back to control 2, then drain again. While nothing is
		// queued, the rest of the timeout is given back with wait, so that the thread's window runs
		// (a new thread, or one in its pause, has not run it yet); the thread wakes the caller then.
		if(deliverLine.length==0)
		{
			long start=System.currentTimeMillis();
            deliver.setTimeOut(timeout);
		    deliver.setCtl(3);
            deliver.interrupt();
    			
			synchronized(deliverLock)
			{
				// For example, with a timeout of 5000 and 1200 ms already gone, it waits up to
				// 3800; the loop re-checks after each wake, so an early wake with the queue still
				// empty waits for the remainder.
				long left=timeout-(System.currentTimeMillis()-start);
				while(deliverQueue.size()==0&&left>0)
				{
					try{
						deliverLock.wait(left);
					}
					catch(InterruptedException e)
					{
						System.out.println("SMGP.SMGPDeliver:"+e);
					}
					left=timeout-(System.currentTimeMillis()-start);
				}
	            // This code comes from the deliver thread's run, not from the queue contents.
	            result=Integer.parseInt(deliverLock);
	            deliverLock="0";		
			}
			
			// Control 2 returns the thread to its normal cycle before the second drain.
			deliver.setCtl(2);
			
            synchronized (deliverQueue)
            {
                deliverLine=new deliverStruct[deliverQueue.size()];
                for(int i=0;i<deliverLine.length;i++)
                {
                    deliverLine[i]=deliverQueue.get(i);
                }
                deliverQueue.clear();
            }          
		}
        // When the first drain found messages, result stays 0 or the code from a successful login.
        msg.setResult(result);
        msg.setDeliver(deliverLine);	
			
		return msg;
	}
	
	/**
	 * All threads are signalled before any join, so they can wind down together; the method always
	 * returns 0.
	 */
	public int SMGPDisconnect()
	{
		int result=0;
		if(init.getServiceMode()==1)
		{
			smgp.exit(con,init,deliverQueue,2);
		}
		if(init.getServiceMode()==2)
		{
			
			smgp.exit(con,init,deliverQueue,1);
			smgp.exit(conSend,initSend,deliverQueue,0);
		}
		
		if(deliver!=null)
		{
			deliver.setCtl(1);
		}

		if(active!=null)
		{
			active.setCtl(1);
		}
		
		if(activeSend!=null)
		{
			activeSend.setCtl(1);
		}
		
		try{
			if(deliver!=null&&deliver.isAlive()==true)
			{
				deliver.join();
			}
		}
		catch(InterruptedException e)
		{
			System.out.println("SMGP.SMGPDisconnect:"+e);
		}
		
		try{

			if(activeSend!=null&&activeSend.isAlive()==true)
			{
				activeSend.join();
			}
		}
		catch(InterruptedException e)
		{
			System.out.println("SMGP.SMGPDisconnect:"+e);
		}
		
		try{
			if(active!=null&&active.isAlive()==true)
			{
	            active.join();
			}
        }
        catch(InterruptedException e)
        {
            System.out.println("SMGP.SMGPDisconnect:"+e);
        }
		
		try {
			
			if(con.socket!=null)
			{
				con.socket.close();
				con.socket=null;
			}
			
		} catch (IOException e) {

			System.out.println("SMGP.SMGPDisconnect"+e);
		}
		
		try {
			
			if(conSend.socket!=null)
			{
				conSend.socket.close();	
			}
			conSend.socket=null;
		} catch (IOException e) {

			System.out.println("SMGP.SMGPDisconnect"+e);
		}
		
		return result;
	}
	
	/**
	 * Tests con before conSend; returns 1 when neither socket is open.
	 */
	public int SMGPActiveTest()
	{
		if(con.socket!=null)
		{
			return smgp.activeTest(con,init,deliverQueue,2);
		}
		
		if(conSend.socket!=null)
		{
			return smgp.activeTest(conSend,initSend,deliverQueue,0);			
		}
		return 1;
	}
	/**
	 * Loads the settings from a fixed path and ignores the returned code.
	 */
	public static void main(String args[]) throws InterruptedException
	{
		SMGP smgp = new SMGP();
		smgp.initSMGPAPI("e:\\smgpc.ini");
	
	
	}

}
