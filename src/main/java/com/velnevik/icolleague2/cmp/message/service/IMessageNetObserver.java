package com.velnevik.icolleague2.cmp.message.service;

import okhttp3.Request;

/**
 * HTTP 消息观察者：gets the response text of an HTTP request.
 */
public interface IMessageNetObserver {

    void receive(String responseString, Request request);
}
