/*
 * Shows a mixed list of images and videos as fragment pages through a VideoImageAdapter. On each
 * page change it updates the "n/total" indicator, stops any video on the neighbouring pages and
 * resumes the video on the new page. Clicking an item opens an action sheet that can save an image
 * from the ImageLoader disk cache, add the item to the user's collection over the network, or
 * forward it through a contact picker started for result 5. onActivityResult resolves the picked
 * target into a chat id; for a colleague with no private chat yet, it first asks the message
 * client to create one. forwardObserver then waits for the create reply and sends the image
 * message, and later reports the send reply as a toast. forwardAttachId and forwardTempId carry
 * state between onActivityResult, sendForwardMessage and forwardObserver. onDestroy unregisters
 * the observer from both reply types.
 */
package com.velnevik.icolleague2.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.adapter.VideoImageAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.fragment.VideoImageFragment;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.BaseWarnPopuwindow;
import com.velnevik.icolleague2.view.HackyViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

public class ScanVideoImageActivity extends BaseActivity {
    /**
     * Indexed by pager position; onActivityResult takes the attachment of the page currently shown
     * from here.
     */
    protected ArrayList<BasePhotoBean> mDataList;
    protected HackyViewPager mPager;
    private TextView indicator;
    private int topHeight;
    /**
     * Starts as the intent's "index", is replaced by the saved index after a restore, and follows
     * onPageSelected afterwards; getPageIndex returns it.
     */
    private int pagerPosition;
    protected VideoImageAdapter pagerAdapter;
    /** The attachment being forwarded while the target chat is created. */
    private String forwardAttachId;
    /** The temp id that the forward's private chat is created under. */
    private String forwardTempId;
    
    /**
     * Every click opens the action sheet. params[0] must be the clicked BasePhotoBean, because
     * showOperateDialog casts it without a check.
     */
    private AdapterOnItemOperate adapterOnItemOperate = new AdapterOnItemOperate(){

        @Override
        public void onItemClick(String url, Object... params) {
            showOperateDialog(url, params);
        }

        @Override
        public void onItemOperate(int position) {
            
        }
    };

    /**
     * The list goes under "urls" and the start page under "index", the two keys onCreate reads.
     */
    public static void launchVideoImageActivity(Context context, int index, ArrayList<BasePhotoBean> list) {
        Intent intent = new Intent(context, ScanVideoImageActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("urls", list);
        context.startActivity(intent);
    }
    
    /**
     * launchVideoImageActivity:(查看视频和图片). <br/>
     * @param context
     * @param list
     * @param index
     * @param hasAttachId
     */
    public static void launchVideoImageActivity(Context context,ArrayList<BasePhotoBean> list, int index,boolean hasAttachId) {
        Intent intent = new Intent(context, ScanVideoImageActivity.class);
        intent.putExtra("index", index);
        intent.putExtra("urls", list);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_scan_video_image);
        setSwipeBackEnable(false);
        
        pagerPosition = getIntent().getIntExtra("index", 0);
        mDataList = (ArrayList<BasePhotoBean>) getIntent().getSerializableExtra("urls");
        pagerAdapter = new VideoImageAdapter(ScanVideoImageActivity.this,getSupportFragmentManager(), mDataList);
        pagerAdapter.setAdapterOnItemOperate(adapterOnItemOperate);
            
        mPager = (HackyViewPager) findViewById(R.id.pager);
        mPager.setOffscreenPageLimit(3);
        mPager.setAdapter(pagerAdapter);

        indicator = (TextView) findViewById(R.id.indicator);
        // The indicator starts at 1. For any other start index, setCurrentItem at the end of
        // onCreate fires onPageSelected, which corrects it; for example, index 3 of 6 becomes
        // "4/6".
        CharSequence text = getString(R.string.base_label_viewpager_indicator, 1, mPager.getAdapter()
                .getCount());
        indicator.setText(text);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                pagerPosition = position;
                CharSequence text = getString(R.string.base_label_viewpager_indicator, position + 1, mPager
                        .getAdapter().getCount());
                indicator.setText(text);
                // Only items flagged isVideo are stopped or resumed; image pages are left alone.
                int dataSize = mDataList.size();
                //替换当前的视频播放状态为停止
                try {
                    // The cache only holds fragments the adapter has currently created, so a
                    // neighbour that is not in it is skipped by the null checks.
                    SparseArray<VideoImageFragment> fragmentCache = pagerAdapter.getShowFragmentCache();
                    //停下一个视频如果存在的话
                    if(position < dataSize - 1 && mDataList.get(position+1).isVideo && fragmentCache.get(position+1)!=null ){
                        fragmentCache.get(position+1).stopPlayVideo();
                    }
                    //停上一个视频播放
                    if(position > 0 && mDataList.get(position-1).isVideo && fragmentCache.get(position-1)!=null ){
                        fragmentCache.get(position-1).stopPlayVideo();
                    }
                    
                    //恢复播放当前视频
                    if( dataSize > position && mDataList.get(position).isVideo){
                        fragmentCache.get(position).resumeVideoState();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A saved index takes priority over the intent's, so a recreated activity returns to the
        // page it was showing.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt("index");
        }
        mPager.setCurrentItem(pagerPosition);

    }

    public int getPageIndex() {
        return pagerPosition;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the shown page under the same "index" key that onCreate reads back.
        outState.putInt("index", mPager.getCurrentItem());
    }

    /**
     * showOperateDialog:(显示操作窗口). <br/>
     * 
     * @param url
     */
    protected void showOperateDialog(final String url, final Object... params) {
        // The clicked bean decides which menu items appear and is the item that gets collected.
        final BasePhotoBean basePhotoBean = (BasePhotoBean) params[0];

        ActionSheet actionSheet = new ActionSheet(ScanVideoImageActivity.this);
        // 如果不是视频则显示保存图片
        if (!basePhotoBean.isVideo) {
            actionSheet.addMenuItem(R.string.base_menu_save_image, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The attachment id is a digest of the URL unless the adapter passed an id as
                    // params[1].
                    String attachId = MD5Util.MD5(url);
                    // 有额外参数时使用传入的id
                    if (params != null && params.length > 1) {
                        attachId = (String) params[1];
                    }
                    saveImageToFile(url, attachId);
                }
            });
        }
        
        actionSheet.addMenuItem(R.string.base_label_collected,new View.OnClickListener() {
            public void onClick(View view) {
                collected(basePhotoBean);
            }
        });
        
        actionSheet.addMenuItem(R.string.base_menu_bottom_forword, new View.OnClickListener() {
            public void onClick(View view) {
                Intent contactIntent = ICContext.getInstance().getMyContactsController()
                        .getTransmitActivity(ScanVideoImageActivity.this);
                // Request code 5 is what onActivityResult matches to start the forward.
                startActivityForResult(contactIntent, 5);
            }
        });

        actionSheet.show();
    }

    /**
     * saveImageToFile:(保存图片到相册目录). <br/>
     * 
     * @param attachId
     */
    private void saveImageToFile(final String url, final String attachId) {
        // Saves into the app's image folder, using attachId as the file name.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    //从缓存中查找文件
                    File imageFile = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
                    //找到文件以后先判断相册文件夹中是否已经存在。
                    File saveImageFile = new File(FilePathUtil.getInstance().getImagePath() + attachId + ".png");
                    // If an identical file is already there, it is only rescanned and reported,
                    // not copied again.
                    if(saveImageFile!=null && saveImageFile.exists() && TextUtils.equals(MD5Util.getFileMD5(imageFile),MD5Util.getFileMD5(saveImageFile))){
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveImageFile.getAbsolutePath())));
                        showToast(getString(R.string.base_toast_image_save_path, "icolleague2", "images"));
                    }else{
                        if (imageFile.exists()) {
                            FileUtil.copyFile(imageFile.getAbsolutePath(), FilePathUtil
                                    .getInstance().getImagePath() + attachId + ".png");
                            // 通知系统更新媒体数据库
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveImageFile.getAbsolutePath())));
                            showToast(getString(R.string.base_toast_image_save_path, "icolleague2", "images"));
                        } else {
                            showToast(getString(R.string.base_toast_save_fail));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Every failure in the save, including a missing cache file, ends in the fail
                    // toast.
                    showToast(getString(R.string.base_toast_save_fail));
                }
            }

        }.start();
    }
    
    /**
     * Posts the Toast to the UI thread, because the save runs on a worker thread; null messages
     * are dropped.
     */
    private void showToast(final String msg){
        if(msg!=null){
            ScanVideoImageActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ScanVideoImageActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
    
    
    /**
     * collected:(收藏). <br/>
     * @param imageBean
     */
    private void collected(BasePhotoBean imageBean){
        // Without a network connection only a toast is shown and nothing is sent.
        if(NetWorkUtil.isNetworkConnected(ScanVideoImageActivity.this)){
            DialogUtil.getInstance().showProgressDialog(ScanVideoImageActivity.this);
            String title = null;
            //拼装收藏内容
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("attachId", imageBean.attachId);
                jsonObject.put("type", imageBean.type);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            String url = jsonObject.toString();
            String source = getString(R.string.base_label_image_detail);
            String authorId = imageBean.userId;
            String authorName = imageBean.userName;

            // When the bean has no author, the current user's id and name from CacheUtil are used.
            if (TextUtils.isEmpty(authorId)) {
                authorId = CacheUtil.getInstance().getUserId();
            }
            if (TextUtils.isEmpty(authorName)) {
                authorName = CacheUtil.getInstance().getChineseName();
            }
            // The title is always null at this point, so it becomes the image label string.
            if (TextUtils.isEmpty(title)) {
                title = getString(R.string.base_label_image);
            }
            NetWork.getInstance().sendRequest(
                    new AddCollectionRequest("image", title, url, authorId, authorName, this
                            .getPackageName(), source), new NetWorkCallback() {

                        @Override
                        public void success(final String responseString,
                                Response response, Object... tag) {
                            try {
                                // The reply is handled on the UI thread because it shows a popup
                                // or a toast.
                                ScanVideoImageActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String message = null;
                                        try {
                                            JSONObject jsonObj = new JSONObject(responseString);
                                            message = jsonObj.getString("message");
                                            if (TextUtils.isEmpty(message)) {
                                                message = getString(R.string.base_toast_collected_fail);
                                            }
                                            String errCode = jsonObj.getString("code");
                                            // Code "1000" shows a BaseWarnPopuwindow instead of a
                                            // toast. Any other code shows the server's message, or
                                            // the fail text when that message is empty.
                                            if(TextUtils.equals(errCode , "1000")){
                                                BaseWarnPopuwindow warnPopuwindow = new BaseWarnPopuwindow(ScanVideoImageActivity.this);
                                                warnPopuwindow.show();
                                            }else{
                                                Toast.makeText(ScanVideoImageActivity.this, message,
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            Toast.makeText(ScanVideoImageActivity.this,
                                                    R.string.base_toast_collected_fail, Toast.LENGTH_SHORT)
                                                    .show();
                                        }
                                        // The progress dialog is closed in every path, including a
                                        // reply that cannot be parsed and the fail callback.
                                        DialogUtil.getInstance().cancelProgressDialog();
                                    }
                                });
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void fail(final int errorCode, String errMsg,
                                Object... tag) {
                            ScanVideoImageActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ScanVideoImageActivity.this,
                                            R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                                    DialogUtil.getInstance().cancelProgressDialog();
                                }
                            });

                        }
                    });
        }else{
            Toast.makeText(ScanVideoImageActivity.this,
                    R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            
        }        
        
    }
    
    
    /**
     * 转发: the target picked for the forward item of showOperateDialog (request code 5) gets the
     * attachment on screen, as the chat's own forward does: a colleague's private chat is looked
     * up by creator id (and created first when there is none), a group or discussion is the id itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires returned data, a list and a pager; otherwise a cancelled picker does nothing.
        if (requestCode == 5 && data != null && mDataList != null && mPager != null) {
            // The attachment is captured now, because the chat may be created later, and by then
            // the shown page could have changed.
            forwardAttachId = mDataList.get(mPager.getCurrentItem()).attachId;
            String chatId = data.getStringExtra("CHATID");
            if (data.getIntExtra("CHATTYPE", 0) == 1) {
                ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(chatId);
                if (chatRoomVo == null || chatRoomVo.getChatId() == null) {
                    // The observer is registered before the create request is sent, so the reply
                    // cannot arrive unheard. The method returns here, and the send happens in
                    // forwardObserver once the chat exists.
                    MessageSubject.getInstance().addObserver(forwardObserver, IcolleagueProtocol.MSG.CreateChat_Response);
                    // A fresh temp id lets forwardObserver recognise the reply to this request
                    // among other create replies.
                    forwardTempId = UUIDBuilder.getInstance().getRandomUUID();
                    IColleagueClient.getInstance().sendMessage(CreatePrivateChatRequestTool.buildCreatePrivateChatRequestMessage(
                            forwardTempId, chatId), QueueType.FIRST);
                    return;
                }
                chatId = chatRoomVo.getChatId();
            }
            sendForwardMessage(chatId);
        }
    }

    /**
     * Registers for the send reply before sending, then stores the attachment against the same new
     * message id used for the send.
     */
    private void sendForwardMessage(String chatId) {
        String messageId = UUIDBuilder.getInstance().getRandomUUID();
        MessageSubject.getInstance().addObserver(forwardObserver, IcolleagueProtocol.MSG.Say_Response);
        MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService()
                .getChatRoomControlNetService().sendImageMessage(chatId, messageId, forwardAttachId);
        MessageDBUtil.getInstance().updateAttachMessage(messageId, forwardAttachId);
    }

    /** The created private chat gets the attachment; the send's reply is told as a toast. */
    private IMessageObserver forwardObserver = new IMessageObserver() {
        @Override
        public void receive(final IcolleagueProtocol.Message message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A successful create reply whose temp id differs belongs to another request,
                    // so the observer stays registered and keeps waiting. A failed create reply is
                    // not matched by temp id: it removes the observer, and no message is sent.
                    if (message.getType() == IcolleagueProtocol.MSG.CreateChat_Response && message.getResponse().getResultFlag()
                            && !message.getResponse().getCreateChat().getChat().getTempId().equals(forwardTempId)) {
                        return; // another request's chat
                    }
                    // Only the registration for this reply's type is removed; the Say_Response
                    // registration is added separately by sendForwardMessage.
                    MessageSubject.getInstance().removeObserver(forwardObserver, message.getType());
                    if (message.getType() == IcolleagueProtocol.MSG.CreateChat_Response) {
                        if (message.getResponse().getResultFlag()) {
                            sendForwardMessage(message.getResponse().getCreateChat().getChat().getChatId());
                        }
                    } else {
                        // A send reply ends the forward with a success or failure toast, depending
                        // on the reply's result flag.
                        Toast.makeText(ScanVideoImageActivity.this, message.getResponse().getResultFlag()
                                ? R.string.message_toast_forword_success : R.string.message_toast_forword_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    };

    @Override
    protected void onDestroy() {
        // Removes both registrations, in case a forward is still waiting for a reply.
        MessageSubject.getInstance().removeObserver(forwardObserver, IcolleagueProtocol.MSG.CreateChat_Response);
        MessageSubject.getInstance().removeObserver(forwardObserver, IcolleagueProtocol.MSG.Say_Response);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes with the same fade-out animation used when entering a page viewer.
        adapterOnItemOperate = null;
        finish();
        overridePendingTransition(R.anim.activity_face_out_anim, 0);
    }


}
