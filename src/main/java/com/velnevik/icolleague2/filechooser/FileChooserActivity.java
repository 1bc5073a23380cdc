/*
 * Lets the user browse external storage one directory at a time and hands the chosen file back to
 * the caller as a file Uri result. mPaths works as a stack of visited directories. onFileSelected
 * pushes a directory and shows its listing through replaceFragment, and onBackPressed pops one and
 * shows the previous directory. Picking a regular file ends the activity through finishWithResult,
 * as does removal of storage while the activity is resumed. The current path and the stack are
 * saved across recreation.
 */
package com.velnevik.icolleague2.filechooser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;

public class FileChooserActivity extends BaseActivity implements
        FileListFragment.Callbacks {

    private TextView mTitleTv;
    private TextView mBackTv;
    
    /**
     * Bundle key under which mPath is saved and restored.
     */
    public static final String PATH = "path";
    public static final String EXTERNAL_BASE_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath();
    /**
     * Set to the storage root on first creation and restored from saved state; directory depth is
     * tracked through mPaths instead.
     */
    private String mPath = "";
    /**
     * Absolute directory paths from the root to the directory on screen; the last entry is the one
     * shown, and a size of 1 means the root.
     */
    private ArrayList<String> mPaths = new ArrayList<String>();

    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_file_choose);

        mTitleTv = (TextView) this.findViewById(R.id.header_bar_tv_title);
        
        mBackTv = (TextView) this.findViewById(R.id.header_bar_tv_back);
        mBackTv.setVisibility(View.VISIBLE);
        mBackTv.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        mFragmentManager = getSupportFragmentManager();

        // On first creation the stack starts with only the root; on recreation no fragment is
        // replaced, because the fragment manager restores the listing already shown.
        if (savedInstanceState == null) {
            mPath = EXTERNAL_BASE_PATH;
            mPaths.add(mPath);
            replaceFragment(mPath);
        } else {
            mPath = savedInstanceState.getString(PATH);
            mPaths = savedInstanceState.getStringArrayList("paths");
        }
    }

    protected void setTitleText(String titleString) {
        mTitleTv.setText(titleString);
    }
    
    protected void setTitleText(int resid) {
        mTitleTv.setText(resid);
    }
    
    protected void setBackTvBackgroud(int backTvBackgroudId){
        mBackTv.setCompoundDrawables(getResources().getDrawable(backTvBackgroudId), null, null, null);
    }
    
    @Override
    protected void onPause() {
        super.onPause();

        // Pairs with the registration in onResume, so the receiver is registered only while the
        // activity is resumed.
        unregisterStorageListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerStorageListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(PATH, mPath);
        outState.putStringArrayList("paths", mPaths);
    }

    private void finishWithResult(File file) {

        // A null file means cancel. An oversized file only shows a toast and keeps the activity
        // open so another file can be picked.
        if (file != null) {
            // files larger than 50 MB are rejected
            if (FileUtil.getFileSize(file) > 52428800L) {
                Toast.makeText(this, R.string.base_toast_file_too_largest,
                        Toast.LENGTH_SHORT).show();
            } else {
                Uri uri = Uri.fromFile(file);
                setResult(RESULT_OK, new Intent().setData(uri));
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // Example: with the stack [root, root/A, root/A/B], back removes root/A/B and shows
        // root/A; with only the root left, the base back behaviour runs.
        if (mPaths.size() > 1) {
            mPaths.remove(mPaths.size() - 1);
            replaceFragment(mPaths.get(mPaths.size() - 1));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFileSelected(File file) {

        if (file != null) {
            if (file.isDirectory()) {
                // The path is pushed before replaceFragment so the title logic there sees the new
                // stack size.
                mPaths.add(file.getAbsolutePath());
                replaceFragment(file.getAbsolutePath());
            } else {
                finishWithResult(file);
            }
        } else {
            Toast.makeText(this, R.string.base_toast_error_selecting_file,
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void replaceFragment(String path) {
        FileListFragment mFileListFragment = FileListFragment.newInstance(path);
        mFragmentManager.beginTransaction()
                .replace(R.id.content, mFileListFragment).commit();
        
        // The title depends on the stack size after the caller's push or pop. At size 1 it shows
        // the generic choose-file text; otherwise it shows the last path segment, e.g.
        // ".../Download" gives "Download".
        try {
            int size = mPaths.size();
            if (size == 1) {
                setTitleText(getString(R.string.base_title_chooice_file));
            } else {
                File fileDirect = new File(path);
                String currentDirectoryName = fileDirect.getName();
                setTitleText(currentDirectoryName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Storage removal shows a toast, then finishes with RESULT_CANCELED through the null branch of
     * finishWithResult.
     */
    private BroadcastReceiver mStorageListener = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, R.string.base_toast_storage_removed,
                    Toast.LENGTH_LONG).show();
            finishWithResult(null);
        }
    };

    private void registerStorageListener() {

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // ACTION_MEDIA_REMOVED broadcasts carry a file: data Uri, and a filter without a data
        // scheme does not match intents that carry data.
        iFilter.addDataScheme("file");
        registerReceiver(mStorageListener, iFilter);
    }

    private void unregisterStorageListener() {

        unregisterReceiver(mStorageListener);
    }
    

}
