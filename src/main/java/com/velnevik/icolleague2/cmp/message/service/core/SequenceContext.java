/*
 * Singleton that hands out request sequence numbers and owns the map from pending request sequence
 * to send time that RequestTimeoutChecker scans. Requests get odd numbers, and a response carries
 * its request's number plus one, so removeRequestSequence subtracts one to find the entry to drop.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 请求sequence上下文,用来产生唯一sequenceNum编号(请求序号每次+2，响应序号为请求序号+1)
 *
 */
public class SequenceContext {
	private static SequenceContext instance;
	public static int requestSequenceNum = 1;
	private ConcurrentHashMap<Integer, Long> requestSequenceMap = new ConcurrentHashMap<Integer, Long>();
	private SequenceContext(){
		
	}
	/**
	 * 获取单例
	 * @return
	 */
	public static synchronized SequenceContext getInstance(){
		if(instance == null){
			instance = new SequenceContext();
		}
		return instance;
	}
	
	/**
	 * 获取请求sequence，每次返回当前sequence同步+2
	 * @return
	 */
	public synchronized int getNextRequestSequence(){
		// Starting from 1, the first call returns 3, then 5, 7 and so on; the static field is
		// shared by all callers.
		requestSequenceNum = requestSequenceNum + 2;
		return requestSequenceNum;
	}
	
	
	private int getLastRequestSequence(final int responseSequenceNum){
		return responseSequenceNum-1;
	}
	
	/**
	 * 删除已经返回的请求消息sequence信息
	 * @param responseMsg 待删除的响应消息对象
	 */
	public void removeRequestSequence(IcolleagueProtocol.Message responseMsg) {
		final int responseSequence = responseMsg.getSequence();
		// A zero sequence is ignored; response 4, for example, removes request 3.
		if(responseSequence != 0) {
			final int lastRequestSequence = this.getLastRequestSequence(responseSequence);
			if(this.requestSequenceMap != null && this.requestSequenceMap.containsKey(lastRequestSequence)) {
				this.requestSequenceMap.remove(lastRequestSequence);
			}
		}
	}
	
	public void resetRequestSequenceMap() {
		this.requestSequenceMap.clear();
	}

	public ConcurrentHashMap<Integer, Long> getRequestSequenceMap() {
		return requestSequenceMap;
	}
}
