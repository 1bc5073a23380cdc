/*
 * Gson target for the JSON reply of the upload-v1 endpoint. The worker reads only code, message
 * and the attach id nested in data.
 */
package com.velnevik.icolleague2.utils.core;

/**
 * 文件上传返回实体
 */
public class UploadV1ResponseBean {

    public String code;
    public String message;
    public boolean success;

    public Data data;

    public class Data {
        public String attachId;
        public String md5;
        public String msgId;
        public String chatId;
        public String tempId;

        public int width;
        public int height;
    }

}
