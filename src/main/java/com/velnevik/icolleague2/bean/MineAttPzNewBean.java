/*
 * A flat record with classId, name and gzStatus as Strings, plus a primitive isCheck that starts
 * false.
 */
package com.velnevik.icolleague2.bean;

import java.io.Serializable;

public class MineAttPzNewBean implements Serializable {
    /**
     * 类目id
     */
    public String classId;

    /**
     * 类目名称
     */
    public String name;

    /**
     * 是否关注 0: 未关注1 : 关注
     */
    public String gzStatus;

    public boolean isCheck=false;
}
