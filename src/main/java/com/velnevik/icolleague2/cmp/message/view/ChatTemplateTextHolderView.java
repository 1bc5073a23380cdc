/*
 * Shows one text template message: an HTML title, an optional time line, and a column of label and
 * value rows with per-row alignment and value color. The caller passes the message and the
 * previous send time through setmMessageUiVo and then calls refresh. Refresh parses the content
 * with Gson, rebuilds the rows through getItemView and wires the detail view to open the template
 * url. The quick action popup sends a delete request for this message. Collection requests report
 * back through success and fail, which close the progress dialog on the UI thread.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.cmp.message.service.bean.TemplateTextBean;
import com.velnevik.icolleague2.cmp.message.service.bean.TemplateTextItemBean;
import com.velnevik.icolleague2.cmp.message.service.core.NetWork;
import com.velnevik.icolleague2.cmp.message.service.request.DeleteMessageRequestTool;
import com.velnevik.icolleague2.cmp.message.service.util.TimeUtil;
import com.velnevik.icolleague2.cmp.message.service.vo.MessageUiVo;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.netty.protocol.IcolleagueProtocol;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionItem;
import com.velnevik.icolleague2.view.QuickAction;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 文本模版样式
 */
public class ChatTemplateTextHolderView implements NetWorkCallback{
    protected Context mContext;
    private TextView dateTv,titleTv, timeTv;
    private TextView detailTv;
    /**
     * Holds the rows built in refresh. It is emptied before each rebuild, so rows never accumulate
     * across bindings.
     */
    private LinearLayout contentLayout;
    /**
     * Send time of the previous message in milliseconds. Refresh compares against it to decide
     * whether the date header shows.
     */
    protected long mPreMessageTime;

    private MessageUiVo mMessageUiVo;

    /**
     * Only looks up views; the content is filled in by refresh.
     */
    public ChatTemplateTextHolderView(Context cxt, View itemView){
        mContext = cxt;
        dateTv = itemView.findViewById(R.id.datetime);
        titleTv = itemView.findViewById(R.id.title_tv);
        timeTv = itemView.findViewById(R.id.time_tv);
        detailTv = itemView.findViewById(R.id.detail_tv);
        contentLayout = itemView.findViewById(R.id.content_layout);

    }

    /**
     * Stores the message and the previous send time; refresh must be called afterwards to draw
     * them.
     */
    public void setmMessageUiVo(MessageUiVo messageUiVo, long mPreMessageTime, String publicNumberId) {
        this.mMessageUiVo = messageUiVo;
        this.mPreMessageTime = mPreMessageTime;

    }

    public void refresh() {
        if(mMessageUiVo != null){
            dateTv.setText(TimeUtil.getChatTime(mMessageUiVo.getSendTime()));
            // The header shows only when more than 300000 ms (five minutes) passed since the
            // previous message; for example, a 299999 ms gap hides it.
            boolean isShowDate = mMessageUiVo.getSendTime() - mPreMessageTime > 5 * 60 * 1000;
            dateTv.setVisibility(isShowDate ? View.VISIBLE : View.GONE);

            try {
                TemplateTextBean bean = new Gson().fromJson(mMessageUiVo.getContent(), TemplateTextBean.class);
                // A null bean or null data throws here. The catch at the end then clears the
                // title, time, rows and click listener, so no earlier content remains.
                titleTv.setText(Html.fromHtml(bean.data.title));
                // The listener captures the bean parsed in this refresh, so a click opens that
                // message's url. Without a url or an app store controller the click does nothing,
                // and exceptions from building or starting the intent are dropped.
                detailTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try{
                            Intent intent = null;
                            if ( !TextUtils.isEmpty(bean.data.url)&&ICContext.getInstance().getAppStoreController() != null) {
                                intent = ICContext.getInstance().getAppStoreController().getEmmWebViewPluginIntent(mContext, bean.data.url,bean.data.title);
                                mContext.startActivity(intent);
                            }
                        }catch (Exception e){
                        }
                    }
                });
                // The sendTime is rendered as HTML when present, and the line is hidden when it is
                // empty or null.
                if(TextUtils.isEmpty(bean.data.sendTime)){
                    timeTv.setVisibility(View.GONE);
                }else{
                    timeTv.setText(Html.fromHtml(bean.data.sendTime));
                    timeTv.setVisibility(View.VISIBLE);
                }

                List<TemplateTextItemBean> dataList = bean.data.data;
                // Old rows are removed first, so a refresh with a null row list leaves no rows.
                contentLayout.removeAllViews();
                if(dataList != null){
                    for(int j = 0; j< dataList.size(); j ++){
                        View view = getItemView(dataList.get(j));
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                        // An align of 1, 2 or 3 maps to left, centre or right; any other value
                        // leaves the params' gravity unset.
                        switch (dataList.get(j).align){
                            case 1:layoutParams.gravity =  Gravity.LEFT; break;
                            case 2:layoutParams.gravity =  Gravity.CENTER_HORIZONTAL;  break;
                            case 3:layoutParams.gravity =  Gravity.RIGHT;  break;
                        }

                        contentLayout.addView(view, layoutParams);
                    }
                }

            } catch (Exception e){
                e.printStackTrace();
                titleTv.setText("");
                timeTv.setVisibility(View.GONE);
                contentLayout.removeAllViews();
                detailTv.setOnClickListener(null);
            }
        }
    }

    /**
     * Inflates a fresh row with no parent, so the caller supplies layout params when adding it.
     * The label and the value are each hidden when empty and rendered as HTML otherwise. A null
     * item returns the row as inflated.
     */
    private View getItemView(TemplateTextItemBean item){
        View view = LayoutInflater.from(mContext).inflate(R.layout.message_chat_template_text_content_item,null);
        TextView nameTv = view.findViewById(R.id.lable_tv);
        TextView valueTv = view.findViewById(R.id.value_tv);
        if(item != null){
            if(!TextUtils.isEmpty(item.fn)){
                nameTv.setText(Html.fromHtml(item.fn));
                nameTv.setVisibility(View.VISIBLE);
            }else{
                nameTv.setVisibility(View.GONE);
            }
            if(!TextUtils.isEmpty(item.fv)){
                valueTv.setText(Html.fromHtml(item.fv));
                valueTv.setVisibility(View.VISIBLE);
                try{
                    // Color.parseColor throws on a string it cannot read; the catch then keeps the
                    // value's current color.
                    if(!TextUtils.isEmpty(item.fc)){
                        valueTv.setTextColor(Color.parseColor(item.fc));
                    }
                }catch (Exception e){
                }
            }else{
                valueTv.setVisibility(View.GONE);
            }
        }
        return view;
    }


    /**
     * Shows a horizontal popup with a single delete entry, id 1. Choosing it builds a delete
     * request for this message's id in its chat and sends it through sendMessageOperate.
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
        // When offline, only a toast appears; no progress dialog is shown and no request is sent.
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
            // Text and expand use the message content; voice, image, vedio and file use the
            // attachment id; anything else uses an empty string.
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

            // The request carries the subtype, a message label, the chosen payload, the sender, a
            // module name built from the package name and a fixed source label. This object
            // receives the result.
            AddCollectionRequest request = new AddCollectionRequest(SUBTYPE, mContext.getString(R.string.message_label_message),
                    content, mMessageUiVo.getSenderId(), mMessageUiVo.getSenderName(), mContext.getPackageName() + ".message","公众号");
            com.velnevik.icolleague2.utils.net.NetWork.getInstance().sendRequest(request, this);
        } else {
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Posting to the UI thread needs mContext to be an Activity. The toast shows the response's
     * message field, falling back to the default success text when it is empty. Invalid JSON or a
     * missing field shows the failure toast, and the progress dialog closes either way.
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
     * Every failure code gets the same failure toast and closes the progress dialog on the UI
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
