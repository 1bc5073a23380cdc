/*
 * Holds a list response whose Data rows can be sorted by their kssjstr text, which is parsed with
 * the pattern yyyy年MM月dd日 HH时mm分; the other fields are plain strings carried along.
 */
package com.velnevik.icolleague2.bean;

import com.velnevik.icolleague2.utils.DateUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 挂货记录列表
 */

public class NoticeTXListBean implements Serializable {

    public String code;
    public String message;
    public List<Data> data;

    public class Data implements Comparable<NoticeTXListBean.Data>{

        public String hyqc;
        public String pm;
        public String flag1;
        public String jjzt;
        public String id;
        public String hydm;
        public String ggid;
        public String dfyjstr;
        public String jjmsstr;
        public String qpjstr;
        public String kssjstr;
        public String jjms;
        // 0: 未参与 1：已参与
        public String isJoinWT;

        /**
         * Sorts the latest start first: if this row parses to 5000 and the other to 3000, the
         * difference is positive and -1 puts this row first; equal times give 0. Only the sign of
         * the difference is used, and each string is parsed twice.
         */
        @Override
        public int compareTo(NoticeTXListBean.Data o) {
            int num = 0;
            if (DateUtil.stringToLong(kssjstr,"yyyy年MM月dd日 HH时mm分") - DateUtil.stringToLong(o.kssjstr,"yyyy年MM月dd日 HH时mm分") > 0) {
                num = -1;
            } else if (DateUtil.stringToLong(kssjstr,"yyyy年MM月dd日 HH时mm分") - DateUtil.stringToLong(o.kssjstr,"yyyy年MM月dd日 HH时mm分") < 0) {
                num = 1;
            }
            return num;
        }
    }
}
