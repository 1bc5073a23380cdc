/*
 * Holds a code, a message and a Data payload that pairs a list of Item rows with one ScoreUser
 * record.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class ContractPjBean implements Serializable {
    public String code;
    public String message;

    public Data data;

    public class Data {

        public List<Item> list;

        public ScoreUser scoreUser;
    }



    public class Item {
        public String id;
        public String scoreId;
        public String pfType;
        /**
         * pf is a primitive int, so a missing value reads as 0 and can't be told apart from a real
         * 0.
         */
        public int pf;
    }


    public class ScoreUser{
        public String id;
        public String czy;
        public String hy;
        public String hth;
        public String addDate;
        public String htType;
        public String remark;
    }

}
