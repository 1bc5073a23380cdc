/*
 * Shows one photo full screen, with a menu to save it or, when the photo belongs to the signed-in
 * user, to replace it. The photo descriptor arrives as the "photoBean" extra. initData derives its
 * thumbnail and original URLs and hands it to a LookPicFragment. Replacing runs a picker (request
 * 50), then a cropper (request 7), then uploadImg. The success path of uploadImg calls
 * initUserInfoData, which evicts the cached copies and shows the local file. mFilePath carries the
 * compressed upload path from uploadImg to initUserInfoData.
 */
package com.velnevik.icolleague2.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.fragment.LookPicFragment;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.utils.net.GetSsoRequst;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UpdateImage;
import com.velnevik.icolleague2.view.ActionSheet;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Response;

import org.json.JSONObject;

public class BaseBigImageActivity extends BaseActivity {

    private TextView centerTitleBarTv;
    private TextView moreBarTv;
    /**
     * Set from the Intent in initData and rewritten by initUserInfoData after an upload. When the
     * Intent carried no photo it stays null, no fragment is shown, and the menu's save item does
     * nothing.
     */
    private BasePhotoBean photoBean;
    private LookPicFragment mCurFragment;

    /**
     * Path of the compressed image last uploaded; initUserInfoData shows it as the photo's new
     * URL.
     */
    private String mFilePath;

    /**
     * Both launchers put the photo under the "photoBean" key that initData reads back; this one
     * starts without awaiting a result.
     */
    public static void luanch(Context context, BasePhotoBean photoBean) {
        Intent intent = new Intent(context, BaseBigImageActivity.class);
        intent.putExtra("photoBean", photoBean);
        context.startActivity(intent);
    }

    /**
     * Same as the other launcher, but started for a result with the caller's request code.
     */
    public static void luanch(Activity context, BasePhotoBean photoBean, int requestCode) {
        Intent intent = new Intent(context, BaseBigImageActivity.class);
        intent.putExtra("photoBean", photoBean);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        setSwipeBackEnable(false);
        initView();
        initData();
    }

    public void initView() {
        centerTitleBarTv = (TextView) findViewById(R.id.header_bar_tv_title);
        centerTitleBarTv.setVisibility(View.VISIBLE);
        centerTitleBarTv.setText(R.string.base_title_photo);

        moreBarTv = (TextView) findViewById(R.id.header_bar_tv_more);
        moreBarTv.setVisibility(View.VISIBLE);
        moreBarTv.setBackgroundResource(R.drawable.base_more_operate_selector);
        showBackButton();
        moreBarTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOperateDialog();
            }
        });
    }

    private void initData() {
        photoBean = (BasePhotoBean) getIntent().getSerializableExtra("photoBean");
        if (photoBean != null) {
            // The type picks the URL family: 1 uses contact head URLs, 2 uses chat head URLs, and
            // any other value uses the general download URL. For type 1 with head URL U, thumUrl
            // is U and url is U + "&type=org". The default case passes "org" to getDownloadUrl
            // instead of appending it.
            switch (photoBean.type) {
                case 1:
                    photoBean.thumUrl = ConfigUtil.getInst().getDownloadContactHeadUrl(photoBean.attachId);
                    photoBean.url = ConfigUtil.getInst().getDownloadContactHeadUrl(photoBean.attachId) + "&type=org";
                    break;
                case 2:
                    photoBean.thumUrl = ConfigUtil.getInst().getDownloadChatHeadUrl(photoBean.attachId);
                    photoBean.url = ConfigUtil.getInst().getDownloadChatHeadUrl(photoBean.attachId) + "&type=org";
                    break;
                default:
                    photoBean.thumUrl = ConfigUtil.getInst().getDownloadUrl(photoBean.attachId);
                    photoBean.url = ConfigUtil.getInst().getDownloadUrl(photoBean.attachId, "org");
                    break;
            }
            mCurFragment = LookPicFragment.newInstance(photoBean, DisplayUtil.dip2px(this, 48.0f));
            // Replaces the container's content under the tag "mCurFragment", so only one viewer is
            // shown; initUserInfoData makes the same call when no fragment exists yet.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mCurFragment, "mCurFragment").commit();
        }
    }

    /**
     * Builds a new ActionSheet each time the more button is tapped.
     */
    protected void showOperateDialog() {
        ActionSheet actionSheet = new ActionSheet(this);
        actionSheet.addMenuItem(R.string.base_menu_save_image, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves from the original-size URL, so the copy comes from whatever the image
                // loader cached for that URL.
                if (photoBean != null)
                    saveImageToFile(photoBean.url, photoBean.attachId);
            }
        });

        // Save is always offered. Replace is offered only when the photo's userId matches the
        // cached user id and the app data "contact_header_un_edit" is not "1".
        if (photoBean != null
                && TextUtils.equals(photoBean.userId, CacheUtil.getInstance().getUserId())
                && !TextUtils.equals(CacheUtil.getInstance().getAppData("contact_header_un_edit"), "1")
                ) {
            actionSheet.addMenuItem(R.string.base_label_camera_image2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choiceImage();
                }
            });
        }
        actionSheet.show();
    }

    /**
     * Called from the save worker thread, so the toast is posted to the UI thread; a null text
     * shows nothing.
     */
    private void showToast(final String toastContent) {
        if (toastContent != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BaseBigImageActivity.this, toastContent, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Runs on a new thread because it hashes and copies files. The target is the image directory
     * plus picId plus ".png".
     */
    private void saveImageToFile(final String picUrl, final String picId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // Looks up the file the image loader cached for picUrl; the save works only
                    // from this cache and never downloads.
                    File cacheFile = DiskCacheUtils.findInCache(picUrl, ImageLoader.getInstance()
                            .getDiskCache());
                    File savedImageFile = new File(FilePathUtil.getInstance().getImagePath() + picId
                            + ".png");

                    // If the target already exists with the same MD5 as the cached file, it is not
                    // copied again. The media scanner is still notified and the success toast
                    // shown.
                    if (savedImageFile != null && savedImageFile.exists()
                            && TextUtils.equals(MD5Util.getFileMD5(cacheFile), MD5Util.getFileMD5(savedImageFile))) {
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                + savedImageFile.getAbsolutePath())));
                        showToast(getString(R.string.base_toast_image_save_path, "icolleague2", "images"));
                    } else if (cacheFile != null && cacheFile.exists()) {
                        FileUtil.copyFile(cacheFile.getAbsolutePath(), FilePathUtil.getInstance().getImagePath() + picId + ".png");
                        sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
                                + savedImageFile.getAbsolutePath())));
                        showToast(getString(R.string.base_toast_image_save_path, "icolleague2", "images"));
                    } else {
                        // No cached file means there is nothing to copy.
                        showToast(getString(R.string.base_toast_save_fail));
                    }
                } catch (Exception e) {
                    // An exception here shows the save-failed toast.
                    e.printStackTrace();
                    showToast(getString(R.string.base_toast_save_fail));
                }
            }
        }.start();
    }

    /**
     * Opens a single-selection picker with the camera option; request 50 routes the pick to
     * onActivityResult.
     */
    private void choiceImage() {
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true);
        intent.putExtra("EXTRA_UNCOMPRESS_IMAGE", false);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
        startActivityForResult(intent, 50);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without a data Intent are ignored for both requests.
        if (data != null) {
            switch (requestCode) {
                // picked image, go on to cropping
                case 50:
                    List<String> chooseImageList = data.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    if (chooseImageList != null && !chooseImageList.isEmpty()) {
                        // Only the first path is used, and an empty list or empty path ends the
                        // flow without cropping. The cropper is started with request code 7.
                        String imagePath = chooseImageList.get(0);
                        if (!TextUtils.isEmpty(imagePath)) {
                            ClipImageActivity.startActivity(this, imagePath, 7);
                        }
                    }
                    break;

                // cropped image, upload it
                case 7:
                    if (data != null) {
                        // The cropper returns the cropped file under "path", which is uploaded
                        // with compression on (unCompress false).
                        String filePath = data.getStringExtra("path");
                        if (!TextUtils.isEmpty(filePath)) {
                            uploadImg(filePath, false);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Does nothing when filePath is empty or the file is missing. Otherwise the progress dialog
     * stays up until a callback closes it: through dismissDialog on success, or directly on
     * failure.
     */
    private void uploadImg(String filePath, boolean unCompress) {
        if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
            DialogUtil.getInstance().showProgressDialog(this, getString(R.string.base_label_uploading));
            String url = ConfigUtil.getInst().getUploadContactHeadUrl(CacheUtil.getInstance().getUserId());
            LinkedHashMap<String, Object> map = new LinkedHashMap<String, Object>();
            map.put("id", CacheUtil.getInstance().getUserId());
            // The user id is sent twice, as the upload URL's parameter and as the "id" field. The
            // form also carries the request type and a one-file list under "filename".
            map.put("req", UpdateImage.ReqType.USER.getVlaue());
            List<File> list = new ArrayList<>();
            if (!unCompress) {
                // With compression, mFilePath becomes the compressed copy's path. That file, not
                // filePath, is uploaded and later shown.
                mFilePath = BitmapUtil.getCompressImageByScaleSize(filePath);
            }
            File file = new File(mFilePath);
            list.add(file);
            map.put("filename", list);
            NetWork.getInstance().sendRequest(new UpdateImage(map, url), new NetWorkCallback() {
                @Override
                public void success(final String responseString, final Response response, final Object... returnObjs) {
                    // Dialog and toast work is posted with runOnUiThread, so it runs on the UI
                    // thread whatever thread delivers the callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            String text = "";
                            // A non-empty body is judged by its "code" field. "1000" counts as
                            // success and refreshes the shown photo. "7001" also sends a
                            // GetSsoRequst with no callback, then reports failure. Any other code
                            // is a failure. If parsing throws, text stays empty.
                            if (!TextUtils.isEmpty(responseString)) {
                                try {
                                    JSONObject obj = new JSONObject(responseString);
                                    String code = obj.getString("code");
                                    if (TextUtils.equals(code, "1000")) {
                                        initUserInfoData();
                                        text = getString(R.string.base_toast_modify_success);
                                    } else if (TextUtils.equals(code, "7001")) {
                                        NetWork.getInstance().sendRequest(new GetSsoRequst(), null);
                                        text = getString(R.string.base_toast_modify_fail);
                                    } else {
                                        text = getString(R.string.base_toast_modify_fail);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                if (response.isSuccessful()) {
                                    initUserInfoData();
                                    text = getString(R.string.base_toast_modify_success);
                                } else {
                                    text = getString(R.string.base_toast_modify_fail);
                                }
                            }
                            dismissDialog(text);
                        }
                    });
                }

                @Override
                public void fail(int code, final String exception, final Object... returnObjs) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Failure closes the dialog at once, without the 500 ms delay used on
                            // success.
                            DialogUtil.getInstance().cancelProgressDialog();
                            Toast.makeText(BaseBigImageActivity.this, R.string.base_toast_modify_fail, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        }
    }

    /**
     * Posts to a Handler bound to the calling thread's looper, which is the UI thread here. After
     * 500 ms it closes the progress dialog and shows the text.
     */
    private void dismissDialog(final String text) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                DialogUtil.getInstance().cancelProgressDialog();
                Toast.makeText(BaseBigImageActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        }, 500);
    }

    /**
     * Sets the "ic_user_header_image_change" flag to "true" in app data. It then evicts both the
     * thumbnail URL and the "&type=org" original URL from the loader's disk and memory caches, so
     * later loads fetch the new upload.
     */
    private void initUserInfoData() {
        CacheUtil.getInstance().saveAppData("ic_user_header_image_change", "true");
        String url = ConfigUtil.getInst().getDownloadContactHeadUrl(photoBean.attachId);
        DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());

        url = ConfigUtil.getInst().getDownloadContactHeadUrl(photoBean.attachId) + "&type=org";
        DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
        MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        if (photoBean == null) {
            photoBean = new BasePhotoBean();
        }
        // The viewer is then pointed at the local compressed file as a non-network resource owned
        // by the current user, whose id also becomes the attachId.
        photoBean.isNetResource = false;
        photoBean.userId = CacheUtil.getInstance().getUserId();
        photoBean.attachId = CacheUtil.getInstance().getUserId();

        photoBean.url = mFilePath;

        // An existing fragment is refreshed in place; otherwise one is created the same way as in
        // initData.
        if (mCurFragment != null) {
            mCurFragment.refreshImage(photoBean);
        } else {
            mCurFragment = LookPicFragment.newInstance(photoBean, DisplayUtil.dip2px(this, 48.0f));
            getSupportFragmentManager().beginTransaction().replace(R.id.container, mCurFragment, "mCurFragment").commit();
        }
    }

}
