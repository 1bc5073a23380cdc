/*
 * Lazily creates one shared control that owns a resource client and starts its dispatcher thread,
 * then forwards queueing, observer setup and stopping to it. Setting the observer doubles as the
 * client's setup, so it has to come before download or upload.
 */
package com.velnevik.icolleague2.utils.core;

public class ICResourceControl {
    private static ICResourceControl instance;
    private ICResourceClient iCResourceClient;

    /**
     * Synchronized so concurrent first calls create and start just one client.
     */
    public static synchronized ICResourceControl getInstance() {
        if (instance == null) {
            instance = new ICResourceControl();
            instance.init();
        }
        return instance;
    }


    private ICResourceControl() {
    }

    private void init() {
        iCResourceClient = new ICResourceClient();
        new Thread(iCResourceClient).start();
    }

    /**
     * Builds and starts a new client in place of the current one; setNetResourceObserver is needed
     * again to set it up.
     */
    public void onNewInit() {
        init();
    }

    public void setNetResourceObserver(NetResourceObserver netResourceObserver) {
        iCResourceClient.init(netResourceObserver);
    }

    public void finalize() throws Throwable {

    }

    public void stop() {
        iCResourceClient.close();
    }

    /**
     * Queues exactly as upload does; the worker picks the transfer direction from the task's
     * method, not from which entry point was used.
     */
    public void download(String chatId, ResourceTask task) {
        iCResourceClient.addTask(chatId, task);
    }

    public void upload(String chatId, ResourceTask task) {
        iCResourceClient.addTask(chatId, task);

    }


}
