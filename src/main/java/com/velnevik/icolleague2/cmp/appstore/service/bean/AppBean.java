/*
 * Serializable record for one app, built from one first-level list entry, with display, version
 * and module fields plus the latest message id, an update flag and an attached download task.
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

import com.velnevik.icolleague.downloadmanager.DownloadTask;

import java.io.Serializable;

public class AppBean implements Serializable{
	public String appTypeName;
	public String moduleId;
	public String name;//应用名称
	public String appCode;//应用标识
	public int appType;//应用类型
	public String icoUrl;//应用图标
	public String version; //版本号
	public String publishTime; //更新时间
	public String installUrl;//应用所在的位置
	public boolean isReceiveMsg;
	public String clientAppVersion;
	public long size;
	/**
	 * Holds the entry's keyword array joined with ';', for example "a;b".
	 */
	public String gatewayKeywords;
	public String isDefaultAttion;
	public String moduleCode;
	public String moduleName;
	public String moduleIco;
	public String remark;
	public int status;
	public int installAmount;//下载量
	public boolean needUpdate;//是否需要更新


	public String latestMsgID; //最新消息ID

	/**
	 * 下载任务
	 */
	public DownloadTask downloadTask;
}
