package com.velnevik.icolleague2.cmp.message.service.resource;

/**
 * 资源任务观察者：told of the progress and the end of an upload or download.
 */
public interface IResourceObserver {

    void notifyMessage(ResourceMessage resourceMessage);
}
