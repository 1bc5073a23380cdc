/*
 * Holds a code, a message and a list of Data rows. je is text that sits beside display fields such
 * as moneyShow, and nothing here derives one from the other.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class MineMoneyListBean implements Serializable {


    public String code;
    public String message;

    public List<Data> data;

    public class Data {
        public String flag;
        public String typeShow;
        public String moneyShow;
        public String stateShow;
        public String rq;
        public String extbill;
        public String lb;
        public String je;
        public String hydm;
    }

}
