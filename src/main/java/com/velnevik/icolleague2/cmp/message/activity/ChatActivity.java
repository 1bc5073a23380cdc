/*
 * Runs the screen for one conversation. It resolves the chat room from intent extras and the local
 * database, then shows either a text input bar or a menu bar built from server JSON, and hands
 * message display and sending to MessageListViewManager. Input arrives from the text box, from
 * face and more panels toggled by two checkboxes, from a hold-to-talk gesture read in
 * onTouchEvent, and from other screens through request codes in onActivityResult. Protocol
 * responses come in through receive() and are reposted to MyHandler, and local broadcasts go to
 * UpdateChatReceiver. onCreate registers both, defers panel and listener setup by 200 ms, and
 * onDestroy unregisters them and nulls most fields.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.actions.AudioModeManger;
import com.velnevik.icolleague2.cmp.message.actions.MessageListViewManager;
import com.velnevik.icolleague2.cmp.message.actions.MoreViewPagerManager;
import com.velnevik.icolleague2.cmp.message.actions.VoiceModeManager;
import com.velnevik.icolleague2.cmp.message.actions.VoiceRecordManager;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.bean.MenuBean;
import com.velnevik.icolleague2.cmp.message.service.bean.PublicAccountMenuBean;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.emotion.EmotionType;
import com.velnevik.icolleague2.emotion.EmotionUtil;
import com.velnevik.icolleague2.emotion.FaceViewPagerManager;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.request.GetBusinessMenuRequest;
import com.velnevik.icolleague2.message.httpservice.util.MessageSendUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.SoftInputUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetSubject;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.QuickVerticalAction;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description:聊天主界面
 */
public class ChatActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, IMessageObserver {
    public static final String TAG = "ChatActivity";

    private LinearLayout inputLinearLayout, menuLinearLayout, moreLinearLayout, faceLinearLayout;
    private FaceViewPagerManager facePagerManager;
    private MoreViewPagerManager moreViewPagerManager;
    private VoiceModeManager voiceModeManager;
    private AudioModeManger audioModeManger;
    /**
     * choosePicName, voiceFile*, videoFile* and the chosen lists only hold the most recent pick
     * between onActivityResult and the send call. mContent and mAttchId hold a pending forward:
     * transmit() sets them and sendTextMessage/sendImageMessage clear them once sent.
     */
    private String choosePicName, voiceFilePath, voiceFileName, videoFileName,
            videoFilePath, chatId, contactId, contactName, mMessageId, mContent, mAttchId;
    private LinearLayout menuLayout;
    private ImageButton moreBtn;
    private File voiceFile;
    private EditText inputMsgEtv;
    private CheckBox faceCb, moreCb;
    private ImageView hideMenuIv, showMenuIv, toggleAudioIv, chatAtIv;
    /**
     * chatType starts at 1 and initMenu or initMessage overwrite it from the room or with PRIVATE.
     * flag is the hold-to-talk state in onTouchEvent: 1 is idle, 2 means ACTION_DOWN started a
     * recording, and ACTION_UP resets it to 1.
     */
    private int chatType = 1, flag = 1;
    /**
     * isVoiceShow is true while the hold-to-talk button replaces the text box. isShowSoftInput
     * records whether showSoftInput or hideSoftInput ran last; onCheckedChanged reads it to decide
     * whether to hide the keyboard before a panel opens. isOfficeAccount is true when the current
     * user is the member manager of a subscribe chat.
     */
    private boolean isVoiceShow = false, isChatRoomExist, unCompressImage = true, isOfficeAccount, isShowSoftInput;
    private TextView startAudioBtn, backTv, mTitleTv, netSetTv, mTitleNumTv;
    private ArrayList<String> chooseImageList = new ArrayList<String>();
    private ArrayList<String> choseeFiles = new ArrayList<String>();
    private ChatRoomVo mChatRoomVo;
    private LinearLayout chatAtLayout;
    /**
     * Contacts picked through the @ chooser, keyed by contact id so picking the same person twice
     * keeps one entry. initAtContact and the draft restore in initMenu fill it, getChatAtText
     * reads it at send time, and afterTextChanged clears it when the box becomes empty.
     */
    private Map<String, ContactVo> chatAtContactMap = new HashMap<String, ContactVo>();
    private Button sendTextBtn;
    private VoiceRecordManager voiceRecordManager;
    private long startVoiceT, endVoiceT;
    private RelativeLayout cancelAreaLayout;
    private RelativeLayout animAreaLayout;
    private MessageListViewManager messageListViewManager;
    /**
     * Unread count from the other chats, shown in brackets on the back label; initData computes
     * it.
     */
    private int noticeCount = 0;
    private UpdateChatReceiver closeChatReceiver;
    private MyHandler myHandler;

    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a finished
     * activity reachable. It runs on the main looper because onCreate creates it there.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<ChatActivity> mActivity;

        public MyHandler(ChatActivity activity) {
            mActivity = new WeakReference<ChatActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // Once the activity has been collected, queued responses are dropped silently.
            if (mActivity.get() == null) {
                return;
            }
            final ChatActivity chatActivity = mActivity.get();
            IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
            IcolleagueProtocol.Response response = message.getResponse();
            // Only message types numbered 14 and 26 are acted on. The progress dialog is dismissed
            // for either, and the chat closes only when the response's result flag is true. Every
            // other type falls to default and is ignored.
            switch (message.getType().getNumber()) {
                case 14:
                case 26:
                    DialogUtil.getInstance().cancelProgressDialog();
                    if (response.getResultFlag()) {
                        chatActivity.onBackPressed();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * <p>
     * Description:聊天主界面的消息分发的广播接收器
     * </p>
     */
    public static class UpdateChatReceiver extends BroadcastReceiver {
        /**
         * Weak reference so the registration held by LocalBroadcastManager does not pin a
         * destroyed activity.
         */
        private final WeakReference<ChatActivity> mActivity;

        public UpdateChatReceiver(ChatActivity activity) {
            mActivity = new WeakReference<ChatActivity>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Dispatches on the action string. Each action comes from Constants and matches one of
            // the five actions registered in onCreate.
            try {
                if (mActivity.get() != null) {
                    String action = intent.getAction();
                    if (TextUtils.equals(action, Constants.getSendExpandMessageAction(context))) {
                        String content = intent.getStringExtra("content");
                        if (mActivity.get().messageListViewManager != null) {
                            // Forwards the raw content extra unchanged, with a null second
                            // argument, as an expanded message into this chat.
                            mActivity.get().messageListViewManager.sendExpandMessage(content, null);
                        }
                    } else if (TextUtils.equals(action, Constants.getMemberChangeAction(context))) {
                        // A member change reloads the room row so the list manager sees new
                        // members. initTitleWidth then measures again, because the count label
                        // beside the title may have changed width.
                        mActivity.get().mChatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(
                                mActivity.get().chatId);
                        mActivity.get().messageListViewManager.setChatRoomVo(mActivity.get().mChatRoomVo);
                        mActivity.get().initTitleWidth();
                    } else if (TextUtils.equals(action, Constants.getMessageUnReadNumAction(context))) {
                        if (mActivity.get().messageListViewManager != null) {
                            String type = intent.getStringExtra("type");
                            // A switch on a String throws NullPointerException when the type extra
                            // is missing; the outer catch swallows it. Any value other than status
                            // or unread is ignored.
                            switch (type){
                                case "status":
                                    String msgIds = intent.getStringExtra("msgIds");
                                    int status = intent.getIntExtra("status", 0);
                                    mActivity.get().messageListViewManager.updateMessageStatus(msgIds, status);
                                    break;
                                case "unread":
                                    String msgId = intent.getStringExtra("msgId");
                                    int unread  = intent.getIntExtra("unread", 0);
                                    mActivity.get().messageListViewManager.updateMessageUnReadNum(msgId, unread);
                                    break;
                            }
                        }
                    } else if (TextUtils.equals(action, Constants.getCloseChatReceiverAction(context))) {
                        // The toast shows only when the closing chat id equals this chat's id, but
                        // onBackPressed below runs for every close broadcast. With a face or more
                        // panel open, that call only collapses the panel.
                        if (TextUtils.equals(mActivity.get().chatId,
                                intent.getStringExtra("chatId"))) {
                            Toast.makeText(context, R.string.message_toast_chatroom_has_dismiss,
                                    Toast.LENGTH_SHORT).show();
                        }
                        mActivity.get().onBackPressed();
                    } else if (TextUtils.equals(action, Constants.getClearMessageAction(context))) {
                        boolean clearAll = intent.getBooleanExtra("clearAll", false);
                        // clearAll true empties the whole list. Otherwise only the ids in the
                        // msgIds extra are removed.
                        if (clearAll) {
                            mActivity.get().messageListViewManager.clearData();
                        } else {
                            List<String> list = intent.getStringArrayListExtra("msgIds");
                            mActivity.get().messageListViewManager.removeMsgs(list);
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception during dispatch is printed and dropped, so a bad broadcast leaves
                // the screen in its prior state.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);

        // Order matters here. initView binds the widgets that initMenu uses (moreBtn,
        // inputLinearLayout, chatAtLayout). initMenu must run before initMessage, because
        // initMessage passes mChatRoomVo and isOfficeAccount, which initMenu sets.
        initView();
        closeChatReceiver = new UpdateChatReceiver(this);
        IntentFilter netSearchFilter = new IntentFilter();
        netSearchFilter.addAction(Constants.getCloseChatReceiverAction(this));
        netSearchFilter.addAction(Constants.getClearMessageAction(this));
        netSearchFilter.addAction(Constants.getSendExpandMessageAction(this));
        netSearchFilter.addAction(Constants.getMemberChangeAction(this));
        netSearchFilter.addAction(Constants.getMessageUnReadNumAction(this));
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this process reach
        // it. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeChatReceiver, netSearchFilter);
        // Subscribes to three protocol response types. Each arrives through receive(), and
        // onDestroy removes the same three.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.DissolveChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.QuitChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Say_Response);
        initMenu();
        // Records this chat id on the resource control for the activity's lifetime; onDestroy
        // calls removeFirstTaskChatId to undo it.
        MessageBizControl.getInstance().getIcResourceControl().setFirstTaskChatId(chatId);
        initMessage();

        // The handler is created after the observers are added. receive() checks for null, so a
        // response arriving before this line is dropped.
        myHandler = new MyHandler(this);

        // Panel managers, unread count and all input listeners are set up 200 ms after creation.
        // Until then the checkboxes, send button and text box react to nothing. The guard skips
        // setup if the list manager is already gone.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (messageListViewManager == null) {
                    return;
                }
                initData();
                initListeners();
            }
        }, 200);

        // The audio mode manager registers against this activity here, and onDestroy unregisters
        // it.
        if (audioModeManger == null) {
            audioModeManger = new AudioModeManger();
        }
        audioModeManger.register(this);
    }

    /**
     * <p>Description: 获取菜单数据</p>
     *
     * @param id
     */
    private void getMenuData(String id, final String version) {
        if (NetWorkUtil.isNetworkConnected(this)) {
            NetWork.getInstance().sendRequest(new GetBusinessMenuRequest(id, version), new NetWorkCallback() {
                @Override
                public void success(final String responseString, Response response, Object... args) {
                    // The callback may arrive after the user left. A finishing activity skips the
                    // update, and the UI work is moved to the main thread.
                    if (!ChatActivity.this.isFinishing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (!TextUtils.isEmpty(responseString)) {
                                        JSONObject jsonObject = new JSONObject(responseString);
                                        // Only a response whose code field is the string "1000"
                                        // and that has a data object is used. Its data is redrawn
                                        // and also saved as the room's menu, so the next open
                                        // renders it from the database before the network answers.
                                        if (TextUtils.equals(jsonObject.getString("code"), "1000") && jsonObject.has
                                                ("data")) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            String menu = data.toString();
                                            initMenuView(menu);
                                            // mChatRoomVo is non-null here, because getMenuData is
                                            // only called inside initMenu's check that the room
                                            // exists.
                                            ChatDBUtil.getInstance().updateChatRoomMenu(mChatRoomVo.getChatId(), menu);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }

                @Override
                public void fail(int code, String message, Object... args) {

                }
            });
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen closes the keyboard, clears the view registered with setBypassedView
        // in onResume, and stops any recording, countdown and playback.
        hideSoftInput();
        setBypassedView(null);
        stopPlayAudio();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // All cleanup sits in one try block, so an exception at any step skips the remaining
        // steps. super.onDestroy still runs after the catch.
        try {
            if (audioModeManger != null) {
                audioModeManger.unregister();
            }
            setBypassedView(null);
            if (closeChatReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(closeChatReceiver);
            }
            messageListViewManager.destoryMessageListViewManager();
            if (voiceModeManager != null) {
                voiceModeManager.destoryVoiceModeManager();
            }
            if (voiceRecordManager != null) {
                voiceRecordManager.stopSpeexRecord();
                voiceRecordManager.stopRecordCountDown();
                voiceRecordManager.stopPlay();
            }
            // Removes exactly the three observers added in onCreate. Missing one would leave
            // MessageSubject calling receive() on a dead activity.
            MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.QuitChat_Response);
            MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.DissolveChat_Response);
            MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Say_Response);
            MessageBizControl.getInstance().getIcResourceControl().removeFirstTaskChatId();
            // Pairs with addObserver in initData, which runs only after the 200 ms delay.
            NetSubject.getInstance().removeObserver(netSetTv);
            // Runs last, because the steps above still read fields that destroyView sets to null.
            destroyView();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back first collapses an open face or more panel and restores both checkbox icons. Only
        // when neither is checked does it finish with RESULT_OK, so leaving with a panel open
        // takes two presses.
        if (faceCb.isChecked() || moreCb.isChecked()) {
            hideFaceLayout();
            hideMoreLayout();
            Drawable drawable1 = getResources().getDrawable(
                    R.drawable.aio_favorite);
            drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                    drawable1.getMinimumHeight());
            faceCb.setCompoundDrawables(drawable1, null, null, null);
            Drawable drawable2 = getResources().getDrawable(
                    R.drawable.aio_fold);
            drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                    drawable2.getMinimumHeight());
            moreCb.setCompoundDrawables(drawable2, null, null, null);
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mWatermarkIv = (ImageView) findViewById(R.id.watermark_iv);
        backTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleNumTv = (TextView) findViewById(R.id.header_bar_tv_title_right);
        moreBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
        startAudioBtn = (TextView) findViewById(R.id.say_btn);
        sendTextBtn = (Button) findViewById(R.id.send_btn);
        faceCb = (CheckBox) findViewById(R.id.face_cb);
        toggleAudioIv = (ImageView) findViewById(R.id.voice_btn);
        moreCb = (CheckBox) findViewById(R.id.more_cb);
        inputMsgEtv = (EditText) findViewById(R.id.msg_et);
        inputLinearLayout = (LinearLayout) findViewById(R.id.inputBar);
        faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
        moreLinearLayout = (LinearLayout) findViewById(R.id.more_ll);
        menuLinearLayout = (LinearLayout) findViewById(R.id.chat_menu_layout);
        menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
        hideMenuIv = (ImageView) findViewById(R.id.chat_board_iv);
        showMenuIv = (ImageView) findViewById(R.id.chat_menu_iv);
        chatAtIv = (ImageView) findViewById(R.id.chat_at_head_iv);
        netSetTv = (TextView) findViewById(R.id.push_chat_txt_netset);
        chatAtLayout = (LinearLayout) findViewById(R.id.chat_at_layout);
        animAreaLayout = (RelativeLayout) findViewById(R.id.voice_rcd_hint_anim_area);
        cancelAreaLayout = (RelativeLayout) findViewById(R.id.voice_rcd_hint_cancel_area);
        /** 加载水印图片 */
        EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;
        if ((emmConfig == null || "0".equals(emmConfig.open))
                && InitConfig.getInstance().watermarkOn) {
            ImageLoader.getInstance().displayImage("file://" + getFilesDir().getAbsolutePath() + "/watermark_pic2.png", mWatermarkIv);
        }
    }

    /**
     * 初始化菜单
     */
    private void initMenu() {
        // chatId is read here and again in initMessage. Rooms not yet in the database give a null
        // mChatRoomVo, and then the type, draft and menu steps are all skipped.
        chatId = getIntent().getStringExtra("chatId");
        mChatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
        moreBtn.setBackgroundResource(R.drawable.header_msg_btn_more_selector);
        String inputContent = "";
        if (mChatRoomVo != null && mChatRoomVo.getChatType() != null) {
            chatType = mChatRoomVo.getChatType().getVlaue();
            contactId = mChatRoomVo.getCreaterId();
            // Subscribe chats get a different header icon. The current user counts as the office
            // account when the chat's member manager has the logged-in user id.
            if (chatType == ChatType.SUBSCRIBE.getVlaue()) {
                moreBtn.setBackgroundResource(R.drawable.header_pn_btn_more_selector);
                ChatMemberEntity chatMemberEntity = ChatMemberDBUtil.getInstance().queryChatMemberManager(chatId);
                if (chatMemberEntity != null && TextUtils.equals(chatMemberEntity.getContactId(), CacheUtil.getInstance().getUserId())) {
                    isOfficeAccount = true;
                }
            }
            // The saved draft and menu are taken from the room row. The draft is applied further
            // down only if the input bar ends up visible.
            inputContent = mChatRoomVo.getDraft();
            String menu = mChatRoomVo.getMenu();
            // The @ banner appears only when the room has a stored @ message id, a positive notice
            // count, and is a COLLEAGUE or DISCUSS chat. The head image comes from the sender of
            // that message.
            if (!TextUtils.isEmpty(mChatRoomVo.getChatAtMessageId()) && mChatRoomVo.getNoticeCount() > 0
                    && (mChatRoomVo.getChatType() == ChatType.COLLEAGUE || mChatRoomVo.getChatType() == ChatType.DISCUSS)) {
                chatAtLayout.setVisibility(View.VISIBLE);
                String userId = MessageDBUtil.getInstance().queryMessageSenderIdByMessageId(mChatRoomVo.chatAtMessageId);
                String headImage = ConfigUtil.getInst().getDownloadContactHeadUrl(userId);
                ImageLoader.getInstance().displayImage(headImage, chatAtIv);
            }
            // The cached menu is drawn first and its version is sent with the refresh request.
            // getMenuData then replaces it if the server returns a newer menu.
            String version = initMenuView(menu);
            getMenuData(mChatRoomVo.getCreaterId(), version);
        }
        // The draft is restored only when no menu hid the input bar. Mention markup in the draft
        // is parsed back into contacts so their ids survive, and shown as plain names with
        // emoticon spans. The cursor goes to the end, and the send button replaces the more
        // button.
        if (inputLinearLayout.getVisibility() == View.VISIBLE) {
            if (!TextUtils.isEmpty(inputContent)) {
                List<ContactVo> contactVos = BaseUtil.getFormatContentToUserList(inputContent);
                inputContent = BaseUtil.getFormatUserToName(inputContent);
                final SpannableString spannableString = (SpannableString) EmotionUtil.getInstance()
                        .convertStringToSpannable(ChatActivity.this, inputContent, EmotionType.CHAT_LIST);
                for (int i = 0; i < contactVos.size(); i++) {
                    chatAtContactMap.put(contactVos.get(i).getContactId(), contactVos.get(i));
                }
                inputMsgEtv.setText(spannableString);
                inputMsgEtv.setSelection(spannableString.length());
                sendTextBtn.setEnabled(true);
                sendTextBtn.setVisibility(View.VISIBLE);
                moreCb.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses menu JSON with Gson and switches the bottom bars. Non-empty menus show the menu bar
     * and hide the input bar, and isDisp 1 adds both toggle icons. Empty menus hide the menu bar,
     * and show the input bar only if isDisp is 1. Example: {"menus":[],"isDisp":0} hides both
     * bars. Returns the menu's version, or "" when the text is empty or parsing throws; both of
     * those cases show the input bar.
     */
    private String initMenuView(String menu) {
        String version = "";
        if (!TextUtils.isEmpty(menu)) {
            try {
                MenuBean menuBean = new Gson().fromJson(menu, MenuBean.class);
                if (menuBean.menus != null && menuBean.menus.size() > 0) {
                    menuLinearLayout.setVisibility(View.VISIBLE);
                    inputLinearLayout.setVisibility(View.GONE);
                    initMenuLayout(menuBean.menus);
                    if (menuBean.isDisp == 1) {
                        hideMenuIv.setVisibility(View.VISIBLE);
                        showMenuIv.setVisibility(View.VISIBLE);
                    } else {
                        hideMenuIv.setVisibility(View.GONE);
                    }
                } else {
                    menuLinearLayout.setVisibility(View.GONE);
                    showMenuIv.setVisibility(View.GONE);
                    if (menuBean.isDisp == 1) {
                        inputLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        inputLinearLayout.setVisibility(View.GONE);
                    }
                }
                version = menuBean.version;
            } catch (Exception e) {
                inputLinearLayout.setVisibility(View.VISIBLE);
            }
        } else {
            inputLinearLayout.setVisibility(View.VISIBLE);
        }
        return version;
    }

    /**
     * 展示菜单视图
     */
    private void initMenuLayout(List<PublicAccountMenuBean> menuBeans) {
        // Rebuilds the menu bar from scratch each call, so the refresh after getMenuData does not
        // duplicate items. Each top-level item gets weight 1, so n items share the width equally.
        if (menuBeans != null) {
            menuLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < menuBeans.size(); i++) {

                final PublicAccountMenuBean menuBean = menuBeans.get(i);
                final View layout1 = inflater.inflate(R.layout.chat_room_menu_item, null);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.weight = 1;
                layout1.setLayoutParams(params);
                TextView textView = (TextView) layout1.findViewById(R.id.chat_menu_text);
                textView.setText(menuBean.name);
                layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An item with children opens a popup above it. A leaf is acted on by its
                        // type, and only type 2 does anything here.
                        if (menuBean.children != null && menuBean.children.size() > 0) {
                            showChildMenu(layout1, menuBean.children);
                        } else {
                            switch (menuBean.type) {
                                case 1:

                                    break;
                                case 2:
                                    if (ICContext.getInstance().getAppStoreController() != null) {
                                        String url = menuBean.url;
                                        if (!TextUtils.isEmpty(url)) {
                                            url = url.trim();
                                            if (!url.startsWith("http")) {
                                                url = "http://" + url;
                                            }
                                        }
                                        Intent intent1 = ICContext.getInstance().getAppStoreController().getEmmWebViewPluginIntent(ChatActivity.this, url, menuBean.name);
                                        // Request code 111 makes onActivityResult reload the room
                                        // and re-measure the title after the web view returns.
                                        startActivityForResult(intent1, 111);
                                    } else {
                                        LogUtil.getInstance().infoLog(ChatActivity.class.getSimpleName() + " ic AppStoreController is null");
                                    }
                                    break;
                                case 3:

                                    break;
                            }
                        }
                    }
                });
                menuLayout.addView(layout1);
            }
        }
    }

    /**
     * 展示二级菜单
     */
    private void showChildMenu(View view, List<PublicAccountMenuBean> menuBeans) {
        // Builds a vertical popup with one item per child, using the child's list index as the
        // item id. Each click switches on the type as text, opens type 2 links the same way as
        // top-level items, and then dismisses the popup.
        final QuickVerticalAction quickAction = new QuickVerticalAction(this, QuickVerticalAction.VERTICAL);
        for (int i = 0; i < menuBeans.size(); i++) {
            final PublicAccountMenuBean menuBean = menuBeans.get(i);
            ActionItem nextItem = new ActionItem("" + i, menuBean.name);
            quickAction.addActionItem(nextItem, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (menuBean.type + "") {
                        case "1":

                            break;
                        case "2":
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                String url = menuBean.url;
                                if (!TextUtils.isEmpty(url)) {
                                    url = url.trim();
                                    if (!url.startsWith("http")) {
                                        url = "http://" + url;
                                    }
                                }
                                Intent intent1 = ICContext.getInstance().getAppStoreController().getEmmWebViewPluginIntent(ChatActivity.this, url, menuBean.name);
                                startActivityForResult(intent1, 111);
                            }
                            break;
                        case "3":

                            break;
                    }
                    quickAction.dismiss();
                }
            });
        }
        // Shown anchored to the tapped menu item with a 6 dp offset converted to pixels.
        quickAction.show(view, DisplayUtil.dip2px(this, 6));
    }

    private void initMessage() {
        backTv.setVisibility(View.VISIBLE);
        moreBtn.setVisibility(View.VISIBLE);
        // The offline banner starts visible when there is no connection. NetSubject updates it
        // later, once initData registers it as an observer.
        netSetTv.setVisibility(NetWorkUtil.isNetworkConnected(this) ? View.GONE : View.VISIBLE);
        toggleAudioIv.setTag(false);
        isChatRoomExist = getIntent().getBooleanExtra("isChatRoomExist", false);
        // An existing room is loaded by chat id with its room data. Otherwise this is a new
        // private chat keyed by contact id and name, and chatType is forced to PRIVATE. In that
        // case the chat id is known only through the list manager's getChatId.
        if (isChatRoomExist) {
            chatId = getIntent().getStringExtra("chatId");
            messageListViewManager = new MessageListViewManager(this, chatId, mChatRoomVo, isOfficeAccount);
        } else {
            chatType = ChatType.PRIVATE.getVlaue();
            contactId = getIntent().getStringExtra("contactId");
            contactName = getIntent().getStringExtra("contactName");
            messageListViewManager = new MessageListViewManager(this, contactId, contactName);
        }
        // An optional messageId asks the list to open at that message. When present, initData
        // skips the scroll to the bottom.
        mMessageId = getIntent().getStringExtra("messageId");
        messageListViewManager.init(mMessageId);
    }

    private void initData() {
        // The face, more, recording and voice-mode managers are built only here, after the 200 ms
        // delay. Methods that touch voiceRecordManager before then reach a null field.
        facePagerManager = new FaceViewPagerManager(this, faceLinearLayout, inputMsgEtv);
        facePagerManager.init();
        moreViewPagerManager = new MoreViewPagerManager(this, moreLinearLayout);
        moreViewPagerManager.init();
        voiceRecordManager = new VoiceRecordManager(this, animAreaLayout, cancelAreaLayout);
        voiceRecordManager.init();
        voiceModeManager = new VoiceModeManager(this);
        voiceModeManager.init();
        NetSubject.getInstance().addObserver(netSetTv);
        try {
            // The global unread count is cached as a string; a parse failure leaves 0. This room's
            // count is subtracted only if it is not larger than the total. Example: total 120 and
            // room 15 gives 105, shown as "(99+)"; total 40 and room 5 shows "(35)".
            noticeCount = Integer.parseInt(CacheUtil.getInstance().getMessageUnReadCount());
            if (mChatRoomVo != null && mChatRoomVo.getNoticeCount() <= noticeCount) {
                noticeCount -= mChatRoomVo.getNoticeCount();
            }
        } catch (Exception e) {
        }
        if (noticeCount > 0) {
            if (noticeCount > 99) {
                backTv.setText(getString(R.string.message_label_message_tag) + "(99+)");
            } else {
                backTv.setText(getString(R.string.message_label_message_tag) + "(" + noticeCount + ")");
            }
        } else {
            backTv.setText(R.string.message_label_message_tag);
        }
        // The negative padding pulls the back label's drawable 3 dp closer to its text.
        backTv.setCompoundDrawablePadding(-DisplayUtil.dip2px(this, 3));
        if (TextUtils.isEmpty(mMessageId)) {
            messageListViewManager.scrollBottom();
        }
        initTitleWidth();
    }

    /**
     * 初始化标题宽度
     */
    private void initTitleWidth() {
        // Posted so the back and count labels are laid out and report real widths. The title's
        // maximum width is the screen minus twice (8 dp plus both widths), which keeps it centred.
        // Example: a 1080 px screen, 8 dp = 24 px, back 200 px and count 60 px gives 1080 − 2 ×
        // 284 = 512 px.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                int width = DisplayUtil.getWidthPixel(ChatActivity.this) - (DisplayUtil.dip2px(ChatActivity.this, 8) +
                        backTv.getWidth() + mTitleNumTv.getWidth()) * 2;
                mTitleTv.setMaxWidth(width);
            }
        });

    }

    private void initListeners() {
        faceCb.setOnCheckedChangeListener(this);
        moreCb.setOnCheckedChangeListener(this);
        chatAtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the @ banner asks the list to jump to the stored @ message, and the
                // banner then hides.
                messageListViewManager.selectedItemByMessageId(mChatRoomVo.chatAtMessageId);
                chatAtLayout.setVisibility(View.GONE);
            }
        });
        inputMsgEtv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A tap in the text box closes both panels, opens the keyboard and restores the
                // more icon. It returns false so the EditText still gets the touch and can place
                // the cursor.
                hideFaceLayout();
                hideMoreLayout();
                showSoftInput();
                moreCb.setChecked(false);
                moreCb.setOnCheckedChangeListener(ChatActivity.this);
                Drawable plusawable = getResources().getDrawable(
                        R.drawable.aio_fold);
                plusawable.setBounds(0, 0, plusawable.getMinimumWidth(),
                        plusawable.getMinimumHeight());
                moreCb.setCompoundDrawables(plusawable, null, null, null);
                messageListViewManager.scrollBottom();
                return false;
            }
        });
        inputMsgEtv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // @ detection applies only to DISCUSS and COLLEAGUE chats and only to
                // single-character insertions (count == 1). Typing "@" as the very first character
                // always opens the member chooser with request code 20.
                if (chatType == ChatType.DISCUSS.getVlaue() || chatType == ChatType.COLLEAGUE.getVlaue()) {
                    if (count == 1) {
                        String text = s.toString();
                        String first;
                        String secend;
                        int index = inputMsgEtv.getSelectionStart();
                        if (index == 1 && text.startsWith("@")) {//@第一个字符
                            Intent menberIntent = new Intent(ChatActivity.this, ChoiceMemberActivity.class);
                            menberIntent.putExtra("CHAT_ID", chatId);
                            startActivityForResult(menberIntent, 20);
                        } else if (index > 1) {
                            // For a later "@", the chooser opens only if the character before it
                            // is neither a digit nor an ASCII letter. Example: "hi @" opens it
                            // because of the space, while "abc@" does not. The chosen contact
                            // returns through onActivityResult and then initAtContact.
                            first = text.substring(index - 2, index - 1);
                            secend = text.substring(index - 1, index);
                            Pattern firstP = Pattern.compile("[0-9]*");
                            Matcher firstM = firstP.matcher(first);
                            Pattern secendP = Pattern.compile("[a-zA-Z]");
                            Matcher secendM = secendP.matcher(first);
                            if (!firstM.matches() && !secendM.matches() && TextUtils.equals(secend, "@")) {
                                Intent menberIntent = new Intent(ChatActivity.this, ChoiceMemberActivity.class);
                                menberIntent.putExtra("CHAT_ID", chatId);
                                startActivityForResult(menberIntent, 20);
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text swaps the more button for the send button. Empty text reverses
                // that and clears the mention map, so names deleted from the box are not converted
                // at the next send.
                if (s.length() > 0) {
                    sendTextBtn.setEnabled(true);
                    sendTextBtn.setVisibility(View.VISIBLE);
                    moreCb.setVisibility(View.GONE);
                } else {
                    sendTextBtn.setEnabled(false);
                    sendTextBtn.setVisibility(View.GONE);
                    moreCb.setVisibility(View.VISIBLE);
                    if (chatAtContactMap != null) {
                        chatAtContactMap.clear();
                    }
                }
            }
        });
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        showMenuIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuLinearLayout.setVisibility(View.VISIBLE);
                inputLinearLayout.setVisibility(View.GONE);
            }
        });
        hideMenuIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputLinearLayout.setVisibility(View.VISIBLE);
                menuLinearLayout.setVisibility(View.GONE);
            }
        });
        moreBtn.setOnClickListener(new View.OnClickListener() {
            /**
             * 点击跳转到更多界面
             */
            public void onClick(View v) {
                try {
                    // A new private chat has no chatId until the list manager creates the room, so
                    // the manager's id is used. Nothing opens while it is still empty.
                    if (chatId == null) {
                        chatId = messageListViewManager.getChatId();
                    }
                    if (!TextUtils.isEmpty(chatId)) {

                        ChatType chatType;
                        String createId;
                        // Type and creator come from the cached room, or from a database UI row
                        // when none was loaded. PRIVATE opens private chat info, SUBSCRIBE with a
                        // creator id opens the account detail, and any other type opens group chat
                        // info. All of them use request 111.
                        if (mChatRoomVo == null) {
                            ChatRoomUiVo chatRoomUiVo = ChatDBUtil.getInstance().queryChatRoomUiVoById(chatId);
                            chatType = chatRoomUiVo.getChatType();
                            createId = chatRoomUiVo.getCreaterId();
                        } else {
                            chatType = mChatRoomVo.getChatType();
                            createId = mChatRoomVo.getCreaterId();
                        }
                        Intent intent = null;

                        if (chatType == ChatType.PRIVATE) {
                            intent = new Intent(ChatActivity.this, PrivateChatInfoActivity.class);
                        } else if (chatType == ChatType.SUBSCRIBE) {
                            if (!TextUtils.isEmpty(createId)) {
                                intent = new Intent(ChatActivity.this, BusinessNoDetailActivity.class);
                                intent.putExtra("id", createId);
                            } else {
                                Toast.makeText(ChatActivity.this, R.string.base_toast_data_exception, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            intent = new Intent(ChatActivity.this, GroupChatInfoActivity.class);
                        }
                        intent.putExtra("chatId", chatId);
                        startActivityForResult(intent, 111);
                    }
                } catch (Exception e) {
                }
            }
        });
        sendTextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The text is trimmed before checks. Empty text shows a toast, and more than
                    // 200 characters shows a toast with that limit without sending.
                    String msg = inputMsgEtv.getText().toString().trim();
                    if (!TextUtils.isEmpty(msg)) {
                        if (msg.length() > 200) {
                            DialogUtil.showCustomToast(v.getContext(),
                                    getString(R.string.message_toast_message_max_long, 200),
                                    Gravity.CENTER);
                        } else {
                            boolean clear;
                            // A private chat still being created is known only by the list manager's temporary id.
                            if (chatId == null) {
                                chatId = messageListViewManager.getChatId();
                            }
                            // When mention conversion changes nothing, the text is sent as a plain
                            // message; otherwise it goes through the @ send path. The box is
                            // cleared only when the list manager reports that the send was
                            // accepted.
                            String text = getChatAtText(msg);
                            if (TextUtils.equals(msg, text)) {
                                clear = messageListViewManager.sendTextMessage(chatId, text, "");
                            } else {
                                clear = messageListViewManager.sendChatAtTextMessage(chatId, text, "");
                            }
                            if (clear) {
                                inputMsgEtv.setText("");
                            }
                        }
                    } else {
                        DialogUtil.showCustomToast(v.getContext(), getString(R.string.message_toast_message_empty),
                                Gravity.CENTER);
                    }
                } catch (Exception e) {
                }
            }
        });
        toggleAudioIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching modes requires the record-audio app-op check to pass. Entering voice
                // mode hides the text box, panels and keyboard and shows the hold-to-talk button.
                // Leaving it shows the text box and keyboard again.
                if (checkAppOps(ChatActivity.this, "android:record_audio", getString(R.string.base_dialog_no_record_permission), false)) {
                    if (!isVoiceShow) {
                        toggleAudioIv.setImageResource(R.drawable.aio_keyboard);
                        if (moreCb.isChecked()) {
                            Drawable restdrawable = getResources().getDrawable(R.drawable.aio_fold);
                            restdrawable.setBounds(0, 0, restdrawable.getMinimumWidth(),
                                    restdrawable.getMinimumHeight());
                            moreCb.setCompoundDrawables(restdrawable, null, null, null);
                        }
                        if (faceCb.isChecked()) {
                            Drawable restdrawable = getResources().getDrawable(R.drawable.aio_favorite);
                            restdrawable.setBounds(0, 0, restdrawable.getMinimumWidth(),
                                    restdrawable.getMinimumHeight());
                            faceCb.setCompoundDrawables(restdrawable, null, null, null);
                        }
                        inputMsgEtv.setVisibility(View.GONE);
                        faceCb.setVisibility(View.VISIBLE);
                        startAudioBtn.setVisibility(View.VISIBLE);
                        hideFaceLayout();
                        hideMoreLayout();
                        hideSoftInput();
                        isVoiceShow = true;
                    } else {
                        toggleAudioIv.setImageResource(R.drawable.aio_voice);
                        inputMsgEtv.setVisibility(View.VISIBLE);
                        faceCb.setVisibility(View.VISIBLE);
                        startAudioBtn.setVisibility(View.GONE);
                        showSoftInput();
                        isVoiceShow = false;
                    }
                }
            }
        });
        messageListViewManager.getMessageListView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On ACTION_DOWN anywhere in the message list, the panels and keyboard close and
                // both checkbox icons reset. Returning false lets the list still scroll.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    hideFaceLayout();
                    hideMoreLayout();
                    hideSoftInput();
                    Drawable plusawable = getResources().getDrawable(
                            R.drawable.aio_fold);
                    plusawable.setBounds(0, 0, plusawable.getMinimumWidth(),
                            plusawable.getMinimumHeight());
                    moreCb.setCompoundDrawables(plusawable, null, null, null);
                    Drawable facedrawable = getResources().getDrawable(
                            R.drawable.aio_favorite);
                    facedrawable.setBounds(0, 0, facedrawable.getMinimumWidth(),
                            facedrawable.getMinimumHeight());
                    faceCb.setCompoundDrawables(facedrawable, null, null, null);
                }
                return false;
            }
        });
        startAudioBtn.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event to the button's own handling. The press, move
                // and release states of recording are read in onTouchEvent.
                return false;
            }
        });
    }

    private String getChatAtText(String text) {
        if (chatAtContactMap != null && text != null) {
            for (Map.Entry<String, ContactVo> entry : chatAtContactMap.entrySet()) {
                ContactVo vo = chatAtContactMap.get(entry.getKey());
                text = text.replace(" @" + vo.getContactName() + " ", " @{userId=" + vo.getContactId() + ",userName=" + vo.getContactName() + "} ");
            }
        }
        return text;
    }

    public void hideChatAtLayout() {
        chatAtLayout.setVisibility(View.GONE);
    }

    private void hideFaceLayout() {
        faceLinearLayout.setVisibility(View.GONE);
        // The listener is detached while unchecking, so the programmatic change does not run
        // onCheckedChanged, which would reopen the keyboard and scroll.
        faceCb.setOnCheckedChangeListener(null);
        faceCb.setChecked(false);
        faceCb.setOnCheckedChangeListener(this);
    }

    public void hideMoreLayout() {
        moreLinearLayout.setVisibility(View.GONE);
        // Same detach, uncheck and reattach pattern as hideFaceLayout, for the more panel.
        moreCb.setOnCheckedChangeListener(null);
        moreCb.setChecked(false);
        moreCb.setOnCheckedChangeListener(this);
    }

    /**
     * 隐藏所有更多布局
     */
    public void hideAllMoreLayout() {
        // Public entry used to close both panels and put back their default icons, which
        // hideFaceLayout and hideMoreLayout leave untouched.
        hideFaceLayout();
        hideMoreLayout();
        Drawable drawable1 = getResources().getDrawable(
                R.drawable.aio_favorite);
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                drawable1.getMinimumHeight());
        faceCb.setCompoundDrawables(drawable1, null, null, null);
        Drawable drawable2 = getResources().getDrawable(
                R.drawable.aio_fold);
        drawable2.setBounds(0, 0, drawable2.getMinimumWidth(),
                drawable2.getMinimumHeight());
        moreCb.setCompoundDrawables(drawable2, null, null, null);
    }

    private void hideSoftInput() {
        // The flag tracks the last keyboard request made here, not the keyboard's real state. The
        // keyboard can still be up if the user opened it another way.
        isShowSoftInput = false;
        SoftInputUtil.hideSoftInputMode(this, inputMsgEtv);
    }

    private void showSoftInput() {
        isShowSoftInput = true;
        // Focus is requested before the show call, because the keyboard attaches to the focused
        // field.
        inputMsgEtv.requestFocus();
        SoftInputUtil.showSoftInputMode(this, inputMsgEtv);
    }

    /**
     * Adopts a new chat id and patches the cached room object at once. The room is reloaded from
     * the database 1 s later; until then, mChatRoomVo stays null if there was none.
     */
    public void setChatId(final String chatId) {
        this.chatId = chatId;
        if (mChatRoomVo != null) {
            mChatRoomVo.setChatId(chatId);
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
            }
        }, 1000);
    }

    public String getChatId() {
        // Returns the list manager's id, not the chatId field, so it works for a new private chat
        // before the field is set.
        return messageListViewManager.getChatId();
    }

    public int getChatType() {
        return chatType;
    }

    public String getChatTitle() {
        String title = "";
        // Reloads mChatRoomVo from the database as a side effect. An empty stored title falls back
        // to the text currently shown in the header.
        mChatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
        if (mChatRoomVo != null) {
            title = mChatRoomVo.getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = mTitleTv.getText().toString();
        }
        return title;
    }

    public String getInputEditTextContent() {
        return inputMsgEtv.getText().toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 111 refreshes the room and title width whatever the result code, because detail
        // screens can rename or change the room even when cancelled.
        if (requestCode == 111) {
            mChatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
            messageListViewManager.setChatRoomVo(mChatRoomVo);
            initTitleWidth();
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    // Code 20 returns the member picked after typing "@"; initAtContact inserts it
                    // at the cursor.
                    initAtContact((ContactVo) data.getSerializableExtra("menber"));
                    break;
                case 22:
                    transmit(data);
                    break;
                case 50:
                    // The full-image flag defaults to true, meaning uncompressed. Each selected
                    // path becomes its own image message, named by file name.
                    unCompressImage = data.getBooleanExtra("select_full_image", true);
                    chooseImageList = data.getStringArrayListExtra("select_result");
                    if (chooseImageList != null && !chooseImageList.isEmpty()) {
                        for (String imagePath : chooseImageList) {
                            messageListViewManager.sendImageMessage(FilePathUtil.getInstance().getFileName(imagePath)
                                    , imagePath, null, unCompressImage);
                        }
                    }
                    break;
                case 51:
                    // Camera shots are found by the file name kept in CacheUtil, joined to the
                    // temp image directory. Each shot is sent uncompressed.
                    choosePicName = CacheUtil.getInstance().getPicName();
                    messageListViewManager.sendImageMessage(choosePicName,
                            FilePathUtil.getInstance().getImageTempPath()
                                    + choosePicName, null, true);
                    break;
                case 52:
                    choseeFiles = data.getStringArrayListExtra("SELECT_FILE");
                    if (choseeFiles != null && !choseeFiles.isEmpty()) {
                        for (String filePath : choseeFiles) {
                            String ext = FileUtil.getExtentionName(filePath);
                            // Extensions are compared with a leading dot and ignoring case, so
                            // "b.PNG" goes as an image and "c.MP4" as a video. Anything else is
                            // sent as a generic file.
                            if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".bmp")
                                    || ext.equalsIgnoreCase(".png") || ext.equalsIgnoreCase(".jpeg")) {
                                unCompressImage = data.getBooleanExtra("select_full_image", true);
                                messageListViewManager.sendImageMessage(FilePathUtil.getInstance().getFileName(filePath)
                                        , filePath, null, unCompressImage);
                            } else if (ext.equalsIgnoreCase(".3gp") || ext.equalsIgnoreCase(".avi")
                                    || ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".flv")
                                    || ext.equalsIgnoreCase(".mrvb")) {
                                messageListViewManager.sendVideoMessage(FilePathUtil.getInstance().getFileName(filePath)
                                        , filePath, null);
                            } else {
                                messageListViewManager.sendFileMessage(FilePathUtil.getInstance().getFileName(filePath)
                                        , filePath, null);
                            }
                        }
                    }

                    break;
                case 53:
                    // A recorded video is located by the name kept in CacheUtil under the video
                    // directory.
                    videoFileName = CacheUtil.getInstance().getVideoFileName();
                    videoFilePath = FilePathUtil.getInstance().getVideoPath() + videoFileName;
                    messageListViewManager.sendVideoMessage(videoFileName, videoFilePath, null);
                    break;
                case 55:
                    ArrayList<ContactVo> contactList= (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                    sendCard(contactList);
                    break;
                case 56:
                    if (data != null) {
                        String content = data.getStringExtra("content");
                        try {
                            // An app share is wrapped as {"type":"appstore","data":content} and
                            // sent as an expanded message.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("type", "appstore");
                            jsonObject.put("data", content);
                            messageListViewManager.sendExpandMessage(jsonObject.toString(), null);
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 57:
                    if (data != null) {
                        // Missing coordinates default to 0.0. Both are stored as strings, for
                        // example {"lat":"31.2","lng":"121.5"}.
                        double lat = data.getDoubleExtra("lat", 0.0);
                        double lng = data.getDoubleExtra("lng", 0.0);
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("lat", lat + "");
                            jsonObject.put("lng", lng + "");
                            messageListViewManager.sendLocationMessage(jsonObject.toString(), null);
                        } catch (Exception e) {
                        }
                    }
                    break;
                default:
            }
        }
        // Request 30 closes the chat after the called screen returns, whatever its result.
        if (requestCode == 30) {
            onBackPressed();
        }
    }

    private void initAtContact(ContactVo contactVo) {
        if (contactVo != null) {
            if (chatAtContactMap == null) {
                chatAtContactMap = new HashMap<String, ContactVo>();
            }
            chatAtContactMap.put(contactVo.getContactId(), contactVo);
            int index = inputMsgEtv.getSelectionStart();
            String temp = " @" + contactVo.getContactName() + " ";
            String ori = inputMsgEtv.getText().toString();
            StringBuilder stringBuilder = new StringBuilder(ori);
            stringBuilder = stringBuilder.replace(index - 1, index, temp);
            final SpannableString spannableString = (SpannableString) EmotionUtil.getInstance()
                    .convertStringToSpannable(ChatActivity.this, stringBuilder.toString(), EmotionType.CHAT_LIST);
            inputMsgEtv.setText(spannableString);
            inputMsgEtv.setSelection(index - 1 + temp.length());
            inputMsgEtv.requestFocus();
        }
    }

    /**
     * Builds {"data":[{"name":…,"phone":…}],"type":"card"} with one entry per chosen contact and
     * sends it as one expanded message. A null or empty list sends nothing.
     */
    private void sendCard(ArrayList<ContactVo> chooseContactList){
        if (chooseContactList!=null && chooseContactList.size()>0){
            try {
                JSONObject jsonObject=new JSONObject();
                JSONArray array=new JSONArray();
                for (int i=0;i<chooseContactList.size();i++){
                    JSONObject obj=new JSONObject();
                    obj.put("name",chooseContactList.get(i).getContactName());
                    obj.put("phone",chooseContactList.get(i).getCellphone());
                    array.put(obj);
                }
                jsonObject.put("data",array);
                jsonObject.put("type","card");
                messageListViewManager.sendExpandMessage(jsonObject.toString(),"");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }


    /**
     * 转发
     */
    private void transmit(Intent data) {
        // The payload is stored in fields before routing, because a target room that must first be
        // created is handled later. sendTranContent reads and clears these fields.
        mAttchId = data.getStringExtra("attachId");
        String chatid = data.getStringExtra("CHATID");
        int chatType = data.getIntExtra("CHATTYPE", 0);
        mContent = data.getStringExtra("content");
        ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(chatid);
        // Type 1 treats the id as a contact and looks up a room by creator id. With no room, the
        // list manager creates one; otherwise it sends straight to the found room. Type 3 uses the
        // id directly as a chat id, and other types do nothing.
        if (chatType == 1) {
            if (chatRoomVo == null || chatRoomVo.getChatId() == null) {
                if (messageListViewManager != null) {
                    messageListViewManager.transCreateChatRoom(chatid);
                }
            } else {
                sendTranContent(chatRoomVo.getChatId());
            }
        } else if (chatType == 3) {
            sendTranContent(chatid);
        }
    }

    public void sendTranContent(String chatId) {
        // An attachment id takes precedence; pending text is forwarded only when no attachment is
        // set.
        if (!TextUtils.isEmpty(mAttchId)) {
            sendImageMessage(chatId);
        } else {
            sendTextMessage(chatId);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        // For the face box, a previously checked more box first gets its normal icon back.
        // Unchecking hides both panels and brings back the keyboard.
        if (id == R.id.face_cb) {
            if (moreCb.isChecked()) {
                Drawable restdrawable = getResources().getDrawable(
                        R.drawable.aio_fold);
                restdrawable.setBounds(0, 0, restdrawable.getMinimumWidth(),
                        restdrawable.getMinimumHeight());
                moreCb.setCompoundDrawables(restdrawable, null, null, null);
            }
            if (!isChecked) {
                Drawable drawable1 = getResources().getDrawable(
                        R.drawable.aio_favorite);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                        drawable1.getMinimumHeight());
                faceCb.setCompoundDrawables(drawable1, null, null, null);
                faceLinearLayout.setVisibility(View.GONE);
                moreLinearLayout.setVisibility(View.GONE);
                showSoftInput();
            } else {
                // Checking shows the keyboard icon, forces text mode and closes the more panel. If
                // the keyboard was up, it is hidden and the face panel is shown 100 ms later
                // instead of at once.
                Drawable drawable1 = getResources().getDrawable(
                        R.drawable.aio_keyboard);
                drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                        drawable1.getMinimumHeight());
                faceCb.setCompoundDrawables(drawable1, null, null, null);
                toggleAudioIv.setImageResource(R.drawable.aio_voice);
                inputMsgEtv.setVisibility(View.VISIBLE);
                faceCb.setVisibility(View.VISIBLE);
                startAudioBtn.setVisibility(View.GONE);
                isVoiceShow = false;
                hideMoreLayout();
                if (isShowSoftInput) {
                    hideSoftInput();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            faceLinearLayout.setVisibility(View.VISIBLE);

                        }
                    }, 100);
                } else {
                    faceLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        } else if (id == R.id.more_cb) {
            if (faceCb.isChecked()) {
                Drawable restdrawable = getResources().getDrawable(R.drawable.aio_favorite);
                restdrawable.setBounds(0, 0, restdrawable.getMinimumWidth(),
                        restdrawable.getMinimumHeight());
                faceCb.setCompoundDrawables(restdrawable, null, null, null);
            }
            // Checking the more box offline only shows the network dialog, and the panel stays
            // hidden. Online, it forces text mode and closes the face panel, then shows the more
            // panel through its manager or directly depending on the keyboard flag.
            if (isChecked) {
                if (!NetWorkUtil.isNetworkConnected(this)) {
                    OpenDialog();
                } else {
                    toggleAudioIv.setImageResource(R.drawable.aio_voice);
                    inputMsgEtv.setVisibility(View.VISIBLE);
                    faceCb.setVisibility(View.VISIBLE);
                    startAudioBtn.setVisibility(View.GONE);
                    Drawable drawable1 = getResources().getDrawable(
                            R.drawable.aio_keyboard);
                    drawable1.setBounds(0, 0, drawable1.getMinimumWidth(),
                            drawable1.getMinimumHeight());
                    moreCb.setCompoundDrawables(drawable1, null, null, null);
                    isVoiceShow = false;
                    hideFaceLayout();
                    if (isShowSoftInput) {
                        hideSoftInput();
                        moreViewPagerManager.showMoreViewPager();
                    } else {
                        moreLinearLayout.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                faceLinearLayout.setVisibility(View.GONE);
                moreLinearLayout.setVisibility(View.GONE);
                Drawable drawable = getResources().getDrawable(R.drawable.aio_fold);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                moreCb.setCompoundDrawables(drawable, null, null, null);
                showSoftInput();
            }
        }
        // Every check change scrolls to the newest message.
        messageListViewManager.scrollBottom();
    }

    private void OpenDialog() {
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(this);
        customBuilder.setTitle(R.string.base_dialog_notifyTitle)
                .setMessage(R.string.base_toast_no_network)
                .setNegativeButton(R.string.base_label_cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton(R.string.base_label_sure,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent i = null;
                                // Devices above API level 10 open the general settings screen, and
                                // older ones open wireless settings. NEW_TASK starts settings
                                // outside this task.
                                if (Build.VERSION.SDK_INT > 10) {
                                    i = new Intent(Settings.ACTION_SETTINGS);
                                } else {
                                    i = new Intent(
                                            Settings.ACTION_WIRELESS_SETTINGS);
                                }
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                dialog.dismiss();
                            }
                        });
        customBuilder.create().show();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Delegates unchanged to the framework; touch handling for recording is in onTouchEvent.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch that reaches this method without external storage or without a connection
        // shows a message or dialog and returns false, in voice mode or not.
        if (!Environment.getExternalStorageDirectory().exists()) {
            Toast.makeText(this, "No SDCard", Toast.LENGTH_LONG).show();
            return false;
        } else if (!NetWorkUtil.isNetworkConnected(this)) {
            OpenDialog();
            return false;
        }
        if (isVoiceShow) {
            int[] location = new int[2];
            startAudioBtn.getLocationInWindow(location);
            final int btn_rc_Y = location[1];
            final int btn_rc_X = location[0];
            int[] anim_location = new int[2];
            animAreaLayout.getLocationInWindow(anim_location);
            final int anim_Y = anim_location[1];
            final int anim_X = anim_location[0];
            // Recording starts only from the idle state, and only when the touch is below the
            // button's top edge and right of its left edge. Both positions come from
            // getLocationInWindow. A failed audio permission check returns false without starting.
            if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {
                if (event.getY() > btn_rc_Y && event.getX() > btn_rc_X) {

                    if (!checkAppOps(ChatActivity.this, "android:record_audio",
                            getString(R.string.base_dialog_no_record_permission), false)) {
                        return false;
                    }
                    // Playback is stopped before recording begins. The start time is kept for the
                    // length check on release.
                    voiceRecordManager.stopPlay();
                    startVoiceT = System.currentTimeMillis();
                    MediaPlayerUtil.playStartRecordVoice(this);
                    voiceRecordManager.start(chatId, messageListViewManager);
                    startAudioBtn.setText(R.string.message_label_chatfooter_releasetofinish);
                    startAudioBtn.setBackgroundResource(R.drawable.cm_btn_bg_pressed);
                    startAudioBtn.setTextColor(Color.WHITE);
                    flag = 2;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
                startAudioBtn.setText(R.string.message_label_chatfooter_presstorcd);
                startAudioBtn.setBackgroundResource(R.drawable.cm_btn_bg_normal);
                startAudioBtn.setTextColor(Color.BLACK);
                voiceRecordManager.stopRecordCountDown();
                // Release resets the button look and returns to idle. If CacheUtil reports that
                // the countdown ended the recording, only that flag is cleared and nothing else
                // happens.
                flag = 1;
                boolean isCountDown = CacheUtil.getInstance().isCountDown();
                if (!isCountDown) {
                    // Releasing more than 100 px above the button's top stops the recording
                    // without sending; that is the cancel gesture.
                    if (event.getY() < (btn_rc_Y - 100)) {
                        voiceRecordManager.stop();
                    } else {
                        int time = 0;
                        endVoiceT = System.currentTimeMillis();
                        voiceRecordManager.stop();
                        long voiceTime = endVoiceT - startVoiceT;
                        // Recordings under 500 ms are marked too short and are not sent. Longer
                        // ones are rounded up to whole seconds: 1200 ms gives 2, and 2000 ms gives
                        // 2.
                        if (voiceTime < 500) {
                            CacheUtil.getInstance().setVoiceTooShort(true);
                            voiceRecordManager.showRecordShortLayout();
                            Toast.makeText(this,
                                    R.string.message_label_chatfooter_too_short, Toast.LENGTH_SHORT)
                                    .show();
                            return false;
                        }
                        time = (int) Math.ceil(voiceTime / 1000.0);
                        MediaPlayerUtil.playSendOverRecordVoice(this);
                        voiceFile = voiceRecordManager.getVoiceFile();
                        voiceFilePath = voiceFile.getPath();
                        voiceFileName = FilePathUtil.getInstance().getFileName(voiceFilePath);

                        messageListViewManager.sendAudioMessage(voiceFileName, voiceFilePath, time + "", null);

                    }
                } else {
                    CacheUtil.getInstance().setCountDown(false);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE && flag == 2) {
                startAudioBtn.setBackgroundResource(R.drawable.cm_btn_bg_pressed);
                startAudioBtn.setTextColor(Color.WHITE);
                //判断手势按下的位置是否是语音录制界面的上方
                if (event.getY() < (btn_rc_Y - 100)) {
                    startAudioBtn.setText(R.string.message_label_chatfooter_cancel_rcd_release);
                    animAreaLayout.setVisibility(View.GONE);
                    cancelAreaLayout.setVisibility(View.VISIBLE);
                    if (!(event.getY() < anim_Y || event.getY() > anim_Y + animAreaLayout.getHeight()
                            || event.getX() < anim_X || event.getX() > anim_X + animAreaLayout.getWidth())) {
                    }
                } else {
                    startAudioBtn.setText(R.string.message_label_chatfooter_releasetofinish);
                    animAreaLayout.setVisibility(View.VISIBLE);
                    cancelAreaLayout.setVisibility(View.GONE);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void changeAdapterType(boolean on) {
        // Volume keys are bound to the system stream. true selects normal audio mode and false
        // selects in-communication mode.
        setVolumeControlStream(AudioManager.STREAM_SYSTEM);
        if (on) {
            MediaPlayerUtil.setMediaMode(this, AudioManager.MODE_NORMAL);
        } else {
            MediaPlayerUtil.setMediaMode(this, AudioManager.MODE_IN_COMMUNICATION);
        }
    }

    @Override
    protected void onResume() {
        // Registers the hold-to-talk button with setBypassedView while visible. onPause, onStop
        // and onDestroy reset it to null.
        setBypassedView(startAudioBtn);
        super.onResume();
    }

    @Override
    protected void onStop() {
        setBypassedView(null);

        // Every time the screen stops, a local broadcast with this fixed action string is sent,
        // with no extras.
        Intent intent = new Intent("com.velnevik.icolleague.emm.UPDATE_UNREAD_RECEIVER_ACTION");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        super.onStop();
    }

    public void stopPlayAudio() {
        // Before the delayed init, or after destroyView, voiceRecordManager is null. The resulting
        // exception is caught and printed.
        try {
            voiceRecordManager.stopSpeexRecord();
            voiceRecordManager.stopRecordCountDown();
            voiceRecordManager.stopPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendImageMessage(String chatId) {
        // A forward needs a connection and a pending attachment id; offline, nothing is sent and
        // the id stays pending. A fresh random id names the outgoing message, and the same id is
        // used to attach the id to the local row.
        if (NetWorkUtil.isNetworkConnected(this) && !TextUtils.isEmpty(mAttchId)) {
            String tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
            MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService()
                    .getChatRoomControlNetService().sendImageMessage(chatId, tempMessageId, mAttchId);
            MessageDBUtil.getInstance().updateAttachMessage(tempMessageId, mAttchId);
            Toast.makeText(this, R.string.message_toast_forword_success,
                    Toast.LENGTH_SHORT).show();
            mAttchId = null;
        }
    }


    public void sendTextMessage(String chatId) {
        // Forwards the pending text with success and failure toast strings, then clears it so the
        // same text is not sent twice.
        if (!TextUtils.isEmpty(mContent)) {
            MessageSendUtil.getInstance().sendTextMessage(this, chatId, mContent,
                    getString(R.string.message_toast_forword_success),
                    getString(R.string.message_toast_forword_fail));
            mContent = null;
        }
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // Wraps the protocol message in an android.os.Message and posts it, so handling runs on
        // the main looper. After destroyView nulls the handler, responses are dropped.
        if (myHandler != null) {
            Message msg = new Message();
            msg.obj = message;
            myHandler.sendMessage(msg);
        }
    }

    private void destroyView() {
        // Nulls widget, manager and scratch references once cleanup is done. A later callback that
        // touches these fields finds null; most such paths here sit inside try blocks.
        inputLinearLayout = null;
        menuLinearLayout = null;
        cancelAreaLayout = null;
        moreLinearLayout = null;
        faceLinearLayout = null;
        animAreaLayout = null;
        choosePicName = null;
        moreBtn = null;
        voiceFile = null;
        chooseImageList = null;
        choseeFiles = null;
        chatAtContactMap = null;
        voiceFileName = null;
        voiceFilePath = null;
        videoFileName = null;
        videoFilePath = null;
        contactName = null;
        closeChatReceiver = null;
        myHandler = null;
        chatAtLayout = null;
        startAudioBtn = null;
        inputMsgEtv = null;
        showMenuIv = null;
        toggleAudioIv = null;
        chatAtIv = null;
        messageListViewManager = null;
        facePagerManager = null;
        moreViewPagerManager = null;
        voiceModeManager = null;
        voiceRecordManager = null;
    }
}
