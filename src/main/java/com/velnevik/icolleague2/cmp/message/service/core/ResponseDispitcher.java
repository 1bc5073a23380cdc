/*
 * Drains received messages on its own thread, one per round. It takes from the first response
 * queue before the normal one and hands each message to MessageBizControl.process, sleeping 500 ms
 * when both queues are empty. close clears the volatile flag, so the loop stops after its current
 * round.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

/**
 * 类描述：响应包分发线程
 */
public class ResponseDispitcher implements Runnable {
	
	private IcolleagueProtocol.Message message;
	
	private volatile boolean isRunning;
	private boolean needSleepForTask;//该轮循环是否需要休眠
	@Override
	public void run() {
			isRunning = true;
			while(isRunning){
				needSleepForTask = true;
				if(!QueueContext.getInstance().getFirstResponseQueue().isEmpty()){
					message = (IcolleagueProtocol.Message) QueueContext.getInstance().getFirstResponseQueue().poll();
					// An exception thrown here is not caught, so it leaves run and stops
					// dispatching.
					MessageBizControl.getInstance().process(message);
					needSleepForTask = false;
				}	else if(!QueueContext.getInstance().getNormalResponseQueue().isEmpty()){
					message = (IcolleagueProtocol.Message) QueueContext.getInstance().getNormalResponseQueue().poll();
					MessageBizControl.getInstance().process(message);
					needSleepForTask = false;
				}
				if(needSleepForTask){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
				}
			}
		
	}
	
	public void close() {
		this.isRunning = false;
	}
}
