/*
 * Builds the CreateChat_Request message for a new chat of type Colleague. The title, search
 * setting, pin flag, description, temp id and initial member ids go into a CreateChatRequest,
 * which is wrapped in a Request and a Message with the next shared request sequence.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.List;

public class CreateGroupChatRequestTool {
    public static IcolleagueProtocol.Message buildCreateGroupChatRequestMessage(String groupName, int searchable, boolean isTop, String desc, String tempId, List<ContactVo> contacts){
        IcolleagueProtocol.CreateChatRequest.Builder createChatRequestBuilder = IcolleagueProtocol.CreateChatRequest.newBuilder();
        createChatRequestBuilder.setTitle(groupName);
        // searchable must be a number defined in Chat.Searchable. For an unknown number, valueOf
        // returns null and the setter then throws.
        createChatRequestBuilder.setSearchable(IcolleagueProtocol.Chat.Searchable.valueOf(searchable));
        createChatRequestBuilder.setIsTop(isTop);
        createChatRequestBuilder.setDesc(desc);
        createChatRequestBuilder.setTempId(tempId);
        // A null or empty list creates the chat with no listed users. Null contacts and contacts
        // with empty ids are skipped, so a list of three where one id is empty adds two users.
        if (contacts != null && !contacts.isEmpty()){
            for (int i = 0; i<contacts.size();i++){
                if (contacts.get(i) != null && !TextUtils.isEmpty(contacts.get(i).getContactId())){
                    createChatRequestBuilder.addUser(contacts.get(i).getContactId());
                }
            }
        }
        // The chat type is always Colleague and cannot be chosen by the caller.
        createChatRequestBuilder.setChatType(IcolleagueProtocol.ChatType.Colleague);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setCreateChat(createChatRequestBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.CreateChat_Request);
        messageBuilder.setSequence(SequenceContext.getInstance().getNextRequestSequence());
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
