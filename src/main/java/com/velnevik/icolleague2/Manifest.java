/*
 * Holds a custom permission name constant for receiving push messages.
 */
package com.velnevik.icolleague2;

public final class Manifest{
	public static final class permission {
		/** 由小米推送使用 */
		public static final String MIPUSH_RECEIVE = "com.bsteel.online.permission.MIPUSH_RECEIVE";
	} 
}
