package com.velnevik.bean;

/**
 * Reply of the XHB login (oauth token): code, message and the session data of the user.
 */
public class XhbLoginBean {
	public String code;
	public String message;
	public Data data;

	public static class Data {
		public String umcLoginName;
		public String JSESSIONID;
		public String hydm;
		public String czydm;
		public UserInfo userInfo;
	}

	public static class UserInfo {
		public UserSummary userSummary;
	}

	public static class UserSummary {
		public String name;
		public String memberNumber;
		public UserInfoMap userInfoMap;
	}

	public static class UserInfoMap {
		public BspCompany bspCompany;
		public BspUser bspUser;
	}

	public static class BspCompany {
		public String companyName;
		public String umcCompanyCode;
	}

	public static class BspUser {
		public String codeType;
	}
}
