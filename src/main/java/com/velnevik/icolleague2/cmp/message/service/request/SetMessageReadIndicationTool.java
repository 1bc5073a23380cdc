/*
 * Builds a SetMessageRead_Indication message listing the message ids to mark as read. Unlike the
 * request builders, it sends an Indication body and sets no sequence number.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

import java.util.List;

public class SetMessageReadIndicationTool {

    public static IcolleagueProtocol.Message buildMessageReadIndicationMessage(List<String> messageIds) {
        IcolleagueProtocol.SetMessageReadIndication.Builder setMessageReadIndicationBulider = IcolleagueProtocol.SetMessageReadIndication.newBuilder();
        // addAll keeps list order and duplicates. A null list or a null id in the list throws.
        setMessageReadIndicationBulider.addAllMessageIdList(messageIds);

        IcolleagueProtocol.Indication.Builder indicationBuilder = IcolleagueProtocol.Indication.newBuilder();
        indicationBuilder.setSetMessageRead(setMessageReadIndicationBulider.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.SetMessageRead_Indication);
        messageBuilder.setIndication(indicationBuilder.build());
        return messageBuilder.build();
    }
}
