package com.velnevik.bean;

import java.io.Serializable;

/**
 * One banner of a display board (init-android.xml item or the banner response's data).
 * imgHUrl is the landscape image, summary an HTML text.
 */
public class BannerBean implements Serializable {
	public String imgUrl;
	public String imgHUrl;
	public String summary;
	public String targetUrl;
	public String textColor;
}
