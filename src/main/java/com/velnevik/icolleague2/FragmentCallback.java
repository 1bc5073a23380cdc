package com.velnevik.icolleague2;

/**
 * 描述：fragment回调接口
 */
public interface FragmentCallback {
	/**
	 * 简单的fragment数据回传callback
	 * @param obj
	 */
	public void onFragmentOperate(Object obj);
}
