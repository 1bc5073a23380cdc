/*
 * Front end for resource transfers: it owns one ICResourceClient and starts that client's
 * dispatcher thread on construction. It passes queueing and priority calls through to the client,
 * and turns the client's progress and completion callbacks into ResourceMessage objects for
 * MessageBizControl. The notify methods run on worker threads, not on the caller's thread.
 */
package com.velnevik.icolleague2.cmp.message.service.resource;

import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;

public class ICResourceControl {

    private ICResourceClient iCResourceClient;

    /**
     * Order matters: init creates the client's map and worker pool, and the back reference is set
     * before the thread starts, so neither is missing once dispatching begins.
     */
    public ICResourceControl() {
        iCResourceClient = new ICResourceClient();
        iCResourceClient.init();
        iCResourceClient.setICResourceControl(this);
        new Thread(iCResourceClient).start();
    }

    @Override
    public void finalize() throws Throwable {

    }

    public void stop() {
        iCResourceClient.close();
    }

    public void setFirstTaskChatId(String fastChatId) {
        iCResourceClient.setFirstTaskChatId(fastChatId);
    }

    public void removeFirstTaskChatId() {
        iCResourceClient.removeFirstChatId();
    }

    public String getFirstTaskChatId() {
        return iCResourceClient.getFirstTaskChatId();
    }

    /**
     * download and upload enqueue in the same way; what the transfer does is left to the task,
     * whose method is copied into every message.
     */
    public void download(String chatId, ResourceTask task) {
        iCResourceClient.addTask(chatId, task);
    }

    public void upload(String chatId, ResourceTask task) {

        iCResourceClient.addTask(chatId, task);
    }
    /**
     * isFinish is always true here; progress 100 and isSuccess are set only when the result
     * reports success, and otherwise stay unset.
     */
    public void notifyFinished(ResourceTask resourceTask){
        ResourceMessage message = new ResourceMessage();
        message.setAttachId(resourceTask.getAttachId());
        message.setTempAttachId(resourceTask.getTempAttachId());
        message.setMessageId(resourceTask.getMessageId());
        message.setChatId(resourceTask.getChatId());
        message.setMethod(resourceTask.getMethod());
        message.setIsRetry(resourceTask.getIsRetry());
        message.setContent(resourceTask.getCont());
        message.setSuccess(resourceTask.getResult().isResult());
        message.setSourceFilePath(resourceTask.getSourceFilePath());
        message.setIsFinish(true);

        if(resourceTask.getResult().isResult()){
            message.setProgress(100f);
            message.setIsSuccess(true);
        }

        MessageBizControl.getInstance().notifyResourceTaskFinished(message);
    }
    /**
     * Carries only identity, method, content and the given progress; finish, success, retry and
     * source path stay unset.
     */
    public void notifyProgress(ResourceTask resourceTask, float progressValue) {
        ResourceMessage message=new ResourceMessage();

        message.setAttachId(resourceTask.getAttachId());
        message.setTempAttachId(resourceTask.getTempAttachId());
        message.setMessageId(resourceTask.getMessageId());
        message.setChatId(resourceTask.getChatId());
        message.setMethod(resourceTask.getMethod());
        message.setProgress(progressValue);
        message.setContent(resourceTask.getCont());
        MessageBizControl.getInstance().notifyResourceTaskProgress(message);
    }
}
