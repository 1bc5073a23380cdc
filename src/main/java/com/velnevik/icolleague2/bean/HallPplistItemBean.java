package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

/**
 * data is a list. Every field except id is text, so sl1 and sl2 must be parsed before use.
 */
public class HallPplistItemBean implements Serializable {
    public String code;
    public String message;

    public List<Data> data;

    public class Data {
        /**
         * id
         ppid	品牌ID
         wtid	委托ID
         pm	品名
         gg	规格
         cz	材质
         dl 等级
         sl1	库存数量(千克)
         sl2	委托数量(千克)
         jjdw	起拍价 - 成交价 单位
         fydj	浮动价
         wzly	物资来源
         jlfs	交履方式
         kbh	捆包号
         htfphm     合同分批号码
         zyh	质证号
         xh	序号或件数
         cd	产地
         ck	仓库
         gggc 规格工程
         hz 合作方编号
         bz 备注
         remark
         hsdj        最新价
         */


        public String hz;
        public String ck;
        public String remark;
        public String gggc;
        public String htfphm;

        public String cd;
        public String wzly;
        public String pm;
        public String cz;
        public String gg;
        public String dl;
        public String sl1;
        public String sl2;
        public String xh;
        public String wtid;
        /**
         * id is an object holding gpls and ppid, not a single text value as the list above
         * suggests.
         */
        public Id id;
        public String zyh;
        public String fydj;
        public String jlfs;
        //捆包号
        public String kbh;
        public String jjdw;
        //	备注
        public String bz;


        public String remark_full;
        public String hsdj;
    }

    /**
     * ppid is also listed in the field notes above, but here it sits inside Id.
     */
    public class Id {

        public String gpls;
        public String ppid;
    }

}
