/*
 * Shows one public-account message whose content holds a list of entries, each with a url and a
 * title, and offers a delete action on it. The caller first passes the message and the previous
 * message's send time through setmMessageUiVo, then calls refresh. Refresh shows or hides the date
 * header, parses the content with Gson and refills the list the adapter displays. Tapping an entry
 * opens its url in a web view intent, and a long press opens a popup whose delete item sends a
 * delete request. Collection requests report back through success and fail, which close the
 * progress dialog on the UI thread.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.adapter.BusinessNumContentAdapter;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.DeleteMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountBean;
import com.velnevik.icolleague2.message.httpservice.bean.MessagePublicAccountConent;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.CustomListView;
import com.velnevik.icolleague2.view.QuickAction;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 单图/多图item样式
 */
public class ChatTemplateImageHolderView implements NetWorkCallback{
    protected Context mContext;
    private TextView date;
    private CustomListView mListView;

    /**
     * This is the same list instance the adapter was built with, so it is changed in place here;
     * assigning a new list would leave the adapter showing the old one.
     */
    protected List<MessagePublicAccountBean> mDatas;
    protected BusinessNumContentAdapter mAdapter;
    /**
     * Send time of the message shown above this one, in milliseconds like getSendTime. Refresh
     * compares against it to decide whether the date header appears.
     */
    protected long mPreMessageTime;
    protected String publicNumberId;
    private MessageUiVo mMessageUiVo;

    /**
     * Attaches an adapter backed by mDatas once, so later data changes only need
     * notifyDataSetChanged.
     */
    public ChatTemplateImageHolderView(Context cxt, View itemView){
        mContext = cxt;
        date = (TextView) itemView.findViewById(R.id.datetime);
        mListView = (CustomListView) itemView.findViewById(R.id.listView);

        mDatas = new ArrayList<>();
        mAdapter = new BusinessNumContentAdapter(mContext,mDatas);
        mListView.setAdapter(mAdapter);
    }


    /**
     * A null or empty list empties the view rather than keeping the old entries, and the adapter
     * redraws in either case.
     */
    public void setPublicAccountData(List<MessagePublicAccountBean> list){
        mDatas.clear();
        if(list != null && list.size()> 0){
            mDatas.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Stores the binding state only. Nothing is drawn until refresh runs, and refresh does nothing
     * while the message is null.
     */
    public void setmMessageUiVo(MessageUiVo messageUiVo, long mPreMessageTime, String publicNumberId) {
        this.mMessageUiVo = messageUiVo;
        this.mPreMessageTime = mPreMessageTime;
        this.publicNumberId = publicNumberId;
    }

    public void refresh() {
        if(mMessageUiVo != null){
            date.setText(TimeUtil.getChatTime(mMessageUiVo.getSendTime()));
            // Shown only when more than 300000 ms (five minutes) passed since the previous
            // message: a 350000 ms gap shows it, but exactly 300000 ms hides it.
            boolean isShowDate = mMessageUiVo.getSendTime() - mPreMessageTime > 5 * 60 * 1000;
            date.setVisibility(isShowDate ? View.VISIBLE : View.GONE);

            try {
                // When the content is malformed, Gson throws and the catch only logs it, so mDatas
                // stays as it was.
                MessagePublicAccountConent bean = new Gson().fromJson(mMessageUiVo.getContent(), MessagePublicAccountConent.class);
                mAdapter.setSendTime(mMessageUiVo.getSendTime());
                if(bean != null){
                    setPublicAccountData(bean.data);
                }
            } catch (Exception e){
                e.printStackTrace();
            }

            // Listeners are replaced on each refresh and read mDatas by position at click time, so
            // they follow the latest data.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(ICContext.getInstance().getAppStoreController() != null){
                        try{
                            String url = mDatas.get(position).url;
                            if(!TextUtils.isEmpty(mDatas.get(position).url) && !url.startsWith("http")){
                                url  = "https://"+url;
                            }
                            Intent intent = null;
                            if (ICContext.getInstance().getAppStoreController() != null) {
                                // Any exception while building or starting the intent is logged,
                                // and the tap is ignored.
                                intent = ICContext.getInstance().getAppStoreController().getEmmWebViewPluginIntent(mContext, url,mDatas.get(position).title);
                                mContext.startActivity(intent);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                }
            });
            mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // The expand subtype would make collected send the message content.
                    showChildQuickActionBar(view, "expand");
                    // Returning true consumes the long press, so no item click follows it.
                    return true;
                }
            });
        }
    }


    /**
     * Builds a horizontal popup with one delete entry, id 1. Choosing it wraps this message's id
     * in a one-element list, builds a delete request for its chat and sends it.
     */
    public void showChildQuickActionBar(View v, final String SUBTYPE) {
        QuickAction qa = new QuickAction(mContext, QuickAction.HORIZONTAL);
        qa.addActionItem(new ActionItem("1", mContext.getString(R.string.base_menu_bottom_delete)));
        qa.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, String actionId) {
                switch (actionId) {
                    case "1":
                        List<String> list = new ArrayList<>();
                        list.add(mMessageUiVo.getMessageId());
                        IcolleagueProtocol.Message message
                                = DeleteMessageRequestTool.buildDeleteMessageRequestMessage(mMessageUiVo.getChatId(), list);
                        sendMessageOperate(message);
                        break;
                    case "3":
                        collected(SUBTYPE);
                        break;
                    default:
                        break;
                }
            }
        });

        qa.show(v);
    }

    /**
     * 发送消息操作
     *
     * @param message
     */
    private void sendMessageOperate(IcolleagueProtocol.Message message) {
        // The progress dialog appears only when a request is actually sent. When offline, a toast
        // asks the user to check the network.
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            NetWork.getInstance().sendMessage(message);
        } else {
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 收藏
     */
    private void collected(String SUBTYPE) {
        if (NetWorkUtil.isNetworkConnected(mContext)) {
            DialogUtil.getInstance().showProgressDialog(mContext);
            String content = "";
            // Text and expand send the message content; voice, image, vedio and file send the
            // attachment id; any other subtype sends an empty string.
            switch (SUBTYPE) {
                case "text":
                case "expand":
                    content = mMessageUiVo.getContent();
                    break;
                case "voice":
                case "image":
                case "vedio":
                case "file":
                    content = mMessageUiVo.getAttachId();
                    break;
                default:
                    break;
            }

            AddCollectionRequest request = new AddCollectionRequest(SUBTYPE, mContext.getString(R.string.message_label_message),
                    content, mMessageUiVo.getSenderId(), mMessageUiVo.getSenderName(), mContext.getPackageName() + ".message","公众号");
            // Passing this as the callback lets success or fail below close the dialog opened
            // above.
            com.velnevik.icolleague2.utils.net.NetWork.getInstance().sendRequest(request, this);
        } else {
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * UI work is posted with runOnUiThread, which requires mContext to be an Activity. The toast
     * shows the response's message field, or the default success text when it is empty. Invalid
     * JSON or a missing field shows the failure toast instead, and the dialog closes in every
     * case.
     */
    @Override
    public void success(String responseString, Response response, Object... object) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject jo = new JSONObject(responseString);
                        String message = jo.getString("message");
                        if (TextUtils.isEmpty(message)) {
                            message = mContext.getString(R.string.base_toast_collected_success);
                        }
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                    }
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        }
    }

    /**
     * Every failure code shows the same failure toast and closes the progress dialog on the UI
     * thread.
     */
    @Override
    public void fail(int code, String message, Object... object) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        }
    }



}
