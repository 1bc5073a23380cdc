/*
 * Entry screen for content shared into the app from outside, or re-entered with the share data
 * carried along when the fromShare extra is set. In onCreate it gathers shared text and file paths
 * into shareContent and filePaths and shows a splash image. It then either refuses the share
 * because of the emmConfig check, or starts a follow-up activity: the login action when no user is
 * logged in, otherwise whatever getShareIntent() returns. The collected data goes out in a
 * filePathJson extra, in the same format getIntentFilePath() reads back. The activity finishes
 * itself in onResume, so it only passes the share on.
 */
package com.velnevik.icolleague2.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.velnevik.icolleague2.util.ICViewUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.initdata.EMMConfigItem;
import com.velnevik.icolleague2.utils.initdata.InitConfig;
import com.velnevik.icolleague2.utils.initdata.ParseXmlFile;
import com.velnevik.ui.pattern.LockCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理应用之外分享过来的统一父类
 *
 */
public class BaseShareActivity extends BaseActivity {

    private String action;

    /**
     * Distinct local paths, either resolved from the shared URIs or read back from filePathJson.
     * They are serialised into the outgoing intent.
     */
    private List<String> filePaths = new ArrayList<String>();
    /**图片路径*/
    private String filePath;
    /**分享文字*/
    private String shareContent = "";

    /**
     * True when the launching intent carries the fromShare extra. It makes getIntentFilePath()
     * parse the JSON extra instead of the standard share actions.
     */
    private boolean fromShare;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigUtil.getInst().exitAllUnless(this);
        mLockHelper.isForeground = false;
        LockCache.setIsSysApp(this,CacheUtil.getInstance().getUserId(),false);
        setContentView(R.layout.activity_splash);
        ImageView imageview = (ImageView) findViewById(R.id.splash_bg_iv);
        // Resolves bg_splash by name in the app's package. getIdentifier returns 0 when no such
        // drawable exists, and then the layout's own image stays.
        int indentify = this.getResources().getIdentifier(getPackageName() +":drawable/bg_splash", null, null);
        if(imageview != null && indentify != 0){
            imageview.setImageResource(indentify);
        }

        // This must run before the intent is built below, because it fills shareContent and
        // filePaths, which are written into filePathJson.
        getIntentFilePath();
        ParseXmlFile mParseXmlFile = new ParseXmlFile();
        mParseXmlFile.checkXmlVersion(this);

        ICViewUtil.setNavBarStyle(this);
        ICViewUtil.initTopLayoutStyle(this, findViewById(R.id.header_bar_root));
        EMMConfigItem emmConfig = InitConfig.getInstance().emmConfig;
        // Any non-null config whose open value is anything other than "0", null included, blocks
        // sharing and closes the screen.
        if(emmConfig != null && !TextUtils.equals(emmConfig.open, "0")){
            Toast.makeText( this, R.string.base_toast_emm_unsuport_share, Toast.LENGTH_SHORT ).show();
            finish();
        }else{
            Intent intent = null;
            if(!CacheUtil.getInstance().isLogin()){
                intent = new Intent();
                intent.setAction(getPackageName() + ".action.LOGIN_ACTION");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // fromShare together with filePathJson is the same pair that getIntentFilePath()
                // accepts on entry.
                intent.putExtra("fromShare", true);
            }else{
                intent = getShareIntent();
            }
            if(null != intent){
                // 添加文件路径json
                try {
                    JSONObject jsonObject = new JSONObject();
                    // JSONObject.put with a null value leaves the key out, for example when the
                    // share carried no text. That is why the reader checks has() first.
                    jsonObject.put("shareContent", shareContent);
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < filePaths.size(); i++) {
                        jsonArray.put(filePaths.get(i));
                    }
                    if(!filePaths.isEmpty()){
                        // The path list is stored as JSON text inside a string value, not as a
                        // nested array, so the reader has to parse it twice. With paths a and b
                        // the extra is {"shareContent":"...","filePath":"[\"a\",\"b\"]"}. With no
                        // files the key is omitted.
                        jsonObject.put("filePath", jsonArray.toString());
                    }
                    intent.putExtra("filePathJson", jsonObject.toString());
                } catch (Exception e) {
                }
                // If building the JSON throws, the intent is still started, just without the
                // filePathJson extra.
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Finishing on the first resume makes this a pass-through screen. It closes right after
        // onCreate has started the next activity or shown the refusal toast.
        finish();
    }

    /**
     * 若登录状态， 跳转到子类处理
     */
    protected Intent getShareIntent(){

        // The base version returns null, so without an override a logged-in share starts no
        // activity.
        return null;
    }

    /**
     * 获取传过来的文件路径
     */
    private void getIntentFilePath() {
        Intent intent = this.getIntent();
        // A missing or malformed filePathJson throws inside the try below and is only logged.
        // shareContent then keeps its initial empty string and filePaths stays empty.
        fromShare = this.getIntent().getBooleanExtra("fromShare",false);
        if(fromShare){
            try {
                String filePathJson = intent.getStringExtra("filePathJson");
                JSONObject jsonObject = new JSONObject(filePathJson);
                if(jsonObject.has("shareContent")){
                    shareContent = jsonObject.getString("shareContent");
                }
                if(jsonObject.has("filePath")){
                    filePath = jsonObject.getString("filePath");
                    if(!TextUtils.isEmpty(filePath)){
                        // filePath holds the array as text, as written by onCreate, hence the
                        // second parse.
                        JSONArray jsonArray = new JSONArray(filePath);
                        if(null != jsonArray){
                            for(int i = 0; i < jsonArray.length(); i++){
                                filePaths.add(jsonArray.getString(i));
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            action = intent.getAction();
            ArrayList<Uri> uris = new ArrayList<Uri>();
            // Switching on a null String throws NullPointerException. A missing action therefore
            // maps to "" and falls to default, leaving the URI list empty.
            switch (action == null ? "" : action) {
                case Intent.ACTION_SEND:
                    String shareContentString = intent.getStringExtra(Intent.EXTRA_SUBJECT);
                    shareContent = intent.getStringExtra(Intent.EXTRA_TEXT);
                    // The text changes only when both subject and text are non-empty. If the last
                    // "http" sits past the start, for example at index 5, the subject is prepended
                    // directly. If the text starts with "http" (index 0), the result is subject +
                    // "@" + text. If there is no "http" (index -1), the text is kept as it is.
                    if(!TextUtils.isEmpty(shareContent)&&!TextUtils.isEmpty(shareContentString)){
                        if(shareContent.lastIndexOf("http")>0){
                            shareContent = shareContentString+shareContent;
                        }else if(shareContent.lastIndexOf("http")==0){
                            shareContent = shareContentString+"@"+shareContent;
                        }
                    }
                    Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (null != uri) {
                        uris.add(uri);
                    }
                    break;
                case Intent.ACTION_VIEW: {
                    Uri data = intent.getData();
                    if (null != data) {
                        uris.add(data);
                    }
                }
                break;
                case Intent.ACTION_SEND_MULTIPLE:
                    // This returns null when the extra is absent, which the null check below
                    // covers.
                    uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                    break;
                default:
                    break;
            }
            if (null != uris) {
                for (Uri uriTemp : uris) {
                    // filePath ends up holding the last resolved path. A null or empty resolution
                    // is skipped, and so is a path already in the list.
                    filePath = FileUtil.getFilePathByUri(this, uriTemp);
                    if (!TextUtils.isEmpty(this.filePath)) {
                        if (!filePaths.contains(this.filePath)) {
                            filePaths.add(this.filePath);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the normal back handling, leaving also calls exit() on the shared ConfigUtil
        // instance.
        ConfigUtil.getInst().exit();
    }
}
