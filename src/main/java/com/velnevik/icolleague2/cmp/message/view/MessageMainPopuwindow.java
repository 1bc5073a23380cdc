/*
 * Builds the drop-down "more" menu of the message main screen as a PopupWindow. The constructor
 * inflates the layout and reads the menu entries with ParseXmlFile. A non-empty list is shown in a
 * CustomListView; a null or empty list falls back to a fixed layout with create-group and
 * create-discussion buttons. Each click starts an activity or a controller action and then
 * dismisses the popup. show anchors it below a given view.
 */
package com.velnevik.icolleague2.cmp.message.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.velnevik.icolleague2.actionlog.util.ICActionLogUtil;
import com.velnevik.icolleague2.adapter.BaseMoreMenuItemAdapter;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.cmp.message.activity.BusinessNoActivity;
import com.velnevik.icolleague2.cmp.message.activity.CreateGroupChatActivity;
import com.velnevik.icolleague2.cmp.message.activity.SearchColleagueListActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.icolleague2.view.CustomListView;

import java.util.List;

public class MessageMainPopuwindow {

    /**
     * The host activity, used to start intents, read resources and convert dp to pixels.
     */
    public Activity mContext;
    private LayoutInflater mInflater;
    private LinearLayout createGroup;
    private LinearLayout createDiscussGroup;
    private LinearLayout mOldLayout;
    private CustomListView mListview;
    private PopupWindow mPopupWindow;

    public MessageMainPopuwindow(Activity ctx) {
        this.mContext = ctx;
        this.mInflater = LayoutInflater.from(ctx);
        initPopuwindow();
    }

    /**
     * Runs from the constructor. Calling it again rebuilds the content and replaces mPopupWindow.
     */
    public void initPopuwindow() {
        ParseXmlFile parseXmlFile = new ParseXmlFile();
        View contentView = mInflater.inflate(
                R.layout.fragment_message_main_menu, null);

        createGroup = (LinearLayout) contentView.findViewById(R.id.create_group_layout);
        createDiscussGroup = (LinearLayout) contentView.findViewById(R.id.create_discuss_layout);
        mOldLayout = (LinearLayout) contentView.findViewById(R.id.menu_old_layout);
        createGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CreateGroupChatActivity.class);
                intent.putExtra("IS_CREATE", true);
                mContext.startActivity(intent);
                // mPopupWindow is assigned later in this method, but clicks can only come after
                // show, by which time it is set.
                mPopupWindow.dismiss();
            }
        });
        createDiscussGroup.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without a message controller nothing is launched, but the popup is still
                // dismissed.
                if(ICContext.getInstance().getMessageController() != null)
                    ICContext.getInstance().getMessageController().launchCreateChatIntent(mContext);
                mPopupWindow.dismiss();
            }
        });
        // Final because the item click listener reads entries from it by position.
        final List<MoreMenuItemBean> list = parseXmlFile.parseChatMoreMenuXml(mContext);
        mListview = (CustomListView) contentView.findViewById(R.id.listview);
        BaseMoreMenuItemAdapter adapter = new BaseMoreMenuItemAdapter(mContext, list);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any exception from resolving or launching an entry is printed, so the dismiss
                // below always runs. An id that matches no case just closes the menu.
                try {
                    String funcId = list.get(position).id;
                    // A switch on a null String throws NullPointerException, which the surrounding
                    // catch absorbs.
                    switch (funcId) {
                        case "create_group"://发起群聊
                            Intent intent = new Intent(mContext, CreateGroupChatActivity.class);
                            intent.putExtra("IS_CREATE", true);
                            mContext.startActivity(intent);
                            break;
                        case "create_chat"://选择联系人
                            if(ICContext.getInstance().getMessageController() != null)
                                ICContext.getInstance().getMessageController().launchCreateChatIntent(mContext);
                            break;
                        case "create_friend"://添加好友
                            // The add-friend screen opens only when a contacts controller is
                            // registered.
                            if(ICContext.getInstance().getMyContactsController() != null) {
                                Intent chatIntent = ICContext.getInstance().getMyContactsController().getAddFriendActivity(mContext);
                                mContext.startActivity(chatIntent);
                            }
                            break;
                        case "create_scanner"://点击了扫一扫
                            BaseQRCodeZxingActivity.launch(mContext);
                            // The scanner action is logged after the scanner is launched.
                            ICActionLogUtil.getInstance().addActionLogBykey("chatMainPageAction", "scannerAction");
                            break;
                        case "add_business"://公众号搜索
                            Intent businessIntent = new Intent(mContext, BusinessNoActivity.class);
                            mContext.startActivity(businessIntent);
                            break;
                        case "join_group"://加入群组
                            Intent userIntent = new Intent(mContext, SearchColleagueListActivity.class);
                            mContext.startActivity(userIntent);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPopupWindow.dismiss();
            }
        });

        // The two layouts are mutually exclusive: exactly one of them is visible.
        if (list != null && list.size() > 0) {
            mOldLayout.setVisibility(View.GONE);
            mListview.setVisibility(View.VISIBLE);
        } else {
            mOldLayout.setVisibility(View.VISIBLE);
            mListview.setVisibility(View.GONE);
        }
        // Fixed width of 128 dp; the height wraps the visible content.
        mPopupWindow = new PopupWindow(contentView,
                DisplayUtil.dip2px(mContext, 128), ViewGroup.LayoutParams.WRAP_CONTENT);

        // The transparent background, outside-touchable and focusable settings together let the
        // window take focus and react to touches outside it.
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }

    public void show(View parent, int x, int y) {
        // Does nothing if the window or the activity is missing.
        if (mPopupWindow != null && mContext != null) {
            mPopupWindow.showAsDropDown(parent, x, y);
        }
    }

    public void show(View parent){
        // Default placement is 92 dp to the left and 8 dp below the anchor's bottom-left corner,
        // per showAsDropDown offsets.
        show(parent, -DisplayUtil.dip2px(mContext, 92), DisplayUtil.dip2px(mContext, 8));
    }
}
