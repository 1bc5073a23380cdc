/*
 * Process-wide singleton that holds layout and feature settings as public fields, created lazily
 * by getInstance under the class lock. ConfigServerUtil.buildConfig calls clear before each parse.
 * Only some lists are emptied there, so every other field keeps its value across reloads.
 */
package com.velnevik.icolleague2.utils.initdata;

import java.util.ArrayList;
import java.util.List;

public class InitConfig {
	private static InitConfig instance;
	/** 底部按钮数据 */
	public List<MenuItemNav> modelValue = new ArrayList<>();
	/** 上面的列表数据 */
	public List<TopItem> topList = new ArrayList<>();
	public DisplayBoard displayBoard = new DisplayBoard();//首页广告
	public DisplayBoard wcDisplayBoard = new DisplayBoard();//微彩广告
	public List<MineMenuGroup> mineList = new ArrayList<>();
	/**
	 * Has no initializer, unlike most list fields here, so it stays null until something assigns
	 * it.
	 */
	public List<MenuItemNav> contactList;
	public List<MineMenuGroup> systemSettingList = new ArrayList<>();
	public String version;
	public String topDataUrl;// 应用列表的地址
	public String loginStyle;// 打开登录方式
	/**
	 * Null until assigned, so readers must allow for null.
	 */
	public List<MenuItemNav> mChooseContactList;//选择联系人列表

	public String watermarkBgColor;// 水印背景色
	public String watermarkTextColor;
	public boolean watermarkOn;// 默认false(不显示)//是否显示水印背景

	public String companyName;
	public List<FooterButton> footerButtonList = new ArrayList<>();

	public String appTunnelHost;// 经过tunnel的appcode列表地址，单个使用appcode区分，多个以"_"区分，
	// 与appTunnelPort搭配使用，适用大部分app
	public String appTunnelPort;// 经过tunnel的appcode域名端口
	public String xmasBizPara;// 通过xmas的bussinessPara
	public boolean browserForbidZoomControls;// 是否禁用浏览器缩放
	public String browserNavHidden;// 导航隐藏的URL脚本,多个地址常量间用"_"分隔
	public boolean browserUnClearSession;// 浏览器不需要清除session
	public boolean unScreenShots;// true表示不允许截屏
	public String appMessageTopBg;// 应用消息圆点颜色
	public String defaultAppMessage;// 浏览器消息加载自定义消息内容
	public String appListMethod;// 快速接入应用列表展示方式 默认：json 宫格：grid
	public boolean launchNumOpen;// 徽章：默认关闭
	public List<PinItem> pinList = new ArrayList<PinItem>();
	/**
	 * Null until set.
	 */
	public EMMConfigItem emmConfig;
	/**
	 * Defaults to 2000 when nothing overrides it.
	 */
	public long launchTime = 2000;// 启动时间
	/**
	 * Null until assigned.
	 */
	public List<AppStoreBrowserItem> appStoreBrowsersItems;
	public String appStoreApiUrl;//加载apistore的urlString字符串
	public boolean appStoreBrowserForbidZoomControls;// 是否禁用浏览器缩放
	public String appStoreBrowserNavHidden;// 导航隐藏的URL脚本,多个地址常量间用"_"分隔

	/**
	 * Synchronized, so concurrent first calls still create a single instance.
	 */
	public static synchronized InitConfig getInstance() {
		if (instance == null) {
			instance = new InitConfig();
		}
		return instance;
	}

	/**
	 * Empties only modelValue, topList and systemSettingList, and does so in place, so references
	 * held elsewhere see the empty lists. mineList, footerButtonList, pinList and all scalar
	 * fields are left untouched.
	 */
	public void clear() {
		modelValue.clear();
		topList.clear();
		systemSettingList.clear();
	}
}
