package com.velnevik.icolleague2.utils.core;

/**
 * Told of the progress (percent) and the end of a resource task run by ICResourceClient.
 */
public interface NetResourceObserver {

    void notifyProgress(ResourceTask resourceTask, float value);

    void notifyFinished(ResourceTask resourceTask);
}
