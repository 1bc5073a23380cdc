package com.velnevik.bean;

import java.util.List;

/**
 * Reply of the banner (display board) request.
 */
public class BannerResponse {
	public String code;
	public String message;
	public List<BannerBean> data;
}
