/*
 * Shows the apps the user follows, with a per-app switch for receiving their messages. The
 * activity registers with NetWorkObserver for three request classes and removes them in onDestroy.
 * When online it shows a progress dialog and requests the followed-app list. Responses arrive in
 * success, which dispatches on the request's tag string. The list response is flattened into
 * mModules. A successful refuse or receive response flips the receive flag of the module passed as
 * its first argument. fail only hides the progress dialog.
 */
package com.velnevik.icolleague2.cmp.appstore.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.cmp.appstore.R;
import com.velnevik.icolleague2.cmp.appstore.adapter.AppMsgPushSetListAdapter;
import com.velnevik.icolleague2.cmp.appstore.service.bean.AllAppListBean;
import com.velnevik.icolleague2.cmp.appstore.service.core.AppStoreNetWork;
import com.velnevik.icolleague2.cmp.appstore.service.request.AttentionAppListRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.ReceiveLightAppMessageRequest;
import com.velnevik.icolleague2.cmp.appstore.service.request.RefuseLightAppMessageRequest;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.ModuleVo;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.NetWorkObserver;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 消息推送设置界面，查询所有用户关注的应用
 *
 */
public class AppMsgPushSetActivity extends BaseActivity implements NetWorkCallback {

    private TextView mBackTv;
    private TextView mTitleTv;
    private ListView mListView;
    private AppMsgPushSetListAdapter mAdapter;
    /**
     * The adapter is given this list object, so responses clear and refill it in place and then
     * call notifyDataSetChanged rather than replacing it.
     */
    private List<ModuleVo> mModules = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_msg_push_setting);

        // Observers are added before iniView sends the list request, so its response is not
        // missed.
        NetWorkObserver.getInstance().addObserver(this, AttentionAppListRequest.class);
        NetWorkObserver.getInstance().addObserver(this, RefuseLightAppMessageRequest.class);
        NetWorkObserver.getInstance().addObserver(this, ReceiveLightAppMessageRequest.class);
        iniView();
    }


    private void iniView() {
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText(R.string.appstore_title_app_push_setting);
        mListView = (ListView) findViewById(R.id.list);

        mAdapter = new AppMsgPushSetListAdapter(this, mModules);
        mListView.setAdapter(mAdapter);
        // With no network only a toast is shown, no request is sent, and the list stays empty.
        if (NetWorkUtil.isNetworkConnected(this)) {
            DialogUtil.getInstance().showProgressDialog(this);
            AppStoreNetWork.getInstance().sendRequest(new AttentionAppListRequest());
        } else {
            Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void success(final String responseString, final Response response, final Object... args) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtil.getInstance().cancelProgressDialog();
                    Request request = response.request();
                    if (TextUtils.isEmpty(responseString) || request == null || request.tag() == null) {
                        return;
                    }
                    String tag = request.tag().toString();
                    switch (tag) {
                        case "AttentionAppListRequest":
                            mModules.clear();
                            try {
                                // A parse failure, or a category with a null app list, throws into
                                // the catch below. The list then keeps whatever was added before
                                // the failure, possibly nothing.
                                AllAppListBean data = new Gson().fromJson(responseString, AllAppListBean.class);
                                if (data.categoryList != null) {
                                    for (AllAppListBean.CategoryListEntity app : data.categoryList) {
                                        for (AllAppListBean.CategoryListEntity.OneLevelAppListEntity oneLevelAppListEntity : app.oneLevelAppList) {
                                            ModuleVo info = new ModuleVo();
                                            // Numeric fields are stored as strings by
                                            // concatenating with an empty string.
                                            info.setId("" + oneLevelAppListEntity.moduleId);
                                            info.setCode(oneLevelAppListEntity.appCode);
                                            info.setName(oneLevelAppListEntity.moduleName);
                                            info.setIconUrl(oneLevelAppListEntity.moduleIco);
                                            info.setInstallUrl(oneLevelAppListEntity.installUrl);
                                            info.setStatus("" + oneLevelAppListEntity.status);
                                            info.setIsReceiveMsg("" + oneLevelAppListEntity.isReceiveMsg);
                                            info.setAppCode(oneLevelAppListEntity.appCode);
                                            info.setIsDefaultAttion(oneLevelAppListEntity.isDefaultAttion);
                                            info.setType("" + oneLevelAppListEntity.appType);
                                            mModules.add(info);
                                        }
                                    }
                                }


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mAdapter.notifyDataSetChanged();
                            break;
                        case "RefuseLightAppMessageRequest":
                        case "ReceiveLightAppMessageRequest"://是否接收消息
                            try {
                                JSONObject jso = new JSONObject(responseString);
                                String code = jso.getString("code");
                                // Only the code "1000" counts as success; any other code shows a
                                // failure toast and leaves the flags unchanged.
                                if (TextUtils.equals(code, "1000")) {//请求成功
                                    ModuleVo moduleVo = (ModuleVo) args[0];
                                    String isReceiveMsg = "false";
                                    // The new value is the opposite of the flag on the module in
                                    // args[0]: "true" or "1" become "false", anything else becomes
                                    // "true". A module with "1" is thus stored as "false" from now
                                    // on. Every module sharing that id is updated.
                                    if (moduleVo.getIsReceiveMsg().equals("true") || moduleVo.getIsReceiveMsg().equals("1")) {
                                        isReceiveMsg = "false";
                                    } else {
                                        isReceiveMsg = "true";
                                    }
                                    for (int i = 0; i < mModules.size(); i++) {
                                        if (TextUtils.equals(mModules.get(i).getId(), moduleVo.getId())) {
                                            mModules.get(i).setIsReceiveMsg(isReceiveMsg);
                                        }
                                    }
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    Toast.makeText(AppMsgPushSetActivity.this, R.string.base_toast_request_fail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    @Override
    public void fail(int errorCode, String message, Object... args) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        NetWorkObserver.getInstance().removeObserver(this, AttentionAppListRequest.class);
        NetWorkObserver.getInstance().removeObserver(this, RefuseLightAppMessageRequest.class);
        NetWorkObserver.getInstance().removeObserver(this, ReceiveLightAppMessageRequest.class);
    }
}
