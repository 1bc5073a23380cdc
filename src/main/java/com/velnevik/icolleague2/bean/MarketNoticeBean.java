/*
 * Holds a code, a message and a list of Data notices that sort newest first through Comparable.
 */
package com.velnevik.icolleague2.bean;

import com.velnevik.icolleague2.utils.DateUtil;

import java.io.Serializable;
import java.util.List;

public class MarketNoticeBean implements Serializable {

    public String code;
    public String message;

    public List<Data> data;

    //Comparable排序
    public class Data implements Comparable<Data>{
        public String fbsj;
        public String ggid;
        public String ggmc;
        public String xhurl;
        public String istoday;

        @Override
        public int compareTo(MarketNoticeBean.Data data) {
            long orderBy  = DateUtil.stringToLong(fbsj,"yyyy-MM-dd")-
                    DateUtil.stringToLong(data.fbsj,"yyyy-MM-dd");
            // Both fbsj values go through DateUtil.stringToLong with the pattern yyyy-MM-dd and
            // are subtracted. A later fbsj gives a positive difference and returns -1, so
            // Collections.sort puts newer notices first. Equal values return 0 and keep their
            // relative order, and returning only the sign avoids casting the long difference to
            // int.
            if(orderBy > 0){
            return -1;
            }else if(orderBy < 0 ){
            return 1;}
            return 0;
        }
    }


}
