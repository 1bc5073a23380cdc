package com.velnevik.icolleague2.utils.initdata;

/**
 * Singleton holding server addresses as strings. ConfigServerUtil fills the fields from XML tags,
 * and ports stay text, not numbers.
 */
public class ServerConfig {
	private static ServerConfig instance;

	/**
	 * Every field starts null. logOutSdcard, ICLOGIN, userPassword and savePwd are not filled by
	 * ConfigServerUtil.
	 */
	public String netType;
	/** 应用端口号 */
	public String httpPort;
	/** 图片服务器端口号 */
	public String imagePort;

	/** IM云地址 */
	public String imServer;
	/** IM云端口号 */
	public String imPort;

	/** EMM服务器地址 */
	public String emmServer;
	/** EMM API服务器地址的端口号 */
	public String emmApiPort;
	/** EMM MDM服务器地址的端口号 */
	public String emmMDMPort;


	/** EMM 网关服务端口号 */
	public String emmGatewayPort;
	/** EMM 网关服务Socket端口号 */
	public String emmPorxySocketPort;

	/** EMM TUNNEL 网关地址 */
	public String emmTunnelHost;
	/** EMM TUNNEL 网关端口号 */
	public String emmTunnelPort;

	/** 云盘服务类型 */
	public String cloudDiskNetType;
	/** 云盘服务地址 */
	public String cloudDiskHost;
	/** 云盘服务端口 */
	public String cloudDiskPort;

	/** 校园邮ICMAIL服务类型 */
	public String icmailNetType;
	/** 校园邮ICMAIL服务地址 */
	public String icmailHost;
	/** 校园邮ICMAIL服务端口 */
	public String icmailPort;
	/** 校园邮ICMAIL传输是否加密 */
	public String icmailEncryptdata;
	/** 校园邮ICMAIL传输加密KEY */
	public String icmailKey;
	/** 是否清理SDCard缓存文件 */
	public String logOutSdcard;

	/** 小鱼服务类型 */
	public String xiaoyuNetType;
	/** 小鱼服务地址 */
	public String xiaoyuHost;
	/** 小鱼服务端口 */
	public String xiaoyuPort;

	/** xmas服务类型 */
	public String xmasNetType;
	/** xmas服务地址 */
	public String xmasHost;
	/** xmas服务端口 */
	public String xmasPort;
	/** xmas传输是否加密 */
	public String encryptdata;
	/** xmas传输加密KEY */
	public String xmasKey;

	/** 聊天云端文件存储缓存密码 */
	private String userPassword; // 这里只是存放 用户密码的地方
	/** https证书名 */
	public String httpsSSLName;

	/** 登陆方式 */
	public String loginMethod;
	/** 用于标识是否是ic登陆方式 */
	public boolean ICLOGIN = false;

	/**
	 * Synchronized, so threads never create two instances.
	 */
	public static synchronized ServerConfig getInstance() {
		if (instance == null) {
			instance = new ServerConfig();
		}
		return instance;
	}

	/**
	 * The value is held only in memory on the singleton and stays null until setUserPassword is
	 * called.
	 */
	public String getUserPassword() {
		return userPassword;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	/**
	 * Starts false; only setSavePwd changes it.
	 */
	private boolean savePwd;

	public boolean isSavePwd() {
		return savePwd;
	}

	public void setSavePwd(boolean savePwd) {
		this.savePwd = savePwd;
	}

}
