/*
 * Lazily created singleton that handles server messages for the rest of the app. Each incoming
 * message goes to ServerMessageProcessor first, and then MessageSubject notifies every registered
 * observer. Resource task progress and completion are passed on to TaskMessageProcessor. The same
 * instance also hands out the shared ICResourceControl and UIControlBizServiceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.IMessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.resource.ICResourceControl;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

public class MessageBizControl implements IMessageBizControl {

    private static MessageBizControl instance;
    private ServerMessageProcessor serverMessageProcessor;
    private UIControlBizServiceContext uiControlBizServiceContext;
    private ICResourceControl icResourceControl;
    private TaskMessageProcessor taskMessageProcessor;


    private MessageBizControl() {
    }

    /**
     * init() runs inside this synchronized method right after construction, so the first caller
     * already gets every field set.
     */
    public static synchronized MessageBizControl getInstance() {
        if (instance == null) {
            instance = new MessageBizControl();
            instance.init();
        }
        return instance;
    }

    /**
     * Builds new processors and a new resource control each time it runs, replacing any held
     * before.
     */
    private void init() {
        this.icResourceControl = new ICResourceControl();
        this.serverMessageProcessor = new ServerMessageProcessor();
        this.taskMessageProcessor = new TaskMessageProcessor();
        this.uiControlBizServiceContext = UIControlBizServiceContext.getInstance();
    }

    /**
     * 获取Activity生命周期管理类
     *
     * @return
     */
    public UIControlBizServiceContext getUiControlBizServiceContext() {
        return this.uiControlBizServiceContext;
    }

    /**
     * 提示任务完成
     *
     * @param resourceMessage
     */
    public void notifyResourceTaskFinished(ResourceMessage resourceMessage) {
        taskMessageProcessor.processResourceTaskFinished(resourceMessage);
    }

    /**
     * 提示任务进度变化
     *
     * @param resourceMessage
     */
    public void notifyResourceTaskProgress(ResourceMessage resourceMessage) {
        taskMessageProcessor.processResourceTaskProgress(resourceMessage);
    }

    public ICResourceControl getIcResourceControl() {
        return this.icResourceControl;
    }

    @Override
    public void process(IcolleagueProtocol.Message message) {
        if (serverMessageProcessor == null) {
            init();
        }
        // The processor runs before observers are notified, so observers handle each message only
        // after the processor has finished with it.
        serverMessageProcessor.process(message);
        MessageSubject.getInstance().notifyObservers(message);
        LogUtil.getInstance().printICLog(LogLevel.DEBUG, "处理所有消息,保存本地数据 通知所有观察者更新......message==" + message.getMsgid() + "==type==" + message.getType()
                + "==tempId==" + message.getResponse().getSay().getTempId());
    }

}
