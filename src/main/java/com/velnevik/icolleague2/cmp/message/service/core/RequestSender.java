/*
 * Runs as a send loop on its own thread. Each round, when the injected NetWork is connected and
 * CacheUtil marks the message subsystem available, it polls one message, taking from the first
 * request queue before the normal one, and passes it to sendMessage. It sleeps 500 ms only if
 * nothing was sent. When disconnected it calls connect and backs off on failure. setNetwork must
 * precede run, and close or quit stop the loop after its current round.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.util.Log;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.log.LogUtil;

/**
 * 类描述：请求协议包发送线程
 */
public class RequestSender implements  Runnable{
	private NetWork netWork;
	private IcolleagueProtocol.Message message;
	private int connectInterval;//连接时间间隔
	private volatile boolean isRunning;
	private boolean needSleepForTask;//该轮循环是否需要休眠
	public void close() {
		this.isRunning= false;
	}
	
	
	public int getConnectInterval() {
		return connectInterval;
	}


	/**
	 * 给当前类注入网络连接类
	 * @param netWork
	 * 
	 */
	public void setNetwork(NetWork netWork) {
		this.netWork = netWork;
	}

	public void quit(){
		this.isRunning = false;
		
	}

	@Override
	public void run() {
		try {
			isRunning = true;
			connectInterval = 0;//初始连接的间隔为0
			while(isRunning){
				if(netWork.isConnected()){//网络可用
					needSleepForTask = true;
					if(CacheUtil.getInstance().isNetWorkAvailable()){//和消息子系统连接
						if(!QueueContext.getInstance().getFirstRequestQueue().isEmpty()){
							message = (IcolleagueProtocol.Message) QueueContext.getInstance().getFirstRequestQueue().poll();
							netWork.sendMessage(message);
							
							needSleepForTask = false;
						}	else if(!QueueContext.getInstance().getNormalRequestQueue().isEmpty()){
							message = (IcolleagueProtocol.Message) QueueContext.getInstance().getNormalRequestQueue().poll();
							netWork.sendMessage(message);
							needSleepForTask = false;
						}
					}
					if(needSleepForTask){//该轮没有需要处理的任务，让出CPU
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
					}
				}else{//网络断开，重新连接
					try {
						netWork.connect();
						// A successful connect resets the backoff, so the next failure starts
						// again at 8 s.
						connectInterval = 0;
					} catch (Exception e) {//连接失败
						netWork.disConnect();
						// Trace from 0: successive failures give 1→8 s, 9→24 s, 25→56 s, 57→120 s,
						// 121→248 s and 249→504 s; after that the value is above 300 and grows by
						// one second per failure.
						connectInterval++;
						if(connectInterval<=300){//重连间隔小于300s一直往上累加
							connectInterval = (connectInterval+3)*2;
						}
						try {
							Thread.sleep(connectInterval * 1000);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						LogUtil.getInstance().infoLog("netWork connect fail:"+Log.getStackTraceString(e));
					}
				}
			}
		} catch (Exception e) {
			// Any exception escaping the loop, such as one from sendMessage, ends the thread after
			// disconnecting the NetWork singleton rather than the injected field.
			NetWork.getInstance().disConnect();
			
		}
		
	}
}
