/*
 * Shows a list of photos full screen in a swipeable pager and lets the user save, collect or
 * forward the image on screen. onCreate turns each photo bean's attachId and type into thumbnail
 * and full-size URLs before handing the list to the pager adapter, and a click on an item opens an
 * action sheet. Forwarding goes through a contact picker started with request code 5.
 * onActivityResult stores the current image's attachId and either sends it to a chat straight away
 * or first asks for a private chat. The reply to that request comes back through the
 * MessageSubject observer into MyHandler, which then sends the image using the stored attachId, so
 * attachId must be set before the create-chat response arrives.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.adapter.ImagePagerAdapter;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.QueueType;
import com.velnevik.icolleague2.cmp.message.service.request.CreatePrivateChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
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
import com.velnevik.icolleague2.view.CustomViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 
 * 大图展示
 *
 */
public class ScanPhotoActivity extends BaseActivity implements IMessageObserver{
	
    /**
     * Starts the viewer and stores the index and list under the extra keys that onCreate reads
     * back; the list is stored as a Serializable extra, so its beans must be serializable.
     */
    public static void launchPhotoActivity(Context context, int index, ArrayList<BasePhotoBean> urls) {
        Intent intent = new Intent(context, ScanPhotoActivity.class);
        intent.putExtra("image_index", index);
        intent.putExtra("image_urls", urls);
        context.startActivity(intent);
    }

    /**
     * Bundle key under which onSaveInstanceState keeps the page on screen, so a recreated activity
     * reopens on it.
     */
    private static final String STATE_POSITION = "STATE_POSITION";
    private ArrayList<BasePhotoBean> urls;
    private CustomViewPager mPager;//大图显示的viewpager

    private TextView indicator;//顶部页数指示
    
    private int pagerPosition;//当前图片的索引
    /**
     * Attach id of the image being forwarded. onActivityResult sets it and sendImageMessage reads
     * it, including the later call made once a private chat has been created.
     */
    private String attachId;
    private IcolleagueProtocol.Response response;
    /**
     * Picker intent built by the forward action and started for result with request code 5.
     */
    public Intent memberIntent;
    /**
     * Moves observer callbacks onto the thread that created it; onDestroy sets it to null so
     * receive stops posting.
     */
    private MyHandler mHandler;
    /**
     * Adapter callback: a click on an image passes its URL and any extra args (type, file name) to
     * showOperateDialog; onItemOperate does nothing.
     */
    private AdapterOnItemOperate adapterOnItemOperate = new AdapterOnItemOperate() {
		
		@Override
		public void onItemOperate(int position) {
			
		}
		
		@Override
		public void onItemClick(String url, Object... args) {
			showOperateDialog(url, args);
		}
	};
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_photo_scan);
        setSwipeBackEnable(false);
        mHandler = new MyHandler(this);
        // First page to open; it falls back to 0 when the extra is absent.
        pagerPosition = getIntent().getIntExtra("image_index", 0);
        urls = (ArrayList<BasePhotoBean>) getIntent().getSerializableExtra("image_urls");
        // Fills url (full size) and thumUrl for each bean. An attachId that already starts with
        // "http" is used as the full URL and leaves thumUrl empty. Otherwise, types 1 and 2 use
        // the contact or group head endpoints, where the full URL is the thumbnail URL plus
        // "&type=org". Any other type uses getDownloadUrl both without and with "org".
        for (int i = 0; i < urls.size(); i++) {
        	String imgUrl = "";
        	String thumImgUrl = "";
        	if(!TextUtils.isEmpty(urls.get(i).attachId) && urls.get(i).attachId.startsWith("http")){
        		imgUrl = urls.get(i).attachId;
        	}else{
        		switch (urls.get(i).type){
        			case 1://联系人头像
        				thumImgUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(urls.get(i).attachId);
        				imgUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(urls.get(i).attachId)+"&type=org";
        				break;
        			case 2://群头像
        				thumImgUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(urls.get(i).attachId);
        				imgUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(urls.get(i).attachId)+"&type=org";
        				break;
        			default:
        				thumImgUrl = ConfigUtil.getInst().getDownloadUrl(urls.get(i).attachId);
        				imgUrl = ConfigUtil.getInst().getDownloadUrl(urls.get(i).attachId, "org");
        				break;
        		}
        	}
    		urls.get(i).thumUrl = thumImgUrl;
    		urls.get(i).url = imgUrl;
        }
        indicator = (TextView) findViewById(R.id.indicator);
        // A single image needs no page count, so the indicator is hidden.
        if(urls == null || urls.size() == 1){
        	indicator.setVisibility(View.GONE);
        }else{
        	indicator.setVisibility(View.VISIBLE);
        }
        mPager = (CustomViewPager) findViewById(R.id.viewpager);
        ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(ScanPhotoActivity.this, urls);
        pagerAdapter.setAdapterOnItemOperate(adapterOnItemOperate);
        mPager.setAdapter(pagerAdapter);
        mPager.setCurrentItem(pagerPosition);
        // Keeps up to two pages on each side of the current one alive, so nearby images stay
        // loaded while swiping.
        mPager.setOffscreenPageLimit(2);
        // Keeps pagerPosition and the indicator text in step with swipes. The indicator is
        // 1-based: selecting position 2 of 5 pages passes 3 and 5 to the format string.
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int selectedPosition) {
            	pagerPosition = selectedPosition;
                CharSequence text = getString(R.string.message_label_viewpager_indicator, 
                		(pagerPosition + 1) , mPager.getAdapter().getCount());
                indicator.setText(text);
                
            }

        });
        mPager.setScanScroll(true);

        // After recreation, the saved page takes precedence over the intent index.
        if (savedInstanceState != null) {
            pagerPosition = savedInstanceState.getInt(STATE_POSITION);
        }
        // The text is set here because the setCurrentItem above ran before the listener was
        // attached, and the call below may not fire onPageSelected if the page does not change.
        CharSequence text = getString(R.string.message_label_viewpager_indicator, (pagerPosition + 1)
                ,
                mPager.getAdapter().getCount());
        indicator.setText(text);
        mPager.setCurrentItem(pagerPosition);
        // Listens for create-chat and send responses so that forwarding can finish; onDestroy
        // removes both registrations.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.Say_Response);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the page actually on screen, which onCreate reads back.
        outState.putInt(STATE_POSITION, mPager.getCurrentItem());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Result of the forward picker started in showOperateDialog; a result without data ends
    	// here.
    	if (requestCode == 5) {
    		if (data == null) {
				return;
			}
    		if(NetWorkUtil.isNetworkConnected(this)){
    			String fromId = data.getStringExtra("CHATID");
    			int chatType = data.getIntExtra("CHATTYPE", 0);
    			
    			// The image to forward is the page on screen when the picker returns. It is kept
    			// in attachId for sendImageMessage and for the deferred send in MyHandler.
    			attachId = urls.get(mPager.getCurrentItem()).attachId;
    			ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomByCreaterId(fromId);
    			// Private chat: reuse the stored room's chat id. If there is none, send a
    			// create-private-chat request at the front of the queue and let MyHandler send the
    			// image when the new chat id comes back.
    			if(chatType == 1){//私聊
    				if(chatRoomVo == null || chatRoomVo.getChatId() == null){
    					//先创建私聊
    					String messageId = UUIDBuilder.getInstance().getRandomUUID();
    					IcolleagueProtocol.Message createPrivateChatRequestMessage = CreatePrivateChatRequestTool
								.buildCreatePrivateChatRequestMessage(messageId, fromId);
						IColleagueClient.getInstance().sendMessage(createPrivateChatRequestMessage, QueueType.FIRST);
    				}else{
    					sendImageMessage(chatRoomVo.getChatId());
    				}
    			}else if(chatType == 3 || chatType == 4){
    				sendImageMessage(fromId);
    			}
    		}else{
    			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
    		}
		}
    }
    
    /**
     * 功能描述：发送图片文件到chatId聊天组.
     * 
     * @param chatId
     */
    public void sendImageMessage(String chatId){
    	// Without a network the method returns without sending or telling the user. The same new
    	// message id is used for the network send and the database update, which links the sent
    	// message to attachId.
    	if(NetWorkUtil.isNetworkConnected(this)){
    		String messageId = UUIDBuilder.getInstance().getRandomUUID();
    		// 创建发送消息请求
    		MessageBizControl.getInstance().getUiControlBizServiceContext().getChatRoomControlBizService()
    				.getChatRoomControlNetService()
    				.sendImageMessage(chatId, messageId, attachId);
    		MessageDBUtil.getInstance().updateAttachMessage(messageId, attachId);
    		
    	}
    }
    
    /**
     * 
     * 描述：初始化操作弹窗
     */
    protected void showOperateDialog(final String url, Object... args) {
    	// args[0], when present, is the image type and must be an Integer for the cast. Types 1
    	// and 2, the head images built in onCreate, get only the save item.
    	int type = 0;
    	if (args != null && args.length > 0) {
			type = (Integer) args[0];
		}
    	ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.addMenuItem(R.string.base_menu_save_image, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The default file name is the MD5 of the URL; args[1], when given, replaces it.
				String path = MD5Util.MD5(url);
				if(args != null && args.length > 1){
					path = (String) args[1];
				}
				saveImageToFile(url, path);
			}
		});
		// Collect and forward are offered only for types other than 1 and 2.
		if(type != 1 && type != 2){
			actionSheet.addMenuItem(R.string.base_label_collected, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					collected(url);
				}
			});
			
	        //转发，进入发送消息列表
	        actionSheet.addMenuItem(R.string.base_menu_bottom_forword, new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // Forward opens the contact picker; its choice returns in onActivityResult
	                // under request code 5.
	                memberIntent = ICContext.getInstance().getMyContactsController().getTransmitActivity(ScanPhotoActivity.this);
	                startActivityForResult(memberIntent, 5);
	            }

	        });
		}
		actionSheet.show();
    }
    
    /**
     * Posts the toast to the UI thread because saveImageToFile calls it from a worker thread; a
     * null message shows nothing.
     */
    private void showToast(final String msg){
    	if(msg != null){
    		runOnUiThread(new Runnable() {
    			@Override
    			public void run() {
    				Toast.makeText(ScanPhotoActivity.this, msg, Toast.LENGTH_SHORT).show();
    			}
    		});
    	}
    }
    
    /**
     * On a worker thread, copies the image loader's disk-cached copy of url to the image folder as
     * path + ".png". It then broadcasts a media scan so the file shows up in the media store.
     */
    private void saveImageToFile(final String url,final String path){
    	new Thread(){
			public void run() {
				super.run();
				try{
					// Cached file of the downloaded image, looked up by URL in the image loader's
					// disk cache.
					File file = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
					File targetFile = new File(FilePathUtil.getInstance().getImagePath()+path+ ".png");
					// If a file with that name and identical MD5 already exists, the copy is
					// skipped, but the scan and the success toast still run.
					if(targetFile != null && targetFile.exists() && TextUtils.equals(MD5Util.getFileMD5(file), MD5Util.getFileMD5(targetFile))){
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + targetFile
    	                        .getAbsolutePath())));
						showToast(getString(R.string.base_toast_image_save_path, "icolleague2", "images"));
					}else{
						// With no cached copy there is nothing to save, so the failure toast is
						// shown.
						if(file != null && file.exists()){
							FileUtil.copyFile(file.getAbsolutePath(), FilePathUtil.getInstance().getImagePath()+path+ ".png");
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + targetFile
	        	                        .getAbsolutePath())));
							showToast(getString(R.string.base_toast_image_save_path, "icolleague2", "images"));
						}else{
							showToast(getString(R.string.base_toast_save_fail));
						}
					}
				}catch (Exception e) {
					e.printStackTrace();
					showToast(getString(R.string.base_toast_save_fail));
				}
			};
		}.start();
    }
    
	/**
	 * Adds the image to the user's collection on the server. The bean is found by matching its
	 * full url; if none matches, position stays 0 and the first image is used.
	 */
	private void collected(final String url){
		int position = 0;
		for(int i=0;i<urls.size();i++){
			if(TextUtils.equals(url, urls.get(i).url)){
				position = i;
				break;
			}
		}
		if(NetWorkUtil.isNetworkConnected(this)){
			// The progress dialog is cancelled on the UI thread in each callback path below.
			DialogUtil.getInstance().showProgressDialog(this);
			String content = null;
			String title = null;
			// The content is a JSON object with the image's attachId and type, e.g.
			// {"attachId":"a1","type":0}.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("attachId", urls.get(position).attachId);
				jsonObject.put("type", urls.get(position).type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			content = jsonObject.toString();
			String source = getString(R.string.base_label_image_detail);
			String userName = urls.get(position).userName;
			String userId = urls.get(position).userId;
			// A missing owner id or name falls back to the logged-in user's cached values.
			if (TextUtils.isEmpty(userId)) {
				userId = CacheUtil.getInstance().getUserId();
			}
			if (TextUtils.isEmpty(userName)) {
				userName = CacheUtil.getInstance().getChineseName();
			}
			// title starts as null, so the generic image label is used.
			if (TextUtils.isEmpty(title)) {
				title = getString(R.string.base_label_image);
			}
			NetWork.getInstance().sendRequest(new AddCollectionRequest("image",title,content,userId, userName, getPackageName(), source), new NetWorkCallback() {
				
				@Override
				public void success(final String responseString, Response response, Object... objects) {
					try {
						// Parsing and the resulting toast or popup are posted to the UI thread.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									JSONObject jsonObject = new JSONObject(responseString);
									// getString throws when a key is missing, which ends in the
									// catch below with the fallback failure toast.
									String message = jsonObject.getString("message");//服务器返回的message
									if (TextUtils.isEmpty(message)) {
										message = getString(R.string.base_toast_collected_fail);
									}
									String code = jsonObject.getString("code");//服务器返回的code
									// Code "1000" counts as success and shows the popup. Any other
									// code shows the server's message, or the fallback text when
									// that message is empty.
									if (TextUtils.equals(code, "1000")) {
										BaseWarnPopuwindow baseWarnPopuwindow=new BaseWarnPopuwindow(ScanPhotoActivity.this);
										baseWarnPopuwindow.show();
									}else {
										Toast.makeText(ScanPhotoActivity.this, message, Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
									Toast.makeText(ScanPhotoActivity.this, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
								}
								// Runs after both success and parse failure, so the dialog closes
								// either way.
								DialogUtil.getInstance().cancelProgressDialog();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void fail(int errorCode, String errorMessage, Object... objects) {
					// On a network failure, shows the failure toast and closes the progress dialog
					// on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ScanPhotoActivity.this, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
							DialogUtil.getInstance().cancelProgressDialog();
						}
					});
				}
			});
		}else{
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void receive(IcolleagueProtocol.Message message) {
		if(mHandler != null){
			Message msg = new Message();
    		msg.obj = message;
    		mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Handles forwarding responses; the weak reference lets it skip messages once the activity has
	 * been collected.
	 */
	public class MyHandler extends Handler{
    	private final WeakReference<ScanPhotoActivity> mActivity;  
        
        public MyHandler(ScanPhotoActivity activity) {  
             mActivity = new WeakReference<ScanPhotoActivity>(activity);  
        }
        
        @Override
        public void handleMessage(Message msg) {	
        	super.handleMessage(msg);
        	if(mActivity.get() == null)
        		return;
        	IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
        	response = message.getResponse();
        	switch (message.getType().getNumber()) {
        	// A successful create-chat response with a non-empty chat id triggers the deferred
        	// image send, using the attachId stored by onActivityResult.
        	case 10://创建会话的响应
        		if(response.getResultFlag()){
					IcolleagueProtocol.CreateChatResponse createChatResponse = response
							.getCreateChat();
					IcolleagueProtocol.Chat chat = createChatResponse.getChat();
					if(!TextUtils.isEmpty(chat.getChatId())){
						DialogUtil.showToast(
								ScanPhotoActivity.this,
								getString(R.string.message_toast_image_has_forword));
						sendImageMessage(chat.getChatId());
					}
				}
        		break;
        	// Reports whether the forward succeeded, going by the response's result flag.
        	case 4://发送消息的响应
				boolean sendMessageResult = response
						.getResultFlag();
				if (sendMessageResult) {
					Toast.makeText(mActivity.get(),
									R.string.message_toast_forword_success,
									Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity.get(),
									R.string.message_toast_forword_fail,
									Toast.LENGTH_SHORT).show();
				}
				break;
        	default:
        		break;
        	}
        }
    }

	@Override
    protected void onDestroy() {
		// Unregistering first stops MessageSubject from calling this activity after it is
		// destroyed.
		MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.Say_Response);
        if(mPager != null){
        	mPager.destroyDrawingCache();
        }
        // Frees the image loader's memory cache; the disk cache that saveImageToFile reads is not
        // touched by this call.
        ImageLoader.getInstance().clearMemoryCache();
        // With mHandler null, receive drops any late responses.
        mHandler = null;
        response = null;
        mPager = null;
        urls = null;
        indicator = null;
        attachId = null;
        memberIntent = null;
        adapterOnItemOperate = null;
        super.onDestroy();
    }
    
}
