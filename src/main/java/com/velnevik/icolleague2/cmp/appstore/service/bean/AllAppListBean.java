/*
 * Holds a parsed app list response: a list of categories, each with a name, icon and remark, plus
 * its first-level app entries carrying module, version, size, install and message flags.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

import java.util.List;

public class AllAppListBean {

	public String code;
	public String message;
	public String result;
	public List<CategoryListEntity> categoryList;
	/**
	 * Both lists have the same shape; NetWorkProcesser reads data when the configured list URL
	 * ends with getAppList-v1.do, and categoryList otherwise.
	 */
	public List<CategoryListEntity> data;

	public static class CategoryListEntity {

		public String name;
		public String icoUrl;
		public String remark;
		public List<OneLevelAppListEntity> oneLevelAppList;

		public static class OneLevelAppListEntity {

			public int moduleId;
			public String appCode;
			public String moduleIco;
			public String moduleName;
			public String version;
			public long size;
			public int status;
			public String appName;
			public String publishTime;
			public String moduleCode;
			public String appIco;
			public int appType;
			public String installUrl;
			public String isDefaultAttion;
			public String clientAppVersion;
			public String[] gatewayKeywords;
			public boolean isReceiveMsg;
			public int installAmount;
		}
	}
}
