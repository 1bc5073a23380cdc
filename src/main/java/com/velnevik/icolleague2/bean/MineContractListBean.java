/*
 * Holds a code, a message and a list of Data rows. Their String fields repeat many names from
 * ContractListItemBean.Showlist, such as okStr and mjdjs, but they belong to a separate type.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class MineContractListBean implements Serializable {
    public String code;
    public String message;

    public List<Data> data;

    public class Data {
        public String bkdflag;
        public String fphm;
        public String agentSettlement;
        public String fwf;
        public String rq;
        public String jsje;
        public String hymc;
        public String okStr;
        public String hzmc;
        public String jsfs;
        public String kplb;
        public String rate;
        public String unitPrice;
        public String xz;
        public String hz;
        public String dhqr;
        public String pm;
        /**
         * signShow, signStatus and digitalSignature are three independent Strings, so a check on
         * one says nothing about the others.
         */
        public String signShow;//判断 签名链接
        public String mjdjs;//是否为买家
        public String mjScore;
        public String iserpwz;
        public String sl1;
        /**
         * sl1 and sl2 are text; numeric use needs parsing, and they read null when never set.
         */
        public String sl2;

        public String dkqr;
        public String digitalSignature;
        public String ok;
        public String isjs;
        public String isDjs;
        public String isDytd;
        public String eleDelivery;
        public String signStatus;
        public String onlinePayment;
        public String jjdw;
    }

}
