/*
 * Builds the SynSysMessage_Request that sends the cached token and a last-action time. The time
 * starts as the server time cached for the current user. When a token is cached, the time is
 * raised to the newest system message time in the local database, and also to the controller's
 * last message time if a controller exists, so the largest of these is sent.
 */
package com.velnevik.icolleague2.cmp.message.service.request;

import android.text.TextUtils;

import com.velnevik.icolleague2.cmp.message.service.core.SequenceContext;
import com.velnevik.icolleague2.cmp.message.service.sqlite3.MessageDBUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;

public class SynSysMessageRequestTool {
    public static IcolleagueProtocol.Message bulidSynSysMessageRequest (){
        String token = CacheUtil.getInstance().getToken();

        long time = 0;

        IcolleagueProtocol.Message   msg = null;
        //先取缓存的服务器同步时间
        if (time == 0){
            // The cache key is the user id followed by "synSysMessageResponse_serviceTime", so
            // each user keeps a separate value. An unparsable value is ignored and leaves time at
            // 0.
            String serviceTime = CacheUtil.getInstance().getAppData(CacheUtil.getInstance().getUserId() + "synSysMessageResponse_serviceTime");
            if (!TextUtils.isEmpty(serviceTime)){
                try {
                    time = Long.parseLong(serviceTime);
                }catch (Exception e){

                }

            }
        }


        // Without a token, neither local time is read, and the cached server time, or 0, is sent.
        if (!TextUtils.isEmpty(token)){
            //优先取系统消息最新时间
            long sysTime =   0;
            // Each comparison only raises time. For example, a cached 1000, a newest system
            // message at 1500 and a controller time of 1200 send 1500.
            sysTime = MessageDBUtil.getInstance().querySysMsgLastTime();
            if (time < sysTime){
              time = sysTime;
            }

            //对比最新的消息同步时间戳取时间长的那条
            if (ICContext.getInstance().getWCController() != null){
                long messageLastTime =  ICContext.getInstance().getWCController().queryLastMessageTime();
                if (messageLastTime > time){
                    time = messageLastTime;
                }
            }
        }



        IcolleagueProtocol.SynSysMessageRequest.Builder  synSysMessRequestBulider = IcolleagueProtocol.SynSysMessageRequest.newBuilder();
        // The token is set even when it is empty, so the check above only decides which times are
        // compared.
        synSysMessRequestBulider.setToken(token);
        synSysMessRequestBulider.setLastAction(time);
        IcolleagueProtocol.Request.Builder requestBuilder = IcolleagueProtocol.Request.newBuilder();
        requestBuilder.setSynSysMessage(synSysMessRequestBulider.build());

        IcolleagueProtocol.Message.Builder messageBuilder = IcolleagueProtocol.Message.newBuilder();
        messageBuilder.setRequest(requestBuilder.build());
        int sequence = SequenceContext.getInstance().getNextRequestSequence();
        messageBuilder.setSequence(sequence);
        messageBuilder.setType(IcolleagueProtocol.MSG.SynSysMessage_Request);

        msg = messageBuilder.build();
        return msg;
    }
}
