/*
 * Holds a response envelope whose Item payload carries a tbbz string plus imagefile and fjfile
 * lists. FjFile is static nested, so unlike Item and IvFile it can be created without an enclosing
 * bean.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;
import java.util.List;

public class MonopolyMjxyBean implements Serializable{

    public String code;
    public String message;
    public Item data;
    public class Item{
        public String tbbz;
        public List<IvFile> imagefile;
        public List<FjFile> fjfile;
    }
    public class IvFile{
        public String newfile;
        public String oldfile;
        public String path;
    }
    public static class FjFile{
        public String newfile;
        public String oldfile;
        public String path;
    }
}
