/*
 * Shows and edits the settings of one chat room (colleague group, discussion or private chat)
 * found by chatId, and lets the user quit, dissolve, invite members, change the head image and
 * switch room flags. onCreate registers the activity for five server response types and binds the
 * views. onResume then calls initData, which loads the room and its members from the local
 * database, or asks the server for members when none are stored. refreshMember finds the current
 * user's level and then runs initListener, initHeaderBar, loadView and hideView in that order.
 * Server responses arrive through receive and are handled by MyHandler, while picker, camera, crop
 * and contact-chooser results come back through onActivityResult by request code.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.ClipImageActivity;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.entity.ChatMemberEntity;
import com.velnevik.icolleague2.cmp.message.service.request.AddMemberRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.ChatRoomDetailRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.DissolveChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.request.QuitChatRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatMemberFactory;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.ChatRoomUiVo;
import com.velnevik.icolleague2.cmp.message.service.vo.MemberListVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.Constants;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.TaskResult;
import com.velnevik.icolleague2.utils.UploadHeadImg;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.MemberLevel;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.view.CustomDialog;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 群聊和讨论组
 *
 */
public class GroupChatInfoActivity extends BaseActivity implements IMessageObserver {
    private static final int OUTERUSER_VISIBLE = 1;
    private static final int OUTERUSER_INVISIBLE = 2;
    private LinearLayout groupAllMemberLl;
    private LinearLayout groupClearChatsLl;
    private LinearLayout groupNameLl;
    private LinearLayout groupQRcodeLl;
    private ImageView group_QRcode_iv;
    private LinearLayout groupOuterLl;
    private LinearLayout groupHeadLl;
    private LinearLayout groupInviteLl;
    private LinearLayout groupIntroduceLl;
    private LinearLayout stickChatLl;
    private TextView groupNameTv;
    private RoundedImageView groupHeadImg;
    private TextView groupIntroduceTv;
    private CheckBox outerUserTogglebtn;
    private CheckBox setFeedbackTogglebtn;
    private CheckBox setTopTogglebtn;
    private CheckBox setDisturbTogglebtn;
    private Button transferGroupBtn;
    private Button dissolutionGroupBtn;
    private Button dissolutionDiscussBtn;
    private Button addGroupBtn;
    private TextView headerBarLeftTv;
    private TextView groupNameTitleTv;
    private TextView headerBarTvTitle;
    private ImageButton headerBarRightBtn;

    /**
     * 上下文保存的变量
     */
    protected static final int EDIT_GROUP_NAME = 0;
    /**
     * EDIT_GROUP_NAME, this code and REQUEST_IMAGE are request codes that onActivityResult
     * switches on. Together with the literal codes 6, 7 and 20 used in that switch they must stay
     * distinct, or one screen's result would be handled as another's.
     */
    protected static final int EDIT_GROUP_INTRODUCE = 1;
    private static final int REQUEST_IMAGE = 2;
    /**
     * Static, so the value is shared by every instance and outlives this activity until onDestroy
     * sets it to null; it is written only when a name edit returns.
     */
    public static String groupName = "";
    /**
     * Camera file name. It is also saved in CacheUtil, and the camera result branch reads the name
     * back from there rather than relying on this field.
     */
    private String picName;
    /**
     * Static, so the static MyHandler can pass it straight to its database deletes. It is cleared
     * in onCreate so that initData takes the id from the intent's "chatId" extra and not from an
     * earlier instance.
     */
    public static String chatId;
    /**
     * Null until getChatRoomInfo finds the room in the local database; hideView, initHeaderBar and
     * loadView do nothing for it while it is null.
     */
    private ChatRoomUiVo chatRoomVo;
    private TextView groupMemberTotalTv;
    /**
     * Filled from the local database in getChatRoomInfo or from a server response in MyHandler;
     * initData uses its size to decide whether the server must be asked.
     */
    private List<ChatMemberEntity> chatMemberEntities;
    /**
     * Rebuilt on each refreshMember with one ContactVo per member, the current user included, and
     * handed to the contact chooser as "list".
     */
    private ArrayList<ContactVo> contactList;
    /**
     * Set to null in onDestroy, which makes receive drop any response that arrives afterwards.
     */
    private MyHandler mHandler;
    private String userId;
    /**
     * Taken from the stored room. isCreater is only recomputed when this id is non-empty, so an
     * empty creator id leaves the earlier isCreater value in place.
     */
    private String createrId;
    private boolean isCreater;
    /**
     * Compared as a string against MemberLevel names throughout. It stays LEAGUER until
     * refreshMember finds the current user among the members.
     */
    private String mCurrentLevel = MemberLevel.LEAGUER.toString();
    /**
     * The current user's own member entry. It is not cleared at the start of refreshMember, so an
     * earlier entry stays if the user is no longer in the list.
     */
    private MemberListVo thisMemberVo;


    /**
     * Recomputed in initData and refreshMember from chatMemberEntities; zero in initData sends the
     * request to the server.
     */
    private int memberTotal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_info);
        // No Looper is passed, so the handler runs on the main thread that calls onCreate; receive
        // posts every server response to it.
        mHandler = new MyHandler(GroupChatInfoActivity.this);
        // Clears the static id a previous instance may have left behind.
        chatId = null;
        // 注册消息监听
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.GetChat_Response);
        // Each of these registrations has a matching removeObserver call in onDestroy; keep the
        // two lists in step when adding a response type.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.DissolveChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.QuitChat_Response);
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.AddMember_Response);
        // 设为false区别群聊的创建
        CreateGroupChatActivity.IS_CREATE = false;
        // Read once here. refreshMember calls equals on it for every member, so it must be set
        // before the first onResume.
        userId = CacheUtil.getInstance().getUserId();
        // Must run before onResume, because initData and every method it reaches write to these
        // views.
        findViews();
    }

    /**
     * 根据变量隐藏/显示相关view
     */
    private void hideView() {
        // 聊天对象
        if (chatRoomVo != null) {
            // 根据类型
            if (chatRoomVo.getChatType() == ChatType.DISCUSS || chatRoomVo.getChatType() == ChatType.PRIVATE) {
                // 讨论组和私聊
                groupHeadLl.setVisibility(View.GONE);
                // Discussion and private rooms never show head, introduction, QR code or
                // outer-user rows, and the name row gets the discussion label.
                groupIntroduceLl.setVisibility(View.GONE);
                groupQRcodeLl.setVisibility(View.GONE);
                groupOuterLl.setVisibility(View.GONE);
                groupNameTitleTv.setText(R.string.message_label_discuss_name);
                // 讨论组
                transferGroupBtn.setVisibility(View.GONE);
                dissolutionGroupBtn.setVisibility(View.GONE);
            } else {
                // 群聊
                if (TextUtils.isEmpty(chatRoomVo.getChatId())) {
                    // A colleague room stored without a chat id only offers the add-group button,
                    // which opens VerifyMsgActivity when the activity's chatId is set.
                    groupInviteLl.setVisibility(View.GONE);
                    stickChatLl.setVisibility(View.GONE);
                    groupClearChatsLl.setVisibility(View.GONE);
                    groupOuterLl.setVisibility(View.GONE);
                    addGroupBtn.setVisibility(View.VISIBLE);
                    dissolutionDiscussBtn.setVisibility(View.GONE);
                } else {
                    // The creator check sets the buttons first; the level and type checks below
                    // run afterwards and can override them. For example, in a colleague room where
                    // the user is OWNER but not the creator, the quit button is shown here and
                    // then hidden again by the owner check.
                    if (isCreater) {
                        transferGroupBtn.setVisibility(View.VISIBLE);
                        dissolutionGroupBtn.setVisibility(View.VISIBLE);
                    } else {
                        dissolutionDiscussBtn.setVisibility(View.VISIBLE);
                    }
                    if (chatRoomVo.getChatType() == ChatType.DISCUSS) {
                        dissolutionDiscussBtn.setText(R.string.message_label_discuss_exit);
                        dissolutionDiscussBtn.setVisibility(View.VISIBLE);
                    } else {
                        dissolutionDiscussBtn.setText(R.string.message_label_group_exit);
                    }
                }
            }
            // 根据成员等级
            if (MemberLevel.OWNER.toString().equals(mCurrentLevel) || MemberLevel.ADMIN.toString().equals(mCurrentLevel)) {
                // 群主管理员权限的
                groupInviteLl.setVisibility(View.VISIBLE);
            } else {
                // Members of a discussion may invite and quit whatever their level; in other room
                // types a plain member loses the invite row.
                if (chatRoomVo.getChatType() == ChatType.DISCUSS) {
                    groupInviteLl.setVisibility(View.VISIBLE);
                    dissolutionDiscussBtn.setVisibility(View.VISIBLE);
                } else {
                    groupInviteLl.setVisibility(View.GONE);
                }
            }
            // 群主
            if (MemberLevel.OWNER.toString().equals(mCurrentLevel)) {
                // Owners of a colleague room see no quit button and use dissolve instead.
                dissolutionDiscussBtn.setVisibility(View.GONE);
            }
            // 讨论组
            if (chatRoomVo.getChatType() == ChatType.DISCUSS) {
                // Runs after the owner check, so for a discussion whose owner is the current user
                // the quit button is hidden at the owner check and shown again here.
                dissolutionDiscussBtn.setVisibility(View.VISIBLE);
            }
            if (thisMemberVo != null) {
            }
        }
    }

    /**
     * 初始化方法
     */
    private void initData() {
        // The intent is read only when the id is empty, so later onResume calls keep the id that
        // was taken on the first one.
        if (TextUtils.isEmpty(chatId)) {
            chatId = getIntent().getStringExtra("chatId");
        }
        // Reloads the room and members from the local database on every resume, so edits made in
        // other screens appear when the user comes back.
        getChatRoomInfo();
        //根据群聊ID查询相关成员
        memberTotal = chatMemberEntities != null ? chatMemberEntities.size() : 0;
        if (memberTotal > 0) {
            refreshMember();
        } else {
            if (NetWorkUtil.isNetworkConnected(this)) {
                // 显示进度
                DialogUtil.getInstance().showProgressDialog(this);
                //调取服务端
                IcolleagueProtocol.Message message = GetChatRequestTool.buildGetChatRequestMessage(chatId, 0L);
                NetWork.getInstance().sendMessage(message);
            } else {
                // Offline with no stored members, refreshMember is not called, so no click
                // listeners are installed on this pass.
                Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
            }
        }

        // Runs after refreshMember in the stored-members path, so the level here is current. In
        // the server path it uses the level from before, and the response's refreshMember later
        // sets the buttons again. Chat types are compared by their string names.
        if (chatRoomVo != null && ChatType.COLLEAGUE.toString().equals(chatRoomVo.getChatType().toString())) {
            if (MemberLevel.OWNER.toString().equals(mCurrentLevel)) {//群主
                //转让群显示
                transferGroupBtn.setVisibility(View.VISIBLE);
                //解散群显示
                dissolutionGroupBtn.setVisibility(View.VISIBLE);
                //退出群
                dissolutionDiscussBtn.setVisibility(View.GONE);
            } else {
                if (!MemberLevel.OWNER.toString().equals(mCurrentLevel)) {
                    //转让群
                    transferGroupBtn.setVisibility(View.GONE);
                    //解散群
                    dissolutionGroupBtn.setVisibility(View.GONE);
                    //退出群显示
                    dissolutionDiscussBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * 刷新界面
     */
    private void refreshMember() {
        // Requires a non-null list. Both callers guarantee it: initData only calls it when the
        // count is above zero, and the handler calls it right after building the list.
        memberTotal = chatMemberEntities.size();
        contactList = new ArrayList<>();
        if (memberTotal > 0) {
            MemberListVo memberListVo;
            for (ChatMemberEntity entity : chatMemberEntities) {
                String memberId = entity.getContactId();
                // Only the current user's entry becomes thisMemberVo; the numeric level from the
                // entity is turned into a MemberLevel by getEntityLevel.
                if (userId.equals(memberId)) {
                    memberListVo = new MemberListVo();
                    memberListVo.setMemberId(memberId);
                    memberListVo.setMemberName(entity.getUserName());
                    MemberLevel entityLevel = memberListVo.getEntityLevel(entity.getLevel().getValue());
                    memberListVo.setLevel(entityLevel);
                    thisMemberVo = memberListVo;
                }
                // 好友邀请
                ContactVo contactVo = new ContactVo();
                contactVo.setContactId(entity.getContactId());
                contactVo.setContactName(entity.getUserName());
                // Every member is added to the invite list, including the current user.
                contactList.add(contactVo);
            }
        }
        if (thisMemberVo != null) {
            // The level is read after the loop, so the page is drawn with the level of the current
            // user's entry as it stands after this pass.
            mCurrentLevel = thisMemberVo.getLevel().toString();
        }
        // Order matters: initListener changes some visibilities, and hideView runs last so its
        // rules decide the final state. Calling setOnClickListener again on each refresh replaces
        // the earlier listener on each view.
        initListener();
        // 标题显示群聊信息或者讨论组信息
        initHeaderBar();
        // 加载界面
        loadView();
        // 根据变量隐藏/显示相关view
        hideView();
    }

    /**
     * 当前activity可见时重新加载数据
     */
    protected void onResume() {
        super.onResume();
        // Runs on first show and every time the user returns, for example from the member list or
        // an editor screen.
        initData();
    }

    /**
     * 获取chatRomm内容
     */
    private void getChatRoomInfo() {
        // With no chat id nothing is loaded, and the room, member list and QR image keep whatever
        // they held before.
        if (!TextUtils.isEmpty(chatId)) {
            //根据群聊ID查询相关信息
            chatRoomVo = ChatDBUtil.getInstance().queryChatRoomUiVoById(chatId);
            if (chatRoomVo != null) {
                createrId = chatRoomVo.getCreaterId();
                if (!TextUtils.isEmpty(createrId)) {
                    isCreater = TextUtils.equals(createrId, CacheUtil.getInstance().getUserId());
                }
                // Members are only queried when the room exists, so a missing room leaves the
                // previous member list untouched.
                chatMemberEntities = ChatMemberDBUtil.getInstance().queryChatMemberList(chatId);
            }
            // The null check on the view matters because a delayed reload posted by MyHandler can
            // call this method after onDestroy has nulled the fields.
            if (chatMemberEntities != null && groupMemberTotalTv != null) {
                groupMemberTotalTv.setText(getString(R.string.message_label_person_unit, chatMemberEntities.size()));
            }
            //群聊或者讨论组的二维码
            String url = ConfigUtil.getInst().getGroupQrcodeUrl(chatId);
            // The QR image is loaded from a URL built from the chat id.
            ImageLoader.getInstance().displayImage(url, group_QRcode_iv);
        }
    }

    private void initHeaderBar() {
        // Any type other than discussion or colleague, private chat included, falls into the
        // private-chat title.
        headerBarLeftTv.setVisibility(View.VISIBLE);
        if (chatRoomVo != null) {
            if (chatRoomVo.getChatType() == ChatType.DISCUSS) {
                headerBarTvTitle.setText(R.string.message_title_discuss_info);
            } else if (chatRoomVo.getChatType() == ChatType.COLLEAGUE) {
                headerBarTvTitle.setText(R.string.message_title_group_info);
            } else {
                headerBarTvTitle.setText(R.string.message_title_private_chat_info);
            }
        }
    }

    /**
     * 得到View
     */
    private void findViews() {
        // Binds every view once; the other methods only change text, state, listeners and
        // visibility.
        groupNameLl = (LinearLayout) findViewById(R.id.group_name_ll);
        groupQRcodeLl = (LinearLayout) findViewById(R.id.group_QRcode_ll);
        group_QRcode_iv = (ImageView) findViewById(R.id.group_QRcode_iv);
        groupHeadLl = (LinearLayout) findViewById(R.id.group_head_ll);
        groupInviteLl = (LinearLayout) findViewById(R.id.group_invite_ll);
        groupIntroduceLl = (LinearLayout) findViewById(R.id.group_introduce_ll);
        groupAllMemberLl = (LinearLayout) findViewById(R.id.group_all_member_ll);
        groupClearChatsLl = (LinearLayout) findViewById(R.id.group_clear_ll);
        stickChatLl = (LinearLayout) findViewById(R.id.stick_chat_ll);
        groupOuterLl = (LinearLayout) findViewById(R.id.outer_user_Ll);
        groupNameTv = (TextView) findViewById(R.id.group_name_tv);
        groupNameTitleTv = (TextView) findViewById(R.id.group_name_title_tv);
        groupHeadImg = (RoundedImageView) findViewById(R.id.group_head_img);
        groupIntroduceTv = (TextView) findViewById(R.id.group_introduce_tv);
        outerUserTogglebtn = (CheckBox) findViewById(R.id.outer_user_togglebtn);
        setTopTogglebtn = (CheckBox) findViewById(R.id.set_top_togglebtn);
        setFeedbackTogglebtn = (CheckBox) findViewById(R.id.set_feedback_togglebtn);
        setDisturbTogglebtn = (CheckBox) findViewById(R.id.set_disturb_togglebtn);
        dissolutionGroupBtn = (Button) findViewById(R.id.dissolution_group_btn);
        transferGroupBtn = (Button) findViewById(R.id.transfer_group_btn);
        groupMemberTotalTv = (TextView) findViewById(R.id.group_member_total_tv);
        dissolutionDiscussBtn = (Button) findViewById(R.id.dissolution_discuss_btn);
        addGroupBtn = (Button) findViewById(R.id.add_group_btn);
        // These buttons start hidden; initListener, hideView and initData show them according to
        // room type and member level.
        addGroupBtn.setVisibility(View.GONE);
        transferGroupBtn.setVisibility(View.GONE);
        dissolutionGroupBtn.setVisibility(View.GONE);

        //TitleBar
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        // The left text view acts as back and finishes the activity; its listener is set in
        // initListener.
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarRightBtn = (ImageButton) findViewById(R.id.header_bar_btn_more);
    }

    /**
     * 加载界面
     */
    private void loadView() {
        if (chatRoomVo != null) {
            // Fills the page from the stored room and has no effect while the room is null.
            groupNameTv.setText(chatRoomVo.getTitle());
            groupIntroduceTv.setText(chatRoomVo.getIntroduction());
            // setChecked here does not fire the toggles' click listeners, so drawing the page
            // sends no modify requests.
            outerUserTogglebtn.setChecked(chatRoomVo.isOuterVisible());
            // isTop returns a number; any value above zero shows the chat as stuck to the top.
            setTopTogglebtn.setChecked(chatRoomVo.isTop() > 0);
            setFeedbackTogglebtn.setChecked(chatRoomVo.isFeedback());
            setDisturbTogglebtn.setChecked(chatRoomVo.isUnDisturb());
            //头像
            ImageLoader.getInstance().displayImage(
                    ConfigUtil.getInst().getDownloadChatHeadUrl(chatId), groupHeadImg);
        }
        if (chatMemberEntities != null) {
            // Member count text uses the size of the current list, for example "5" for five
            // entries, formatted through the person-unit string.
            groupMemberTotalTv.setText(getString(R.string.message_label_person_unit, chatMemberEntities.size()));
        }
    }

    /**
     * 设置各控件的监听事件
     */
    private void initListener() {
        // 群主头像点击事件
        groupHeadImg.setOnClickListener(new View.OnClickListener() {
            // Opens the big-image viewer with a single network photo whose attachment id is the
            // chat id. The URL is only tested for emptiness and is not handed to the viewer.
            public void onClick(View v) {
                String url = ConfigUtil.getInst().getDownloadChatHeadUrl(chatId);
                if (!(TextUtils.isEmpty(url))) {
                    ArrayList<BasePhotoBean> list = new ArrayList<>();
                    BasePhotoBean bean = new BasePhotoBean();
                    bean.userName = CacheUtil.getInstance().getChineseName();
                    bean.userId = userId;
                    bean.attachId = chatId;
                    bean.isNetResource = true;
                    bean.type = 2;
                    list.add(bean);

                    ICContext.getInstance().getMessageController().openBigImage(GroupChatInfoActivity.this, list);
                }
            }
        });
        //二维码
        groupQRcodeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The QR code URL is passed under the "image_urls" extra.
                String url = ConfigUtil.getInst().getGroupQrcodeUrl(chatId);
                Intent it = new Intent(GroupChatInfoActivity.this, QrCodeActivity.class);
                it.putExtra("image_urls", url);
                startActivity(it);
            }
        });

        addGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts when a chat id is known; otherwise the tap does nothing.
                if (!TextUtils.isEmpty(chatId)) {
                    Intent it = new Intent(GroupChatInfoActivity.this, VerifyMsgActivity.class);
                    it.putExtra("CHAT_ID", chatId);
                    startActivity(it);
                }
            }
        });
        // Head, name and introduction editing are only wired for owners and admins. The else case
        // installs nothing, so a listener set on an earlier refresh stays in place after the level
        // changes.
        if (MemberLevel.OWNER.toString().equals(mCurrentLevel)
                || MemberLevel.ADMIN.toString().equals(mCurrentLevel)) {// 群主或管理员
            groupHeadLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //弹框修改头像
                    showDialog();
                }
            });
            //群名称修改
            groupNameLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String groupName = groupNameTv.getText().toString();
                    Intent intent = new Intent(GroupChatInfoActivity.this, EditGroupNameIntroduceActivity.class);
                    intent.putExtra("MODEL_TYPE", EDIT_GROUP_NAME);
                    intent.putExtra("CONTENT", groupName);
                    // If chatRoomVo is null the resulting exception is caught and logged, and the
                    // editor opens without a chatType extra.
                    try {
                        intent.putExtra("chatType", chatRoomVo.getChatType() == null ? 0 : chatRoomVo.getChatType().getVlaue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The edited name comes back to onActivityResult under request code
                    // EDIT_GROUP_NAME.
                    startActivityForResult(intent, EDIT_GROUP_NAME);
                }
            });
            //群介绍修改
            groupIntroduceLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String groupIntroduce = groupIntroduceTv.getText().toString();
                    Intent intent = new Intent(GroupChatInfoActivity.this, EditGroupNameIntroduceActivity.class);
                    intent.putExtra("CONTENT", groupIntroduce);
                    try {
                        // Same fallback as for the name: a missing room means no chatType extra.
                        intent.putExtra("chatType", chatRoomVo.getChatType() == null ? 0 : chatRoomVo.getChatType().getVlaue());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    intent.putExtra("MODEL_TYPE", EDIT_GROUP_INTRODUCE);
                    startActivityForResult(intent, EDIT_GROUP_INTRODUCE);
                }
            });
        }

        // Any discussion member may rename. This replaces the owner/admin listener for the same
        // row and sends no chatType extra.
        if (chatRoomVo != null && chatRoomVo.getChatType() == ChatType.DISCUSS) {
            //讨论组名称修改
            groupNameLl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String groupName = groupNameTv.getText().toString();
                    Intent intent = new Intent(GroupChatInfoActivity.this, EditGroupNameIntroduceActivity.class);
                    intent.putExtra("MODEL_TYPE", EDIT_GROUP_NAME);
                    intent.putExtra("CONTENT", groupName);
                    startActivityForResult(intent, EDIT_GROUP_NAME);
                }
            });
        }

        if (MemberLevel.OWNER.toString().equals(mCurrentLevel)) {// 群主
            // Owners of any room type get these buttons here; hideView, which runs later, hides
            // them again for discussion and private rooms.
            dissolutionGroupBtn.setVisibility(View.VISIBLE);
            transferGroupBtn.setVisibility(View.VISIBLE);
        } else {
            groupOuterLl.setVisibility(View.GONE);
        }

        groupInviteLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when no contacts controller is available. The chosen contacts
                // return to onActivityResult under request code 20.
                if (ICContext.getInstance().getMyContactsController() != null) {
                    Intent memberIntent = ICContext.getInstance().getMyContactsController().getChoiceContactsActivity(GroupChatInfoActivity.this);
                    memberIntent.putExtra("Mode", 35);
                    memberIntent.putExtra("list", contactList);
                    GroupChatInfoActivity.this.startActivityForResult(memberIntent, 20);
                }
            }
        });
        //所有群成员
        groupAllMemberLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the room or its type is null the exception path opens the same screen with
                // the colleague room type instead.
                try {
                    Intent intent = new Intent(GroupChatInfoActivity.this, GroupMemberActivity.class);
                    intent.putExtra("CHAT_ID", chatId);
                    intent.putExtra("ROOM_TYPE", chatRoomVo.getChatType().toString());
                    startActivity(intent);
                } catch (Exception e) {
                    Intent intent = new Intent(GroupChatInfoActivity.this, GroupMemberActivity.class);
                    intent.putExtra("CHAT_ID", chatId);
                    intent.putExtra("ROOM_TYPE", ChatType.COLLEAGUE.toString());
                    startActivity(intent);
                }
            }
        });

        // 清除所有聊天记录
        groupClearChatsLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 删除聊天室记录
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(GroupChatInfoActivity.this);
                // Clearing asks for confirmation first; only the positive button deletes.
                customBuilder.setTitle(R.string.base_dialog_notifyTitle)
                        .setMessage(R.string.message_label_group_clear_chat_log)
                        .setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // A result of zero or more counts as success, after which a local
                                // broadcast with "clearAll" set lets other screens drop the shown
                                // messages.
                                Long result = MessageDBUtil.getInstance().deleteMessageByChatRoom(chatId);
                                if (result >= 0) {
                                    DialogUtil.showToast(GroupChatInfoActivity.this, getString(R.string.message_toast_clear_message_success));
                                    //发送广播刷新界面
                                    Intent intent = new Intent(Constants.getClearMessageAction(GroupChatInfoActivity.this));
                                    intent.putExtra("clearAll", true);
                                    LocalBroadcastManager.getInstance(GroupChatInfoActivity.this).sendBroadcast(intent);
                                } else {
                                    DialogUtil.showToast(GroupChatInfoActivity.this, getString(R.string.message_toast_clear_message_fail));
                                }
                                dialog.dismiss();
                            }
                        });
                customBuilder.create().show();


            }
        });

        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GroupChatInfoActivity.this.finish();
            }
        });

        headerBarRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The dialog text is chosen by room type: discussion rooms get the quit-discussion text,
        // every other type the quit-group text.
        dissolutionDiscussBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String messageInfo = "";
                //退出讨论组
                if (chatRoomVo.getChatType() == ChatType.DISCUSS) {
                    //退出讨论组对话框
                    messageInfo = getString(R.string.message_dialog_quit_discuss);
                } else {
                    //退出群聊对话框
                    messageInfo = getString(R.string.message_dialog_quit_group);
                }

                CustomDialog.Builder customBuilder = new CustomDialog.Builder(GroupChatInfoActivity.this);
                customBuilder.setTitle(R.string.base_dialog_notifyTitle)
                        .setMessage(messageInfo)
                        .setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The request is only sent with a chat id and a non-null built
                                // message. The progress dialog stays until MyHandler cancels it
                                // when a response is handled.
                                if (!TextUtils.isEmpty(chatId)) {
                                    IcolleagueProtocol.Message message = QuitChatRequestTool.BuildQuitChatRequest(chatId);
                                    if (message != null) {
                                        DialogUtil.getInstance().showProgressDialog(GroupChatInfoActivity.this);
                                        NetWork.getInstance().sendMessage(message);
                                    }
                                }
                                dialog.dismiss();
                            }
                        });
                customBuilder.create().show();


            }
        });


        //解散群
        dissolutionGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.Builder customBuilder = new CustomDialog.Builder(GroupChatInfoActivity.this);
                customBuilder.setTitle(R.string.base_dialog_notifyTitle)
                        .setMessage(R.string.message_dialog_dismiss_group)
                        .setNegativeButton(R.string.base_label_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(R.string.base_label_sure, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //确认后发送解散请求
                                DialogUtil.getInstance().showProgressDialog(GroupChatInfoActivity.this);
                                IcolleagueProtocol.Message message = DissolveChatRequestTool.buildDissolveChatRequestMessage(chatId);
                                NetWork.getInstance().sendMessage(message);
                                dialog.dismiss();
                            }
                        });
                customBuilder.create().show();



            }
        });

        // Opens the member list in manage mode 3 with the room type, so the owner can pick the
        // member to hand the room to.
        transferGroupBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 跳转选择人员界面
                Intent intent = new Intent(GroupChatInfoActivity.this, GroupMemberActivity.class);
                intent.putExtra("CHAT_ID", chatId);
                intent.putExtra("manageMode", 3);
                intent.putExtra("ROOM_TYPE", chatRoomVo.getChatType().toString());
                startActivity(intent);
            }
        });
        //群外用户可见的监听事件
        outerUserTogglebtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The box has already toggled when a click listener runs, so isChecked is the new
                // state. Checked sends OUTERUSER_INVISIBLE (2) and unchecked sends
                // OUTERUSER_VISIBLE (1).
                IcolleagueProtocol.ModifyChat modifyChat = ChatRoomDetailRequestTool.searchableBuilder(outerUserTogglebtn.isChecked() ? OUTERUSER_INVISIBLE : OUTERUSER_VISIBLE);
                sendModifyInfo(modifyChat);
            }
        });
        //群外用户可见的监听事件
        outerUserTogglebtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        //置顶聊天
        setTopTogglebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Top is sent as an int, 1 for checked and 0 for unchecked, through the shared
                // modify path.
                IcolleagueProtocol.ModifyChat modifyChat = ChatRoomDetailRequestTool.topBuilder(setTopTogglebtn.isChecked() ? 1 : 0);
                sendModifyInfo(modifyChat);
            }
        });

        //是否开启反馈
        setFeedbackTogglebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Feedback and do-not-disturb below are sent as the strings "1" or "0", not as
                // numbers.
                IcolleagueProtocol.ModifyChat modifyChat = ChatRoomDetailRequestTool.feedbackBuilder(setFeedbackTogglebtn.isChecked() ? "1" : "0");
                sendModifyInfo(modifyChat);
            }
        });
        //消息免打扰功能
        setDisturbTogglebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as feedback: the box's new checked state is turned into "1" or "0"
                // and sent.
                IcolleagueProtocol.ModifyChat modifyChat = ChatRoomDetailRequestTool.unDisturbBuilder(setDisturbTogglebtn.isChecked() ? "1" : "0");
                sendModifyInfo(modifyChat);
            }
        });
    }

    /**
     * 返回结果
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case EDIT_GROUP_NAME:// 讨论组名
                    if (null != data) {
                        CharSequence charSequence = data.getCharSequenceExtra("GROUP_NAME");
                        if (charSequence != null && !TextUtils.isEmpty(charSequence)) {
                            // Only the local label and the static groupName change here; no
                            // request is sent from this method.
                            groupName = data.getCharSequenceExtra("GROUP_NAME").toString();
                            groupNameTv.setText(groupName);
                        }
                    }
                    break;
                case EDIT_GROUP_INTRODUCE:// 群介绍
                    if (null != data) {
                        CharSequence charSequence = data.getCharSequenceExtra("GROUP_INTRODUCE");
                        if (charSequence != null && !TextUtils.isEmpty(charSequence)) {
                            String name = data.getCharSequenceExtra("GROUP_INTRODUCE").toString();
                            // The introduction text is only shown locally, with no request sent
                            // from here.
                            groupIntroduceTv.setText(name);
                        }
                    }
                    break;
                case REQUEST_IMAGE:// 选择照片
                    if (null != data) {
                        ArrayList<String> mSelectPathth = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                        // Expects a non-null list with at least one path, since only the first
                        // path is read.
                        boolean isEmpty = TextUtils.isEmpty(mSelectPathth.get(0));
                        if (!isEmpty) {
                            // Both the album pick and the camera shot go through ClipImageActivity
                            // under request code 7, whose result is uploaded.
                            ClipImageActivity.startActivity(this, mSelectPathth.get(0), 7);
                        }
                    }
                    break;
                case 6:// 拍照
                    //修改头像
                    picName = CacheUtil.getInstance().getPicName();
                    ClipImageActivity.startActivity(this, FilePathUtil.getInstance().getImageTempPath()
                            + picName, 7);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    break;
                case 7:
                    //修改头像
                    if (data != null) {
                        // The cropped file path comes back under "path"; an empty path skips the
                        // upload.
                        String filePath = data.getStringExtra("path");
                        if (!TextUtils.isEmpty(filePath)) {
                            Uri _imageUri = Uri.fromFile(new File(filePath));
                            uploadImg(filePath);
                        }
                    }
                    break;
                case 20:// 添加群成员
                    // A null intent or a cast failure is caught and logged. No progress dialog is
                    // shown for this request, while the handler's invite case cancels one anyway.
                    try {
                        @SuppressWarnings("unchecked")
                        ArrayList<ContactVo> selectList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                        if (selectList != null && selectList.size() > 0) {
                            IcolleagueProtocol.Message message = AddMemberRequestTool.buildRequestBuild(chatId, selectList);
                            NetWork.getInstance().sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 修改头像的dialog
     */
    protected void showDialog() {
        // Builds a bottom-sheet style dialog offering take photo, pick from album and cancel.
        final Dialog dlg = new Dialog(GroupChatInfoActivity.this, R.style.MMTheme_DataSheet);
        LinearLayout layout1 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.chat_chose_headimg_dialog, null);
        // A minimum width far above any screen width makes the content stretch across the full
        // width of the dialog window.
        layout1.setMinimumWidth(10000);
        Button takeBtn = (Button) layout1.findViewById(R.id.dialog_btn_take);
        Button pickBtn = (Button) layout1.findViewById(R.id.dialog_btn_pick);
        Button cancelBtn = (Button) layout1.findViewById(R.id.dialog_btn_cancel);

        // 拍照
        takeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The name comes from the current time in milliseconds, for example
                // 1500000000000.jpg. It is stored in CacheUtil so the camera result can find the
                // file again.
                picName = System.currentTimeMillis() + ".jpg";
                CacheUtil.getInstance().savePicName(picName);
                i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FilePathUtil.getInstance().getImageTempPath() + picName)));
                startActivityForResult(i, 6);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                dlg.dismiss();
            }
        });

        // 从手机相册选择
        pickBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(GroupChatInfoActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
                // Single-selection mode with a count of 1 and no camera tile, so the result list
                // holds one path.
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
                intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
                startActivityForResult(intent, REQUEST_IMAGE);
                dlg.dismiss();
            }
        });

        // 取消
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // Window attributes are set before the content and before show, so the dialog opens pinned
        // to the bottom of the screen.
        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;

        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        // Tapping outside dismisses the dialog without choosing anything.
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout1);
        dlg.show();
    }


    /**
     * 上传头像
     */
    private void uploadImg(String filePath) {
        DialogUtil.getInstance().showProgressDialog(this);
        // The upload runs on its own thread, started at the end of this method; the callbacks
        // below switch to the UI thread with runOnUiThread before touching views.
        UploadHeadImg uploadHeadImg = new UploadHeadImg(chatId, filePath, UploadHeadImg.ReqType.CHAT);
        uploadHeadImg.setTaskResult(new TaskResult() {
            @Override
            public void taskResult(String response, int responseCode, String responseMessage) {
                DialogUtil.getInstance().cancelProgressDialog();
                String url = ConfigUtil.getInst().getDownloadChatHeadUrl(chatId);
                // The head URL is the same before and after the upload, so its disk and memory
                // cache entries are removed to make displayImage fetch the new image instead of
                // showing the old one.
                DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
                MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reloads the head image from the same URL, now uncached, on the UI
                        // thread.
                        ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadChatHeadUrl(chatId), groupHeadImg);
                    }
                });
            }

            @Override
            public void taskResultFail(Exception e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtil.getInstance().cancelProgressDialog();
                        // On failure only the dialog is closed and a centred toast is shown; the
                        // old head image stays.
                        DialogUtil.showCustomToast(GroupChatInfoActivity.this, getString(R.string.message_toast_upload_image_fail), Gravity.CENTER);
                    }
                });
            }
        });
        // start() returns at once, so this method returns before the upload ends, with the
        // progress dialog still open.
        new Thread(uploadHeadImg).start();
    }

    /**
     * 设置
     */
    private void sendModifyInfo(IcolleagueProtocol.ModifyChat modifyChat) {
        // The request goes out before the progress dialog is shown. The handler's case 22 cancels
        // the dialog on any ModifyChat response.
        IcolleagueProtocol.Message message = ChatRoomDetailRequestTool.buildModifyReqMessage(chatId, modifyChat);
        NetWork.getInstance().sendMessage(message);
        DialogUtil.getInstance().showProgressDialog(this);
    }

    /**
     * 服务端回调
     *
     * @param message message
     */
    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // After onDestroy the handler is null and responses are dropped, so no UI work runs on a
        // destroyed activity.
        if (mHandler != null) {
            // The protocol message travels in obj; handleMessage switches on the protocol type
            // number and ignores what.
            android.os.Message msg = new android.os.Message();
            msg.obj = message;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * 服务端回调处理类
     */
    public static class MyHandler extends Handler {
        /**
         * A weak reference lets a destroyed activity be collected even while messages for it are
         * still queued.
         */
        private final WeakReference<GroupChatInfoActivity> mActivity;

        public MyHandler(GroupChatInfoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity is collected are ignored.
            if (mActivity.get() != null) {
                IcolleagueProtocol.Message message = (IcolleagueProtocol.Message) msg.obj;
                IcolleagueProtocol.Response response = message.getResponse();
                // Each handled type cancels the progress dialog first; other types fall to default
                // and leave any dialog open.
                switch (message.getType().getNumber()) {
                    // 获取聊天信息
                    case 12:
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (response.getResultFlag()) {
                            IcolleagueProtocol.GetChatResponse chatResponse = response.getGetChat();
                            List<IcolleagueProtocol.ChatMember> chatMemberList = chatResponse.getChat().getChatMemberList();
                            //将服务的ChatMember装换为ChatMemberEntity
                            mActivity.get().chatMemberEntities = ChatMemberFactory.getInstance().buildChatMemberEntityList(chatMemberList);
                            mActivity.get().refreshMember();
                        }
                        break;

                    // 解散群
                    case 26:
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (response.getResultFlag()) {
                            //从聊天表和成员表中删除
                            try {
                                // The room, its messages and its members are removed locally
                                // before the broadcast, so the screens that react to it no longer
                                // find the room. If a step throws, the remaining steps, the
                                // broadcast and finish are skipped.
                                ChatDBUtil.getInstance().deleteChatRoom(chatId);
                                // 删除消息表
                                MessageDBUtil.getInstance().deleteMessageByChatRoom(chatId);
                                //删除群成员
                                ChatMemberDBUtil.getInstance().deleteAllChatMember(chatId);
                                DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_dismiss_success));
                                //发送广播刷新主界面
                                Intent intent = new Intent(Constants.getCloseChatReceiverAction(mActivity.get()));
                                LocalBroadcastManager.getInstance(mActivity.get()).sendBroadcast(intent);
                                mActivity.get().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        break;

                    //退出讨论组
                    case 14:
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (response.getResultFlag()) {
                            //从聊天表和成员表中删除
                            try {
                                // Same local clean-up and close as the case above; it differs only
                                // in its toast and in reporting failures with the server's error
                                // description.
                                ChatDBUtil.getInstance().deleteChatRoom(chatId);
                                // 删除消息表
                                MessageDBUtil.getInstance().deleteMessageByChatRoom(chatId);
                                //删除群成员
                                ChatMemberDBUtil.getInstance().deleteAllChatMember(chatId);
                                DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_quit_success));
                                //发送广播刷新主界面
                                Intent intent = new Intent(Constants.getCloseChatReceiverAction(mActivity.get()));
                                LocalBroadcastManager.getInstance(mActivity.get()).sendBroadcast(intent);
                                mActivity.get().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The failure toast appends the server's error description to the
                            // fixed text.
                            DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_quit_fail) + response.getErrorDescription());
                        }
                        break;

                    //修改群设置
                    case 22:
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (response.getResultFlag()) {
                            // Shows success or the server's error text; the toggle is not changed
                            // in either case.
                            DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_set_success));
                        } else {
                            DialogUtil.showToast(mActivity.get(), response.getErrorDescription());
                        }
                        break;

                    //邀请好友到群
                    case 34:
                        DialogUtil.getInstance().cancelProgressDialog();
                        if (response.getResultFlag()) {
                            DialogUtil.showCustomToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_invite_success), Gravity.CENTER);
                            //延时重新加载群信息
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    GroupChatInfoActivity activity = mActivity.get();
                                    if (activity != null) {
                                        // After 2000 ms only the database data, member count and
                                        // QR image are reloaded; listeners and visibility stay as
                                        // they were until the next refreshMember.
                                        activity.getChatRoomInfo();
                                    }
                                }
                            }, 2000);
                        } else {
                            DialogUtil.showToast(mActivity.get(), mActivity.get().getString(R.string.message_toast_invite_fail) + response.getErrorDescription());
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * 回收资源
     */
    protected void onDestroy() {
        // Clears the static id so a later instance or handler message does not use this room.
        chatId = null;
        DialogUtil.getInstance().cancelProgressDialog();
        // Matches the five registrations in onCreate one to one.
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.GetChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.DissolveChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.ModifyChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.QuitChat_Response);
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.AddMember_Response);

        // Nulling the handler makes receive drop late responses; the view fields are nulled after
        // it.
        mHandler = null;
        groupAllMemberLl = null;
        groupClearChatsLl = null;
        groupNameLl = null;
        groupQRcodeLl = null;
        group_QRcode_iv = null;
        groupOuterLl = null;
        groupHeadLl = null;
        groupInviteLl = null;
        groupIntroduceLl = null;
        stickChatLl = null;
        groupNameTv = null;
        groupHeadImg = null;
        groupIntroduceTv = null;
        outerUserTogglebtn = null;
        setFeedbackTogglebtn = null;
        setTopTogglebtn = null;
        setDisturbTogglebtn = null;
        headerBarLeftTv = null;
        groupNameTitleTv = null;
        headerBarTvTitle = null;
        transferGroupBtn = null;
        dissolutionGroupBtn = null;
        dissolutionDiscussBtn = null;
        addGroupBtn = null;
        picName = null;
        chatId = null;
        chatRoomVo = null;
        groupMemberTotalTv = null;
        chatMemberEntities = null;
        contactList = null;
        userId = null;
        thisMemberVo = null;
        createrId = null;
        // The static name is cleared too, so it no longer holds this room's value after the
        // activity is gone.
        groupName = null;
        mCurrentLevel = null;

        // Called last, after the observers are removed and the fields are cleared.
        super.onDestroy();
    }
}
