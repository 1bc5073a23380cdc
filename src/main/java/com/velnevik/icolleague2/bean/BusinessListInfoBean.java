/*
 * Holds a result made of a code, a message and one Data payload. Data carries flat String fields
 * plus five lists of nested records: TextList, ImgList, LxrList, CkaddList and YgWzList. Every
 * class here implements Serializable and none has methods, so the code that reads the values has
 * to check them. The nested types are non-static inner classes, so creating one with new needs an
 * enclosing BusinessListInfoBean.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class BusinessListInfoBean implements Serializable {

    public String code;
    public String message;

    public Data data;


    public class Data implements Serializable {
        /**
         * isShowAll and isShowBtn are primitives, so they read false when never set and can't be
         * null; the explicit false is the same as the Java default.
         */
        public boolean isShowAll=false;
        public boolean isShowBtn;

        public String id;
        public String hydm;
        public String fbr;
        public String cjsj;
        public String gzmj;
        public String zt;
        public String jjqd;
        public String ywsx;
        public String tbbz;
        public String isZxbm;
        public String ggmc;
        public String erjifl;
        public String ssdl;
        public String ssdladd;
        public String fplx;
        public String ismb;
        public String khrqStart;
        public String khrqEnd;
        public String lxrxxs;
        public String ckxxs;
        public String bzj;
        public String fpsl;
        public String zysm;
        public String isDel;
        public String msgId;
        public String jjrq;
        public String jrqtime;
        public String khsjtime;
        public String vedioInfo;
        /**
         * The lists stay null, not empty, until they are assigned, so callers must check for null
         * before iterating.
         */
        public List<TextList> textList;

        public List<ImgList>  imgList;
        public List<LxrList>  lxrList;
        public List<CkaddList>  ckaddList;

        public List<YgWzList>  ygWzList;
    }

    public class TextList implements Serializable {
        public String ygFileInfo;
        public String ygFilepath;
    }


    public class ImgList implements Serializable {
        public String ygFileInfo;
        public String ygFilepath;
    }
    public class LxrList implements Serializable {
        public String id;
        public String lxr;
        public String mobile;
        public String tel;
    }
    public class CkaddList implements Serializable {
        public String id;
        public String ckadd;
        public String ckname;
        public String cktel;
        /**
         * lat and lng are Strings, so any numeric use has to parse them and handle empty or
         * malformed text.
         */
        public String lat;
        public String lng;
    }
    public class YgWzList implements Serializable {
        public String id;
        public String jyId;
        public String pm;
        public String cz;
        public String gg;
        public String zl;
        public String bz;
        public String sl;
        public String dw;
    }


}
