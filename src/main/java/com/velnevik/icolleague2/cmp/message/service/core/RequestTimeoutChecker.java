/*
 * Detects requests that get no response. addRequest records each request's sequence with its send
 * time in SequenceContext's shared map, and notifyResponse removes the matching entry. A Timer
 * started by startCheckRequestTimeoutTimer scans the map every 1000 ms, after a first delay of
 * 1000 ms. If any entry is older than 10000 ms, it disconnects the injected NetWork and clears the
 * map, so setNetwork must be called before the first scan runs.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RequestTimeoutChecker {
	/**
	 * 单例模式
	 */
	private static RequestTimeoutChecker instance;
	/**
	 * 请求超时检查间隔
	 */
	public static final int CHECK_TIMEOUT_DURATION = 1000;
	/**
	 * 请求超时检查定时器
	 */
	private Timer timeoutCheckTimer;
	/**
	 * 请求持有的网络对象
	 */
	private NetWork netWork;
	
	/**
	 * Scratch state written only by the timer task during each scan; as fields, it is shared
	 * across runs.
	 */
	private Map.Entry<Integer, Long> entry;
	private long requestMsgTimestamp;
	private long currentSysTimestamp;
	private Iterator iterator;
	
	private RequestTimeoutChecker(){
	}
	/**
	 * 获取单例
	 * @return
	 */
	public static synchronized RequestTimeoutChecker getInstance() {
		if(RequestTimeoutChecker.instance == null)
			RequestTimeoutChecker.instance = new RequestTimeoutChecker();
		return RequestTimeoutChecker.instance;
	}
	
	/**
	 * 添加超时检测
	 * @param requestMsg 待检测的请求消息
	 */
	public void addRequest(final IcolleagueProtocol.Message requestMsg){
		SequenceContext.getInstance().getRequestSequenceMap().put(requestMsg.getSequence(), System.currentTimeMillis());
	}
	
	/**
	 * 通知响应消息达到
	 * @param message
	 */
	public void notifyResponse(final IcolleagueProtocol.Message message){
		SequenceContext.getInstance().removeRequestSequence(message);
	}
	
	/**
	 * 注入网络对象
	 * @param netWork
	 */
	public void setNetwork(final NetWork netWork){
		this.netWork = netWork;
	}
	/**
	 * 启动请求超时检测定时器
	 */
	public void startCheckRequestTimeoutTimer() {
		// Restarting cancels any earlier timer, so at most one scan task from this instance runs.
		if(this.timeoutCheckTimer != null) {
			this.timeoutCheckTimer.cancel();
			this.timeoutCheckTimer = null;
		}
		this.timeoutCheckTimer = new Timer();
		// Clearing here keeps entries recorded before this start from being timed by the new
		// timer.
		SequenceContext.getInstance().resetRequestSequenceMap();
		this.timeoutCheckTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				iterator = SequenceContext.getInstance().getRequestSequenceMap().entrySet().iterator();
				while (iterator.hasNext()) {
					entry = (Map.Entry<Integer, Long>) iterator.next();
					requestMsgTimestamp = entry.getValue();
					currentSysTimestamp = System.currentTimeMillis();
					// A request stamped at 5000 ms that is still pending at 15001 ms gives 10001 >
					// 10000, so the connection is dropped.
					if((currentSysTimestamp - requestMsgTimestamp) > 10000L) {//请求超时
						netWork.disConnect();
						// Clearing the map during iteration does not throw, since
						// ConcurrentHashMap iterators tolerate concurrent changes.
						SequenceContext.getInstance().resetRequestSequenceMap();
					}
				}
			}
		}, CHECK_TIMEOUT_DURATION, CHECK_TIMEOUT_DURATION);
	}
	
	/**
	 * 停止请求超时检测定时器
	 */
	public void stopCheckRequestTimeoutTimer() {
		if(this.timeoutCheckTimer != null) {
			this.timeoutCheckTimer.cancel();
			this.timeoutCheckTimer = null;
		}
	}
}
