/*
 * Shows a list of BasePhotoBean images as swipeable pages, starting at a given index, and keeps an
 * "n/total" counter in both the header title and a page-number view. The static luanch methods
 * pack the list, the start index and the flags into the Intent, and onCreate reads them back to
 * build an ImagePagerAdapter. In h5 mode, clicking an image opens an action sheet with one item.
 * That item copies the image's ImageLoader disk-cache file into the camera folder on a background
 * thread and reports the result with toasts posted to the UI thread.
 */
package com.velnevik.icolleague2.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.adapter.ImagePagerAdapter;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.MD5Util;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomViewPager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.util.ArrayList;

public class LookPicActivity extends BaseActivity {
    private int currentPosition;
    private CustomViewPager pager;
    private ImagePagerAdapter imagePagerAdapter;
    private TextView mNum;
    private TextView mBackTv;
    private TextView mTitleTv;
    //Intent标识：是否显示标题
    public static final String HIDE_TITLE_KEY = "hide_title_key";
    private boolean hideTitle;
    
    private boolean h5Image;
    private ArrayList<BasePhotoBean> mDataList;
    /**
     * Click handler passed to the adapter. Clicks only do something in h5 mode; otherwise they are
     * ignored. The varargs are passed on unchanged, and showOperateDialog reads params[1] as the
     * attachment id.
     */
    private AdapterOnItemOperate adapterOnItemOperate = new AdapterOnItemOperate(){

        @Override
        public void onItemClick(String url, Object... params) {
            if(h5Image){
                showOperateDialog(url,params);
            }
        }

        @Override
        public void onItemOperate(int position) {

        }

    };

    /**
     * Plain launch: no "h5Image" extra is set, so onCreate reads false, clicks do nothing and the
     * title bar stays visible.
     */
    public static void luanch(Context mContext, ArrayList<BasePhotoBean> mDataList, int defaultSel) {
        Intent intent = new Intent(mContext, LookPicActivity.class);
        intent.putExtra("images", mDataList);
        intent.putExtra("index", defaultSel);
        mContext.startActivity(intent);
    }
    
    /**
     * In h5 mode the title bar is also hidden, because HIDE_TITLE_KEY is set to true alongside the
     * flag.
     */
    public static void luanch(Context mContext, ArrayList<BasePhotoBean> mDataList, int defaultSel,boolean h5Image) {
        Intent intent = new Intent(mContext, LookPicActivity.class);
        intent.putExtra("images", mDataList);
        intent.putExtra("index", defaultSel);
        intent.putExtra("h5Image", h5Image);
        if(h5Image){
            intent.putExtra(HIDE_TITLE_KEY,true);
        }
        mContext.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_look_pic);
        setSwipeBackEnable(false);
        mBackTv = (TextView)findViewById(R.id.header_bar_tv_back);
        mBackTv.setVisibility(View.VISIBLE);
        mTitleTv = (TextView)findViewById(R.id.header_bar_tv_title);
        mBackTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        h5Image = getIntent().getBooleanExtra("h5Image",false);

        hideTitle = getIntent().getBooleanExtra(HIDE_TITLE_KEY,false);
        if(hideTitle){
            findViewById(R.id.topLayout).setVisibility(View.GONE);
        }

        //获取传递过来的数据
        currentPosition = getIntent().getIntExtra("index", 0);
        mDataList = (ArrayList<BasePhotoBean>) getIntent().getSerializableExtra("images");

        mNum = (TextView) findViewById(R.id.page_num);
        // The counter is set by hand here because the page listener is only registered after
        // setCurrentItem; for example, index 2 of 5 images shows "3/5".
        mNum.setText((currentPosition + 1) + "/" + mDataList.size());
        mTitleTv.setText((currentPosition + 1) + "/" + mDataList.size());
        // With a single image both counters are hidden, since "1/1" says nothing.
        if(mDataList==null || mDataList.size()==1){
            mTitleTv.setVisibility(View.GONE);
            mNum.setVisibility(View.GONE);
        }else{
            mTitleTv.setVisibility(View.VISIBLE);
        }
        
        pager = (CustomViewPager) findViewById(R.id.viewpager);
        pager.setScanScroll(true);
        imagePagerAdapter = new ImagePagerAdapter(this, mDataList);
        imagePagerAdapter.setAdapterOnItemOperate(adapterOnItemOperate);
        pager.setAdapter(imagePagerAdapter);
        // The adapter must already be set, or the start index has no page to select.
        pager.setCurrentItem(currentPosition);
        // Keeps up to three pages on each side of the current one alive, so swiping back does not
        // reload them.
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                //当前图片的下标.
                currentPosition = position;
                mTitleTv.setText((currentPosition + 1) + "/" + mDataList.size());
                mNum.setText((currentPosition + 1) + "/" + mDataList.size());
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * showOperateDialog:(显示操作窗口). <br/>
     *
     * @param url
     */
    protected void showOperateDialog(final String url, final Object... params) {
        // The attachment id defaults to a digest of the URL. It is replaced by params[1] (cast to
        // String) only when the adapter passes at least two params.
        ActionSheet actionSheet = new ActionSheet(LookPicActivity.this);
        actionSheet.addMenuItem(R.string.base_menu_save_image, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String attachId = MD5Util.MD5(url);
                //有额外参数时使用传入的id
                if(params !=null && params.length > 1){
                    attachId = (String) params[1];
                }
                saveImageToFile(url,attachId);
            }
        });
        actionSheet.show();
    }

    /**
     * saveImageToFile:(保存图片到相册目录). <br/>
     * 
     * @param attachId
     */
    private void saveImageToFile(final String url, final String attachId) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    String targetAttachId = attachId;
                    // An empty id would give a file named just ".png", so a digest of the URL is
                    // used as the name instead.
                    if(TextUtils.isEmpty(targetAttachId)){
                        targetAttachId = MD5Util.encryptMD5Str(url);
                    }
                    //从缓存中查找文件
                    File imageFile = DiskCacheUtils.findInCache(url, ImageLoader.getInstance().getDiskCache());
                    if (imageFile == null) {
                        showToast(getString(R.string.base_toast_save_fail));
                        return;
                    }
                    //找到文件以后先判断相册文件夹中是否已经存在。
                    File saveImageFile = new File(FilePathUtil.getInstance().getCameraPath() + targetAttachId + ".png");
                    // If a file with this name already exists and its content digest matches the
                    // cached file, the copy is skipped. If the digests differ, the copy below
                    // overwrites the file under the same name.
                    if(saveImageFile!=null && saveImageFile.exists() && TextUtils.equals(MD5Util.getFileMD5(imageFile),MD5Util.getFileMD5(saveImageFile))){
                        // The media-scanner broadcast makes the gallery index the file, even when
                        // it was already on disk.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveImageFile.getAbsolutePath())));
                        showToast(getString(R.string.base_toast_image_save_path, "DCIM", "Camera"));
                    }else{
                        if (imageFile.exists()) {
                            FileUtil.copyFile(imageFile.getAbsolutePath(), FilePathUtil
                                    .getInstance().getCameraPath() + targetAttachId + ".png");
                            // 通知系统更新媒体数据库
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + saveImageFile.getAbsolutePath())));
                            showToast(getString(R.string.base_toast_image_save_path, "DCIM", "Camera"));
                        } else {
                            showToast(getString(R.string.base_toast_save_fail));
                        }
                    }
                } catch (Exception e) {
                    // Errors here are only logged, so the user sees no toast for them.
                    e.printStackTrace();
                }
            }

        }.start();
    }
    
    /**
     * Called from the save thread, so the Toast is posted to the UI thread; null messages are
     * dropped.
     */
    private void showToast(final String msg){
        if(msg!=null){
            LookPicActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(LookPicActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        try {
            if(pager != null){
                pager.destroyDrawingCache();
            }
            pager = null;
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        finish();
        overridePendingTransition(R.anim.activity_face_out_anim, 0);
    }
}
