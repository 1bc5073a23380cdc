package com.velnevik.icolleague2.utils.initdata;

import com.velnevik.bean.BannerBean;

import java.util.List;

/**
 * Sizes, speeds and colours are raw strings that are not parsed here. mBannerList starts null, so
 * callers must check it before use.
 */
public class DisplayBoard {
	public String position;//控件位置
	public String positionWith;//控件宽度
	public String positionHight;//控件高度
	public String positionHight_H;//控件高度
	public String speed;//个数切换间隔
	public String textPosition;
	public String textSize;//文字大小
	public String textColor;//文字颜色
	public String textSpeed;//文字滚动速度
	public String textSplit;//文字间隔
	public List<BannerBean> mBannerList;//需要展示的内容数据
	public String requstUrl;//获取banner地址的url
}
