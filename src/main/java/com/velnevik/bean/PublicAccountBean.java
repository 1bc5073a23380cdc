package com.velnevik.bean;

import java.io.Serializable;

/**
 * A public (business) account from the public-number API. isOrder "1" means subscribed,
 * isReceiveMsg 1 means its messages are received. sortKey and showIndex are filled locally for
 * the letter-sorted list.
 */
public class PublicAccountBean implements Serializable {
	public String id;
	public String name;
	public String des;
	public String isOrder;
	public int isReceiveMsg;
	public String orderType;
	public String sortKey;
	public boolean showIndex;
}
