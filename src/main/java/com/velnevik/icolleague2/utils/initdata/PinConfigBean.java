/*
 * Groups a list of PinItem entries with five text strings. It has no logic and no defaults, so
 * every field starts null.
 */
package com.velnevik.icolleague2.utils.initdata;

import java.util.List;

public class PinConfigBean {
	public List<PinItem> pinList;
	public String settingLockLeftText;
	public String settingLockRightText;
	public String settingOpenLockText;
	public String settingChangeLockText;
	public String unlockText;
}
