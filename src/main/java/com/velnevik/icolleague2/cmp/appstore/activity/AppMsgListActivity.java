/*
 * Shows the user's app messages in one fragment container, either every message ordered by time,
 * grouped by app, or one app's messages when an app code is passed in. onCreate may refresh the
 * local message database first, marks a notification's message read locally and on the server,
 * builds the header and first fragment, and asks the server to clear the badge. When a messageId
 * extra is present it opens that message's target, syncing system messages first if the database
 * lacks it. The clear button deletes messages from the local database and rebuilds the list.
 * mShownAppCode records which app the user drilled into, so clearing targets it. onDestroy resets
 * the badge state and sends the badge request again.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.BaseReadTxtActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.fragment.MsgListByAppFragment;
import com.velnevik.icolleague2.cmp.appstore.fragment.MsgListByTimeFragment;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.ClearBadgeRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReadMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.sqlite.ICAppStoreDbUtil;
import com.velnevik.icolleague2.cmp.appstore.util.OnFragmentCallback;
import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.cmp.ICLoginCallback;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.cmp.appstore.AppMsgVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.view.CustomDialog;

import java.util.List;

/**
 * 应用消息列表界面，可以以按时间和按应用进行排序，消息点击跳转到对应的应用进行处理
 *
 */
public class AppMsgListActivity extends BaseActivity {
    /**
     * Values of the "mode" intent extra, which defaults to by-time; any other value makes
     * initFragment show no fragment.
     */
    private final static int MODE_SORT_BY_TIME = 100;
    private final static int MODE_SORT_BY_APP = 101;

    private TextView mBactTv;
    private TextView mTitleTv;
    private TextView mRightTv;

    private MsgListByTimeFragment mTimeFragment;
    private MsgListByAppFragment mAppFragment;

    private PopupWindow mTitlePopuowindow;

    private int mMode;// 按时间或按应用排序的模式标记

    /**
     * When non-empty the screen is locked to this app: the title shows mAppName without the switch
     * popup, initFragment passes it to the time list, clearing deletes only its messages, and
     * badge requests carry it.
     */
    private String mAppCode;
    private String mAppName;
    /**
     * Set only when the user taps an app in the by-app list, and reset to null by initFragment and
     * by both popup choices; the clear dialog uses it when mAppCode is empty.
     */
    private String mShownAppCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_msg_list);
        mMode = getIntent().getIntExtra("mode", MODE_SORT_BY_TIME);
        mAppCode = getIntent().getStringExtra("app_code");
        mAppName = getIntent().getStringExtra("app_name");
        messageId = getIntent().getStringExtra("messageId");

        // 在显示数据之前每次读取数据之前都先触发服务器数据更新把新数据插入到本地数据库里面,
        // 这样在后面数据库查询数据的时候就少了网络加载的时间
        EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;
        // The database refresh runs only when an EMM config exists, its open flag is not "0", and
        // an EMM app store controller is registered.
        if (emmConfig != null && !"0".equals(emmConfig.open) && ICContext.getInstance().getEMMICAppStoreController() != null) {
            ICContext.getInstance().getEMMICAppStoreController().updateICDB(this);
        }
        // 点击应用消息通知栏的进来
        if (getIntent().hasExtra("notification_msg")) {
            // The read status is changed here, before initView builds the first fragment.
            AppMsgVo msg = (AppMsgVo) getIntent().getSerializableExtra("notification_msg");
            // 修改消息为已读
            ICAppStoreDbUtil.getInstance().updateAppMsgReadStatus(msg.getMessageId(), true);
            // 后台修改已读状态
            AppStoreNetWork.getInstance().sendRequest(new ReadMessageRequest(msg.getMessageId()));
        }
        // findView must run first because initView and initListener dereference the header
        // TextViews it assigns.
        findView();
        initView();
        initListener();
        // A null app code is sent as an empty string.
        AppStoreNetWork.getInstance().sendRequest(new ClearBadgeRequest(CacheUtil.getInstance().getUserName(), mAppCode == null ? "" : mAppCode));
        //设置导航栏style
        if (!TextUtils.isEmpty(InitConfig.getInstance().appMessageTopBg)) {
            ICViewUtil.setNavBarStyle(this, InitConfig.getInstance().appMessageTopBg);
        }

        if (!TextUtils.isEmpty(messageId)) {
            AppMsgVo appMsgVo = ICAppStoreDbUtil.getInstance().queryMessageByMessageId(messageId);
            // If the message is not yet stored, system messages are synced and the query is
            // retried in the callback. The callback opens the message only if it is now found and
            // the activity is not finishing. A failed sync, or a missing message controller,
            // leaves the list open with nothing opened.
            if (appMsgVo == null) {
                if (ICContext.getInstance().getMessageController() != null) {
                    ICContext.getInstance().getMessageController().synSysMessage(new ICLoginCallback() {
                        @Override
                        public void loginSuccess() {
                            if (!isFinishing()) {
                                AppMsgVo appMsgVo = ICAppStoreDbUtil.getInstance().queryMessageByMessageId(messageId);
                                if (appMsgVo != null) {
                                    openPushDetail(appMsgVo);
                                }
                            }
                        }

                        @Override
                        public void loginFail(String errMsg) {

                        }
                    });
                }

            } else {
                openPushDetail(appMsgVo);
            }
        }
    }

    /**
     * Opens whatever a message points to. Three fixed app codes start an action or send a local
     * broadcast; the message is then marked read and the activity finishes. Any other code looks
     * up the stored app. An app with an install URL opens it in a web view, with the detail id
     * appended as a hash route, e.g. URL "U" and detail id "42" give "U#/detail/42". An app with
     * no install URL shows the message title and body as text. For these the message is marked
     * read only if the app is found, and the activity stays open.
     */
    private void openPushDetail(AppMsgVo appMsgVo) {
        // 跳转
        boolean iscontinue = false;
        Intent intentJump = new Intent();
        try {
            String appCode = appMsgVo.getAppCode();
            // A null app code makes this switch throw, as does a failed startActivity; the catch
            // leaves iscontinue false, so the message is still marked read and the activity
            // finishes.
            switch (appCode) {
                case "com.bsteel.jjgg":
                    intentJump.setAction(getPackageName()+".action.JJGGXQ_ACTION");
                    intentJump.putExtra("ggid", "" + appMsgVo.getDetailId());
                    intentJump.putExtra("typeIsMsg", true);

                    startActivity(intentJump);
                    break;
                case "com.bsteel.jyyg":
                    intentJump.setAction(getPackageName()+".action.JYYGXQ_ACTION");
                    intentJump.putExtra("ggid", "" + appMsgVo.getDetailId());
                    intentJump.putExtra("typeIsMsg", true);


                    startActivity(intentJump);
                    break;
                case "com.bsteel.jjtx":
                    Intent intent = new Intent();
                    intent.putExtra("jump_fragment", 2);
                    intent.putExtra("jump_fragment_type", 0);
                    // This case starts no activity and only sends a local broadcast carrying the
                    // two jump extras.
                    intent.setAction("exitAllUnless");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    break;
                default:
                    iscontinue = true;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // False here means a fixed case handled the message or an exception was caught above.
        if (!iscontinue) {
            ICAppStoreDbUtil.getInstance().updateAppMsgReadStatus(appMsgVo.getMessageId(), true);
            finish();
            return;
        }


        // 通过appCode查询应用信息，调取应用里提供的方法打开
        AppInfoVo app = ICAppStoreDbUtil.getInstance().queryAppInfoByCode(appMsgVo.getAppCode());
        if (app != null) {
            if (!TextUtils.isEmpty(app.getInstallUrl())) {
                String installUrl = app.getInstallUrl();
                if (!TextUtils.isEmpty(appMsgVo.getDetailId())) {
                    installUrl = installUrl + "#/detail/" + appMsgVo.getDetailId();
                }
                Intent intent = null;
                //EMM版本跳转到EMMBrowser,非EMM版本使用默认的浏览器
                EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;
                // A missing config or an open flag of "0" selects the plain web intent. In the EMM
                // branch a missing controller leaves intent null, so nothing is started.
                if (emmConfig == null || "0".equals(emmConfig.open)) {
                    // The app type value is passed on as a string.
                    intent = ICContext.getInstance().getAppStoreController().getWebIntent(this, installUrl, app.getAppCode(), app.getAppName(), app.getType().getValue() + "");
                } else {
                    if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                        intent = ICContext.getInstance().getEMMICAppStoreController().getEMMBrowserIntent(this, installUrl, app.getAppName(), app.getAppCode());
                    }
                }
                if (intent != null) {
                    startActivity(intent);
                }

            } else {// 若应用未接入获取地址，使用消息文本记录
                BaseReadTxtActivity.launch(this, appMsgVo.getTitle(), appMsgVo.getBody());
            }

            // 修改消息为已读
            ICAppStoreDbUtil.getInstance().updateAppMsgReadStatus(appMsgVo.getMessageId(), true);
        }


    }

    private void findView() {
        mBactTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mRightTv = (TextView) findViewById(R.id.header_bar_tv_more);
    }

    /**
     * The title is the app name only when both app code and name are non-empty. Otherwise it shows
     * the configured default text or the string resource, gets a down arrow, and opens the mode
     * popup when tapped. initFragment runs last, after the header is configured.
     */
    private void initView() {
        mBactTv.setVisibility(View.VISIBLE);
        mTitleTv.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(mAppCode) && !TextUtils.isEmpty(mAppName)) {
            mTitleTv.setText(mAppName);
        } else {
            if (TextUtils.isEmpty(InitConfig.getInstance().defaultAppMessage)) {
                mTitleTv.setText(R.string.appstore_title_app_msg);
            } else {
                mTitleTv.setText(InitConfig.getInstance().defaultAppMessage);
            }

            Drawable drawable = getResources().getDrawable(R.drawable.arrow_down_nor);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
            // to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mTitleTv.setCompoundDrawables(null, null, drawable, null);
            mTitleTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTitlePopupwindow();
                }
            });
        }
        mRightTv.setVisibility(View.VISIBLE);
        mRightTv.setText(R.string.base_menu_clear);
        initFragment();
    }

    private void initListener() {
        mBactTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWarnningDialog();
            }
        });
    }

    /**
     * Confirming deletes messages for mAppCode, or else for the drilled-in app. It then takes the
     * first remaining message from the whole table as vo; with no app code it deletes every
     * message, and vo stays null. vo is passed to the chat room update, and the list is rebuilt.
     * If anything throws, the trace is printed and the dialog stays open because dismiss is
     * skipped.
     */
    private void showWarnningDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.base_dialog_warnning).setMessage(R.string.appstore_dialog_clear_app_msg).setGravity(Gravity.CENTER)
                .setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            AppMsgVo vo = null;
                            String appCode = !TextUtils.isEmpty(mAppCode) ? mAppCode : mShownAppCode;
                            if (!TextUtils.isEmpty(appCode)) {
                                ICAppStoreDbUtil.getInstance().deleteAppAllMsgByAppCode(appCode);

                                List<AppMsgVo> dataList = ICAppStoreDbUtil.getInstance().queryAllAppMsg();
                                if (dataList != null && dataList.size() > 0) {
                                    vo = dataList.get(0);
                                }

                            } else {
                                ICAppStoreDbUtil.getInstance().deleteAllMsg();
                            }
                            if (ICContext.getInstance().getMessageController() != null) {
                                ICContext.getInstance().getMessageController().updateChatRoomByAppMsgVo(vo);
                            }
                            // initFragment resets mShownAppCode and shows a new fragment for the
                            // starting mode. After clearing, the view therefore returns to that
                            // mode even if the popup had switched to the other one.
                            initFragment();
                            dialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }).create().show();
    }

    /**
     * Creates a new fragment on every call and overwrites the stored one, so the popup later
     * reuses the fragment made here.
     */
    private void initFragment() {
        mShownAppCode = null;
        if (!TextUtils.isEmpty(mAppCode)) {
            mTimeFragment = new MsgListByTimeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("app_code", mAppCode);
            mTimeFragment.setArguments(bundle);
            showFragment(mTimeFragment);
        } else {
            switch (mMode) {
                case MODE_SORT_BY_TIME:
                    mTimeFragment = new MsgListByTimeFragment();
                    showFragment(mTimeFragment);
                    break;
                case MODE_SORT_BY_APP:
                    mAppFragment = new MsgListByAppFragment();
                    // The callback lets a tap on an app in this list replace it with that app's
                    // time list.
                    mAppFragment.setOnFragmentCallback(mOnFragmentCallback);
                    showFragment(mAppFragment);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Tapping an app in the by-app list shows that app's messages ordered by time.
     */
    private OnFragmentCallback mOnFragmentCallback = new OnFragmentCallback() {
        @Override
        public void changeByAppcode(String appcode, String tabName) {
            mShownAppCode = appcode;
            MsgListByTimeFragment fragment = new MsgListByTimeFragment();
            Bundle bundle = new Bundle();
            bundle.putString("app_code", appcode);
            fragment.setArguments(bundle);
            showFragment(fragment);
        }
    };

    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (null != fragmentManager) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            if (null != ft && null != fragment) {
                // replace removes whatever fragment is in the container, so only one list is shown
                // at a time.
                ft.replace(R.id.container, fragment);
                ft.commit();
            }
        }
    }

    /**
     * 显示标题弹窗
     */
    private void showTitlePopupwindow() {


        // The popup is half the screen width. The x offset centres it under the title: with width
        // 1080 and a title 300 wide, the popup is 540 wide and shifted by -(270 - 150) = -120. Its
        // centre then falls 150 from the title's left edge, the title's centre.
        int width = getWindowManager().getDefaultDisplay().getWidth();
        // The popup and its listeners are built once and reused; each listener creates its
        // fragment lazily if initFragment has not made one.
        if (mTitlePopuowindow == null) {
            View layout = getLayoutInflater().inflate(R.layout.popupwindow_msg_list_type, null);
            layout.findViewById(R.id.app_type_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mAppFragment == null) {
                        mAppFragment = new MsgListByAppFragment();
                        mAppFragment.setOnFragmentCallback(mOnFragmentCallback);
                    }
                    // No single app is shown any more, so clearing falls back to deleting all
                    // messages.
                    mShownAppCode = null;
                    showFragment(mAppFragment);
                    mTitlePopuowindow.dismiss();
                }
            });
            layout.findViewById(R.id.time_type_tv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mTimeFragment == null) {
                        mTimeFragment = new MsgListByTimeFragment();
                    }
                    mShownAppCode = null;
                    showFragment(mTimeFragment);
                    mTitlePopuowindow.dismiss();
                }
            });
            mTitlePopuowindow = new PopupWindow(layout);

            mTitlePopuowindow.setAnimationStyle(R.style.Widget_AppCompat_PopupWindow);
            mTitlePopuowindow.setWidth(width / 2);
            mTitlePopuowindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mTitlePopuowindow.setFocusable(true);
            mTitlePopuowindow.setOutsideTouchable(true);
            // A non-null background is needed for outside touches to dismiss the popup on older
            // platform versions.
            mTitlePopuowindow.setBackgroundDrawable(new BitmapDrawable());
        }
        mTitlePopuowindow.showAsDropDown(mTitleTv, -(width / 4 - mTitleTv.getWidth() / 2), 4);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CacheUtil.getInstance().setAppMsgChatRoomRedDot(false);
        if (ICContext.getInstance().getMessageController() != null) {
            ICContext.getInstance().getMessageController().clearChatRoomBadgeNum("APP_MESSAGE");
            ICContext.getInstance().getMessageController().refreshMessageList();
        }
        //通知后台清除角标
        AppStoreNetWork.getInstance().sendRequest(new ClearBadgeRequest(CacheUtil.getInstance().getUserName(), mAppCode == null ? "" : mAppCode));
    }

    /**
     * Set from the "messageId" intent extra in onCreate and read again inside the sync callback.
     */
    private String messageId;
}
