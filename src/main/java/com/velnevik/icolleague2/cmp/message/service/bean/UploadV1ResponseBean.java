package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 文件上传返回实体 of the "upload-v1" endpoint; the same shape as the shared
 * utils.core.UploadV1ResponseBean (code, message, data.attachId).
 */
public class UploadV1ResponseBean extends com.velnevik.icolleague2.utils.core.UploadV1ResponseBean {

}
