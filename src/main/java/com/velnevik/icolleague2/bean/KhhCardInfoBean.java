/*
 * Holds a code, a message and a Data payload with its own status and msg beside a list of Detail
 * entries, each holding bankName and bankCode.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class KhhCardInfoBean implements Serializable {

    public String code;
    public String message;

    public Data data;


    public class Data {

        public String status;
        public String msg;
        public List<Detail> detail;
    }


    public class Detail {

        public String bankName;
        public String bankCode;
    }
}
