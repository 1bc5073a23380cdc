/*
 * Lists the chat kinds, each fixed to an integer code that getValue returns: 1–7, then 101–104.
 */
package com.velnevik.icolleague2.cmp.message.service.entity;

public enum ChatEntityType {

	 PRIVATE(1),DEPART(2),COLLEAGUE(3),DISCUSS(4),SYS(5),SUBSCRIBE(6),Biz(7)

	,APP(101),TOP(102),WC(103),THIRT_BIZ(104);
	
	private int value;
	
	private ChatEntityType(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

}
