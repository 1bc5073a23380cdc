/*
 * Request payload pairing a device id with a list of action entries.
 */
package com.velnevik.icolleague2.actionlog.bean;

import java.util.List;

// 基本请求轨迹日志接口/动作日志接口
public class ICActionLogBean {
    public String deviteId;
    public List<ICActionBean> data;
}
