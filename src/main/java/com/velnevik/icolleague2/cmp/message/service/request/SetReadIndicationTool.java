/*
 * Builds a read indication for one chat. The chat id and an optional record type go into a
 * SetReadIndication, which is placed under the Message's indication part rather than a request
 * part.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;

public class SetReadIndicationTool {
    /**
     * 构建清除会话角标指示：tells the server that the chat (type SetChatingRead or
     * SetChatInterActiveRead) has been read. Indications get no sequence.
     */
    public static IcolleagueProtocol.Message buildCancelChatBadgeIndicationMessage(String chatId, IcolleagueProtocol.MessageRecord.Type type) {
        IcolleagueProtocol.SetReadIndication.Builder setReadBuilder = IcolleagueProtocol.SetReadIndication.newBuilder();
        setReadBuilder.setChatId(chatId);
        // A null type leaves the field unset, because the protobuf setter would throw on null; the
        // message then carries only the chat id.
        if (type != null) {
            setReadBuilder.setType(type);
        }
        IcolleagueProtocol.Indication.Builder indicationBuilder = IcolleagueProtocol.Indication.newBuilder();
        indicationBuilder.setSetRead(setReadBuilder.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setType(IcolleagueProtocol.MSG.SetRead_Indication);
        messageBuilder.setIndication(indicationBuilder.build());
        return messageBuilder.build();
    }
}
