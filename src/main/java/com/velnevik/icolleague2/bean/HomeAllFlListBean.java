/*
 * Holds a three-level category tree: a list of Data, each with a list of Allsecondcate, each with
 * a list of Allthirdcategory. Unlike most beans here, it has no code or message.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class HomeAllFlListBean implements Serializable {

    public List<Data> data;

    public class Data {
        public String topcategory;
        public List<Allsecondcate> allsecondcate;
    }


    public class Allsecondcate {
        public String secondcategory;
        public List<Allthirdcategory> allthirdcategory;
    }

    public class Allthirdcategory {

        public String thirdcategory;
    }

}
