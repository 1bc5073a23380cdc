/*
 * Builds the paged grid of extra chat actions and handles taps on it. init finds the pager and
 * reads the item list through ParseXmlFile. It splits the list into pages of eight, each shown as
 * a four-column grid, wires a circle indicator and hides the container. showMoreViewPager reveals
 * the container later through the Handler base. Each grid's click handler first closes the hosting
 * ChatActivity's more layouts, then switches on the item id to start a picker, camera, video,
 * file, contact, location, web or meeting screen. Most screens are started with
 * startActivityForResult and a request code, so the Context must be a ChatActivity.
 */
package com.velnevik.icolleague2.cmp.message.actions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.cmp.message.activity.ChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.MessageChoseFileActivity;
import com.velnevik.icolleague2.cmp.message.activity.SendLocationActivity;
import com.velnevik.icolleague2.cmp.message.activity.VideoActivity;
import com.velnevik.icolleague2.cmp.message.adapter.MoreAdapter;
import com.velnevik.icolleague2.cmp.message.adapter.MorePageAdeapter;
import com.velnevik.icolleague2.cmp.message.service.entity.MimeEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.AppManagerUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.ChatMoreItem;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.view.JazzyViewPager;
import com.velnevik.icolleague2.view.indicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class MoreViewPagerManager extends Handler {

    public static final String TAG = "MoreViewPagerManager";
    private Context context;

    /**
     * Starts at 0, is updated by the page-change listener and is applied when initMorePage sets
     * the adapter.
     */
    private int CURRENT_MORE_PAGE = 0;
    private JazzyViewPager moreViewPager;

    /**
     * Shared across taps. Each tap resets it, and most branches replace it with their own Intent.
     */
    private Intent intent;

    /**
     * File name of the last photo requested from the camera, made from the current time in
     * milliseconds.
     */
    private String picName;

    private LinearLayout moreLinearLayout;

    /**
     * moreLinearLayout is the container shown and hidden as a whole. The pager and indicator are
     * looked up from the Activity during init.
     */
    public MoreViewPagerManager(Context context, LinearLayout moreLinearLayout) {
        super();
        this.context = context;
        this.moreLinearLayout = moreLinearLayout;
    }

    public void init() {
        initView((Activity) context);
        initMorePage();
    }

    private void initView(Activity activity) {
        moreViewPager = activity.findViewById(R.id.more_pager);
    }

    private void initMorePage() {
        List<View> lv = new ArrayList<>();
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        // A null list leaves the pager without an adapter, the indicator unconfigured and the
        // container visible.
        List<ChatMoreItem> list = parseXmlFile.parseChatMoreItemXml(context);
        if (null != list) {
            // 每页8格
            int length = 8;
            int allPage;
            // Ceiling division: 17 items give 17/8 = 2 remainder 1, so 3 pages, while 16 give
            // exactly 2 pages.
            if (list.size() % length == 0) {
                allPage = list.size() / length;
            } else {
                allPage = list.size() / length + 1;
            }

            for (int j = 0; j < allPage; j++) {
                // 每页gridview
                if (j == allPage - 1) {
                    // The last page takes the rest of the list. With 17 items, page 2 gets
                    // subList(16, 17), one item, and each earlier page gets exactly eight.
                    lv.add(getMoreGridView(j,list.subList(j*length,list.size())));
                } else {
                    lv.add(getMoreGridView(j,list.subList(j*length,(j+1)*length)));
                }
            }
            final MorePageAdeapter adapter = new MorePageAdeapter(lv, moreViewPager);
            moreViewPager.setAdapter(adapter);
            moreViewPager.setCurrentItem(CURRENT_MORE_PAGE);

            CirclePageIndicator indicator = ((Activity) context).findViewById(R.id.more_indicator);
            // 添加颜色
            try {
                // Colors are applied only when the selected-color key holds a value. If
                // Color.parseColor throws on either value, the exception is caught and any color
                // not yet set keeps its default.
                if (!TextUtils.isEmpty(CacheUtil.getInstance().getAppData("circle-indicator-sel-color"))) {
                    indicator.setFillColor(Color.parseColor(CacheUtil.getInstance().getAppData("circle-indicator-sel-color")));
                    indicator.setPageColor(Color.parseColor(CacheUtil.getInstance().getAppData("circle-indicator-nor-color")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No outline on the dots. Gap and radius are each 3 dp converted to pixels.
            indicator.setStrokeWidth(0);
            indicator.setmGap(DisplayUtil.dip2px(context, 3));
            indicator.setRadius(DisplayUtil.dip2px(context, 3));
            indicator.setViewPager(moreViewPager);
            // Only a single page hides the indicator.
            if (allPage == 1) {
                indicator.setVisibility(View.GONE);
            }
            adapter.notifyDataSetChanged();
            // The container starts hidden until showMoreViewPager reveals it.
            moreLinearLayout.setVisibility(View.GONE);

            // Records the selected page in CURRENT_MORE_PAGE.
            indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int arg0) {
                    CURRENT_MORE_PAGE = arg0;
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {

                }

                @Override
                public void onPageScrollStateChanged(int arg0) {

                }
            });

        }
    }

    /**
     * i is the page index handed to MoreAdapter together with that page's items. With four
     * columns, eight items fill two rows.
     */
    private GridView getMoreGridView(int i, final List<ChatMoreItem> list) {
        GridView gv = new GridView(context);
        gv.setNumColumns(4);
        // A transparent selector and background keep tapped cells from highlighting.
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(0);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        final MoreAdapter adapter = new MoreAdapter(context, i, list);
        gv.setAdapter(adapter);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            /**
             * Callback method to be invoked when an item in this AdapterView has
             * been clicked.
             *
             * @param parent   The AdapterView where the click happened.
             * @param view     The view within the AdapterView that was clicked.
             * @param position The position of the view in the adapter.
             * @param id       The row id of the item that was clicked.
             */
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // adapter belongs to this page only, so position counts from the start of the
                // page, not the full list.
                ChatMoreItem info = adapter.getItem(position);
                ((ChatActivity) context).hideAllMoreLayout();
                // A fresh Intent for branches that only set an action on it, such as the photo
                // branch.
                intent = new Intent();
                // Ids with no case, along with chat_red_packate and chat_collect, do nothing
                // beyond the hide above.
                switch (info.id) {

                    case "chat_image":
                        // Up to 9 images with the camera shown, in multi-select mode. The result
                        // returns to the activity with request code 50.
                        intent = new Intent(context, MultiImageSelectorActivity.class);
                        // whether show camera
                        intent.putExtra("show_camera", true);
                        // max select image amount
                        intent.putExtra("max_select_count", 9);
                        // select mode: multi
                        intent.putExtra("select_count_mode", 1);

                        ((Activity) context).startActivityForResult(intent, 50);
                        break;

                    case "chat_take_photo":
                        // Continues only when ChatActivity.checkAppOps returns true for the
                        // android:camera op.
                        if(((ChatActivity) context).checkAppOps(context,"android:camera",context.getString(R.string.base_dialog_no_camara_permission), false)){
                            // For example, a clock reading of 12345 ms gives 12345.jpg. The same
                            // name also goes to CacheUtil.
                            picName = System.currentTimeMillis() + ".jpg";
                            // 将名字存储到缓存的preference中
                            CacheUtil.getInstance().savePicName(picName);
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            // When no app handles ACTION_IMAGE_CAPTURE, resolveActivity is null
                            // and a toast is shown instead. Otherwise the photo is written to
                            // picName inside the image temp directory, using a file Uri.
                            if (intent.resolveActivity(context.getPackageManager()) != null) {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance().getImageTempPath(), picName)));
                                ((Activity) context).startActivityForResult(intent, 51);
                            } else {
                                DialogUtil.showCustomToast(context,
                                        context.getString(R.string.base_toast_camara_forbidden), Gravity.CENTER);
                            }
                        }

                        break;
                    case "chat_red_packate":
                        break;
                    case "chat_vedio":
                        // The camera and record-audio ops must both pass. Because &&
                        // short-circuits, the audio check runs only after the camera check
                        // succeeds.
                        if(((ChatActivity) context).checkAppOps(context,"android:camera",context.getString(R.string.base_dialog_no_camara_permission), false) && ((ChatActivity) context).checkAppOps(context,"android:record_audio",context.getString(R.string.base_dialog_no_record_permission), false)) {
                            Intent video = new Intent(context, VideoActivity.class);
                            ((Activity) context).startActivityForResult(video, 53);
                        }
                        break;
                    case "chat_file":
                        intent = new Intent(context, MessageChoseFileActivity.class);
                        ((Activity) context).startActivityForResult(intent, 52);
                        break;

                    case "chat_collect":
                        // 收藏
                        break;

                    case "chat_card":// 名片
                        // 进入本地手机通讯录
                        if (ICContext.getInstance().getMyContactsController() != null) {
                            Intent openLocalContact = ICContext.getInstance().getMyContactsController().getLocalContactsIntent(context);
                            if (openLocalContact != null) {
                                openLocalContact.putExtra("MAX_NUM", 5);
                                ((Activity) context).startActivityForResult(openLocalContact, 55);
                            }
                        }

                        break;
                    case "chat_location":// 位置
                        // Fine location is checked only after coarse location passes, and both
                        // must return true.
                        if(((ChatActivity) context).checkAppOps(context,"android:coarse_location",context.getString(R.string.base_dialog_no_localtion_permission), false)){
                            if(((ChatActivity) context).checkAppOps(context,"android:fine_location",context.getString(R.string.base_dialog_no_localtion_permission), false)){
                                Intent sendLocationActivityLocationIntent = new Intent(context, SendLocationActivity.class);
                                ((Activity) context).startActivityForResult(sendLocationActivityLocationIntent, 57);
                            }
                        }
                        break;
                    case "open_app":// 打开app
                    case "open_browser":// 打开浏览器
                        CacheUtil.getInstance().setICH5FromActionCode(ICActionLogUtil.getInstance().getActionCodeByKey("chatPageActiong"));
                        String appUrl = info.optionalPara;
                        // A non-empty URL not starting with "http" gets the contact domain
                        // prefixed, so "/app/x" becomes the domain followed by "/app/x". Both http
                        // and https URLs start with "http" and are kept as they are.
                        if (!TextUtils.isEmpty(appUrl) && !appUrl.startsWith("http")) {
                            appUrl = ConfigUtil.getInst().getContactDomain() + appUrl;
                        }
                        EMMConfigItem emmConfigItem = InitConfig.getInstance().emmConfig;
                        // EMM routing applies whenever an EMM config exists and its open flag is
                        // anything other than "0", including null.
                        if (emmConfigItem != null && !"0".equals(emmConfigItem.open)) {
                            // 打开emm
                            if (ICContext.getInstance().getEMMICAppStoreController() != null) {
                                intent =
                                        ICContext.getInstance().getEMMICAppStoreController()
                                                .getEMMBrowserIntent((Activity) context, appUrl, info.title, info.appCode);
                                ((Activity) context).startActivityForResult(intent, 56);
                            } else {// emm的appstore控制器为空
                                LogUtil.getInstance().infoLog("聊天室底的菜打操作  emm 的 EmmAppStoreController 为空");
                            }
                        } else {// 直接ic
                            // An empty optionalType goes through openWebActivity, and a non-empty
                            // one goes through getWebIntent, which also receives appCode and
                            // optionalType. A missing controller is logged in the EMM and
                            // empty-type branches only.
                            if (TextUtils.isEmpty(info.optionalType)) {// 老模式
                                if (!ICContext.getInstance().isAppStoreControllerEmpty()) {
                                    Intent openWebActivity =
                                            ICContext.getInstance().getAppStoreController().openWebActivity((Activity) context, appUrl, info.title);
                                    ((Activity) context).startActivityForResult(openWebActivity, 56);
                                } else {
                                    LogUtil.getInstance().infoLog("聊天室底的菜打操作  ic 的 appStoreController 为空");
                                }
                            } else {// 新模式带全屏标记
                                if (!ICContext.getInstance().isAppStoreControllerEmpty()) {
                                    Intent openWebActivity =
                                            ICContext
                                                    .getInstance()
                                                    .getAppStoreController()
                                                    .getWebIntent(context, appUrl, info.appCode, info.title, info.optionalType);
                                    ((Activity) context).startActivityForResult(openWebActivity, 56);
                                }
                            }
                        }
                        break;
                    case "chat_meetting":
                        // 开始会议
                        if (ICContext.getInstance().getICXiaoYuController() != null) {
                            // Below API level 16 a toast is shown and the handler returns early.
                            if (Build.VERSION.SDK_INT >= 16) {// 先判断版本
                                try {
                                    if (NetWorkUtil.isNetworkConnected(context)) {
                                        // Looks up an expand-text message in this chat matching
                                        // the keyword "xiaoyu". Its content is passed to the
                                        // meeting calls below.
                                        MessageUiVo uiVo =
                                                MessageDBUtil.getInstance().queryExpandMessageUiVoByChatIdAndKeyword(((ChatActivity) context)
                                                                .getChatId(), MimeEntityType.EXPANDTEXT.getValue(),
                                                        "xiaoyu");
                                        // Reuse needs four things: needUpdate returns false for
                                        // the app's version name against the fixed version string,
                                        // a message was found, its content is non-empty, and it
                                        // was sent less than 60480000 ms ago. Otherwise a new
                                        // meeting is created.
                                        if (!AppManagerUtil.needUpdate(PackageUtils.getVersionName(context), "2.3.1709131")
                                                && uiVo != null
                                                && !TextUtils.isEmpty(uiVo.getContent())
                                                && (System.currentTimeMillis() - uiVo.getSendTime()) < 60480000L) {
                                            // When info.open equals "true", onCallMeetingByNoLogin
                                            // is called directly. Any other value, including null,
                                            // opens the invite-members screen with the chat id and
                                            // the message content.
                                            if(TextUtils.equals(info.open,"true")){
                                                if(ICContext.getInstance().getICXiaoYuController()!=null) {
                                                    ICContext.getInstance().getICXiaoYuController().onCallMeetingByNoLogin(context, uiVo.getContent(),false);
                                                }
                                            }else {
                                                intent =
                                                        ICContext.getInstance().getICXiaoYuController().getXiaoYuInviteMmembersIntent(context);
                                                intent.putExtra("chatId", ((ChatActivity) context).getChatId());
                                                intent.putExtra("content", uiVo.getContent());
                                                context.startActivity(intent);
                                            }
                                        } else {
                                            String title = ((ChatActivity) context).getChatTitle();
                                            int type = ((ChatActivity) context).getChatType();
                                            // A private chat's title gets the user's own name
                                            // appended: the cached Chinese name if present,
                                            // otherwise the user name. For example, "Ann" becomes
                                            // "Ann,Bob". getUserInfo is also called when the
                                            // Chinese name is empty.
                                            if (type == ChatType.PRIVATE.getVlaue()) {
                                                if (TextUtils.isEmpty(CacheUtil.getInstance().getChineseName())) {
                                                    title = title + "," + CacheUtil.getInstance().getUserName();
                                                    ICContext.getInstance().getMineController().getUserInfo();
                                                } else {
                                                    title = title + "," + CacheUtil.getInstance().getChineseName();
                                                }
                                            }
                                            // 如果还没会话 就 开启一个 新的会议
                                            ICContext.getInstance().getICXiaoYuController()
                                                    .onCreateMeeting(context, ((ChatActivity) context).getChatId(), title,false,TextUtils.equals(info.open,"true"));
                                        }
                                    } else {// 先检测网络
                                        Toast.makeText(context, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {// 系统版本过低
                                Toast.makeText(context, R.string.message_toast_sys_version_lowwer, Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
        });
        return gv;
    }

    public void showMoreViewPager() {
        // The reveal is posted 100 ms later on this Handler's thread. Each call posts its own
        // runnable.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                moreLinearLayout.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

}
