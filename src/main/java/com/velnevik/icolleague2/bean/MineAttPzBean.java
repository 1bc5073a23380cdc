/*
 * Holds a code, a message and a list of Data entries with String fields, plus a primitive isCheck
 * flag that starts false and can't be null.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class MineAttPzBean implements Serializable {

    public String code;
    public String message;

    public List<Data> data;

    public class Data {

        public String flid;
        public String mc;
        public String flmc;
        public String isDz;// 0收藏 1未收藏
        public String flag;
        public boolean isCheck=false;
    }
}
