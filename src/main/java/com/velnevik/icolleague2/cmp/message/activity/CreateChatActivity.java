/*
 * Lets the user pick contacts and then opens a chat with them. onCreate registers for create-chat
 * responses and launches the contact chooser with request code 20, and onActivityResult routes the
 * selection. A single contact opens ChatActivity directly, either on an existing room found in the
 * local chat database or with the contact's id and name. Several contacts send a discussion
 * request over the network, with a progress dialog shown while it is pending. receive then opens
 * the new chat or shows the server's error, and a cancelled or empty selection closes the screen.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.IMessageObserver;
import com.velnevik.icolleague2.cmp.message.service.core.MessageBizControl;
import com.velnevik.icolleague2.cmp.message.service.core.MessageSubject;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.ArrayList;

public class CreateChatActivity extends BaseActivity implements IMessageObserver {

    private TextView headerBarTvTitle;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_chat);
        // Registered before the chooser starts so that the response to a multi-contact request can
        // reach receive; receive and onDestroy both remove this registration.
        MessageSubject.getInstance().addObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        initHeaderBar();
        // Without a contacts controller there is no chooser to launch, so the screen closes at
        // once instead of showing an empty page.
        if (ICContext.getInstance().getMyContactsController() != null) {
            Intent memberIntent = ICContext.getInstance().getMyContactsController().getChoiceContactsActivity(this);
            // The mode value 35 is passed as it stands; CreateGroupChatActivity sends the same
            // value when it opens the chooser for members.
            memberIntent.putExtra("Mode", 35);
            startActivityForResult(memberIntent, 20);
        } else {
            finish();
        }
    }

    private void initHeaderBar() {
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        headerBarTvTitle.setText(R.string.message_title_create_discuss);
        showBackButton();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as backing out of the chooser, finishes this screen, since it
        // has no content of its own to show.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20: // 选择的联系人
                    // The chooser returns the picked contacts as a serializable list under the
                    // NAME_LIST key.
                    ArrayList<ContactVo> nameList = (ArrayList<ContactVo>) data.getSerializableExtra("NAME_LIST");
                    if (nameList.size() == 1) {// 只有一个人的时候
                        ContactVo contact = nameList.get(0);
                        String contactId = contact.getContactId();
                        String pname = contact.getContactName();
                        if (!TextUtils.isEmpty(contactId) && !TextUtils.isEmpty(pname)) {
                            ChatDBUtil util = ChatDBUtil.getInstance();
                            // Looks up a locally stored room for this contact. A non-empty chat id
                            // means the conversation exists and ChatActivity opens it by id;
                            // otherwise ChatActivity gets the contact id and name to start a new
                            // one.
                            ChatRoomVo chatRoomvo = util.queryChatRoomByCreaterId(contactId);
                            Intent chatIntent = new Intent(CreateChatActivity.this, ChatActivity.class);
                            if (!TextUtils.isEmpty(chatRoomvo.getChatId())) {
                                chatIntent.putExtra("isChatRoomExist", true);
                                chatIntent.putExtra("chatId", chatRoomvo.getChatId());
                            } else {
                                chatIntent.putExtra("contactId", contactId);
                                chatIntent.putExtra("contactName", pname);
                            }
                            startActivity(chatIntent);
                            finish();
                        } else {
                            // A contact without an id or a name cannot address a chat; the screen
                            // stays open after the toast.
                            DialogUtil.showToast(CreateChatActivity.this, getString(R.string.base_toast_person_not_exist));
                        }
                    } else if (nameList.size() > 1) {
                        // Only ids go into the request; for example, three picked contacts give a
                        // three-element id list.
                        ArrayList<String> idlist = new ArrayList<String>();
                        if (nameList == null) {
                            return;
                        } else {
                            for (ContactVo contact : nameList) {
                                idlist.add(contact.getContactId());
                            }
                        }
                        // The request is sent only when a network is connected. The progress
                        // dialog shown here is dismissed in receive or in onDestroy.
                        boolean isConnect = NetWorkUtil.isNetworkConnected(this);
                        if (isConnect) {
                            DialogUtil.getInstance().showProgressDialog(this);
                            MessageBizControl.getInstance().getUiControlBizServiceContext().getDiscussControlBizService()
                                    .getDiscussControlNetService()
                                    .sendDiscussChatRequest(idlist);
                        } else {
                            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    } else {
                        // An empty selection leaves nothing to create.
                        finish();
                    }
                    break;
            }
        } else {
            finish();
        }
    }

    @Override
    public void receive(IcolleagueProtocol.Message message) {
        // Unregisters on the first callback, so this screen handles at most one response.
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        DialogUtil.getInstance().cancelProgressDialog();
        switch (message.getType().getNumber()) {
            case 10:// 收到创建好讨论组的消息
                IcolleagueProtocol.Response response = message.getResponse();
                if (response.getResultFlag()) {
                    Intent intent = new Intent(this, ChatActivity.class);
                    String chatId = response.getCreateChat().getChat().getChatId();
                    intent.putExtra("chatId", chatId);
                    intent.putExtra("isChatRoomExist", true);
                    startActivity(intent);
                } else {
                    String error = response.getErrorDescription();
                    if (!TextUtils.isEmpty(error)) {
                        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
                    }
                }
                // Closes this screen whether creation succeeded or failed.
                finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Cleans up in case the screen is destroyed while a request is still pending.
        DialogUtil.getInstance().cancelProgressDialog();
        MessageSubject.getInstance().removeObserver(this, IcolleagueProtocol.MSG.CreateChat_Response);
        super.onDestroy();
    }

}
