package com.velnevik.icolleague2.utils.initdata;

/**
 * A button under the mine menu (<mine><footer-button id title>).
 */
public class FooterButton {
	public String id;
	public String title;
}
