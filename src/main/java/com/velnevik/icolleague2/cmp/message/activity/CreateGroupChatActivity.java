/*
 * Builds a new group chat from a form. The user sets the name and introduction through
 * EditGroupNameIntroduceActivity, a head image from the camera or gallery via ClipImageActivity,
 * and members from the contact chooser; each result returns through onActivityResult into the
 * views or contactList. The create button reads the two toggles and the form texts, sends a group
 * request with a random temporary id, and shows a progress dialog. Server responses reach receive,
 * which passes them to MyHandler. On success the handler uploads the clipped image under the new
 * chat id, opens ChatActivity and finishes this screen.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.ClipImageActivity;
import com.velnevik.icolleague2.cmp.message.adapter.ChoseeMemberAdapter;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.util.UUIDBuilder;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.TaskResult;
import com.velnevik.icolleague2.utils.UploadHeadImg;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.HorizontalListView;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class CreateGroupChatActivity extends BaseActivity implements
        IMessageObserver {
    private LinearLayout groupNameLl;
    private LinearLayout groupHeadLl;
    private LinearLayout groupIntroduceLl;
    private LinearLayout groupInviteLl;
    private TextView groupNameTv;
    private RoundedImageView groupHeadImg;
    private TextView groupIntroduceTv;
    private TextView groupMemberNum;
    private CheckBox outerUserTogglebtn;
    private CheckBox setTopTogglebtn;
    private Button createGroupBtn;

    /**
     * Relays server responses from receive to handleMessage. It is set to null in onDestroy, so
     * responses that arrive later are dropped.
     */
    private MyHandler mHandler;

    /**
     * Request code for the gallery picker. The camera uses 6, the cropper 7, the contact chooser
     * 20, and the editors 0 and 1, so every code handled in onActivityResult must stay distinct.
     */
    private static final int REQUEST_IMAGE = 2;

    /**
     * 编辑群组名称
     */
    protected static final int EDIT_GROUP_NAME = 0;
    /**
     * 编辑群组简介
     */
    protected static final int EDIT_GROUP_INTRODUCE = 1;
    /**
     * Static, so it holds the value read from the intent by whichever instance ran onCreate last,
     * and every instance sees that value.
     */
    public static boolean IS_CREATE = false;
    /**
     * File name of the camera photo. It is also saved through CacheUtil, and case 6 in
     * onActivityResult reads it back from there.
     */
    private String picName;
    /**
     * Path of the clipped head image. uploadImg uploads only when this is non-empty, so a group
     * created without an image sends no upload.
     */
    private String filePath;

    private TextView headerBarLeftTv;
    private TextView headerBarTvTitle;

    /**
     * 选择的成员列表
     */
    private HorizontalListView horizontalListView;
    /**
     * 成员适配器
     */
    private ChoseeMemberAdapter memberAdapter;
    /**
     * 选择的联系人列表
     */
    private ArrayList<ContactVo> contactList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_group);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        // Created before any response can arrive; receive checks it for null before posting.
        mHandler = new MyHandler(this);
        findViews();
        initData();
        initListener();
        initHeaderBar();
        IS_CREATE = getIntent().getBooleanExtra("IS_CREATE", false);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        memberAdapter = new ChoseeMemberAdapter(this);
        horizontalListView.setAdapter(memberAdapter);
        horizontalListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        try {
                            // Removes the tapped member by position, gives the shorter list to the
                            // adapter and scrolls to its end. For example, removing one of three
                            // members sets the count label to two, and removing the last member
                            // clears the label.
                            contactList.remove(position);
                            memberAdapter.setData(contactList);
                            memberAdapter.notifyDataSetChanged();
                            horizontalListView.setSelection(contactList.size());
                            if (contactList.size() > 0) {
                                groupMemberNum.setText(getString(R.string.message_label_person_num, contactList.size()));
                            } else {
                                groupMemberNum.setText("");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initHeaderBar() {
        headerBarLeftTv.setVisibility(View.VISIBLE);
        Drawable drawable1 = getResources().getDrawable(R.drawable.header_ibtn_back);
        // setCompoundDrawables draws nothing until the drawable has bounds, so they are taken from
        // its minimum size.
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());
        headerBarLeftTv.setCompoundDrawables(drawable1, null, null, null);
        headerBarTvTitle.setText(R.string.message_title_create_group);
    }

    /**
     * 寻找视图控件
     */
    private void findViews() {
        groupNameLl = (LinearLayout) findViewById(R.id.group_name_ll);
        groupHeadLl = (LinearLayout) findViewById(R.id.group_head_ll);
        groupInviteLl = (LinearLayout) findViewById(R.id.group_invite_ll);
        groupIntroduceLl = (LinearLayout) findViewById(R.id.group_introduce_ll);
        groupNameTv = (TextView) findViewById(R.id.group_name_tv);
        groupHeadImg = (RoundedImageView) findViewById(R.id.group_head_img);
        groupIntroduceTv = (TextView) findViewById(R.id.group_introduce_tv);
        groupMemberNum = (TextView) findViewById(R.id.group_member_num);
        outerUserTogglebtn = (CheckBox) findViewById(R.id.outer_user_togglebtn);
        setTopTogglebtn = (CheckBox) findViewById(R.id.set_top_togglebtn);
        createGroupBtn = (Button) findViewById(R.id.create_group_btn);

        horizontalListView = (HorizontalListView) findViewById(R.id.hlv_selected);

        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
    }

    /**
     * 初始化监听事件
     */
    private void initListener() {
        // 创建群组
        createGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 2 when the outer-user toggle is checked, otherwise 1; the value is passed
                // to the request as it stands.
                int type;
                if (outerUserTogglebtn.isChecked()) {
                    type = 2;
                } else {
                    type = 1;
                }
                boolean isTop = setTopTogglebtn.isChecked();
                String groupName = groupNameTv.getText().toString();
                String groupIntroduce = groupIntroduceTv.getText().toString();
                // Each press generates a new random id, so each press sends a separate request.
                String tempId = UUIDBuilder.getInstance().getRandomUUID();
                MessageBizControl
                        .getInstance()
                        .getUiControlBizServiceContext()
                        .getGroupControlBizService()
                        .getGroupControlNetService()
                        .sendGroupChatRequest(groupName, type, isTop,
                                groupIntroduce, tempId, contactList);
                // The dialog stays until MyHandler handles the response or onDestroy cancels it.
                DialogUtil.getInstance().showProgressDialog(CreateGroupChatActivity.this);
            }
        });
        // 编辑群组名称
        groupNameLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current text is passed as CONTENT so the editor starts from it; the edited
                // name returns under request code EDIT_GROUP_NAME.
                String groupName = groupNameTv.getText().toString();
                Intent intent = new Intent(CreateGroupChatActivity.this,
                        EditGroupNameIntroduceActivity.class);
                intent.putExtra("MODEL_TYPE", EDIT_GROUP_NAME);
                intent.putExtra("CONTENT", groupName);
                intent.putExtra("chatType", ChatType.COLLEAGUE.getVlaue());
                startActivityForResult(intent, EDIT_GROUP_NAME);
            }
        });
        // 点击群头像
        groupHeadLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        // 编辑群组简介
        groupIntroduceLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // groupName here holds the introduction text, which returns under request code
                // EDIT_GROUP_INTRODUCE.
                String groupName = groupIntroduceTv.getText().toString();
                Intent intent = new Intent(CreateGroupChatActivity.this,
                        EditGroupNameIntroduceActivity.class);
                intent.putExtra("CONTENT", groupName);
                intent.putExtra("chatType", ChatType.COLLEAGUE.getVlaue());
                intent.putExtra("MODEL_TYPE", EDIT_GROUP_INTRODUCE);
                startActivityForResult(intent, EDIT_GROUP_INTRODUCE);
            }
        });
        // 点击右侧群添加成员
        groupInviteLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ICContext.getInstance().getMyContactsController() != null) {
                    Intent intent = ICContext.getInstance().getMyContactsController().getChoiceContactsActivity(CreateGroupChatActivity.this);
                    intent.putExtra("Mode", 35);
                    // The current members go along under the list key so the chooser can start
                    // from them; its reply replaces contactList in case 20.
                    intent.putExtra("list", contactList);
                    startActivityForResult(intent, 20);
                }
            }
        });
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateGroupChatActivity.this.finish();
            }
        });
        // 允许外部人员加入
        outerUserTogglebtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {

                    }
                });
        // 置顶
        setTopTogglebtn
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case EDIT_GROUP_NAME:// 修改群组名称
                    if (data != null) {
                        // A missing or empty name is ignored, so the label keeps its previous
                        // text.
                        CharSequence groupName = data
                                .getCharSequenceExtra("GROUP_NAME");
                        if (groupName != null
                                && !TextUtils.isEmpty(groupName)) {
                            String name = data.getCharSequenceExtra(
                                    "GROUP_NAME").toString();
                            groupNameTv.setText(name);
                        }
                    }
                    break;
                case EDIT_GROUP_INTRODUCE:// 修改群组简介
                    if (data != null) {
                        // Same handling as the name: a missing or empty introduction leaves the
                        // label unchanged.
                        CharSequence groupName = data
                                .getCharSequenceExtra("GROUP_INTRODUCE");
                        if (groupName != null
                                && !TextUtils.isEmpty(groupName)) {
                            String name = data.getCharSequenceExtra(
                                    "GROUP_INTRODUCE").toString();
                            groupIntroduceTv.setText(name);
                        }
                    }
                    break;
                case REQUEST_IMAGE:// 从图片库选择完成,裁剪照片
                    if (data != null) {
                        // Only the first path is used, which matches the single-selection mode set
                        // in showDialog. A non-empty path goes to the cropper, whose result
                        // returns under code 7.
                        ArrayList<String> mSelectPathth = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                        boolean isEmpty = TextUtils.isEmpty(mSelectPathth.get(0));
                        if (!isEmpty) {
                            ClipImageActivity.startActivity(this, mSelectPathth.get(0),
                                    7);
                        }
                    }
                    break;
                case 6:// 拍照完成 裁剪照片
                    // The photo location is rebuilt from the temp image directory and the name
                    // that the take button saved in CacheUtil, not from the returned intent.
                    picName = CacheUtil.getInstance().getPicName();
                    ClipImageActivity.startActivity(this, FilePathUtil.getInstance().getImageTempPath() + picName,
                            7);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);// 添加翻页动画
                    break;
                case 7:
                    if (data != null) {
                        // The cropper's output path is kept for uploadImg and previewed in the
                        // head image view.
                        filePath = data.getStringExtra("path");
                        if (!TextUtils.isEmpty(filePath)) {
                            groupHeadImg.setImageBitmap(BitmapFactory.decodeFile(filePath));
                        }
                    }
                    break;
                case 20: // 选择的联系人
                    try {
                        // Replaces the whole member list and updates the count label and the
                        // adapter. A null list leaves the previous members and label unchanged.
                        contactList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                        if(contactList != null){
                            groupMemberNum.setText(getString(R.string.message_label_person_num, contactList.size()));
                            memberAdapter.setData(contactList);
                        }
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Uploads the head image for a created chat on a new background thread. Either callback
     * cancels the progress dialog opened here, and a failure also shows a centred toast. Nothing
     * happens unless both a clipped image path and a chat id are present.
     */
    private void uploadImg(String chatId) {
        if (!TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(chatId)) {
            DialogUtil.getInstance().showProgressDialog(CreateGroupChatActivity.this);
            UploadHeadImg uploadHeadImg = new UploadHeadImg(chatId, filePath, UploadHeadImg.ReqType.CHAT);
            uploadHeadImg
                    .setTaskResult(new TaskResult() {
                        @Override
                        public void taskResult(String response,
                                               int responseCode, String responseMessage) {
                            DialogUtil.getInstance().cancelProgressDialog();
                        }
                        @Override
                        public void taskResultFail(Exception e) {
                            DialogUtil.getInstance().cancelProgressDialog();
                            DialogUtil.showCustomToast(CreateGroupChatActivity.this,
                                    getString(R.string.message_toast_upload_image_fail),
                                    Gravity.CENTER);
                        }
                    });
            new Thread(uploadHeadImg).start();
        }
    }

    protected void showDialog() {
        final Dialog dlg = new Dialog(this, R.style.MMTheme_DataSheet);
        LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chat_chose_headimg_dialog, null);
        // A very large minimum width makes the sheet layout stretch across the full width the
        // dialog allows.
        layout.setMinimumWidth(10000);
        Button takeBtn = (Button) layout.findViewById(R.id.dialog_btn_take);
        Button pickBtn = (Button) layout.findViewById(R.id.dialog_btn_pick);
        Button cancelBtn = (Button) layout.findViewById(R.id.dialog_btn_cancel);
        takeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                // Names the photo by the current time in milliseconds and stores the name in
                // CacheUtil so case 6 can rebuild the file path.
                picName = System.currentTimeMillis() + ".jpg";
                CacheUtil.getInstance().savePicName(picName);
                i.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(new File(
                                FilePathUtil.getInstance()
                                        .getImageTempPath()
                                        + picName)));
                startActivityForResult(i, 6);
                dlg.dismiss();
            }
        });
        pickBtn.setOnClickListener(new OnClickListener() {// 图片库
            @Override
            public void onClick(View v) {
                // 打开选择,本次允许选择的数量
                Intent intent = new Intent(CreateGroupChatActivity.this, MultiImageSelectorActivity.class);
                // 是否显示调用相机拍照
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                // 最大图片选择数量
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
                // 设置模式 (支持 单选/MultiImageSelectorActivity.MODE_SINGLE 或者 多选/MultiImageSelectorActivity.MODE_MULTI)
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
                startActivityForResult(intent, REQUEST_IMAGE);
                dlg.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Anchors the dialog window at the bottom edge with no horizontal offset, then sets the
        // content and shows it.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // Posts the response to MyHandler, which was created on the main thread in onCreate, so
        // the handler does its UI work there. After onDestroy sets mHandler to null, responses are
        // ignored.
        if (mHandler != null) {
            Message msg = new Message();
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtil.getInstance().cancelProgressDialog();
        MessageSubject.getInstance().removeObserver(this,
                IcolleagueProtocol.MSG.CreateChat_Response);
        // Together with the unregistration above, clearing the handler stops any later response
        // from touching this screen.
        mHandler = null;
        groupNameLl = null;
        groupNameTv = null;
        groupHeadLl = null;
        groupHeadImg = null;
        groupIntroduceLl = null;
        groupIntroduceTv = null;
        groupInviteLl = null;
        groupMemberNum = null;
        outerUserTogglebtn = null;
        setTopTogglebtn = null;
        createGroupBtn = null;
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        picName = null;
        filePath = null;
        horizontalListView = null;
        memberAdapter = null;
        contactList = null;
        super.onDestroy();
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive. handleMessage ignores messages once the activity has been collected.
     */
    public static class MyHandler extends Handler {
        private final WeakReference<CreateGroupChatActivity> mActivity;

        public MyHandler(CreateGroupChatActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mActivity.get() != null) {
                IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                // Only message type number 10 is acted on; any other type is ignored.
                switch (message.getType().getNumber()) {
                    case 10:// 收到创建好讨论组的消息
                        IcolleagueProtocol.Response response = message.getResponse();
                        if (response.getResultFlag()) {
                            Intent intent = new Intent(mActivity.get(),
                                    ChatActivity.class);
                            String chatId = response.getCreateChat().getChat()
                                    .getChatId();
                            intent.putExtra("chatId", chatId);
                            intent.putExtra("isChatRoomExist", true);
                            // The upload runs on its own thread, so it continues after this screen
                            // finishes.
                            mActivity.get().uploadImg(chatId);
                            DialogUtil.getInstance().cancelProgressDialog();
                            mActivity.get().startActivity(intent);
                            DialogUtil.showToast(mActivity.get(),
                                    mActivity.get().getString(R.string.message_toast_create_success));
                            mActivity.get().finish();
                        } else {
                            // On failure the screen stays open, so the form can be submitted
                            // again.
                            DialogUtil.getInstance().cancelProgressDialog();
                            DialogUtil.showCustomToast(mActivity.get(),
                                    mActivity.get().getString(R.string.message_toast_create_fail),
                                    Gravity.CENTER);
                        }
                        break;
                }
            }
        }
    }
}
