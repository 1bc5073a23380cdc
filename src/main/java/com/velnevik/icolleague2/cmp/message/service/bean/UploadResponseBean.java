package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 文件上传返回实体 of the "upload" endpoint: success or code "1000", data is the attachment id.
 */
public class UploadResponseBean {

    public boolean success;
    public String code;
    public String data;
    public String message;

}
