package com.velnevik.icolleague2.cmp.message.service.bean;

/**
 * 文件上传返回实体 of the "upload" endpoint; the same shape as the shared
 * utils.core.UploadResponseBean (success, code "1000", data is the attachment id, message).
 */
public class UploadResponseBean extends com.velnevik.icolleague2.utils.core.UploadResponseBean {
}
