/*
 * Holds a code, a message and a single Data record whose fields are all Strings. Absent values
 * stay null, and numeric-looking ones such as fwfje must be parsed by the code that reads them.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;

public class ContractKpInfoBean implements Serializable {

    public String code;
    public String message;

    public Data data;


    public class Data implements Serializable {
        public String billingaddress;
        public String invoicetype;
        public String billtelephone;
        public String receiver;
        public String contactinfo;
        public String id;
        public String creditCode;
        public String mainaddressofreceiver;
        public String invoicebankaccount;
        public String updateTime;
        public String collectType;
        public String updateUser;

        public String dm;//核销银行

        public String detailaddressofreceiver;
        public String invoicetitle;//发票抬头
        public String fwfje;//服务费金额
    }
}
