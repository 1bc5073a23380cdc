/*
 * Shows a popup list of share actions under an anchor view, half the screen wide, and acts on the
 * tapped item using the content map given to setMapContent. Each tap first reads the "url" entry,
 * and without it the popup only closes. Clipboard copy, colleague share and WC share run at once
 * and then close the popup. Collecting sends an AddCollectionRequest, and this object, as the
 * NetWorkCallback, later gets the reply and posts the result to the UI thread. The context must be
 * an Activity, because the width, the colleague share intent and both callbacks cast it.
 */
package com.velnevik.icolleague2.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.velnevik.icolleague2.BaseMoreItemOperate;
import com.velnevik.icolleague2.adapter.BaseMoreMenuItemAdapter;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.ClipboardManagerUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.message.ChatRoomVo;
import com.velnevik.icolleague2.utils.cmp.message.ChatType;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.net.AddCollectionRequest;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * Description: 基础更多菜单，包括分享给同事、分享、收藏和复制链接
 */
public class BaseMoreMenuPopuwindow implements NetWorkCallback{

    private PopupWindow mPopupWindow;
    private LayoutInflater mInflater;
    private Context mContext;
    private BaseMoreMenuItemAdapter mAdapter;
    private BaseMoreItemOperate mBaseMoreItemOperate;
    private ListView mListView;
    private ArrayList<MoreMenuItemBean> mDatas;
    /**
     * Share fields keyed by "url", "imgUrl", "title", "content", "from", "originatorId" and
     * "type". It is never null, so the click handler can read it before anything is set, and a
     * missing key just yields null.
     */
    private Map<String, String> mapContent = new HashMap<String, String>();

    /**
     * A null map is replaced by an empty one, so later lookups return null per key instead of
     * throwing.
     */
    public void setMapContent(Map<String, String> mapContent) {
        if (mapContent==null){
            this.mapContent = new HashMap<String, String>();
        }else{
            this.mapContent = mapContent;
        }
    }

    public BaseMoreMenuPopuwindow(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // mAdapter is still null here, so only the list is stored; initPopuwindow then builds the
        // adapter from it.
        setmDatas(null);
        initPopuwindow();
    }
    
    public BaseMoreMenuPopuwindow(Context context, ArrayList<MoreMenuItemBean> datas){
        mContext = context;
        mInflater = LayoutInflater.from(context);
        setmDatas(datas);
        initPopuwindow();
    }
    
    public void setBaseMoreItemOperate(BaseMoreItemOperate baseMoreItemOperate){
        mBaseMoreItemOperate = baseMoreItemOperate;
    }
    
    /**
     * Null becomes an empty list. Once the popup exists, a fresh adapter is built and attached so
     * the ListView shows the new list.
     */
    public void setmDatas(ArrayList<MoreMenuItemBean> datas){
        if(datas == null){
            mDatas = new ArrayList<MoreMenuItemBean>();
        }else{
            mDatas = datas;
        }
        // Null only during construction, before initPopuwindow has created mListView and the
        // adapter.
        if(mAdapter != null){
            mAdapter = new BaseMoreMenuItemAdapter(mContext, mDatas);
            mListView.setAdapter(mAdapter);
        }
    }
    
    public void initPopuwindow(){
        View view = mInflater.inflate(R.layout.popuwindow_base_more_menu_layout, null);
        // The empty listener makes the root clickable, so taps on its background are consumed and
        // do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mListView = (ListView) view.findViewById(R.id.listview);
        mAdapter = new BaseMoreMenuItemAdapter(mContext, mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every action needs a link. With an empty or missing "url", any tapped item just
                // closes the popup.
                String url = mapContent.get("url");
                if(TextUtils.isEmpty(url)){
                    mPopupWindow.dismiss();
                    return;
                }
                MoreMenuItemBean itemBean = mDatas.get(position);
                // Unknown ids fall to default, which does nothing and leaves the popup open.
                switch (itemBean.id) {
                    case "share_to_clipboard":
                        ClipboardManagerUtil.copy(url, mContext);
                        mPopupWindow.dismiss();
                        break;
                    case "share_to_collected":
                        // Passes the literal "url" as the collection type. The popup stays open
                        // here; success() closes it only when the server answers code "1000".
                        collected("url");
                        break;
                    case "share_to_chat":
                        shareToColleague();
                        mPopupWindow.dismiss();
                        break;
                    case "share_to_wc":
                        shareToWC();
                        mPopupWindow.dismiss();
                        break;
                    default:
                        break;
                }
            }
        });
        // Width is half the screen. The cast requires mContext to be an Activity.
        mPopupWindow = new PopupWindow(view, DisplayUtil.getWidthPixel((Activity)mContext)/2, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The transparent background, outside-touchable and focusable settings together let a
        // touch outside the popup close it.
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    /**
     * showAsDropDown puts the popup's left edge at the anchor's left plus x, and its top at the
     * anchor's bottom plus y.
     */
    public void show(View view, int x, int y) {
        if(mPopupWindow != null)
            mPopupWindow.showAsDropDown(view, x, y);
    }
    
    public void show(View view) {
        // The popup's right edge lands 6 dp right of the anchor's right edge. For example, with a
        // 1080 px screen, a 100 px anchor and 6 dp = 18 px: x = -(540 - 100 - 18) = -422, so the
        // right edge is anchorLeft - 422 + 540 = anchor right + 18.
        show(view, -(DisplayUtil.getWidthPixel(mContext)/2 - view.getWidth() - DisplayUtil.dip2px(mContext, 6)), DisplayUtil.dip2px(mContext, 0));
    }
    
    private void shareToColleague(){
        // Without a contacts controller nothing is sent, and the caller still closes the popup.
        if (!ICContext.getInstance().isMyContactsControllerEmpty()) {
            final Intent it = ICContext.getInstance().getMyContactsController()
                    .getTransmitActivity((Activity) mContext);
            it.putExtra("Mode", 37);
            // Builds {"type": type, "data": {...}}, where data.type carries the "from" entry.
            // Missing originatorId and content become empty strings. Other null values are not
            // stored, because JSONObject.put with null removes the key.
            JSONObject root = new JSONObject();
            String url = mapContent.get("url");
            String imgUrl = mapContent.get("imgUrl");
            String content = mapContent.get("content");
            String title = mapContent.get("title");
            String from = mapContent.get("from");
            String originatorId = mapContent.get("originatorId");
            String type = mapContent.get("type");
            try {
                root.put("type", type);
                JSONObject data = new JSONObject();
                data.put("type", from);
                data.put("imgUrl", imgUrl);
                data.put("title", title);
                data.put("originatorId", originatorId==null?"":originatorId);
                data.put("content", content==null?"":content);
                data.put("url", url);
                root.put("data", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            it.putExtra("content", root.toString());
            it.putExtra("warnText", mContext.getString(R.string.base_toast_share_success));
            it.putExtra("warnErrorText", mContext.getString(R.string.base_toast_share_fail));
            mContext.startActivity(it);
        }
    }
    
    private void shareToWC(){
        // Nothing happens when no WC controller is registered.
        if (ICContext.getInstance().getWCController()!= null) {
            Intent it = ICContext.getInstance().getWCController().getShareToWcIntent(mContext);
            String url = mapContent.get("url");
            String originatorId = mapContent.get("originatorId");
            String imgUrl = mapContent.get("imgUrl");
            // The "title" entry travels as the "content" extra, and the "content" entry travels as
            // "shareContent". Only "content" may be null; the other extras default to empty
            // strings.
            String content = mapContent.get("title");//标题
            String shareContent = mapContent.get("content");
            String from = mapContent.get("from");
            String type = mapContent.get("type");
            it.putExtra("imgUrl", imgUrl==null?"":imgUrl);
            it.putExtra("url", url==null?"":url);
            it.putExtra("type", type==null?"":type);
            it.putExtra("originatorId", originatorId==null?"":originatorId);
            it.putExtra("from", from==null?"":from);
            it.putExtra("content", content);
            it.putExtra("shareContent", shareContent==null?"":shareContent);
            mContext.startActivity(it);
        }
    }

    
    /**
     * 收藏
     */
    private void collected(String type) {
        // When offline, only a toast appears. The progress dialog opens only on the online path,
        // and success() or fail() closes it.
        if (NetWorkUtil.isNetworkConnected(mContext)){
            DialogUtil.getInstance().showProgressDialog(mContext);
            String content = "";
            try {
                // The outer type is always "webShare", with the share fields nested under "data".
                // If JSON building fails, content stays an empty string.
                JSONObject json = new JSONObject();
                JSONObject jsonCustom = new JSONObject();
                jsonCustom.put("type", mapContent.get("from"));
                jsonCustom.put("url", mapContent.get("url"));
                jsonCustom.put("originatorId", mapContent.get("originatorId"));
                jsonCustom.put("imgUrl", mapContent.get("imgUrl"));
                jsonCustom.put("content", mapContent.get("content"));
                jsonCustom.put("title", mapContent.get("title"));
                json.put("type", "webShare");
                json.put("data",jsonCustom);
                content = json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String pkgName = mContext.getPackageName();
            String id = mapContent.get("originatorId");
            String creator = "";
            // For "officeAccount" shares the creator defaults to the generic label. It is replaced
            // by the title of the subscribe chat room created by originatorId, when the message
            // controller finds one.
            if(TextUtils.equals("officeAccount", mapContent.get("from"))){
                creator = mContext.getString(R.string.base_label_official_account);
                if (ICContext.getInstance().getMessageController()!=null) {
                    ChatRoomVo charRoomByCreateId = ICContext.getInstance().getMessageController().getCharRoomByCreateId(id, ChatType.SUBSCRIBE.getVlaue());
                    if (charRoomByCreateId!=null) {
                        creator = charRoomByCreateId.getTitle();
                    }
                }
            }
            // The arguments are the given type, the title, the JSON payload, originatorId as id,
            // the creator, the package name plus ".url", and an empty string.
            AddCollectionRequest request = new AddCollectionRequest(type, mapContent.get("title"), content, id, creator, pkgName + ".url",
                    "");
            // Returns without waiting; this object receives success() or fail() later.
            NetWork.getInstance().sendRequest(request, this);

        } else {
            Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void success(final String responseString, Response response, Object... args) {
        if (mContext != null) {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject result = new JSONObject(responseString);
                        String message = result.getString("message");
                        if (TextUtils.isEmpty(message)) {
                            message = mContext.getString(R.string.base_toast_collected_fail);
                        }
                        final String code = result.getString("code");
                        if (TextUtils.equals(code, "1000")) {
                            BaseWarnPopuwindow warnPopwindow = new BaseWarnPopuwindow(mContext);
                            warnPopwindow.show();
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                        } else {
                            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.base_toast_collected_fail, Toast.LENGTH_SHORT).show();
                    }
                    DialogUtil.getInstance().cancelProgressDialog();
                }
            });
        }

    }

    @Override
    public void fail(int code, String message, Object... args) {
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
