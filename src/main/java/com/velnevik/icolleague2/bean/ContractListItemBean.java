/*
 * Holds a code, a message and a Data payload that groups three parts: a Showlist of flags and
 * display values, a list of ItemList rows, and a Contract record with well over a hundred fields.
 * Many names recur across these parts, such as signShow in both Showlist and Contract, or hymc
 * beside HYMC_. They are separate fields, so nothing keeps them in step, and a reader must choose
 * which one it relies on. Every leaf field is a String, so absent values read as null, and all
 * nested types are non-static inner classes.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class ContractListItemBean implements Serializable{

    public String code;
    public String message;
    public Data data;

    /**
     * showlist and contract are single objects and itemList is the only collection; each stays
     * null when the payload lacks it.
     */
    public class Data {
        public String dfgtHz;
        public Showlist showlist;
        public List<ItemList> itemList;
        public Contract contract; /** 合同主对象 */
    }

    /**
     * Values such as weight and num are kept as text, so sorting or summing them needs parsing
     * first; in plain string order "10" sorts before "9".
     */
    public class ItemList {
        public String num;
        public String resourceNum;
        public String packingNo;
        public String specification;
        public String proName;
        public String grade;
        public String productPlace;
        public String weight;
        public String remarks;
        public String warehouse;
        public String calcNumMode;

    }

    /**
     * Flags such as isjs, isDjs and isDytd sit beside amounts and scores, and all of them are
     * Strings. A flag test compares text, and calling equals on a null flag throws, so put the
     * constant on the left.
     */
    public class Showlist {
        public String isjs;
        public String isDjs;
        public String isDytd;
        public String iserpwz;
        public String eleDelivery;
        public String dhqr;
        public String onlinePayment;
        public String dkqr;
        public String signStatus;//签名状态
        public String signUrl;//签名链接
        public String signShow;
        public String digitalSignature;

        /**
         * ok and okStr are two independent Strings; okStr is not derived from ok here.
         */
        public String ok;
        public String okStr;
        public String hz;
        public String hzScore;
        public String mjScore;//买家评分
        public String jsfs;//结算方式
        public String jjdw;
        public String jsje;//结算金额
        public String fwf;//服务费
        public String fphm;//发票号码
        public String agentSettlement;//居间结算
        public String bkdflag;
        public String mjdjs;
        public String kplb;

        public String xz;//价格性质
        public String sl1;//数量1
        public String sl2;//数量2
        /**
         * rate and unitPrice are text. Parsing them with BigDecimal keeps the decimal digits
         * exactly, while double can round them.
         */
        public String rate;//汇率
        public String pm;//品名
        public String unitPrice;//单价
        public String rq;//日期
        public String hydm;//会员代码
        public String hymc;//会员名称
        public String hzmc;


    }

    /**
     * Contract uses upper-case names, many with a trailing underscore. RQ_ here and rq in Showlist
     * are therefore different fields even though they look alike, and code that copies between
     * them must do so one field at a time.
     */
    public class Contract {
        public String jszl;

        public String signShow;
        public String tc;
        public String WLWT_STATUS;

        /**
         * 常用字段
         */
        public String THRQ;
        public String XZFLAG_;
        public String RQ_;
        public String BARGAINFPHM;
        public String CREATETIME;
        public String SHRADDRESS;
        /**
         * Showlist also has signUrl and signStatus. The two sets of fields are not linked, so
         * changing one leaves the other as it was.
         */
        public String SIGN_URL;
        public String SIGN_STATUS;
        public String FKFS;
        public String CFBZ_;
        public String FKTYPE;
        public String HTLY_;
        public String KHYH;
        public String ISKCF;
        public String YJYH_;
        public String ISTH;
        public String PM_;
        public String FKAMT_;
        public String XZ_;
        public String IS_WYFK;
        public String SHR;
        public String IS_DYTD;
        public String BZ_;
        public String THYH_;
        public String AXBYFHK_;
        public String COMPANY_CODE;
        public String WYJE_;
        public String KPLB_;
        public String SHRPHONE2;
        public String SFKAMT_;
        public String AXBYFDJ_;
        public String RKRQ;
        public String MJYH_;
        public String FKRQ_;
        public String FWF_;
        public String THFS_;
        public String NPAY_THDNUM;
        public String BUYER_TCODE;
        public String ZFDH_;
        public String PROJECT_NO;

        public String ZFLB_;
        public String ZFTZ;
        public String ZFRQ;
        public String ZFZT;
        public String ISERPWZ;
        public String CK_;
        public String FYXX_;
        /**
         * PRE_PDF_URL, FORMAL_PDF_URL and FORMAL_UPString_PDF_URL are separate Strings, and
         * nothing here checks that any of them holds a usable address.
         */
        public String PRE_PDF_URL;
        public String PRE_AMT;
        public String FPTT;
        /**
         * SL1_ and SL2_ sit beside SL1OK, SL2OK, SL1KC, SL2KC, KDSL1_ and KDSL2_ further down.
         * Each is its own String, and none is computed from another here.
         */
        public String SL1_;
        public String JSFS_;
        public String SL2_;
        public String STFLAG_;
        public String CERTIFICATE_NUM;
        public String ELEC_SIGN_ID;
        public String SHZT;
        public String HYDM_;
        public String HZQR_;
        public String DKQR_;
        public String HYMC_;
        public String DHQR_;
        public String CD_;
        public String HTS_;
        public String DIGITALSIGNATURE;
        public String ELEC_CONTRACT;
        public String CONTRACT_STATUS;
        public String OK_;
        public String ISJS_;
        public String HZFS_;
        public String CZY_;
        public String ISFK_;
        public String MJDJS;
        public String JSJE_;
        public String KDSL1_;
        /**
         * HZ_SCORE and MJ_SCORE hold scores as text, like hzScore and mjScore in Showlist. An
         * empty or non-numeric value has to be handled before calling Integer.parseInt on them.
         */
        public String HZ_SCORE;
        public String YQDJRQ_;
        public String RATE_;
        public String MJ_SCORE;
        public String HZ_;

        public String BUSIAUDIT_OPERATOR;
        public String AXBJSBZJ_;
        public String KDSL2_;
        public String YQDJBL_;
        public String ZCDH;
        public String NSRSBH;
        public String FEE4_;
        public String SUBFLAG;
        public String HZMC_;
        public String DW_AMT;
        public String SL1OK;
        public String SL2OK;
        public String PLYH_;
        public String SLYY_STZL;
        public String FPHM_;
        public String VAT_SEND_TYPE;
        public String SLYY_BTGLY;
        public String SYNTD_FLAG;
        public String ZCDZ;
        public String PRE_TRNP_EXPENSE;
        public String VAT_SEND_DESC;
        public String SKDFLAG_;
        public String MFPHM_;
        public String THJE_;
        public String BUSIAUDIT_String;
        public String ONLINEPAYMENT;
        public String SL1KC;
        public String SL2KC;
        public String SLYY_ZT;
        public String VAT_POST_CODE;
        public String ISIMPORT;
        public String PRTTIMES;
        public String VAT_SEND_ADDRESS;
        public String AXBBZJ_;
        public String VAT_SEND_TEL;
        public String PRE_INSURANCE_AMT;
        public String BKDFLAG_;
        public String DJBL_;
        public String FPFS;
        public String ZJWFK_;
        public String DWMC;
        public String PRTFLAG_;
        public String MX_ZFRQ;
        public String ZHFKRQ_;
        public String DKCZY_;
        public String AGENTSETTLEMENT;
        public String DHRQ_TIME;
        public String SLYY_BZ;
        public String JJDW;
        public String DWMC_;
        public String DEPOSIT_ORD;
        public String SLYY_PIC;
        public String APPLY_STATE;
        public String FINANCEAUDIT_OPERATOR;
        public String FEE5_;
        public String STSHZT_;
        public String STSHLY_;
        public String DKRQ_TIME;
        public String ELEDELIVERY;
        public String DKRQ_;
        public String SHRPHONE;
        public String YHZH;
        public String STSHR_;
        public String STAMT_;
        public String STSHSJ_;
        public String STZL_;
        public String FORMAL_UPString_PDF_URL;
        public String FINANCEAUDIT_String;
        public String FORMAL_PDF_URL;
        public String DJFPHM_;
        public String CONSIGN_USER_ADDR;
        public String DHRQ_;
        public String DKXX_;
        public String HTZT;
        public String ISZBS;
        public String PRE_INCIDENTALS;
        public String SETTLEMENT_STATE;
        public String WYZT_;
        public String WZLY_;
        public String YFDJ;
        public String YQDJJE_;
        public String YXRQ_;
    }
}
