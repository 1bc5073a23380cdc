/*
 * Module record keyed by id, in which status and isReceiveMsg hold the response's int and boolean
 * values as text, such as "1" or "true".
 */
package com.velnevik.icolleague2.cmp.appstore.service.bean;

public class ModuleBean {
	public String id;//模块ID
	public String code;//模块标识
	public String ico;//logo
	public String name;//模块的名称
	public String installUrl;//安装地址
	public String status;
	public String isReceiveMsg;
	public String appCode;//应用标识
	public int appType;//应用程序类型
	public String isDefaultAttion;
	public String version; //版本号
	public long size;
	public String gatewayKeywords;
}
