/*
 * Abstract main-screen activity whose EMM and listener hooks are empty, for subclasses to
 * override.
 */
package com.velnevik.icolleague2.base;

/**
 * 系统主页面
 */
public abstract class BaseMainFragmentActivity extends BaseActivity {

	protected void initEmmData() {

	}

	protected void checkEmm() {
	}

	// 显示EMM对话框
	protected void showEmmDialog(String msg, int type) {

	}

	protected void initListeners() {

	}
}
