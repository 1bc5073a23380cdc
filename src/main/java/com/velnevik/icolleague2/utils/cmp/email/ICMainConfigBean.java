package com.velnevik.icolleague2.utils.cmp.email;

/**
 * ICMail settings from init-android.xml (<icmail>): attachment count and size limits and the
 * characters not allowed in addresses.
 */
public class ICMainConfigBean {

    public int attachmentNumCount;
    public int attachmentSize;
    public String specialCharacter;
}
