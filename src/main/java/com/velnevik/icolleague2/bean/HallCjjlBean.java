/*
 * Holds a code, a message and a list of Data rows, each with three String fields under upper-case
 * names.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class HallCjjlBean implements Serializable {

    public String code;
    public String message;
    public List<Data> data;

    public class Data {

        public String CJSJ;

        public String CJ;
        public String HYDM;

    }
}
