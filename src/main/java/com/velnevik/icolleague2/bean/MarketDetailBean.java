/*
 * Holds a code, a message and one Data record made only of String fields, with no lists and no
 * methods.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;

public class MarketDetailBean implements Serializable {
    public String code;
    public String message;

    public Data data;


    public class Data {
        public String czy;
        public String gglx;//1:出售货物
        public String ssdl;
        public String ggmc;
        public String ggid;
        public String xgsj;
        public String fbrq;
        public String fbrqDate;
        /**
         * ggzt, isOverTime, flag0, sfzd and flag2 are text, so tests on them compare strings.
         */
        public String ggzt;
        public String isOverTime;
        public String flag0;
        public String sfzd;
        public String flag2;

        public String ggny;

    }


}
