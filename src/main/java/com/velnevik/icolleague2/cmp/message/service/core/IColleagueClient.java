/*
 * Central client for the socket channel. init() connects NetWork to this receiver and builds fresh
 * request-sender and response-dispatcher runnables, each on a new thread that is not yet started.
 * start() launches those threads and the request-timeout timer. Outgoing messages are placed on
 * the normal or priority request queues in QueueContext, and incoming ones are acknowledged and
 * then routed by sequence to the normal or priority response queue. init() must run before each
 * start(), because a Java Thread can be started only once.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.IMessageReceiver;
import com.velnevik.icolleague2.cmp.message.service.request.MsgReceivedRequestTool;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

/**
 * Client
 *
 */
public class IColleagueClient implements IMessageReceiver {
    public static final String TAG = "IColleagueClient";
    private static IColleagueClient instance;

    /**
     * Threads created by init() and started only by start().
     */
    private Thread responseDispitcherThread;
    private Thread resquestSenderThread;

    private RequestSender resquestSender;
    private ResponseDispitcher responseDispitcher;
    /**
     * A shared singleton. It is null until init() runs, and the send and receive paths skip
     * timeout tracking while it is null.
     */
    private RequestTimeoutChecker requestTimeoutChecker;



    private NetWork network;

    public static synchronized IColleagueClient getInstance() {
        if (instance == null) {
            instance = new IColleagueClient();
        }
        return instance;
    }

    private IColleagueClient() {

    }

    /**
     * Any old sender is quit and any old dispatcher is closed, and their threads are interrupted,
     * before replacements are built. Calling init() again therefore does not leave two consumers
     * on the same queues.
     */
    public IColleagueClient init() {
        network = NetWork.getInstance();
        network.setMessageReceiver(this);
        if (resquestSender != null) {
            resquestSender.quit();
            resquestSender = null;
        }

        resquestSender = new RequestSender();
        resquestSender.setNetwork(network);
        if (resquestSenderThread != null) {
            resquestSenderThread.interrupt();
            resquestSenderThread = null;
        }
        resquestSenderThread = new Thread(resquestSender);
        if (responseDispitcher != null) {
            responseDispitcher.close();
        }
        responseDispitcher = new ResponseDispitcher();
        if (responseDispitcherThread != null) {
            responseDispitcherThread.interrupt();
            responseDispitcherThread = null;
        }

         responseDispitcherThread = new Thread(responseDispitcher);
        requestTimeoutChecker = RequestTimeoutChecker.getInstance();
        requestTimeoutChecker.setNetwork(network);

        return this;
    }

    @Override
    public void receiveMessage(IcolleagueProtocol.Message message) {
        String messageId = message.getMsgid();
        LogUtil.getInstance().printICLog(LogLevel.DEBUG, "收到的 messageId ==" + messageId);
        // Only messages with a non-empty msgid are acknowledged. The acknowledgement is built from
        // that id and sent on the normal request queue.
        if (!TextUtils.isEmpty(messageId)) {
            IcolleagueProtocol.Message msgReceiveMessage = MsgReceivedRequestTool.buildRequestMessage(messageId);
            this.getInstance().sendMessage(msgReceiveMessage);

        }
        int sequence = message.getSequence();
        // A sequence of 0 routes the message to the normal response queue; any other value, for
        // example 5, routes it to the priority response queue.
        if (sequence == 0) {
            //普通队列
            QueueContext.getInstance().getNormalResponseQueue().add(message);
        } else {
            //紧急消列
            QueueContext.getInstance().getFirstResponseQueue().add(message);
        }
        if (requestTimeoutChecker != null) {
            requestTimeoutChecker.notifyResponse(message);
        }
    }

    /**
     * 发送消息，并指定队列
     *
     * @param message
     * @param queueType 队列类型
     */
    public void sendMessage(IcolleagueProtocol.Message message, QueueType queueType) {
        // Only QueueType.FIRST uses the priority queue. Every other queue type falls through to
        // the normal-queue overload, which does its own timeout registration, so a message is
        // never registered twice.
        if (queueType == QueueType.FIRST) {
            QueueContext.getInstance().getFirstRequestQueue().add(message);
            if (requestTimeoutChecker != null && message.hasRequest()) {
                requestTimeoutChecker.addRequest(message);
            }
        } else {
            sendMessage(message);
        }
    }

    /**
     * 发送消息
     * 列队发送
     *
     * @param message
     */
    public void sendMessage(IcolleagueProtocol.Message message) {
        // Only messages that carry a request are registered for timeout checking; acknowledgements
        // and other messages without one are just queued.
        QueueContext.getInstance().getNormalRequestQueue().add(message);
        if (requestTimeoutChecker != null && message.hasRequest()) {
            requestTimeoutChecker.addRequest(message);
        }
        LogUtil.getInstance().printICLog(LogLevel.INFO, "IColleagueClient->sendNormalMessage()");
    }

    /**
     * Stops the sender, the dispatcher, the timeout timer and the socket, and resets the sequence
     * map. Queued messages are left in place; clearQueueMessage() removes them.
     */
    public void close() {
        if (resquestSender != null) {
            resquestSender.close();
        }
        if (responseDispitcher != null) {
            responseDispitcher.close();
        }
        requestTimeoutChecker.stopCheckRequestTimeoutTimer();
        NetWork.getInstance().disConnect();
        SequenceContext.getInstance().resetRequestSequenceMap();
    }

    /**
     * Each thread built by init() can be started only once, so calling start() twice without
     * init() in between throws IllegalThreadStateException.
     */
    public void start() {
        if (resquestSenderThread != null) {
            resquestSenderThread.start();
        }
        if (responseDispitcherThread != null) {
            responseDispitcherThread.start();
        }
        requestTimeoutChecker.startCheckRequestTimeoutTimer();
    }

    /**
     * 清除队列消息
     */
    public void clearQueueMessage() {
        QueueContext.getInstance().clearQueueMessage();
        SequenceContext.getInstance().resetRequestSequenceMap();
    }

}
