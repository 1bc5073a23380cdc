/*
 * A flat Serializable record of String fields with no envelope and no nested types. Values such as
 * khrqstart and khsjtime are text, so any date handling parses them where they are used.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;

public class CpanyInfoJJYGBean implements Serializable {
    public String ggid;
    public String hzmc;
    public String hzjc;
    public String ggmc;
    public String fbsj;
    public String khsj;
    public String ssdl;
    public String khAddr;
    public String ckxxs;
    public String lxrxxs;
    public String bzj;
    public String jjms;
    public String khrqstart;
    public String khrqend;
    public String khsjtime;

}
