/*
 * Runs in the background after a temporary chat is bound to its real chat id. It moves the chat
 * room and the stored messages from the temporary id to the real id. Then it sends each message
 * that was stored under the temporary id again, this time addressed to the real chat. The params
 * passed to execute are ignored, and the result is always true.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.os.AsyncTask;

import com.velnevik.icolleague2.cmp.message.service.request.ChatSayRequestTool;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.ChatDBUtil;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.cmp.message.MimeType;

import java.util.ArrayList;

/**
 * @Title: 延迟处理消息
 */
public class DelayMessagesProcessTask extends AsyncTask<String, Integer, Boolean> {
    /**
     * Id under which the chat room and its messages were stored before the real id was known.
     */
    private String tempChatId;
    private String chatId;

    public DelayMessagesProcessTask(String tempChatId, String chatId) {
        this.tempChatId = tempChatId;
        this.chatId = chatId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // The chat room record is re-keyed before the messages are, so both end up under the same
        // real id.
        ChatDBUtil.getInstance().updateChatRoom(tempChatId, chatId);
        // The messages are read under tempChatId before the next step moves them to chatId, so
        // this list still holds what was stored under the temporary id.
        ArrayList<MessageUiVo> messageUiList = MessageDBUtil.getInstance().
                queryMessagesByChatId(tempChatId);
        //更新所有临时群消息到关联的真实群消息
        MessageDBUtil.getInstance().updateMessage(chatId, tempChatId);
        // A null or empty list skips sending, but the database updates above have already run.
        if (messageUiList != null && !messageUiList.isEmpty()) {
            for (MessageUiVo messageUiVo : messageUiList) {

                IcolleagueProtocol.Message message = null;
                MimeType mimeType = messageUiVo.getMimeType();
                // Text messages are rebuilt from their content. Any other mime type is rebuilt as
                // an attachment message from its attach id and content. Both keep the original
                // message id and use the real chatId.
                if (mimeType.equals(MimeType.TEXT)) {
                    message = ChatSayRequestTool.buildRequestMessage(messageUiVo.getContent(),
                            messageUiVo.getMessageId(), chatId, null);
                } else {
                    String attachId = messageUiVo.getAttachId();
                    message = ChatSayRequestTool.buildAttachRequestMessage(chatId, messageUiVo.getMessageId(),
                            attachId, messageUiVo.getContent());
                }
                // Each resend goes to the priority queue, so it is queued ahead of normal-queue
                // traffic and registered with the timeout checker if it carries a request.
                IColleagueClient.getInstance().sendMessage(message, QueueType.FIRST);
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

    }

}
