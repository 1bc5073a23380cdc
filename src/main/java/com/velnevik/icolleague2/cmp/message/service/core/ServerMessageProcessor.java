/*
 * Routes each received protocol message by its numeric type to the matching response or indication
 * tool, logging a timestamp for some types. After the switch, any message whose indication ring is
 * alert triggers sound and vibration according to the phone's ringer mode and the cached sound and
 * vibration settings. For type 1000 sync indications, an alert-ring meeting notice is also passed
 * to the controller from getICXiaoYuController. A null message or null type is dropped before any
 * of this.
 */
package com.velnevik.icolleague2.cmp.message.service.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;

import com.velnevik.icolleague2.cmp.message.service.response.ApplyForJoinChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.ChatInfoIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.response.ChatSayResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.ChatingMessageResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.CreateChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.GetChatMemberResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.GetChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.HandShakeIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.response.InitResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.LogoutIndicationTool;
import com.velnevik.icolleague2.cmp.message.service.response.ModifyChatResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.SearchNetResponseTool;
import com.velnevik.icolleague2.cmp.message.service.response.SynSysMessageResponseTool;
import com.velnevik.icolleague2.cmp.message.service.util.MediaPlayerUtil;
import com.velnevik.icolleague2.cmp.message.service.util.VibratorUtil;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.log.LogLevel;
import com.velnevik.icolleague2.utils.log.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 *
 * <li>消息处理辅助类：封装消息处理反馈的业务逻辑</li> <br>
 *
 */

public class ServerMessageProcessor {
	/**
	 * Holds the AudioManager from the latest getSoundMode call; it is fetched again on each call.
	 */
	private AudioManager am;

	@SuppressLint("SimpleDateFormat")
	public void process(IcolleagueProtocol.Message message) {
		if (message == null || message.getType() == null) {
			return;
		}

		// One Date is created per call, so every log line for this message shares the same time.
		Date date = new Date();   
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss:SSS");  

		// Cases match the protocol's type numbers; types not listed fall to default and still
		// reach the ring handling below.
		switch (message.getType().getNumber()) {

		case 8:  //内部响应
			LogUtil.getInstance().printICLog(LogLevel.DEBUG, "online请求响应【"+sdf.format(date)+"】");
			// Setting this flag is what lets RequestSender start polling its request queues.
			CacheUtil.getInstance().setNetWorkAvailable(true); //标记消息子系统可用
			break;
			
		case 1103: //内部指示
			LogUtil.getInstance().printICLog(LogLevel.DEBUG, "online请求响应【"+sdf.format(date)+"】");
			HandShakeIndicationTool.processHandShakeIndication(message);
			break;
			
		case 1102:	//内部指示
			LogUtil.getInstance().printICLog(LogLevel.DEBUG, "登出响应【"+sdf.format(date)+"】");
			LogoutIndicationTool.processLogoutIndication(message);
			break;
			
		// Types 6 and 46 are only logged; nothing else is done for them here.
		case 6:
			LogUtil.getInstance().printICLog(LogLevel.DEBUG, "登录响应【"+sdf.format(date)+"】");
			break;
			
		case 16:
			LogUtil.getInstance().printICLog(LogLevel.DEBUG, "init响应【"+sdf.format(date)+"】");
			InitResponseTool.processInitResponse(message);
			break;
		case 24://系统同步消息应答
			LogUtil.getInstance().printICLog(LogLevel.DEBUG, "系统同步消息响应【"+sdf.format(date)+"】");
			SynSysMessageResponseTool.processSynSysMessageResponse(message);
			break;
			
		case 4:
			ChatSayResponseTool.processChatSayResponse(message);
			break;
			
		case 12:
			GetChatResponseTool.processGetChatResponse(message);
			break;
			
		case 10:
			CreateChatResponseTool.processCreateChatResponse(message);
			break;

		case 46:

			LogUtil.getInstance().printICLog(LogLevel.DEBUG, "注册设备【"+sdf.format(date)+"】");
			break;
			
		case 36:
			SearchNetResponseTool.searchNetResponse(message);
			break;
			
		case 38:
			ApplyForJoinChatResponseTool.JoinChatResponse(message);
			break;
			
		case 42://获取群聊成员应答
			GetChatMemberResponseTool.processGetChatMemberResponse(message);
			break;
			
		case 22://修改群聊信息应答
			ModifyChatResponseTool.processModifyChatResponse(message);
			break;
			
		case 20:
			/* SAY指示必须进行处理 */
			ChatingMessageResponseTool.processChatingMessageRespons(message);
			break;
			
		case 1000:
			/* 同步消息指示必须进行处理 */
			
			List<IcolleagueProtocol.MessageRecord> list = message.getIndication().getMsg().getMessageRecordList();
			// The records are processed before the ring check, so they are handled whether or not
			// the message was received online.
			SynSysMessageResponseTool.process(list);

			// online becomes true only when the message has an indication whose ring equals alert.
			boolean online = false;
			if(message.hasIndication()){
				if(message.getIndication().getRing().getNumber() == IcolleagueProtocol.Ring.alert.getNumber()) {
					online = true;
				}else{
					online = false;
				}
			}
			//首先判断是否在线方式接收消息；其次判断是否是会议通知消息；如果是，则调用智慧会议模块回调接口方式，通知智慧会议模块处理
			if(online && list != null && list.size()>0){
				// Only the first record is examined; a type number of 1 sends it to
				// onNoticeMeetingMsg.
				IcolleagueProtocol.MessageRecord record = list.get(0);
				if(record.getType().getNumber() == 1){//会议通知消息
					onNoticeMeetingMsg(record);
				}
			}
			
			break; 
		case 1001:
			/* 群聊信息变化通知消息指示 */
			ChatInfoIndicationTool.processChatInfoIndication(message);
			break;
			
		default:
			break;
		}

		//控制声音和震动
		if(message.hasIndication()){
			// This block runs for every type, including unknown ones, because it sits after the
			// switch.
			if(message.getIndication().getRing().getNumber() == IcolleagueProtocol.Ring.alert.getNumber()){
                // Sound plays only in normal ringer mode.
                int mode = getSoundMode(ICContext.getInstance().getAndroidContext());
                //判断手机当前是什么模式
    			if(mode == AudioManager.RINGER_MODE_NORMAL){
                    // In normal mode, sound and vibration each follow their cached setting, and
                    // only the string "1" turns one on; in vibrate and silent mode, only vibration
                    // can happen.
                    if(CacheUtil.getInstance().getSound().equals("1")){
                        MediaPlayerUtil.playNotifyVoice(ICContext.getInstance().getAndroidContext()); //播放声音
                    }
                    if(CacheUtil.getInstance().getVibration().equals("1")){
                        VibratorUtil.vibratorShark(ICContext.getInstance().getAndroidContext()); //震动
                    }
                }else if(mode == AudioManager.RINGER_MODE_VIBRATE){
                    if(CacheUtil.getInstance().getVibration().equals("1")){
                        VibratorUtil.vibratorShark(ICContext.getInstance().getAndroidContext()); //震动
                    }
                }else if(mode == AudioManager.RINGER_MODE_SILENT){
                    if(CacheUtil.getInstance().getVibration().equals("1")){
                    	VibratorUtil.vibratorShark(ICContext.getInstance().getAndroidContext()); //震动
                    }
                }
			}


		}
	}

    /**
     * Reads the current ringer mode from the audio system service of the given context; the result
     * is compared with the RINGER_MODE constants above.
     */
    private int getSoundMode(Context context){
        am=(AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int tmpIndex = am.getRingerMode();
        return tmpIndex;
    }




	/**
	 * 通知会议消息交由智慧会议模块处理
	 * @param record
	 */
	private static void onNoticeMeetingMsg(IcolleagueProtocol.MessageRecord record){
		// Any failure, such as content that is not JSON or has no "type" key, is caught and
		// printed, so a bad notice never stops process.
		try{
			if(record.hasAttachment()){
				if(record.getAttachment().getAttachmentType().equals(IcolleagueProtocol.AttachmmentType.RICHTEXT)){
					String content = record.getAttachment().getContent();
					String type = new JSONObject(content).getString("type");
					// The controller is called only for rich-text attachments whose JSON "type" is
					// exactly "xiaoyu", and only when a controller is registered; it receives the
					// raw attachment content.
					if("xiaoyu".equals(type) && ICContext.getInstance().getICXiaoYuController() != null){
						ICContext.getInstance().getICXiaoYuController().onShowMeetingNoticeDialog(ICContext.getInstance().getAndroidContext(),content);
					}
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}


}
