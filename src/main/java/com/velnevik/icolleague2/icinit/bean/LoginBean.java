/*
 * Holds one user's login and profile record as public String fields with no logic; even status
 * flags, order and version values are kept as text and read or written directly.
 */
package com.velnevik.icolleague2.icinit.bean;

public class LoginBean {
    public String userId;
    public String userName;
    public String chName;
    public String deptId;
    public String deptName;
    public String userCode;
    public String cellphone;
    public String email;
    public String userStatus;
    public String photoId;
    public String activeStatus;
    public String fdOrder;
    public String friendStatus;
    public String contactStatus;
    public String clientDownloadUrl;
    public String version;
    public String position;
    public String pinYin;
}
