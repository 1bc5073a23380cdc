/*
 * Holds a code, a message and one Data record of String fields. Many of its names, such as
 * invoicetype and receiver, also appear in ContractKpInfoBean's Data, but the two are separate
 * types, so values pass between them only by copying each field.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;

public class ContractKpInfoPkBean implements Serializable {
    public String code;
    public String message;

    public Data data;
    public class Data {
        public String collectType;
        public String htje;
        public String xfkje;
        public String kyye;
        public String sybzj;

        public String deposittransfer;

        public String invoicetype;

        public String billingaddress;

        public String invoicebank;

        public String billtelephone;
        public String receiver;
        public String contactinfo;
        public String creditCode;
        public String mainaddressofreceiver;
        public String invoicebankaccount;

        public String detailaddressofreceiver;
    }
}
