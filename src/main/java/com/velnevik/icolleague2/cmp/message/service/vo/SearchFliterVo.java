/*
 * Keeps four flags that choose which chat categories a message search covers: group, discussion,
 * private and public. From these it builds an SQL selection fragment with matching bind arguments,
 * a list of group headers and the child rows for each group. toSelection and toSelectionArg emit
 * one placeholder and one argument for each set flag, both in the order group, discussion,
 * private, public, so they must be used together. getChildList groups matched messages by chat id,
 * looks each chat up through ChatDBUtil and turns every chat into one summary row.
 */
package com.velnevik.icolleague2.cmp.message.service.vo;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.entity.ChatEntityType;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFliterVo {

    private boolean searchGroup;
    private boolean searchDiscuss;
    private boolean searchPrivate;
    private boolean searchPublic;
    /**
     * Used as the header label for the public category, so setBusinessTitle must be called before
     * getGroupList for that header to have a name.
     */
    private String businessTitle = "";

    public SearchFliterVo(boolean searchGroup, boolean searchDiscuss, boolean searchPrivate, boolean searchPublic) {
        this.searchGroup = searchGroup;
        this.searchDiscuss = searchDiscuss;
        this.searchPrivate = searchPrivate;
        this.searchPublic = searchPublic;
    }

    public void setBusinessTitle(String title) {
        businessTitle = title;
    }

    public boolean isSearchGroup() {
        return searchGroup;
    }

    public boolean isSearchDiscuss() {
        return searchDiscuss;
    }

    public boolean isSearchPrivate() {
        return searchPrivate;
    }

    public boolean isSearchPublic() {
        return searchPublic;
    }

    public String toSelection() {
        StringBuilder builder = new StringBuilder();
        // The leading " and (" appends to an existing WHERE clause; with the group and private
        // flags set the result is " and ( chat_type in (?,?))".
        builder.append(" and (");
        builder.append(" chat_type in (");
        StringBuilder type = new StringBuilder();
        if (searchGroup) {
            type.append("?,");
        }
        if (searchDiscuss) {
            type.append("?,");
        }
        if (searchPrivate) {
            type.append("?,");
        }
        if (searchPublic) {
            type.append("?,");
        }
        String s = type.toString();
        // At least one flag must be true: with none set, lastIndexOf returns -1 and substring(0,
        // -1) throws StringIndexOutOfBoundsException.
        int i = s.lastIndexOf(",");
        String substring = s.substring(0, i);

        builder.append(substring);
        builder.append("))");

        return builder.toString();
    }

    public ArrayList<String> toSelectionArg() {
        ArrayList<String> arrayList = new ArrayList<>();
        if (searchGroup) {
            // The group flag maps to COLLEAGUE and the public flag to SUBSCRIBE; values go in as
            // strings, in the same order as the placeholders.
            arrayList.add(String.valueOf(ChatEntityType.COLLEAGUE.getValue()));
        }
        if (searchDiscuss) {
            arrayList.add(String.valueOf(ChatEntityType.DISCUSS.getValue()));
        }
        if (searchPrivate) {
            arrayList.add(String.valueOf(ChatEntityType.PRIVATE.getValue()));
        }
        if (searchPublic) {
            arrayList.add(String.valueOf(ChatEntityType.SUBSCRIBE.getValue()));
        }
        return arrayList;
    }

    public ArrayList<SearchListGroupUiVo> getGroupList() {
        ArrayList<SearchListGroupUiVo> groupArray = new ArrayList<>();
        if (searchGroup) {
            groupArray.add(new SearchListGroupUiVo("同事群", ChatEntityType.COLLEAGUE));
        }
        if (searchDiscuss) {
            groupArray.add(new SearchListGroupUiVo("讨论组", ChatEntityType.DISCUSS));
        }
        if (searchPrivate) {
            groupArray.add(new SearchListGroupUiVo("私聊", ChatEntityType.PRIVATE));
        }
        if (searchPublic) {
            groupArray.add(new SearchListGroupUiVo(businessTitle, ChatEntityType.SUBSCRIBE));
        }
        return groupArray;
    }

    public HashMap<Integer, ArrayList<SearchListItemUiVo>> getChildList(ArrayList<MessageUiVo> messageUiVos) {
        getGroupList();
        HashMap<Integer, ArrayList<SearchListItemUiVo>> childArray = new HashMap<>();
        ArrayList<SearchListItemUiVo> searchListItemUiVos = new ArrayList<>();
        HashMap<String, ArrayList<SearchListItemUiVo>> hashMap = new HashMap<>();
        // First pass buckets one item per message under its chat id; these items matter only for
        // their count per chat.
        for (MessageUiVo vo : messageUiVos) {
            SearchListItemUiVo searchListItemUiVo = new SearchListItemUiVo("", vo.getTitle(), vo.getChatType().getVlaue(), vo.getContent());
            searchListItemUiVo.setMessageId(vo.getMessageId());
            if (hashMap.get(vo.getChatId()) == null) {
                ArrayList<SearchListItemUiVo> msgIdVos = new ArrayList<>();
                msgIdVos.add(searchListItemUiVo);
                hashMap.put(vo.getChatId(), msgIdVos);
            } else {
                ArrayList<SearchListItemUiVo> chatidVos = hashMap.get(vo.getChatId());
                chatidVos.add(searchListItemUiVo);
                hashMap.put(vo.getChatId(), chatidVos);
            }
        }
        // HashMap iteration order is unspecified, so summary rows do not follow the input order.
        // Three messages in one chat give the content "【3】条相关聊天记录".
        for (String chatId : hashMap.keySet()) {
            String content = "【" + hashMap.get(chatId).size() + "】条相关聊天记录";
            // The "sys_message" chat id needs no database lookup and becomes a fixed
            // system-message row of type SYS.
            if (TextUtils.equals(chatId, "sys_message")) {
                searchListItemUiVos.add(new SearchListItemUiVo("", "系统消息", ChatType.SYS.getVlaue(), content));
            } else {
                ChatRoomVo chatRoomVo = ChatDBUtil.getInstance().queryChatRoomById(chatId);
                // A chat missing from the database, or without a chat type, is skipped, so its
                // matched messages appear nowhere in the result.
                if (chatRoomVo == null) {
                    continue;
                }
                if (chatRoomVo.getChatType() == null) {
                    continue;
                }
                SearchListItemUiVo searchListItemUiVo = new SearchListItemUiVo("", chatRoomVo.getTitle(), chatRoomVo.getChatType().getVlaue(), content);
                searchListItemUiVo.setChatId(chatRoomVo.getChatId());
                searchListItemUiVo.setChatRoomVo(chatRoomVo);
                searchListItemUiVos.add(searchListItemUiVo);
            }
        }

        // Last pass groups the summary rows by each row's getParent() value, which becomes the map
        // key.
        for (SearchListItemUiVo vo : searchListItemUiVos) {
            if (childArray.get(vo.getParent()) == null) {
                ArrayList<SearchListItemUiVo> msgIdVos = new ArrayList<>();
                msgIdVos.add(vo);
                childArray.put(vo.getParent(), msgIdVos);
            } else {
                ArrayList<SearchListItemUiVo> chatidVos = childArray.get(vo.getParent());
                chatidVos.add(vo);
                childArray.put(vo.getParent(), chatidVos);
            }
        }
        // No messages, or none whose chat resolves, gives an empty map.
        return childArray;
    }
}
