/*
 * Holds a code, a message and a list of Item entries, each with a list of PPList rows. Both nested
 * types are non-static inner classes of MonopolyListBean. Item's fields are Strings, and one of
 * them, ckxxs, starts with a preset value instead of null.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class MonopolyListBean implements Serializable {

    public String code;
    public String message;

    public List<Item> data;

    public class Item {

        public String productName;
        public String ggid;
        public List<PPList> ppList;
        public String total;
        public String playBidStatus;
        public String hzjc;
        public String totalUnit;
        public String ssdl;
        public String playState;
        public String sellerName;
        public String noticeId;

        public String seller;
        public String playGoodsPro;
        public String startDate;
        public String biddingMode;
        /**
         * ckxxs starts with non-null text made of comma-separated parts and ending in '#'. A
         * reader of an Item whose ckxxs is never assigned gets that text rather than null.
         */
        public String ckxxs ="示例仓库,02100000000,示例路1号,121.000000,31.000000#";

        public String kssj;
        public String khsj;
        //当不带有品牌时才有品牌id
        public String wtid;
        public String endDate;
        public String buyerQualification;
        public String maxBuyRate;
        public String keywordsnew;
        public String pzlx;
        public String jjms;
        public String eval;//市场评价
        public String goodsNum;//品种
        public String settlement;//结算方式
        public String bond;//保证金
        /**
         * showDealPrice and showDealResult are Strings, so a check on them compares text rather
         * than testing a boolean.
         */
        public String showDealPrice;//显示成交底价 0：不显示，1：显示
        public String showDealResult;// 显示竞价成交金额 0：不显示，1：显示

    }

    public class PPList {
        public String biddingMode;
        public String totalWeight;
        public String proName;//品名
        public String order;
        public String material;
        public String specification;
        public String valueUnit;
        /**
         * biddingPrice, like the other amounts in PPList, is text, so price comparisons need
         * parsing first.
         */
        public String biddingPrice;
        public String no;
        public String priceMode;
        public String tonRate;
        public String offerType;
        public String biddingStatus;
        public String buyerRate;
        public String biddingPriceTitle;
    }


}
