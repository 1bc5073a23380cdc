/*
 * Loads an agreement record for one wtid from the server and fills three areas of a SignViewPager
 * page from it: a list of attached files, an HTML note and an image banner. newInstance puts title
 * and wtid in the arguments and keeps the pager in a static field. onCreateView registers the view
 * at position 1 and runs initView, initListener and initData in that order, so the views exist
 * before the adapter and the request use them. The parsed response is kept in listBean, which both
 * the view setup and later file downloads read. Downloads, their progress, errors and completion
 * all pass through mHandler as messages keyed by what.
 */
package com.velnevik.icolleague2.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.icolleague2.ICApplication;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseFragment;
import com.velnevik.icolleague2.bean.MonopolyMjxyBean;
import com.velnevik.icolleague2.common.activity.BigImageActivity;
import com.velnevik.icolleague2.common.adapter.MjxyFileAdapter;
import com.velnevik.icolleague2.common.view.SignViewPager;
import com.velnevik.icolleague2.request.getMonopolyList;
import com.velnevik.icolleague2.util.DownloadUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.initdata.ServerConfig;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.CustomListView;
import com.lzj.gallery.library.views.BannerViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MonopolyMjXyFragment extends BaseFragment {
    public static String TAG = MonopolyMjXyFragment.class.getSimpleName();
    /**
     * Static: the last pager passed to newInstance is shared by every instance.
     */
    private static SignViewPager pager;
    private TextView tips;
    private CustomListView mListView;
    private LinearLayout iVlayout;
    private LinearLayout fjLayout;
    private String title = "";
    private String wtid = "";
    private BannerViewPager mViewPager;
    /**
     * Set only by a parsed response in getMjxy; the handler's case 2 reads it, so downloads depend
     * on a response having arrived.
     */
    private MonopolyMjxyBean listBean;
    private ProgressDialog progressDialog;
    /**
     * Backing list handed to MjxyFileAdapter in initData; initViewData refills it in place and
     * notifies the adapter rather than replacing the list.
     */
    private List<MonopolyMjxyBean.FjFile> items = new ArrayList<>();
    private MjxyFileAdapter mAdapter;

    /**
     * Created with the no-argument constructor, so it handles messages on the looper of the thread
     * that builds the fragment. Codes: 0 opens a finished file, 1 reports a failed download, 2
     * starts downloading the attachment at the given index, 11 updates the progress bar.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success path; the dialog was already dismissed in onDownloadSuccess before this
                // message was sent.
                case 0:
                    File file = (File) msg.obj;
                    JQFileOpenHelper.open(getActivity(), file);
                    break;
                case 1:// 下载异常
                    // On failure the dialog is dismissed here instead, and the exception message
                    // is appended to the toast text.
                    Exception e = (Exception) msg.obj;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtil.showToast(getActivity(), "下载异常" + e.getMessage());
                    break;
                case 2:
                    final int index = (int) msg.obj;
                    // The position comes from the clicked row and indexes listBean.data.fjfile
                    // directly, which lines up with the adapter rows because items is copied from
                    // that same list. For path "docs" and newfile "a1.pdf" the URL is
                    // "docs/a1.pdf", while oldfile supplies the local file name.
                    downFile(listBean.data.fjfile.get(index).path + "/" + listBean.data.fjfile.get(index).newfile, listBean.data.fjfile.get(index).oldfile);
                    break;
                case 11:
                    // msg.obj carries the int boxed by onDownloading, read against the maximum of
                    // 100 set in downFile.
                    progressDialog.setProgress((int) msg.obj);
                    break;
            }
        }
    };

    /**
     * Besides the title, wtid is stored in the arguments; it selects which record getMjxy
     * requests.
     */
    public static MonopolyMjXyFragment newInstance(String title, SignViewPager pager, String wtid) {
        MonopolyMjXyFragment fragment = new MonopolyMjXyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("wtid", wtid);
        fragment.setArguments(bundle);
        MonopolyMjXyFragment.pager = pager;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        wtid = getArguments().getString("wtid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_xhb_monopoly_mjxy, container, false);
        if (pager != null) {
            // Index 1 for this page, where MonopolyJjfwxyFragment uses 2.
            pager.setObjectForPosition(view, 1);
        }
        initView(view);
        initListener();
        initData();
        return view;
    }

    private void initData() {
        mAdapter = new MjxyFileAdapter(getActivity(), items);
        mListView.setAdapter(mAdapter);
        // The request is sent only when ServerConfig reports ICLOGIN; otherwise the list stays
        // empty and both sections hidden in initView stay hidden.
        if (ServerConfig.getInstance().ICLOGIN)
            getMjxy();
    }

    private void initListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The thread only posts message 2 to mHandler, so downFile itself runs on the
                // handler's looper thread, not on this one.
                new Thread() {
                    @Override
                    public void run() {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 2;
                        msg.obj = position;
                        mHandler.sendMessage(msg);
                    }
                }.start();
            }
        });
    }

    private void initView(View mView) {
        tips = (TextView) mView.findViewById(R.id.mjxy_item_tips);
        mListView = (CustomListView) mView.findViewById(R.id.listView);
        iVlayout = (LinearLayout) mView.findViewById(R.id.mjxy_item_iv_layout);
        // Both sections start hidden and are shown by initViewData only when the response contains
        // images or files.
        iVlayout.setVisibility(View.GONE);
        fjLayout = (LinearLayout) mView.findViewById(R.id.mjxy_file_layout);
        fjLayout.setVisibility(View.GONE);
        mViewPager = (BannerViewPager) mView.findViewById(R.id.viewPager_banner);
    }

    @Override
    public void changeRefreshData() {
        showStyle = false;
        super.changeRefreshData();
        // Logs the title each time the refresh is triggered.
        Log.e(TAG, title);
    }

    private void getMjxy() {
        // For wtid "42" the URL is ICApplication.HTTPURL followed by
        // "busi/getSellerAgreement.do?wtid=42".
        getMonopolyList request = new getMonopolyList(ICApplication.HTTPURL + "busi/getSellerAgreement.do?wtid=" + wtid);
        NetWork.getInstance().sendRequest(request, new NetWorkCallback() {
            @Override
            public void success(final String responseString, Response response, Object... tags) {
                // If the fragment is no longer attached when the response comes back,
                // getActivity() is null and the response is dropped without touching any view.
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            Log.e(TAG, "" + responseString);

                            try {
                                // getString throws JSONException when the response has no data
                                // key; that and any Gson failure are only printed, so the user
                                // sees no message in those cases. An empty data string shows a
                                // toast instead of parsing.
                                if (!TextUtils.isEmpty(new JSONObject(responseString).getString("data"))) {
                                    listBean = new Gson().fromJson(responseString, MonopolyMjxyBean.class);
                                    // Only code "1000" leads to the views being filled; any other
                                    // code shows the server's message, or a fallback text when
                                    // that message is empty.
                                    if (!TextUtils.isEmpty(listBean.code) && TextUtils.equals(listBean.code, "1000")) {
                                        initViewData();
                                    } else {
                                        DialogUtil.showToast(getActivity(), TextUtils.isEmpty(listBean.message) ? "请求失败" : listBean.message);
                                    }

                                } else {
                                    DialogUtil.showToast(getActivity(), "数据为空");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            }

            @Override
            public void fail(final int code, final String message, Object... tags) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            DialogUtil.showToast(getActivity(), code + "=" + message);
                        }
                    });
            }
        });
    }

    private void initViewData() {
        // With a null or empty file list nothing changes here: the section stays hidden and items
        // keeps whatever it held before.
        if (listBean.data.fjfile != null && listBean.data.fjfile.size() > 0) {
            fjLayout.setVisibility(View.VISIBLE);
            items.clear();
            items.addAll(listBean.data.fjfile);
            mAdapter.notifyDataSetChanged();
        }

        // tbbz is rendered as HTML, using the same version split for fromHtml as
        // MonopolyJjfwxyFragment.
        if (!TextUtils.isEmpty(listBean.data.tbbz)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tips.setText(Html.fromHtml("" + listBean.data.tbbz, Html.FROM_HTML_MODE_LEGACY));
            } else {
                tips.setText(Html.fromHtml("" + listBean.data.tbbz));
            }
        }

        if (listBean.data.imagefile != null && listBean.data.imagefile.size() > 0) {
            iVlayout.setVisibility(View.VISIBLE);
            final List<String> urlList = new ArrayList<>();
            for (MonopolyMjxyBean.IvFile mIv : listBean.data.imagefile) {
                // Image URLs are joined the same way as attachment URLs: path, then "/", then
                // newfile.
                urlList.add(mIv.path + "/" + mIv.newfile);
            }

            mViewPager.initBanner(urlList, false)
                    .addPageMargin(0, 0)
                    .addPoint(6)
                    .addPointBottom(7)
                    .addPointTv()
                    .finishConfig()
                    .addBannerListener(new BannerViewPager.OnClickBannerListener() {
                        @Override
                        public void onBannerClick(int position) {
                            Intent intent = new Intent(getActivity(), BigImageActivity.class);
                            // position indexes the final urlList captured by the listener, so the
                            // full-size view receives the same URL the banner loaded.
                            intent.putExtra("mFilePath", urlList.get(position));
                            startActivity(intent);
                        }
                    });
        }
    }

    private void downFile(String url, String fileName) {
        // One dialog is created lazily and reused; each call reconfigures it and shows it again.
        if (progressDialog == null)
            progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);// 设置是否可以通过点击Back键取消
        progressDialog.setCanceledOnTouchOutside(false);// 设置在点击Dialog外是否取消Dialog进度条
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍后...");
        progressDialog.setMax(100);
        progressDialog.show();
        // Saves to the root of external storage under the name from localFileName; the listener's
        // results are turned into handler messages 0, 11 and 1.
        DownloadUtil.get().download(url,
                Environment.getExternalStorageDirectory().getAbsolutePath(), localFileName(fileName), new DownloadUtil.OnDownloadListener() {

                    @Override
                    public void onDownloadSuccess(File file) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Opening the file is left to case 0 of mHandler, so it happens on the
                        // handler's looper thread.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 0;
                        msg.obj = file;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onDownloading(int progress) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 11;
                        msg.obj = progress;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = e;
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * Keeps only the last path segment, so "dir/report.pdf" becomes "report.pdf"; a null name is
     * passed on as null.
     */
    private static String localFileName(String fileName) {
        if (fileName == null) {
            return null;
        }
        return new File(fileName).getName();
    }

}
