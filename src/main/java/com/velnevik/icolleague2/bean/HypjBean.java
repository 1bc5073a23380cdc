/*
 * Holds a code, a message and one Data record that mixes int and String fields.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;

public class HypjBean implements Serializable {
    public String code;
    public String message;

    public Data data;

    public class Data {
        /**
         * jindu, lastTotalScore and total_score are ints and read 0 when never set, while the
         * other scores are Strings that stay null.
         */
        public int jindu;
        public int lastTotalScore;
        public int total_score;
        public String value_score;
        public String level;
        public String end;
        public String active_score;
        public String paiming;
        public String credit_score;
        public String status;
        public String left;
        public String begin;
        public String month;
        public String bsp_company_code;
    }
}
