package com.velnevik.icolleague2.utils;

/**
 * Result of an upload task (UploadHeadImg): the raw response text with the HTTP code and message,
 * or the exception that stopped it.
 */
public interface TaskResult {

    void taskResult(String response, int responseCode, String responseMessage);

    void taskResultFail(Exception e);
}
