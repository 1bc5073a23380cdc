/*
 * Holds the common code, msg, message and result strings of a response as public fields.
 */
package com.velnevik.icolleague2.utils.net;

/**
 * 网络请求返回的Result实体基类
 */
public class BaseResponse {
    public String code;
    public String msg;
    public String message;
    public String result;
}
