package com.velnevik.icolleague2.utils.initdata;

/**
 * XiaoYu video-meeting enterprise credentials (<xiaoyu><enterprise-id>, <enterprise-token>).
 */
public class XiaoYuDataBean {
	public String mCompanyKeyId;
	public String mCompanyToken;
}
