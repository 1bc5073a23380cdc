/*
 * A no-argument callback, so implementers reload their own data because nothing about the change
 * is passed.
 */
package com.velnevik.icolleague2.cmp.appstore.service;

/**
 * 应用商店数据库变更观察者，由AppStoreDBObserver按表名（moduletbl、messagetbl、appinfotbl）通知
 */
public interface IAppStoreDBObserver {
	void onChange();
}
