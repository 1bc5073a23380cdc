/*
 * Builds the message that asks the server to add contacts to an existing chat. Each contact's id
 * is copied into an AddMemberRequest, which is wrapped in a Request and then in a Message of type
 * AddMember_Request that carries the next request sequence from the shared SequenceContext.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;

import java.util.ArrayList;

public class AddMemberRequestTool {

    public static IcolleagueProtocol.Message buildRequestBuild(String chatId, ArrayList<ContactVo> contacts) {
        IcolleagueProtocol.AddMemberRequest.Builder addMemberRequestBulider = IcolleagueProtocol.AddMemberRequest.newBuilder();

        addMemberRequestBulider.setChatId(chatId);

        // User ids are added in list order, one per contact, and duplicates are kept. An empty
        // list sends a request with no user ids, while a null list or a null element throws here.
        for (ContactVo conversionUser :
                contacts) {
            String userId = conversionUser.getContactId();
            addMemberRequestBulider.addUserId(userId);
        }
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setAddMember(addMemberRequestBulider.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.AddMember_Request);
        int sequence = SequenceContext.getInstance().getNextRequestSequence();
        messageBuilder.setSequence(sequence);
        messageBuilder.setRequest(requestBuilder.build());
        return messageBuilder.build();
    }
}
