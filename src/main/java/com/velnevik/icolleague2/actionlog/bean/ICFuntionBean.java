/*
 * Function-log entry recording a function code with its start and end times; both longs are stored
 * as decimal strings, e.g. 1500 becomes "1500".
 */
package com.velnevik.icolleague2.actionlog.bean;

import java.io.Serializable;

/**
 * 这注意与动作日志的区别，动作日志只有一个时间。
 * 而这里有起始时间与结束时间。
 * 这里还要注意一点，这里没有fromFunCode
 */
public class ICFuntionBean implements Serializable {

    public String funcCode = "";
    public String reqDate = "";
    public String respDate = "";

    public ICFuntionBean(String funcCode, long startTime, long endTime) {
        this.funcCode = funcCode;
        this.reqDate = "" + startTime;
        this.respDate = "" + endTime;
    }
}
