/*
 * Shows a fixed list of downloadable documents and, when a row is tapped, downloads that file into
 * the external storage root behind a horizontal progress dialog, then opens it. After a tap, all
 * work is routed through mHandler. The click posts code 2 with the row position, and the handler
 * builds a file name and calls downFile. The download listener then posts code 11 for progress,
 * code 0 with the saved File on success, and code 1 with the Exception on failure. The adapter and
 * the handler share the items list, so a row position indexes the same entry in both.
 */
package com.velnevik.icolleague2.common.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.bean.MonopolyMjxyBean;
import com.velnevik.icolleague2.common.adapter.MjxyFileAdapter;
import com.velnevik.icolleague2.util.DownloadUtil;
import com.velnevik.icolleague2.utils.DialogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载中心界面
 */
public class MineDownCenterActivity extends BaseActivity {
    private TextView mBackTv;
    private TextView mTitleTv;
    private ListView mListView;
    /**
     * Filled once in initListView; each entry's index equals the row position reported on click
     * and carried by handler code 2.
     */
    private List<MonopolyMjxyBean.FjFile> items = new ArrayList<MonopolyMjxyBean.FjFile>();
    private MjxyFileAdapter mjxyFileAdapter;
    /**
     * Null until the first downFile call; code 11 messages only follow a download start, so
     * setProgress in the handler runs after the dialog exists.
     */
    private ProgressDialog progressDialog;

    /**
     * Created with no Looper argument while the activity is constructed, so it is bound to the
     * main thread and every case below runs there, whichever thread sent the message.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // On success the listener has already dismissed the dialog, so this case only
                    // hands the saved file to the opener.
                    JQFileOpenHelper.open(MineDownCenterActivity.this, (File) msg.obj);
                    break;
                case 1:
                    // Failure path: the dialog is dismissed here rather than in the listener, then
                    // the exception's message is appended to the toast text.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    DialogUtil.showToast(MineDownCenterActivity.this, "下载异常" + ((Exception) msg.obj).getMessage());
                    break;
                case 11:
                    // Progress values are applied as they arrive, against the maximum of 100 set
                    // in downFile.
                    progressDialog.setProgress((Integer) msg.obj);
                    break;

                case 2:
                    int position = (int) msg.obj;
                    String path = items.get(position).path;
                    // The name is the display title plus everything from the URL's last dot. For
                    // example, a path ending in hitch.zip with title 《挂牌操作手册》 gives 《挂牌操作手册》.zip,
                    // and the query-string URLs take their suffix from the fileName parameter,
                    // such as .doc.
                    String fileName = items.get(position).oldfile + path.substring(path.lastIndexOf("."), path.length());
                    downFile(path, fileName);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The header bar views and downcenter_listView are looked up in this layout, so it must
        // contain them.
        setContentView(R.layout.activity_mine_about);
        mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
        mBackTv.setVisibility(View.VISIBLE);
        mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
        mTitleTv.setText("下载中心");
        mBackTv.setText("返回");
        mBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MineDownCenterActivity.this.finish();
            }
        });

        // Must run after setContentView, because initListView finds the list view in the layout
        // set above.
        initListView();
    }

    /**
     * Builds fourteen fixed entries in display order, each pairing a title in oldfile with its
     * download URL in path, then binds them to the list through the adapter.
     */
    private void initListView() {
        mListView = (ListView) findViewById(R.id.downcenter_listView);
        MonopolyMjxyBean.FjFile fjFile1 = new MonopolyMjxyBean.FjFile();
        fjFile1.oldfile = "《会员入市申请表》";
        fjFile1.path = "http://www.exchange-docs.example/webdocs/download/help/userApplytaBulation.zip";
        items.add(fjFile1);
        MonopolyMjxyBean.FjFile fjFile2 = new MonopolyMjxyBean.FjFile();
        fjFile2.oldfile = "《管理员授权委托书》";
        fjFile2.path = "http://files.exchange-docs.example/bsp/upload/downloadFile?fileName=授权委托书.doc";
        items.add(fjFile2);
        MonopolyMjxyBean.FjFile fjFile3 = new MonopolyMjxyBean.FjFile();
        fjFile3.oldfile = "《示范交易平台交易规则》";
        fjFile3.path = "http://www.exchange-docs.example/webdocs/download/help/jingjiajiaoyiguize.doc";
        items.add(fjFile3);
        MonopolyMjxyBean.FjFile fjFile4 = new MonopolyMjxyBean.FjFile();
        fjFile4.oldfile = "《竞价操作手册》";
        fjFile4.path = "http://www.exchange-docs.example/webdocs/download/help/completePrice.zip";
        items.add(fjFile4);
        MonopolyMjxyBean.FjFile fjFile5 = new MonopolyMjxyBean.FjFile();
        fjFile5.oldfile = "《挂牌操作手册》";
        fjFile5.path = "http://www.exchange-docs.example/webdocs/download/help/hitch.zip";
        items.add(fjFile5);
        MonopolyMjxyBean.FjFile fjFile6 = new MonopolyMjxyBean.FjFile();
        fjFile6.oldfile = "《竞价资源导入模板》";
        fjFile6.path = "http://www.exchange-docs.example/webdocs/download/resourceload/jjstander.xls";
        items.add(fjFile6);
        MonopolyMjxyBean.FjFile fjFile7 = new MonopolyMjxyBean.FjFile();
        fjFile7.oldfile = "《密码重置受理表》";
        fjFile7.path = "http://files.exchange-docs.example/bsp/upload/downloadFile?fileName=密码重置受理表.doc";
        items.add(fjFile7);
        MonopolyMjxyBean.FjFile fjFile8 = new MonopolyMjxyBean.FjFile();
        fjFile8.oldfile = "《竞价预告短信定制操作说明》";
        fjFile8.path = "http://www.exchange-docs.example/webdocs/download/help/competitionnotemanual.doc";
        items.add(fjFile8);
        MonopolyMjxyBean.FjFile fjFile9 = new MonopolyMjxyBean.FjFile();
        fjFile9.oldfile = "《社会贸易公司竞价资源公告确认模板》";
        fjFile9.path = "http://www.exchange-docs.example/webdocs/download/help/competitionresourcesaffirm.doc";
        items.add(fjFile9);
        MonopolyMjxyBean.FjFile fjFile10 = new MonopolyMjxyBean.FjFile();
        fjFile10.oldfile = "《加权竞价操作手册(买方)》";
        fjFile10.path = "http://www.exchange-docs.example/webdocs/download/help/fccjqjjsm.zip";
        items.add(fjFile10);
        MonopolyMjxyBean.FjFile fjFile11 = new MonopolyMjxyBean.FjFile();
        fjFile11.oldfile = "《资源公告模版》";
        fjFile11.path = "http://www.exchange-docs.example/webdocs/download/help/ResourcesBulletin.doc";
        items.add(fjFile11);
        MonopolyMjxyBean.FjFile fjFile12 = new MonopolyMjxyBean.FjFile();
        fjFile12.oldfile = "《竞价公告申请中止单》";
        fjFile12.path = "http://www.exchange-docs.example/webdocs/download/help/AuctionSuspensionNotice.doc";
        items.add(fjFile12);
        MonopolyMjxyBean.FjFile fjFile13 = new MonopolyMjxyBean.FjFile();
        fjFile13.oldfile = "《注册操作流程说明》";
        fjFile13.path = "http://www.exchange-docs.example/webdocs/download/help/registerDesc.doc";
        items.add(fjFile13);
        MonopolyMjxyBean.FjFile fjFile14 = new MonopolyMjxyBean.FjFile();
        fjFile14.oldfile = "《委托提款申请单》";
        fjFile14.path = "http://www.exchange-docs.example/webdocs/download/help/wttksqd.zip";
        items.add(fjFile14);

        mjxyFileAdapter = new MjxyFileAdapter(this, items);
        mListView.setAdapter(mjxyFileAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The thread only posts code 2 back to mHandler, so the download is actually
                // started on the main thread; position is final so the anonymous thread can
                // capture it.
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

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a non-Activity context, such as
     * an application context.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, MineDownCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 下载文件并显示进度
     */
    private void downFile(String url, String fileName) {
        Log.e("url", url);
        Log.e("fileName", fileName);
        // The dialog is created once and reconfigured on every call, so later downloads reuse the
        // same instance.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }

        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // The dialog cannot be cancelled by back or an outside touch, so it stays until the
        // success or failure path dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setTitle("正在下载");
        progressDialog.setMessage("请稍后...");
        // With a maximum of 100, each value from onDownloading is shown as out of 100.
        progressDialog.setMax(100);
        progressDialog.show();

        // Saves into the root of external storage under fileName; each listener event below is
        // forwarded to mHandler as a message.
        DownloadUtil.get().download(url, Environment.getExternalStorageDirectory().getAbsolutePath(), fileName,
                new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        // Dismissed before the open message is posted, so the dialog is gone
                        // before the opener runs.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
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
                        // The exception travels as msg.obj and is cast back to Exception in case 1
                        // to build the toast.
                        Message msg = mHandler.obtainMessage();
                        msg.what = 1;
                        msg.obj = e;
                        mHandler.sendMessage(msg);
                    }
                });
    }
}
