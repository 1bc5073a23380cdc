/*
 * Holds one detail response as plain public fields: a code and message, plus a Data payload that
 * groups several nested records, some of which carry lists of further records. Nearly every value
 * is kept as a String, so any parsing of numbers, times or flags is left to the code that reads
 * them. Every nested class is inner (non-static), so each instance is tied to an enclosing
 * MonopolyListInfoBean and can only be created through one.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 专营详情数据
 */

public class MonopolyListInfoBean implements Serializable{

    /**
     * Status pair for the whole response; nothing in this class checks it, so reading code must
     * decide from it whether data is usable.
     */
    public String code;
    public String message;
    /**
     * Stays null until populated, and every nested group is reached through it, so callers must
     * check it before reading deeper.
     */
    public Data data;

    /**
     * Top-level payload: single records for several groups plus the wtBean list; any object or
     * list reference stays null when not filled, while needHide starts false.
     */
    public class Data{
        public Pubmsg pubmsg;
        public Proclamation proclamation;
        public JyAuctionWt jyAuctionWt;
        public Wtlxr wtlxr;
        /**
         * May be null or empty, so loops over it need a null check first.
         */
        public List<WtBean> wtBean;
        public String isJoin;
        public String pzlx;
        public String gzcz;
        public String gzcc;
        public String gzmj;
        /**
         * Entry to the deepest nesting: pp.list holds ListItem rows, each row's jyitem holds
         * Jyitem rows, and each Jyitem holds its own Id object.
         */
        public Pp pp;
        public Edit edit;
        //是否无需密封保证金
        public boolean needHide;
    }

    /**
     * Flat group of strings with no logic; flag0, flag2 and flag3 are separate fields, and this
     * group has no flag1.
     */
    public class Pubmsg{
        public String buyerZg;
        public String czy;
        public String dfyj;
        public String flag0;
        public String flag2;
        public String flag3;
        public String hydm;
        public String hzmc;
        public String id;
        public String jjr;
        public String modrq;
        public String rq;
        public String ssdl;
        public String sxfrate2;
        public String level;
        public String hzBspDm;
        public String txt;
        public String wtid;
        public String type;
        public String xgdh;
        public String title;
        public String txt1;
        public String subflag;


    }
    /**
     * Flat group of strings except for ggid, which is the one numeric field.
     */
    public class Proclamation{
        public String fbrq;
        public String czy;
        public String flag0;
        public String flag2;
        public String gglx;
        public String ggmc;
        public String ggny;
        public String ggzt;
        public String ssdl;
        public String xgdh;
        public String xgsj;
        public String zysc;
        public String sfzd;
        /**
         * Unlike the String fields, which stay null when unset, this long defaults to 0, so a 0
         * here cannot be told apart from a missing value.
         */
        public long ggid;
        public String isOverTime;
        public String fbrqDate;
    }
    /**
     * Largest group and all text: values such as kssj, jssj, sxfrate1 and cjrs are stored as
     * strings, and flag1 to flag6 are separate fields, so any comparison or arithmetic needs
     * parsing by the caller.
     */
    public class JyAuctionWt{
        public String pm;
        public String type;
        public String wtmc;
        public String kssj;
        public String jssj;
        public String yearMoney;
        public String jjr;
        public String jjms;
        public String wtczy;
        public String ssdl;
        public String subflag;
        public String level;
        public String flag1;
        public String flag2;
        public String flag3;
        public String flag4;
        public String flag5;
        public String flag6;
        public String sxfrate2;
        public String sxf;
        public String sxftype1;
        public String sxfrate1;
        public String dfyj;
        public String fpsl;
        public String fplx;
        public String weightStr;
        public String hydm;
        public String id;
        public String jjzt;
        public String onlinePayment;
        public String jjbzj;
        public String ywsx;
        public String publishRemind;
        public String cwjs;
        public String isyh;
        public String iscalculate;
        public String sxf1;
        public String sxftype2;
        public String sxf2;
        public String blj;
        public String ckxxs;
        public String kdMax;
        public String kdMin;
        public String hdMax;
        public String hdMin;
        public String sqsj;
        public String zylx;
        public String cjrs;
        public String rq;
        public String zxxyrs;
        public String lyamt;
        public String keywords;
        public String seller;
        public String keywordsnew;
        public String tonRate;
        public String shsj;
        public String shczy;
        public String only4JoinMember;
        public String lxrxxs;
        public String khrqstart;
        public String khrqend;
        public String zxcjrs;
        public String numberStr;
        public String ppsize;
        public String isPmOver;
        //价格缩进
        public String priceCuts;
        //判断是否挂榜拍卖 竞拍开始时间
        public String biddingTimeAm;
        //判断是否挂榜拍卖 竞拍开始时间
        public String biddingTimePm;
        public String eleDelivery;
        public String agentSettlement;
        public String beenCopied;
        public String bidNumber;
        public String buyerzg;
        public String dateList;
        public String digitalSignature;
        public String erjifl;
        public String forResale;
        public String isSqzz;
        public String ishbpp;
        public String isshowdealprice;
        public String isshowdealresult;
        public String isshoworderprice;
        public String khsjtime;
        public String mfsf;
        public String mjdjsFl;
        public String qymc;
        public String sourceId;
        public String wtzt;
        public String zfzt;
        public String zzxz;

    }
    /**
     * Pairs one wtid string with the ListItem rows listed under it.
     */
    public class Pp{
        public String wtid;
        public List<ListItem> list;

    }
    /**
     * Row of string fields plus two booleans and a nested jyitem list; only the booleans have
     * non-null starting values.
     */
    public class ListItem{
        public String hydm;
        public String id;
        public String zzl;
        public String jjsgsj;
        public String xsxsj; //新闪选 是否有数据。
        public String wtid;
        public String jjms;
        public String jjtd;
        public String jjzt;
        public String jjdw;
        public String xsdj;
        public String qpj;
        public String zj;
        public String bpfs;
        public String lbyy;
        public String flag5;
        public String isshowcjj;
        public String isshowcurprice;
        public String yhfl;
        public String jjcl;
        public String sellRate;
        public String buyRate;
        public String buyfwf;
        public String cyfs;
        public String settlementunit;
        public String flag4;
        public String flag3;
        public String ykj;
        public String dqj;
        public String cjcs;
        public String cjbl;
        public String isNfdk;
        public String mjdjs;
        /**
         * Starts false, the same value isShowBtn gets by default, so both read false until
         * something sets them.
         */
        public boolean isShowAll=false;
        public String tshy;
        public String bjtd;
        public String flag2;
        public String flag1;
        public String subflag;
        public String ywsx;
        public String zbjjid;
        public String kssj;
        public String jssj;
        public String zbsj;
        public String cjj;
        public String ppdj;
        public String isAdjust;
        public String zbhy;
        public String zbht;
        public boolean isShowBtn;
        //e签宝合同id数量
        public String ignore;
        //秒杀拍卖参与人数
        public String zxcjrs;
        public String zdjjsj;
        public String zhxgsj;
        /**
         * Null when absent, so readers must check it before iterating.
         */
        public List<Jyitem> jyitem;
        public String pz;
        public String qsj;
        public String zylx;
    }
    /**
     * Row of strings plus an Id object in place of a plain id string; pro1 to pro4 each have a
     * matching Desc field.
     */
    public class Jyitem{
        public String hz;
        public String remark;
        public String pm;
        public String cz;
        public String gg;
        public String cd;
        public String dl;
        public String sl1;
        public String sl2;
        public String xh;
        /**
         * An object, not a string, so gpls and ppid are read through it, and it may itself be
         * null.
         */
        public Id id;
        public String gggc;
        public String flag2;
        public String wtid;
        public String htfphm;
        public String bz;
        public String hsdj;
        public String fydj;
        public String jlfs;
        public String ck;
        public String kbh;
        public String zyh;
        public String pro1;
        public String pro2;
        public String pro3;
        public String pro4;
        public String pro1Desc;
        public String pro2Desc;
        public String pro3Desc;
        public String pro4Desc;
        public String wzly;
        public String jjdw;
    }
    public class Id{
        public String gpls;
        public String ppid;
    }
    /**
     * Groups tbbz with two contact lists and two file lists; each list is independent of the
     * others and may be null.
     */
    public class Wtlxr{
        public String tbbz;
        public List<WtcyLxr> wtcyLxr;
        public List<Wtcklxr> wtcklxr;
        /**
         * imagefile uses IvFile and fjfile uses FjFile; the two types have the same three string
         * fields but are distinct classes, so one list cannot be assigned to the other.
         */
        public List<IvFile> imagefile;
        public List<FjFile> fjfile;
    }
    public class WtcyLxr{
        public String id;
        public String mobile;
        public String tel;
        public String lxr;
        public String qh;
        public String telNum;
    }
    /**
     * lat and lng are strings here, so any use as coordinates must parse them first.
     */
    public class Wtcklxr{
        public String id;
        public String ckname;
        public String lat;
        public String lng;
        public String ckadd;
        public String cktel;
    }
    public class IvFile{
        public String path;
        public String newfile;
        public String oldfile;

    }
    public class FjFile{
        public String newfile;
        public String oldfile;
        public String path;

    }
    /**
     * Row type of Data.wtBean; every value is text, and isJoinWT is a string rather than a
     * boolean.
     */
    public class WtBean{
        public String jjfs;
        public String gg;
        public String cz;
        public String jjdwStr;
        public String zl;
        public String pm;
        public String wtid;
        public String sl;
        public String mjfwfstr;
        public String qpbz;
        public String tonRate;//结算比例(桶装)
        public String qpj;
        public String ck;
        public String wtidCount;
        public String isJoinWT;
        public String qbdj;
    }
    /**
     * Small group reached through Data.edit; like the rest, its fields are plain strings that stay
     * null until set.
     */
    public class Edit{
        public String id;
        public String tbbz;
        public String flag1;
        public String wtid;
        public String rq;
    }





}
