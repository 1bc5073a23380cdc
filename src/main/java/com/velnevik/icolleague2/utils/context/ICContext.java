/*
 * Holds one process-wide registry of feature controllers plus an Android Context. Modules register
 * implementations through setters, most of which return this for chaining. Other code reads them
 * back through getters, which yield null until the matching setter has run. It also reads
 * ConfigUtil's shared activity list to judge whether only launch or lock screens remain, and to
 * finish splash and guide screens.
 */
package com.velnevik.icolleague2.utils.context;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.IAppStoreController;
import com.velnevik.icolleague2.utils.cmp.appstore.IEMMICAppStoreController;
import com.velnevik.icolleague2.utils.cmp.appstore.IMyAppController;
import com.velnevik.icolleague2.utils.cmp.bizmessage.ICBizMessageController;
import com.velnevik.icolleague2.utils.cmp.clouddisk.ICCloudDiskController;
import com.velnevik.icolleague2.utils.cmp.email.ICEmailController;
import com.velnevik.icolleague2.utils.cmp.email.ICMailController;
import com.velnevik.icolleague2.utils.cmp.message.IMessageController;
import com.velnevik.icolleague2.utils.cmp.mine.IMineController;
import com.velnevik.icolleague2.utils.cmp.mycontacts.IMyContactsController;
import com.velnevik.icolleague2.utils.cmp.workingcircle.ICWCController;
import com.velnevik.icolleague2.utils.cmp.xiaoyu.ICXiaoYuController;

import java.util.ArrayList;
import java.util.List;

/**
 * ICContext为Application的上下文，管理控制类对象;
 */
public class ICContext {

	private Context androidContext;
	/**
	 * Every controller slot starts null and nothing here creates a default, so callers check
	 * before use, e.g. through the isXEmpty methods.
	 */
	private IMessageController messageController;
	private ICXiaoYuController mICXiaoYuController;
	private IMineController mineController;
	private IMyContactsController myContactsController;
	private ICWCController imwcController;
	private ICCloudDiskController cloudDiskController;
	private IMyAppController myAppController;
	private IAppStoreController appStoreController;
	private ICEmailController mICEmailController;
	private IEMMICAppStoreController eMMICAppStoreController;
	private ICMailController icMailController;
	private ICBizMessageController icBizMessageController;

	// 单例
	private ICContext() {
	}

	private static ICContext instance;

	/**
	 * Synchronized so concurrent first calls still create only one instance; every later call
	 * returns that same object.
	 */
	public static synchronized ICContext getInstance() {
		if (null == instance) {
			instance = new ICContext();
		}
		return instance;
	}

	public Context getAndroidContext() {
		return androidContext;
	}

	/**
	 * Returns this so registration can be chained, e.g.
	 * getInstance().setAndroidContext(c).setMessageController(m).
	 */
	public ICContext setAndroidContext(Context androidContext)
	{
		this.androidContext = androidContext;
		return this;
	}
	public IMessageController getMessageController() {
		return messageController;
	}

	public ICContext setMessageController(IMessageController messageController) {
		this.messageController = messageController;
		return this;
	}
    /**
     * Only four controllers get such a null check; for the rest, callers compare the getter's
     * result with null.
     */
    public boolean isMessageControllerEmpty(){
		return messageController==null;
	}

	public boolean isMyContactsControllerEmpty(){
		return myContactsController==null;
	}

	public boolean isMineControllerEmpty(){
		return mineController==null;
	}

	public boolean isAppStoreControllerEmpty(){
		return appStoreController==null;
	}

	public ICXiaoYuController getICXiaoYuController() {
		return mICXiaoYuController;
	}

	public ICContext setICXiaoYuController(ICXiaoYuController mICXiaoYuController) {
		this.mICXiaoYuController =  mICXiaoYuController;
		return this;
	}


	/**
	 * Returns void, like the e-mail, mail and biz-message setters, so it cannot sit in a chain.
	 */
	public void setEMMICAppStoreController(IEMMICAppStoreController eMMICAppStoreController) {
		this.eMMICAppStoreController = eMMICAppStoreController;
	}

	public IEMMICAppStoreController getEMMICAppStoreController() {
		return eMMICAppStoreController;
	}


	public IMineController getMineController() {
		return mineController;
	}

	public ICContext setMineController(IMineController mineController) {
		this.mineController = mineController;
		return this;
	}


	public IMyContactsController getMyContactsController() {
		return myContactsController;
	}

	public ICContext setMyContactsController(IMyContactsController myContactsController) {
		this.myContactsController = myContactsController;
		return this;
	}

	public ICWCController getWCController() {
		return imwcController;
	}

	/**
	 * Writes imwcController, the field that getWCController returns.
	 */
	public ICContext setIMWCollerController(ICWCController imwCollerController) {
		this.imwcController = imwCollerController;
		return this;
	}
	/**
	 * Returns cloudDiskController, the slot that setCloudDiskController fills.
	 */
	public ICCloudDiskController getCloudDistController() {
		return cloudDiskController;
	}

	public ICContext setCloudDiskController(ICCloudDiskController cloudDiskController) {
		this.cloudDiskController = cloudDiskController;
		return this;
	}

	public IMyAppController getMyAppController() {
		return myAppController;
	}

	public ICContext setMyAppController(IMyAppController myAppController) {
		this.myAppController = myAppController;
		return this;
	}

	public IAppStoreController getAppStoreController() {
		return appStoreController;
	}

	public ICContext setAppStoreController(IAppStoreController appStoreController) {
		this.appStoreController = appStoreController;
		return this;
	}

	public ICEmailController getmICEmailController() {
		return mICEmailController;
	}

	public void setmICEmailController(ICEmailController mICEmailController) {
		this.mICEmailController = mICEmailController;
	}

	public ICMailController getIcMailController() {
		return icMailController;
	}

	public void setIcMailController(ICMailController icMailController) {
		this.icMailController = icMailController;
	}

	public ICBizMessageController getIcBizMessageController() {
		return icBizMessageController;
	}

	public void setIcBizMessageController(ICBizMessageController icBizMessageController) {
		this.icBizMessageController = icBizMessageController;
	}

	/**
	 * 判断当前APP是否还有活动页面
	 * @return
	 */
	public boolean isActivityEmpty(){
		// A missing or empty shared list counts as no pages at all.
		if(ConfigUtil.getInst().activitySet==null||ConfigUtil.getInst().activitySet.isEmpty()){
			return true;
		}
		// Scans a copy, so removing entries never alters ConfigUtil's own list.
		List<Activity> activities = new ArrayList<>();
		activities.addAll(ConfigUtil.getInst().activitySet);
		boolean isEmpty = false;
		// Walks from the end so remove(i) never shifts an entry still to visit; each named entry
		// overwrites isEmpty, so the value left is set by the named activity at the lowest index.
		for (int i = activities.size()-1;i>-1;i--){
			Activity temp = activities.get(i);
			String tempName = temp.getClass().getSimpleName();
			if(!TextUtils.isEmpty(tempName)){
				// A ChatShareToActivity anywhere in the list makes the answer false at once.
				if(TextUtils.equals(tempName,"ChatShareToActivity")){
					return false;
				}

				if(TextUtils.equals(tempName,"SplashActivity")||TextUtils.equals(tempName,"LockVerifyActivity")){
					isEmpty = true;
				}else{
					isEmpty = false;
				}
				// Only named entries are removed, so what remains are activities with an empty
				// simple name, such as anonymous classes.
				activities.remove(i);
			}
		}
		// With isEmpty true, size 0 or 1 gives true and size above 1 gives false; with isEmpty
		// false the answer is false. E.g. [LockVerifyActivity] ends with size 0 and isEmpty true,
		// so true; [MainActivity, LockVerifyActivity] ends with isEmpty false from index 0, so
		// false.
		int size = activities.size();
		if(size==1&&isEmpty){
			return true;
		}
		if(size>1&&isEmpty){
			return false;
		}
		return isEmpty;
	}

	public void finishGuideActivity(){
		// Uses the shared list itself, so every other reader of activitySet sees the removals.
		List<Activity> activities = ConfigUtil.getInst().activitySet;
		if(activities==null){
			// A null list becomes an empty local one, and the loop then does nothing.
			activities = new ArrayList<>();
		}
		// Any exception, e.g. one from finish(), ends the loop and is swallowed, so matches at
		// lower indexes stay unfinished.
		try{
			// The backward walk keeps remove(i) from shifting entries not yet visited.
			for (int i = activities.size()-1;i>-1;i--){
				Activity temp = activities.get(i);
				String tempName = temp.getClass().getSimpleName();
				if(TextUtils.equals(tempName,"SplashActivity")||TextUtils.equals(tempName,"GuideActivity")){
					temp = activities.remove(i);
					temp.finish();
				}
			}
		}catch (Exception e){

		}
	}
}
