package com.velnevik.icolleague2.utils.core;

/**
 * 文件上传返回实体 of the "upload" endpoint: success or code "1000"; data is the attachment id.
 * Gson fills the fields by JSON key.
 */
public class UploadResponseBean {

    public boolean success;
    public String code;
    public String message;
    public String data;
}
