package com.velnevik.icolleague2.cmp.message.service.core;

import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;

/**
 * 资源任务消息处理：hands the progress and the end of uploads and downloads to the observers of
 * that attachment.
 */
public class TaskMessageProcessor {

    public void processResourceTaskFinished(ResourceMessage resourceMessage) {
        ResourceMessageSubject.getInstance().notifyObservers(resourceMessage);
    }

    public void processResourceTaskProgress(ResourceMessage resourceMessage) {
        ResourceMessageSubject.getInstance().notifyObservers(resourceMessage);
    }
}
