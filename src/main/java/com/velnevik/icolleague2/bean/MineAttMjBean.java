/*
 * Holds a code, a message and a list of Data entries, each with sellerNo and sellerName as
 * Strings.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class MineAttMjBean implements Serializable {

    public String code;
    public String message;

    public List<Data> data;

    public class Data {

        public String sellerNo;
        public String sellerName;
    }
}
