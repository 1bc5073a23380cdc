package com.velnevik.icolleague2.cmp.mycontacts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.cmp.mycontacts.adapter.ContactListAdapter;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.cmp.message.IMessageController;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发 / 搜索: picks one target, a colleague or one of the user's groups (and, when searching
 * with "Mode" 38, discussions too), and returns it with RESULT_OK as "CHATID" (the user id for
 * a colleague, the chat id for a room) and "CHATTYPE" (ChatType value: 1, 3 or 4). The extras
 * "attachId" and "content" that the forwarding screens pass in are handed back unchanged.
 */
public class ContactTargetActivity extends BaseContactListActivity {

    /** 讨论组/个人搜索 */
    public static final int MODE_SEARCH = 38;

    private boolean isSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycontacts_activity_list);
        isSearch = getIntent().getIntExtra("Mode", 0) == MODE_SEARCH;
        setUpList(null);
        setTitle(getString(isSearch ? R.string.mycontacts_title_search : R.string.mycontacts_title_transmit));
        showBackButton();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContactListAdapter.Row row = adapter.getItem(position);
                Intent data = new Intent();
                data.putExtra("CHATID", row.id);
                data.putExtra("CHATTYPE", row.chatType);
                data.putExtra("attachId", getIntent().getStringExtra("attachId"));
                data.putExtra("content", getIntent().getStringExtra("content"));
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        if (isSearch) {
            searchEt.requestFocus();
        }
        loadAll();
    }

    /**
     * The rooms still show when the colleagues could not be fetched.
     */
    @Override
    protected void onLoadFail(String keyword) {
        if (isFinishing()) {
            return;
        }
        showRows(keyword, null);
        DialogUtil.showToast(this, getString(R.string.base_toast_request_fail));
    }

    /**
     * Rooms first (groups, then discussions when searching), from the local chat store, matched by
     * title when a keyword is given; then the colleagues.
     */
    @Override
    protected void showRows(String keyword, List<ContactVo> contacts) {
        if (isFinishing()) {
            return;
        }
        emptyTv.setText(R.string.mycontacts_label_empty);
        List<ContactListAdapter.Row> rows = new ArrayList<ContactListAdapter.Row>();
        addRooms(rows, ChatType.COLLEAGUE, keyword, getString(R.string.mycontacts_label_group));
        if (isSearch) {
            addRooms(rows, ChatType.DISCUSS, keyword, getString(R.string.mycontacts_label_discuss));
        }
        if (contacts != null) {
            for (ContactVo vo : contacts) {
                rows.add(toRow(vo));
            }
        }
        adapter.setData(rows);
    }

    private void addRooms(List<ContactListAdapter.Row> rows, ChatType chatType, String keyword, String label) {
        IMessageController controller = ICContext.getInstance().getMessageController();
        if (controller == null) {
            return;
        }
        try {
            ArrayList<ChatRoomVo> rooms = TextUtils.isEmpty(keyword)
                    ? controller.getChatListByType(chatType.getVlaue())
                    : controller.likeQueryByType(chatType.getVlaue(), keyword);
            if (rooms == null) {
                return;
            }
            for (ChatRoomVo room : rooms) {
                if (TextUtils.isEmpty(room.getChatId())) {
                    continue;
                }
                ContactListAdapter.Row row = new ContactListAdapter.Row();
                row.id = room.getChatId();
                row.name = room.getTitle();
                row.subTitle = label;
                row.chatType = chatType.getVlaue();
                rows.add(row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
