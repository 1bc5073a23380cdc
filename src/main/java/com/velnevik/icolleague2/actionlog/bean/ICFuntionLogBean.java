/*
 * Request payload pairing a device id with a list of function entries.
 */
package com.velnevik.icolleague2.actionlog.bean;

import java.util.List;

//基本请求轨迹日志接口/功能日志接口

public class ICFuntionLogBean {
    public String deviteId;
    public List<ICFuntionBean> data;
}
