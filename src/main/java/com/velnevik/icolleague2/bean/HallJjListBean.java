/*
 * Holds a code, a message and a list of Data entries. Each Data has a list of Pplist records, and
 * each Pplist has its own list of Items, which gives three levels of nesting. All four classes
 * implement Serializable and are non-static inner classes of HallJjListBean. Apart from the lists
 * and the boolean yearMoney, every field is a String, so numbers, prices and times arrive as text
 * for the reader to parse.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class HallJjListBean implements Serializable {

    public String code;
    public String message;

    public List<Data> data;

    public class Data implements Serializable {
        public String hydm;
        public String wtmc;
        public String ggmc;
        public String ggurl;
        public List<Pplist> pplist;
        /**
         * ppsize and ppids are kept apart from pplist, and nothing here keeps them in step with
         * that list's contents.
         */
        public String ppsize;
        public String isPmOver;
        public String publishRemind;
        public String isSqzz;
        public String jjrStr;
        public String id;
        public String ggid;
        public String flag1;
        public String ppids;
        public String blj;
        public String ccjxzt;
        public boolean yearMoney;
        public String feeTip;

    }

    public class Pplist implements Serializable {
        public String wtid;
        public String qpj;
        /**
         * A=元/件
         * B=元/个
         * C=元/包
         * D=元/箱
         * E=元/克
         * F=元/千克
         * G=元/卷
         * H=元/吨
         * I=元/根
         * J=元/支
         */
        public String jjdw;
        public String jjzt;
        public String myprice;
        public String ykj;
        public String cjbl;
        public String wtprice;
        public String flag1;
        public String isys;
        public String flag2;
        public String cz;
        public String ppid;
        public String fullPpid;

        public String bjjt;
        public String bjtd;
        // 最新价
        public String dqj;
        /**
         * kssj and jssj are text, so comparing them as times needs parsing. Plain string order
         * only works when both values share one fixed-width format.
         */
        public String kssj;
        public String jssj;

        public String pm;
        public String itemnum;
        public List<Items> items;
        public String zzl;
        public String xsdj;
        public String stats;
        public String bpfs;
        public String blj;
        public String jjms;
        public String jjsgsj;
        //汇率
        public String buyRate;
        //买方服务费
        public String buyfwf;
    }


    public class Items implements Serializable {
        public String pm;
        public String cd;
        public String cz;
        public String gg;
        public String mp;
        /**
         * Items pairs raw fields with display fields, such as mp with mp_format, hsdj with
         * hsdj_format and pm with pm_full. Each field is set on its own, so changing a raw value
         * does not update its partner.
         */
        public String mp_format;
        public String hsdj;
        public String hsdj_format;
        public String ppid;
        public String sl2_format;
        public String remark;
        public String remark_full;
        public String gggc;
        public String ck_full;
        public String ck;
        public String cghtstr3;
        public String cd_full;
        public String pm_full;
        public String gg_full;
        public String cz_full;
        public String sl2;
        //库存
        public String sl1;
    }
}
