/*
 * Builds a small dropdown menu in a popup window anchored to a view. The constructor inflates a
 * list layout, fills it from getMsgMoreMenu, and wires item clicks by item id to the QR scanner or
 * add-friend screens. Each click then dismisses the popup. The popup is created during
 * construction, so show can be called right away, and show(View) places it with fixed dp offsets.
 */
package com.velnevik.icolleague2.cmp.appstore.view;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;

import com.velnevik.icolleague2.adapter.BaseMenuAdapter;
import com.velnevik.icolleague2.base.BaseQRCodeZxingActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.initdata.MoreMenuItemBean;
import com.velnevik.icolleague2.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用商店更多菜单弹窗
 */

public class AppStoreMsgPopuwindow{
    private LayoutInflater mInflater;
    private PopupWindow mPopupWindow;
    private CustomListView mListview;

    /**
     * This activity is used to inflate the layout, convert dp sizes and start the screens chosen
     * from the menu.
     */
    public Activity mContext;

    public AppStoreMsgPopuwindow(Activity context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        initPopuwindow();
    }

    /**
     * Calling this again replaces the popup and adapter with new ones.
     */
    public void initPopuwindow() {
        View popupWindowView = mInflater.inflate(R.layout.base_menu_layout, null);
        // The list is final so the click listener can look up the clicked item by its position.
        final List<MoreMenuItemBean> list = getMsgMoreMenu();
        mListview = (CustomListView) popupWindowView.findViewById(R.id.listview);
        BaseMenuAdapter adapter = new BaseMenuAdapter(mContext, list);
        mListview.setAdapter(adapter);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Dispatch uses the item's id string. An unknown id does nothing, but the
                    // popup still dismisses.
                    switch (list.get(position).id) {
                        case "create_scanner": {
                            BaseQRCodeZxingActivity.launch(mContext);
                            break;
                        }
                        case "create_friend": {
                            // When no contacts controller is available, the add-friend screen is
                            // not opened.
                            if (ICContext.getInstance().getMyContactsController() != null) {
                                Intent intent = ICContext.getInstance().getMyContactsController().getAddFriendActivity(mContext);
                                mContext.startActivity(intent);
                            }
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mPopupWindow.dismiss();
            }
        });
        mListview.setVisibility(View.VISIBLE);

        // The popup is a fixed 128dp wide, and its height wraps the list.
        mPopupWindow = new PopupWindow(popupWindowView,
                DisplayUtil.dip2px(mContext, 128),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable set together with outside-touchable and focusable makes a touch
        // outside the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(mContext.getResources().getDrawable(R.color.transparent));
        mPopupWindow.setAnimationStyle(R.style.popwin_anim_down_style);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }


    public void show(View view, int x, int y) {
        // The guard makes show a no-op if the popup or activity is missing.
        if (mPopupWindow == null || mContext == null) {
            return;
        } else {
            mPopupWindow.showAsDropDown(view, x, y);
        }
    }

    /**
     * 展示菜单
     */
    public void show(View view) {
        // These offsets place the 128dp-wide popup 92dp to the left of the anchor's left edge and
        // 8dp below its bottom.
        int x = -DisplayUtil.dip2px(mContext, 92);
        int y = DisplayUtil.dip2px(mContext, 8);
        show(view, x, y);
    }

    private List<MoreMenuItemBean> getMsgMoreMenu() {
        List<MoreMenuItemBean> list = new ArrayList<MoreMenuItemBean>();
        return list;
    }

}
