/*
 * Upload result holding a success flag, a code, a message and a string array of returned values.
 */
package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 上传附件返回值
 */
public class UploadV3ResponseBean {

    public boolean success;
    public String code;
    public String message;
    public String[] data;
}
