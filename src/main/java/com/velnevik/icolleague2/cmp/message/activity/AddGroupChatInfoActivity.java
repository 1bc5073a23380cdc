/*
 * Shows the details of a group chat and lets the user ask to join it. The chat id and an optional
 * search-result entity arrive as intent extras. The QR code and head image load from URLs that
 * ConfigUtil builds from the id, while the title, description and member count come from the
 * entity. Each open also sends a get-chat message through the shared IColleagueClient. The click
 * handlers pass the same chat id on to the QR code, join-verification and member-list screens.
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.message.service.core.IColleagueClient;
import com.velnevik.icolleague2.cmp.message.service.request.GetChatRequestTool;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.view.roundview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AddGroupChatInfoActivity extends BaseActivity {
    /**
     * Read once from the "chatId" extra in initData, and every URL and forwarded intent here is
     * built from it. A missing extra leaves it null, and only the join button checks for that.
     */
    private String chatId;
    private RoundedImageView groupHeadImg;
    private TextView groupNameTv, groupMemberNum, headerBarLeftTv;
    private TextView groupIntroduceTv, headerBarTvTitle;
    private ImageView group_QRcode_iv;

    /**
     * 群活码和群全部成员布局
     */
    private RelativeLayout groupQRcodeLl;
    private LinearLayout groupAllMemberLl;
    private Button addGroupBtn;
    /**
     * Search result passed in as a serialized extra. When it is null, the name, description and
     * member count views are never set and keep whatever the layout gives them.
     */
    private IcolleagueProtocol.ChatForSearch mChatEntity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group);

        // initView must run first, because initData and initListener use the view fields it
        // assigns.
        initView();
        initData();
        initListener();
    }

    private void initView() {
        headerBarLeftTv = (TextView) findViewById(R.id.header_bar_tv_back);
        headerBarTvTitle = (TextView) findViewById(R.id.header_bar_tv_title);
        groupQRcodeLl = (RelativeLayout) findViewById(R.id.group_QRcode_ll);
        group_QRcode_iv = (ImageView) findViewById(R.id.group_QRcode_iv);
        groupAllMemberLl = (LinearLayout) findViewById(R.id.group_all_member_ll);
        groupNameTv = (TextView) findViewById(R.id.group_name_tv);
        groupHeadImg = (RoundedImageView) findViewById(R.id.group_head_img);
        groupIntroduceTv = (TextView) findViewById(R.id.group_introduce_tv);
        groupMemberNum = (TextView) findViewById(R.id.group_member_total_tv);
        addGroupBtn = (Button) findViewById(R.id.add_group_btn);
    }

    private void initData() {
        chatId = getIntent().getStringExtra("chatId");
        // The extra is cast from Serializable, so a value of another type stored under
        // "chatEntity" throws ClassCastException here.
        mChatEntity = (IcolleagueProtocol.ChatForSearch) getIntent().getSerializableExtra("chatEntity");
        String url = ConfigUtil.getInst().getGroupQrcodeUrl(chatId);
        ImageLoader.getInstance().displayImage(url, group_QRcode_iv);
        headerBarLeftTv.setVisibility(View.VISIBLE);
        headerBarTvTitle.setText(R.string.message_title_group_info);
        if (mChatEntity != null) {
            groupNameTv.setText(mChatEntity.getTitle());
            groupIntroduceTv.setText(mChatEntity.getDesc());
            groupMemberNum.setText(getString(R.string.message_label_person_unit, mChatEntity.getMemberSize()));
        }
        ImageLoader.getInstance().displayImage(ConfigUtil.getInst().getDownloadChatHeadUrl(chatId), groupHeadImg);
        // The get-chat request is only sent here; nothing in this class reads a reply to it.
        IcolleagueProtocol.Message message = GetChatRequestTool.buildGetChatRequestMessage(chatId, 0L);
        IColleagueClient.getInstance().sendMessage(message);
    }

    private void initListener() {
        groupQRcodeLl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The URL is rebuilt from chatId rather than kept from initData, then handed to
                // QrCodeActivity under "image_urls".
                String url = ConfigUtil.getInst().getGroupQrcodeUrl(chatId);
                Intent it = new Intent(AddGroupChatInfoActivity.this, QrCodeActivity.class);
                it.putExtra("image_urls", url);
                startActivity(it);
            }
        });
        addGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a chat id the verification screen would have nothing to join, so the tap
                // does nothing.
                if (!TextUtils.isEmpty(chatId)) {
                    Intent it = new Intent(AddGroupChatInfoActivity.this, VerifyMsgActivity.class);
                    it.putExtra("CHAT_ID", chatId);
                    startActivity(it);
                }
            }
        });

        groupAllMemberLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddGroupChatInfoActivity.this, GroupMemberActivity.class);
                intent.putExtra("CHAT_ID", chatId);
                // The room type is always sent as COLLEAGUE, whatever the search entity holds.
                intent.putExtra("ROOM_TYPE", ChatType.COLLEAGUE.toString());
                startActivity(intent);
            }
        });
        headerBarLeftTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears every field so the finished activity no longer holds its views, id or entity.
        groupAllMemberLl = null;
        groupQRcodeLl = null;
        group_QRcode_iv = null;
        groupNameTv = null;
        groupHeadImg = null;
        groupIntroduceTv = null;
        groupMemberNum = null;
        headerBarLeftTv = null;
        headerBarTvTitle = null;
        addGroupBtn = null;
        chatId = null;
        mChatEntity = null;
    }

}
