/*
 * Sends content shared from outside the app into a chat the user picks. initData reads a JSON
 * extra that can hold link text (shareContent) and a JSON-array string of file paths, and lists
 * recent colleague, discussion and private chats. A chat can be picked from that list, from the
 * contact picker or from search; the pick sets chatId and opens the remark popup, whose callback
 * stores shareText and starts sending. Files go out one at a time: sendShareMessage removes the
 * head of filePaths and starts an upload, and every successful upload reported to notifyMessage
 * sends its attach message and then either the next file or, once the queue is empty or null, the
 * remark text. A link goes out as one rich-text message, after an optional image upload over HTTP,
 * and a Say_Response shows the result popup.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.adapter.ChatRoomAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.DelayMessagesProcessTask;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.resource.IResourceObserver;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessage;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceMessageSubject;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTask;
import com.velnevik.icolleague2.cmp.message.service.resource.ResourceTaskMethod;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.AttachDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.cmp.message.view.ChatShareToPopuwindow;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.core.AttachmmentType;
import com.velnevik.icolleague2.utils.core.UploadResponseBean;
import com.velnevik.icolleague2.utils.core.UploadV1ResponseBean;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadFileProgressRequest;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.ui.pattern.LockCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatShareFileActivity extends BaseActivity implements IResourceObserver, IMessageObserver {

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;
    private EditText searchEt;
    private ListView customListView;
    private ChatRoomAdapter mAdapter;
    /**
     * Chats shown in the list, filtered to colleague, discussion and private types; the list
     * position of a click indexes into this same list.
     */
    private List<ChatRoomVo> chatRoomList = new ArrayList<ChatRoomVo>();
    private String filePath;
    /**
     * Queue of files still to send; sendShareMessage and sendShareLinkMessage consume it from the
     * front with remove(0), and sendExpandMessage sets it to null, which notifyMessage reads as an
     * empty queue.
     */
    private List<String> filePaths = new ArrayList<String>();
    /**
     * Raw shared link text; when it is non-empty, the screen works in link mode instead of file
     * mode.
     */
    private String shareContent = "";
    /**
     * Tail of shareContent from its first "http"; it stays empty when shareContent has no "http"
     * in it.
     */
    private String shareUrl = "";
    /**
     * Remark typed in the share popup; after the last upload it is sent as a separate text
     * message, and sendTextMessage skips it when empty.
     */
    private String shareText;
    /**
     * Target chat; it must be set before showRemarkDialog, because the popup and every upload task
     * read it.
     */
    private String chatId;
    private String action;
    private CustomDialogReceiver customDialogReceiver;
    private CustomDialog.Builder customBuilder;
    /**
     * Result popup; while it is showing, onBackPressed ignores the back key.
     */
    private PopupWindow mPopupWindow;

    private boolean fromShare;
    /**
     * Called by the remark popup when the user confirms; it picks link mode only when both
     * shareContent and shareUrl are non-empty, and otherwise falls back to the file queue.
     */
    private ChatShareToPopuwindow.EditCallback callBack = new ChatShareToPopuwindow.EditCallback() {

        @Override
        public void setEditText(String text) {
            shareText = text;
            ICActionLogUtil.getInstance().addActionLogBykey("sharePageAction", "shareToChatAction");
            if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareUrl)) {
                sendShareLinkMessage();
            } else {
                sendShareMessage();
            }

        }
    };

    /**
     * Registers the session-timeout receiver before anything else, so a timeout broadcast reaches
     * this screen while the user is still picking a chat; onDestroy unregisters it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_share_to);
        customDialogReceiver = new CustomDialogReceiver(this);
        LocalBroadcastManager.getInstance(this).registerReceiver(customDialogReceiver, new IntentFilter(Constants.getSessionTimeOutReceiverAction(this)));

        findViews();
        if (emmConfig != null && !TextUtils.equals(emmConfig.open, "0")) {
            // 启用EMM配置时隐藏会话与搜索区域
            findViewById(R.id.chat_layout).setVisibility(View.GONE);
            findViewById(R.id.search_layout).setVisibility(View.GONE);

        }
        // 从Intent中获取外部分享传递的参数
        initData();
    }

    private void findViews() {
        headerBarLeftTv = (TextView) this.findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) this.findViewById(R.id.header_bar_tv_title);
        searchEt = (EditText) this.findViewById(R.id.search_et);
        customListView = (ListView) this.findViewById(R.id.listview);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarTvTitle.setText(R.string.message_title_share_to);

    }

    /**
     * Parses the intent extra, then builds the chat list and wires up every click handler. Any
     * JSON failure is caught and printed, so the screen still opens with whatever fields were
     * filled before the failure.
     */
    private void initData() {
        String filePathJson = getIntent().getStringExtra("filePathJson");
        try {
            JSONObject jsonObject = new JSONObject(filePathJson);
            if (jsonObject.has("shareContent")) {
                shareContent = jsonObject.getString("shareContent");
                // Example: for "Title@Desc " followed by a link, indexOf("http") is 11, so
                // shareUrl becomes everything from index 11 onward.
                if (shareContent.indexOf("http") > -1) {
                    shareUrl = shareContent.substring(shareContent.indexOf("http"));
                }
            }
            if (jsonObject.has("filePath")) {
                // The "filePath" value is itself a string that holds a JSON array, so it is parsed
                // a second time instead of being read as an array directly.
                String filePath = jsonObject.getString("filePath");
                if (!TextUtils.isEmpty(filePath)) {
                    JSONArray jsonArray = new JSONArray(filePath);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            filePaths.add(jsonArray.getString(i));
                        }

                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The same three-type filter is repeated in reloadData; change both if the allowed chat
        // types change.
        List<ChatRoomVo> list = ChatDBUtil.getInstance().queryRecentChatRoomList();

        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getChatType().equals(ChatType.COLLEAGUE) || (list.get(i).getChatType().equals(ChatType.DISCUSS)) || (list.get(i).getChatType().equals(ChatType.PRIVATE))) {
                    chatRoomList.add(list.get(i));
                }
            }

        }
        mAdapter = new ChatRoomAdapter(this, chatRoomList);
        customListView.setAdapter(mAdapter);
        customListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen chat is fixed before the popup opens, because every send method
                // started from the callback reads the chatId field.
                chatId = chatRoomList.get(position).getChatId();
                showRemarkDialog();
            }
        });
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ChatShareFileActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.chat_save_to_app_layout).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                saveFileToApp();
            }
        });
        findViewById(R.id.chat_new_room_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 打开选择联系人页面
                if (!ICContext.getInstance().isMyContactsControllerEmpty()) {
                    // Only runs when a contacts controller is registered; otherwise the tap does
                    // nothing. The result comes back in onActivityResult under request code 20.
                    Intent memberIntent = ICContext.getInstance().getMyContactsController().getChoiceContactsActivity(ChatShareFileActivity.this);
                    memberIntent.putExtra("Mode", 35);
                    startActivityForResult(memberIntent, 20);
                }
            }
        });

        // The search field acts as a button: gaining focus opens the search screen (result code
        // 38), and the focus is cleared at once so a later tap fires again.
        searchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (!ICContext.getInstance().isMyContactsControllerEmpty()) {
                        Intent intent = ICContext.getInstance().getMyContactsController().getSearchActivityIntent(ChatShareFileActivity.this);
                        intent.putExtra("Mode", 38);
                        startActivityForResult(intent, 38);
                    }
                    searchEt.clearFocus();
                }
            }
        });

        // Saving into the app only applies to files, so the option is hidden in link mode.
        if (!TextUtils.isEmpty(shareContent)) {
            findViewById(R.id.chat_save_to_app_layout).setVisibility(View.GONE);
        }
        searchEt.clearFocus();

    }

    /**
     * Re-reads the recent chats after a chat is created and hands the refreshed list to the
     * adapter; the list is cleared first so entries are not duplicated.
     */
    private void reloadData() {
        if (chatRoomList == null) {
            chatRoomList = new ArrayList<ChatRoomVo>();
        }
        chatRoomList.clear();
        List<ChatRoomVo> list = ChatDBUtil.getInstance().queryRecentChatRoomList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getChatType().equals(ChatType.COLLEAGUE) || (list.get(i).getChatType().equals(ChatType.DISCUSS)) || (list.get(i).getChatType().equals(ChatType.PRIVATE))) {
                    chatRoomList.add(list.get(i));
                }
            }
        }
        mAdapter.setChatRoomList(chatRoomList);
    }

    /**
     * Copies every queued path on a background thread, so file I/O stays off the UI thread, then
     * shows the result popup. The queue is read but not consumed, so the files can still be sent
     * afterwards.
     */
    private void saveFileToApp() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                for (int i = 0; i < filePaths.size(); i++) {
                    FileUtil.saveFileToApp(filePaths.get(i));
                }
                try {
                    // initPopuwindow also posts itself to the UI thread, so this outer post only
                    // adds one more hop.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initPopuwindow(getString(R.string.base_toast_save_success));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } .start();

    }

    /**
     * Builds the description shown in the remark popup. In link mode it is shareContent cut before
     * its last "@"; in file mode it is the name of the first queued file.
     */
    private void showRemarkDialog() {
        // 显示分享备注弹窗，链接分享显示标题，文件分享显示文件名
        String des = shareContent;
        if (!TextUtils.isEmpty(shareContent) && !TextUtils.isEmpty(shareUrl)) {
            // The cut happens only when the last "@" is past index 1. Example: "Title@Desc " plus
            // a link has its last "@" at 5, so the popup shows "Title".
            if (des.lastIndexOf("@") > 1) {
                des = des.substring(0, des.lastIndexOf("@"));
            }
        } else {
            // The remark is reset in file mode, so text from an earlier send is not sent again.
            shareText = "";
            // With no files there is nothing to send, so the popup is not opened.
            if (filePaths == null || filePaths.size() == 0) {
                Toast.makeText(this, R.string.base_toast_file_not_support, Toast.LENGTH_SHORT).show();
                return;
            }
            // Reads the head of the queue without removing it; sendShareMessage removes it later.
            filePath = filePaths.get(0);
            File tempF = new File(filePath);
            des = tempF.getName();
        }


        ChatShareToPopuwindow chatShareToPopuwindow = new ChatShareToPopuwindow(this, chatId, des);
        chatShareToPopuwindow.setEditCallback(callBack);
        chatShareToPopuwindow.show();
    }


    /**
     * Shows the share-result popup centred on the window. Either button leaves this screen: "back"
     * saves the background time, exits and finishes, while "stay" opens the main screen through
     * goMain.
     */
    public void initPopuwindow(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                View contentView = LayoutInflater.from(ChatShareFileActivity.this).inflate(R.layout.base_share_result_dialog, null);
                TextView mTitleTv = (TextView) contentView.findViewById(R.id.title_tv);
                TextView mRebackTv = (TextView) contentView.findViewById(R.id.reback_tv);
                TextView mRemainTv = (TextView) contentView.findViewById(R.id.remain_tv);
                if (!TextUtils.isEmpty(text)) {
                    mTitleTv.setText(text);
                }

                mRemainTv.setText(getString(R.string.base_label_stay) + getResources().getString(R.string.app_name));
                mRebackTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mPopupWindow.dismiss();
                        LockCache.saveOnBackgroundTime(ChatShareFileActivity.this);
                        ConfigUtil.getInst().exit();
                        finish();
                    }
                });
                // The "stay in app" button is hidden when the EMM config is on, which leaves only
                // the return button.
                if (emmConfig != null && !"0".equals(emmConfig.open)) {// EMM配置
                    mRemainTv.setVisibility(View.GONE);
                }
                mRemainTv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            mPopupWindow.dismiss();
                            customBuilder = null;
                            goMain();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The empty listener consumes clicks on the background so they do not pass through
                // to the list underneath.
                contentView.findViewById(R.id.bgTagView).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // 拦截背景点击
                    }
                });

                mPopupWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
                mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                mPopupWindow.setAnimationStyle(R.style.popwin_anim_fade_style);
                // Focusable but not outside-touchable, so the popup keeps key events and can only
                // be closed through its buttons.
                mPopupWindow.setOutsideTouchable(false);
                mPopupWindow.setFocusable(true);
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);// 显示popWindow

            }
        });

    }

    /**
     * Closes the app's other activities, clears the stored background time and starts the main
     * action of this package, then finishes this screen.
     */
    protected void goMain() {
        ConfigUtil.getInst().exitAllUnless(ChatShareFileActivity.this);
        LockCache.clearOnBackgroundTime(this);
        Intent mainIntent = new Intent();
        mainIntent.setAction(getPackageName() + ".action.MAIN_ACTION");
        mainIntent.putExtra("from", "chat_icolleague2");
        // CLEAR_TOP with SINGLE_TOP reuses an existing main screen; NEW_TASK is added, with
        // RESET_TASK_IF_NEEDED, for the main action started from here.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        startActivity(mainIntent);

        ChatShareFileActivity.this.finish();
    }

    /**
     * Removes the next queued file and sends it by extension. notifyMessage calls this again after
     * each successful upload until the queue is empty.
     */
    private void sendShareMessage() {
        if (filePaths != null && filePaths.size() > 0) {
            filePath = filePaths.remove(0);
            // Example: "b.PNG" gives ".PNG", which matches ".png" ignoring case and goes to the
            // image branch. A path with no dot gives "" and is sent as a plain file.
            int dotIndex = filePath.lastIndexOf(".");
            String ext = dotIndex >= 0 ? filePath.substring(dotIndex) : "";
            if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".bmp") || ext.equalsIgnoreCase(".png")) {
                sendImageMessage(FilePathUtil.getInstance().getFileName(filePath), filePath, null);
            } else if (ext.equalsIgnoreCase(".3gp") || ext.equalsIgnoreCase(".avi") || ext.equalsIgnoreCase(".mp4") || ext.equalsIgnoreCase(".flv") || ext.equalsIgnoreCase(".mrvb")) {
                sendVideoMessage(FilePathUtil.getInstance().getFileName(filePath), filePath, null);
            } else {
                sendFileMessage(FilePathUtil.getInstance().getFileName(filePath), filePath, null);
            }

        }
    }

    /**
     * 发送带链接的消息
     */
    private void sendShareLinkMessage() {
        // Takes at most one queued file as the link image. The field filePath is then checked:
        // when it is empty the link is sent without an image, otherwise the image is uploaded
        // first.
        if (filePaths != null && filePaths.size() > 0) {
            filePath = filePaths.remove(0);
        }

        if (TextUtils.isEmpty(filePath)) {
            //发送无图片的分享消息
            sendThirdPathMessage("");
        } else {
            onUpload(filePath);
        }
    }

    /**
     * 发送网页分享消息
     *
     * @param imageId
     */
    private void sendThirdPathMessage(String imageId) {


        // Builds the webShare JSON from shareContent. url is the text from the first "http", title
        // the text before the last "@", content the text between the last "@" and the last "http";
        // title is cut to 25 characters and content to 35.
        JSONObject jsonObject = new JSONObject();
        String url = "";
        String content = "";
        String imgUrl = ConfigUtil.getInst().getDownloadUrl(imageId, "org");
        // Without "http" in shareContent, url and content both stay empty.
        if (shareContent.indexOf("http") > -1) {
            url = shareContent.substring(shareContent.indexOf("http"));
            content = shareContent.substring(0, shareContent.indexOf("http"));
        }
        String title = content;

        // Example: "Title@Desc " plus a link at index 11 gives title "Title" (the substring before
        // index 5) and content "Desc " (indices 6 to 11). If the last "@" falls after the last
        // "http", substring throws and content keeps its earlier value.
        if (shareContent.lastIndexOf("@") > 1) {
            title = title.lastIndexOf("@") > -1 ? shareContent.substring(0, title.lastIndexOf("@")) : title;
            try {
                content = shareContent.substring(shareContent.lastIndexOf("@") + 1, shareContent.lastIndexOf("http"));

            } catch (Exception e) {
            }


        }

        if (!TextUtils.isEmpty(title)) {
            if (title.length() > 25) {
                title = title.substring(0, 25);
            }

        } else {
            title = "";
        }
        if (!TextUtils.isEmpty(content)) {
            if (content.length() > 35) {
                content = content.substring(0, 35);
            }
        } else {
            content = "";

        }
        // The JSON sent is a "type" of "webShare" plus a "data" object holding the source type,
        // image URL, title, sender id, content and url.
        String from = "browser";

        String type = "webShare";
        try {
            jsonObject.put("type", type);
            JSONObject obj = new JSONObject();
            obj.put("type", from);
            obj.put("imgUrl", imgUrl);
            obj.put("title", title);
            obj.put("originatorId", CacheUtil.getInstance().getUserId());
            obj.put("content", content == null ? "" : content);
            obj.put("url", url);
            jsonObject.put("data", obj);
            sendExpandMessage(jsonObject.toString(), null);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 上传文件到服务器
     *
     * @param filePath
     */
    protected void onUpload(String filePath) {

        // Uploads the link image directly over HTTP instead of through a resource task; either
        // callback result leads to sendThirdPathMessage or a failure toast.
        final String url = ConfigUtil.getInst().getFileUploadUrl();

        LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
        // The multipart form sends the attachment type as a string and the file under "filename".
        linkedHashMap.put("type", "" + AttachmmentType.IMAGE.getValue());
        List<File> list = new ArrayList<>();
        File file = new File(filePath);
        list.add(file);
        linkedHashMap.put("filename", list);

        UploadFileProgressRequest request = new UploadFileProgressRequest(linkedHashMap, url);
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(String responseString, Response response, Object... args) {
                String attachId = "";
                String message = "";
                // How the attach id is read depends on how the upload URL ends, "upload" or
                // "upload-v1". With any other ending, or when parsing fails, attachId stays "" and
                // the link is sent with that empty id.
                if (url.endsWith("upload")) {
                    try {
                        Gson gson = new Gson();
                        UploadResponseBean uploadRes = gson.fromJson(responseString, UploadResponseBean.class);
                        if (uploadRes.success || TextUtils.equals(uploadRes.code, "1000")) {

                        }
                        attachId = uploadRes.data;

                        message = uploadRes.message;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (url.endsWith("upload-v1")) {
                    try {
                        Gson gson = new Gson();
                        UploadV1ResponseBean uploadV1Res = gson.fromJson(responseString, UploadV1ResponseBean.class);
                        if (TextUtils.equals(uploadV1Res.code, "1000")) {

                        }
                        attachId = uploadV1Res.data.attachId;
                        message = uploadV1Res.message;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Runs on the network callback's thread; the message is built and queued from
                // there.
                sendThirdPathMessage(attachId);

            }

            @Override
            public void fail(int code, String message, Object... args) {
                // The progress dialog and the toast are UI work, so they are posted to the UI
                // thread.
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(ChatShareFileActivity.this, R.string.base_toast_share_fail, Toast.LENGTH_SHORT).show();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * 发送文本信息
     *
     * @param chatId
     * @param content
     * @param tempMessageId
     */
    public void sendTextMessage(String chatId, String content, String tempMessageId) {
        // An empty remark sends nothing. The remark is cleared after sending so it goes out only
        // once.
        if (!TextUtils.isEmpty(content)) {
            if (TextUtils.isEmpty(tempMessageId)) {
                tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
            }
            MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlNetService().sendTextMessage(chatId, tempMessageId, content);
            shareText = "";
        }
    }

    /**
     * 发送图片消息
     *
     * @param fileName
     * @param filePathOrg
     * @param tempMessageId
     */
    public void sendImageMessage(String fileName, String filePathOrg, String tempMessageId) {
        // The temporary attach and message ids tie the upload result back to this screen; the
        // server ids replace them in notifyMessage.
        String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
        if (TextUtils.isEmpty(tempMessageId)) {
            tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
        }
        // The upload source is the path returned by BitmapUtil.getSmallBitmapPath2, not the
        // original file.
        String filePath = BitmapUtil.getSmallBitmapPath2(filePathOrg);
        // The observer is registered before the upload starts, so the completion notification
        // reaches notifyMessage.
        ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMessageId);
        // Shown for image and file uploads; notifyMessage cancels it whatever the outcome.
        DialogUtil.getInstance().showProgressDialog(this);
        ResourceTask task = new ResourceTask();
        task.setAdded(new Date());
        task.setMessageId(tempMessageId);
        task.setChatId(chatId);
        task.setTempAttachId(tempAttachId);
        task.setSourceFilePath(filePath);
        task.setMethod(ResourceTaskMethod.UPLOAD);
        task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        task.setBufferSize(1024);
        task.setMimeType(IcolleagueProtocol.AttachmmentType.IMAGE);
        MessageBizControl.getInstance().getIcResourceControl().upload(chatId, task);

    }

    /**
     * 发送视频消息
     *
     * @param fileName
     * @param filePath
     * @param tempMessageId
     */
    public void sendVideoMessage(String fileName, String filePath, String tempMessageId) {
        // Same flow as the image upload but on the original file with the VIDEO type, and no
        // progress dialog is shown.
        String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
        if (TextUtils.isEmpty(tempMessageId)) {
            tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
        }
        ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMessageId);
        ResourceTask task = new ResourceTask();
        task.setAdded(new Date());
        task.setMessageId(tempMessageId);
        task.setChatId(chatId);
        task.setTempAttachId(tempAttachId);
        task.setSourceFilePath(filePath);
        task.setMethod(ResourceTaskMethod.UPLOAD);
        task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        task.setMimeType(IcolleagueProtocol.AttachmmentType.VIDEO);
        MessageBizControl.getInstance().getIcResourceControl().upload(chatId, task);
    }

    /**
     * 发送普通文件消息
     *
     * @param fileName
     * @param filePath
     * @param tempMessageId
     */
    public void sendFileMessage(String fileName, String filePath, String tempMessageId) {
        String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
        if (TextUtils.isEmpty(tempMessageId)) {
            tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
        }
        // The file's MD5 and name are stored with a local attach record under the temporary id
        // before the upload, so AttachDBUtil.updateAttach can later swap in the server id.
        String md5 = MD5Util.getFileMD5(filePath);
        MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlLocalService().addFileAttach(tempAttachId, fileName, filePath, md5);
        ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMessageId);
        DialogUtil.getInstance().showProgressDialog(this);
        ResourceTask task = new ResourceTask();
        task.setAdded(new Date());
        task.setMessageId(tempMessageId);
        task.setChatId(chatId);
        task.setTempAttachId(tempAttachId);
        task.setSourceFilePath(filePath);
        task.setMethod(ResourceTaskMethod.UPLOAD);
        task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        task.setBufferSize(1024);
        task.setMimeType(IcolleagueProtocol.AttachmmentType.APPLICATION);
        MessageBizControl.getInstance().getIcResourceControl().upload(chatId, task);
    }


    /**
     * 发送分享扩展消息
     *
     * @param content
     * @param tempMessageId
     */
    public void sendExpandMessage(String content, String tempMessageId) {
        // Setting the queue to null makes notifyMessage treat the rich-text upload as the last one
        // and then send the remark text.
        filePaths = null;
        String tempAttachId = UUIDBuilder.getInstance().getRandomUUID();
        if (TextUtils.isEmpty(tempMessageId)) {
            tempMessageId = UUIDBuilder.getInstance().getRandomUUID();
        }
        ResourceMessageSubject.getInstance().addObserver(this, tempAttachId, tempMessageId);
        ResourceTask task = new ResourceTask();
        task.setAdded(new Date());
        task.setMessageId(tempMessageId);
        task.setChatId(chatId);
        task.setTempAttachId(tempAttachId);
        // The message carries no file; its JSON body goes in through setCont with the RICHTEXT
        // type.
        task.setSourceFilePath("");
        task.setMethod(ResourceTaskMethod.UPLOAD);
        task.setUrl(ConfigUtil.getInst().getFileUploadUrl());
        task.setMimeType(IcolleagueProtocol.AttachmmentType.RICHTEXT);
        task.setCont(content);
        MessageBizControl.getInstance().getIcResourceControl().upload(chatId, task);
    }

    /**
     * Upload callback for every task this screen registers. On a successful upload it sends the
     * attach message, swaps temporary ids for the server id, and then continues with the next file
     * or with the remark text.
     */
    @Override
    public void notifyMessage(ResourceMessage resourceMessage) {

        // Cancelled first, so a failed upload does not leave the progress dialog open.
        DialogUtil.getInstance().cancelProgressDialog();
        if (resourceMessage.isSuccess()) {
            if (resourceMessage.getMethod().equals(ResourceTaskMethod.UPLOAD)) {
                String chatId = resourceMessage.getChatId();
                String tempMessageId = resourceMessage.getMessageId();
                String attachId = resourceMessage.getAttachId();
                String tempAttachId = resourceMessage.getTempAttachId();
                // Registered before the message is sent, so the Say_Response that opens the
                // success popup is not missed.
                MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Say_Response);
                // A retried upload is handed to DelayMessagesProcessTask instead of being sent
                // directly.
                if (!resourceMessage.isRetry()) {
                    MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService().getChatRoomControlNetService().sendAttachMessage(chatId, tempMessageId, attachId, resourceMessage.getContent());
                } else {
                    new DelayMessagesProcessTask(tempMessageId, chatId).execute();
                }
                // Both the message and the attach rows switch from temporary ids to the server
                // attach id.
                MessageDBUtil.getInstance().updateAttachMessage(tempMessageId, attachId);
                AttachDBUtil.getInstance().updateAttach(tempAttachId, attachId);
                // Continues the chain: when the queue is empty or null, the remark is sent,
                // otherwise the next file goes out.
                if (filePaths == null || filePaths.size() == 0) {

                    sendTextMessage(chatId, shareText, null);

                } else {
                    sendShareMessage();
                }

            }

        } else if (resourceMessage.isFinish()) {
            // the upload ends on its worker thread: the toast is shown on the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ChatShareFileActivity.this, R.string.base_toast_send_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Handles the contact picker (20) and the search screen (38). When the chat already exists it
     * opens the remark popup at once; otherwise it asks the server to create one, and receive
     * opens the popup after CreateChat_Response.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case 20:// 选择联系人返回
                    ArrayList<ContactVo> contactList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                    // A single contact means a private chat; more than one means a discussion is
                    // created.
                    if (contactList.size() == 1) {
                        ContactVo vo = contactList.get(0);

                        // 单人：进入已有私聊或创建私聊
                        if (TextUtils.isEmpty(vo.getContactId())) {
                            DialogUtil.showToast(this, getString(R.string.base_toast_person_not_exist));
                            break;
                        }
                        // An existing private chat is looked up by creator id equal to the contact
                        // id.
                        ChatRoomVo chatRoomVo1 = ChatDBUtil.getInstance().queryChatRoomByCreaterId(vo.getContactId());
                        if (chatRoomVo1 != null && !TextUtils.isEmpty(chatRoomVo1.getChatId())) {
                            chatId = chatRoomVo1.getChatId();
                            showRemarkDialog();
                            break;
                        } else {
                            // A new chat id is generated and a local placeholder chat is written
                            // before the request goes out. The chatId field is not set here;
                            // receive sets it from the server response.
                            String chatId = UUIDBuilder.getInstance().getRandomUUID();
                            createLocalTempChatRoom(chatId, vo.getContactId(), vo.getContactName());
                            MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
                            IcolleagueProtocol.Message createPrivateChatRequestMessage = CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(chatId, vo.getContactId());
                            // The create request goes out through QueueType.FIRST.
                            IColleagueClient.getInstance().sendMessage(createPrivateChatRequestMessage, QueueType.FIRST);
                        }
                    } else if (contactList.size() > 1) {
                        // Every picked contact id is collected for the discussion request; the
                        // progress dialog shown here is cancelled in receive.
                        ArrayList<String> idlist = new ArrayList<String>();
                        if (contactList != null) {
                            for (ContactVo vo : contactList) {
                                idlist.add(vo.getContactId());
                            }
                            if (NetWorkUtil.isNetworkConnected(this)) {
                                DialogUtil.getInstance().showProgressDialog(this);
                                MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
                                MessageBizControl.getInstance().getUiControlBizServiceContext().getDiscussControlBizService().getDiscussControlNetService().sendDiscussChatRequest(idlist);
                            } else {
                                Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                    break;
                case 38:// 讨论组/个人搜索返回
                    // Chat type 1 follows the private-chat path, with the returned id used as a
                    // contact id and an empty name; types 3 and 4 use the id directly as the chat
                    // id. Any other type falls through to default and does nothing.
                    String tempChatid = data.getStringExtra("CHATID");
                    int chatType = data.getIntExtra("CHATTYPE", 0);
                    if (chatType == 1) {
                        ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(tempChatid);
                        if (chatRoomVo != null && chatRoomVo.getChatId() != null) {
                            chatId = chatRoomVo.getChatId();
                            showRemarkDialog();
                            break;
                        } else {
                            String chatId = UUIDBuilder.getInstance().getRandomUUID();
                            createLocalTempChatRoom(chatId, tempChatid, "");
                            MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
                            IcolleagueProtocol.Message createPrivateChatRequestMessage = CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(chatId, tempChatid);
                            IColleagueClient.getInstance().sendMessage(createPrivateChatRequestMessage, QueueType.FIRST);
                            break;
                        }
                    }
                    if (chatType == 3 || chatType == 4) {
                        chatId = tempChatid;
                        showRemarkDialog();
                        break;
                    }
                default:
                    break;
            }
        }
    }

    // 在本地生成临时私聊会话
    private void createLocalTempChatRoom(String chatId, String contactId, String contactName) {
        // Builds an enabled, visible, unpinned private chat with no unread count, stamped with the
        // current time, and stores it through ChatDBUtil.
        ChatRoomVo chatRoomVo = new ChatRoomVo();
        chatRoomVo.setChatId(chatId);
        chatRoomVo.setChatType(ChatType.PRIVATE);
        chatRoomVo.setCreaterId(contactId);
        chatRoomVo.setEnabled(true);
        chatRoomVo.setLastAction(System.currentTimeMillis());
        chatRoomVo.setNoticeCount(0);
        chatRoomVo.setTitle(contactName);
        chatRoomVo.setTop(0);
        chatRoomVo.setVisible(true);
        ChatDBUtil.getInstance().addChatRoom(ChatFactory.getInstance().setChatRoomEntity(chatRoomVo));
    }

    /**
     * Server message callback; all handling is posted to the UI thread because it updates views
     * and opens popups.
     */
    @Override
    public void receive(final IcolleagueProtocol.Message message) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (message.getType()) {

                        case CreateChat_Response:
                            IcolleagueProtocol.Response response = message.getResponse();
                            DialogUtil.getInstance().cancelProgressDialog();
                            // Only a successful result sets chatId, reloads the list and opens the
                            // remark popup; on failure the dialog is just closed.
                            if (response.getResultFlag()) {
                                chatId = response.getCreateChat().getChat().getChatId();
                                reloadData();
                                showRemarkDialog();
                            }
                            break;
                        case Say_Response:
                            // The observer is removed on the first reply, so one success popup is
                            // shown.
                            MessageSubject.getInstance().removeObserver(ChatShareFileActivity.this, IcolleagueProtocol.MSG.Say_Response);
                            initPopuwindow(getString(R.string.base_toast_send_success));

                        default:
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes both message observers and the broadcast receiver, so no callback reaches this
     * activity after it is destroyed; the fields are then cleared.
     */
    @Override
    public void onDestroy() {
        DialogUtil.getInstance().cancelProgressDialog();
        if (customDialogReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(customDialogReceiver);
        }
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        MessageSubject.getInstance().removeObserver(ChatShareFileActivity.this, IcolleagueProtocol.MSG.Say_Response);
        super.onDestroy();
        headerBarTvTitle = null;
        searchEt = null;
        customListView = null;
        mAdapter = null;
        chatRoomList = null;
        filePath = null;
        filePaths = null;
        shareText = null;
        chatId = null;
        action = null;
        customBuilder = null;
        mPopupWindow = null;
    }

    /**
     * Back is only handled when no result popup is showing and customBuilder is null. Otherwise
     * the key is ignored, so the popup buttons decide how this screen is left.
     */
    @Override
    public void onBackPressed() {
        //结果弹窗显示中或对话框存在时不响应返回键
        if ((mPopupWindow == null || !mPopupWindow.isShowing()) && customBuilder == null) {
            LockCache.saveOnBackgroundTime(this);
            super.onBackPressed();
            ConfigUtil.getInst().exit();
        }
    }

    /**
     * 会话超时接收器
     */
    public static class CustomDialogReceiver extends BroadcastReceiver {
        /**
         * Weak reference, so a registered receiver does not keep a destroyed activity alive.
         */
        private final WeakReference<ChatShareFileActivity> mActivity;

        public CustomDialogReceiver(ChatShareFileActivity activity) {
            mActivity = new WeakReference<ChatShareFileActivity>(activity);
        }

        @Override
        public void onReceive(Context ctx, Intent intent) {
            try {
                // Does nothing once the activity has been collected.
                if (mActivity.get() != null) {
                    String action = intent.getAction();
                    if (TextUtils.equals(action, Constants.getSessionTimeOutReceiverAction(ctx))) {
                        // The logout type comes from the broadcast's "type" extra and defaults to
                        // 0 when it is missing.
                        int type = intent.getIntExtra("type", 0);
                        // a local broadcast comes with the application context: the log-out starts the
                        // login screen from this screen and closes it
                        ICContext.getInstance().getMessageController().logoutIC(mActivity.get(), type);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
