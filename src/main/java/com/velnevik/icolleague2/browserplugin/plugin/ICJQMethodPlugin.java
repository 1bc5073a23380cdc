/*
 * Handles two extra web-page calls chosen by API name: one downloads a file from a URL and opens
 * it with the file-open helper, the other passes the param to the message controller's
 * launchBusinessNoDetail. Neither answers the page with a callback; errors only print a stack
 * trace or show a toast.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.widget.Toast;

import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.BaseCallback;
import com.velnevik.icolleague2.utils.net.HttpUrlConnectDownload;

import java.io.File;

import okhttp3.Response;

/**
 * 移动平台微门户的一些额外插件
 */
public class ICJQMethodPlugin extends EMMJSPlugin {

    @Override
    public boolean execute(EMMJSMethod emmjsMethod) {
        String param = emmjsMethod.getParam();
        try {
            switch (emmjsMethod.getApiname()) {
                case "jqdownloadfile":
                    downloadFile(param);
                    break;
                case "jqenterofficilaccount":
                    // The controller may be absent, in which case the call does nothing.
                    if (ICContext.getInstance().getMessageController() != null) {
                        ICContext.getInstance().getMessageController().launchBusinessNoDetail(mContext, param);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * 用源生去下载文件，然后用sdk方法打开
     */
    private void downloadFile(String url) {
        HttpUrlConnectDownload httpUrlConnectDownload = new HttpUrlConnectDownload(url, new BaseCallback() {
            @Override
            public void success(final String responseString, Response response, Object... obj) {
                if (mContext != null) {
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.getInstance().cancelProgressDialog();
                            try {
                                JQFileOpenHelper.open(mContext, new File(responseString));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }

            @Override
            public void fail() {
                try {
                    if (mContext != null) {
                        DialogUtil.getInstance().cancelProgressDialog();
                        Toast.makeText(mContext, R.string.base_toast_download_file_fail, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The dialog is shown before the download starts, so it is already up when either callback
        // cancels it.
        DialogUtil.getInstance().showProgressDialog(mContext);
        httpUrlConnectDownload.download();
    }
}
