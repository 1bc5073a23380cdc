/*
 * Lets the user browse the contents of a zip or rar archive whose path arrives in the "filePath"
 * extra. onCreate derives an extraction folder, clears it, and starts extraction on a background
 * thread behind a progress dialog. The uncompress listener hands the result to showResult, which
 * switches to the UI thread and lists the folder. Tapping a directory or a nested archive pushes
 * the current parent onto a back stack that onBackPressed pops, and nested archives are extracted
 * beside themselves. filePath and zipFilePath are shared between the click handler and the
 * extraction thread, so they must be set before onCompressZipFile runs.
 */
package com.velnevik.icolleague2.base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.base.tools.ICompressFile;
import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.base.tools.RarCompressFile;
import com.velnevik.base.tools.ZipCompressFile;
import com.velnevik.icolleague2.adapter.BaseFileAdapter;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FileUncompresUtil;
import com.velnevik.icolleague2.utils.FileUncompressListener;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseOpenCompressFileActivity extends BaseActivity {

	private TextView mBackTv;
	private TextView mTitleTv;
	private ListView mListView;
	private BaseFileAdapter mAdapter;
	private List<File> mDatas = new ArrayList<File>();
	/**
	 * Extracted folders of nested archives, keyed by path with the same path as value;
	 * refreshFileList hides any directory found here, so a listing shows the archive file but not
	 * its unpacked folder.
	 */
	private Map<String, String> cacheZip = new HashMap<String, String>();
	/**
	 * Stack of parent directories for back navigation; an entry is pushed on entering a folder or
	 * archive and popped by onBackPressed.
	 */
	private List<String> cache = new ArrayList<String>();
	private String filePath;
	private String zipFilePath;
	/**
	 * Archive suffixes that trigger extraction; only the keys are looked up here, and the match is
	 * case-sensitive, so "ZIP" is opened as an ordinary file.
	 */
	private final Map<String, Class<? extends ICompressFile>> mapHelperImpl = new HashMap<String, Class<? extends ICompressFile>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_open_uncompress_file);
		initView();
		initData();
		// Must follow initData, which fills in filePath and zipFilePath that the extraction thread
		// reads.
		onCompressZipFile();
	}
	
	private void initView(){
		mBackTv = (TextView) findViewById(R.id.header_bar_tv_back);
		mTitleTv = (TextView) findViewById(R.id.header_bar_tv_title);
		mListView = (ListView) findViewById(R.id.listview);
	}
	
	private void initData(){
		mapHelperImpl.put("zip", ZipCompressFile.class);
		mapHelperImpl.put("rar", RarCompressFile.class);
		
		filePath = getIntent().getStringExtra("filePath");
		String name = FileUtil.getFileName(filePath);
		if (!TextUtils.isEmpty(name)) {
			// Example: "report.zip" gives an extraction folder "report" under
			// FileUtil.getFilePath(this); a name like ".zip", with its dot at index 0, leaves
			// zipFilePath unset and the title empty.
			if (name.lastIndexOf(".") > 0) {
				zipFilePath = FileUtil.getFilePath(this)
						+ name.substring(0, name.lastIndexOf("."));
			}
			mTitleTv.setText(name.lastIndexOf(".") >= 0 ? name.substring(0, name.lastIndexOf(".")) : name);
		}
		
		// Clears any earlier extraction so the archive is unpacked afresh each time the screen
		// opens.
		FileUtil.deleteFiles(zipFilePath);

		mBackTv.setVisibility(View.VISIBLE);
		mBackTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		mAdapter = new BaseFileAdapter(this,mDatas);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File file = mDatas.get(position);
				if(file.isDirectory()){
					cache.add(file.getParent());
					refreshFileList(file);
				}else {
					filePath = file.getAbsolutePath();
					String name = FileUtil.getFileName(filePath);
					// Text after the last dot, or the whole name when there is no dot.
					String suffix = name.substring(name.lastIndexOf('.') + 1);
					if(mapHelperImpl.containsKey(suffix)){
						cache.add(file.getParent());
						if (name.lastIndexOf(".") > 0) {
							// A nested archive unpacks into a sibling folder without the
							// extension, e.g. /x/a/b.rar into /x/a/b; if that folder already
							// exists it is listed without extracting again.
							zipFilePath = file.getParent()
									+ "/"
									+ name.substring(0,
											name.lastIndexOf("."));
							cacheZip.put(file.getParent()+"/"+name.substring(0, name.lastIndexOf(".")),file.getParent()+"/"+name.substring(0, name.lastIndexOf(".")));
						}
						if(new File(zipFilePath).exists()){
							showResult(new File(zipFilePath));
						}else{
							onCompressZipFile();
						}

					}else{
						JQFileOpenHelper.open(BaseOpenCompressFileActivity.this, file);
					}
				}
								
			}
		});
	}
	
	private void refreshFileList(File taget) {
		List<File> dirList = new ArrayList<File>();
		List<File> fileList = new ArrayList<File>();
		if (taget != null && taget.exists()) {
			File[] files = taget.listFiles();
			// listFiles returns null for unreadable paths, so an empty array makes the loop below
			// see an empty listing instead of failing.
			if (files == null) {
				files = new File[0];
			}
			for (File file : files) {
				if (file.isDirectory()){
					if(cacheZip.containsKey(file.getAbsolutePath())){
					}else{
						dirList.add(file);
					}
				}
				else
					fileList.add(file);
			}
		}
		// Directories come first, then files, each group ordered by FileComparator.
		mDatas.clear();
		if (dirList.size() > 0) {
			Collections.sort(dirList, new FileComparator());
			mDatas.addAll(dirList);
		}
		if (fileList.size() > 0) {
			Collections.sort(fileList, new FileComparator());
			mDatas.addAll(fileList);
		}
		mAdapter.notifyDataSetChanged();
		mTitleTv.setText(taget.getName());
	}

	public static class FileComparator implements Comparator<File> {
		public int compare(File filea, File fileb) {
			// Arguments are swapped, so names sort descending: "b" comes before "a".
			return fileb.getName().compareTo(filea.getName());
		}
	}

	public static class FileComparator2 implements Comparator<File> {
		public int compare(File filea, File fileb) {
			return filea.lastModified() < fileb.lastModified() ? 1 : -1;
		}
	}
	
	private FileUncompressListener listener = new FileUncompressListener() {

		@Override
		public void success() {
			// success lists the extraction folder; fail passes null so showResult toasts the
			// failure message.
			showResult(new File(zipFilePath));
		}

		@Override
		public void fail() {
			showResult(null);
		}
	};
	
	private void showResult(final File file){
		// Does nothing once the activity is finishing; otherwise it dismisses the progress dialog
		// opened by onCompressZipFile, then lists the folder, or toasts when the folder is null or
		// missing.
		if (!this.isFinishing()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					DialogUtil.getInstance().cancelProgressDialog();
					if (file == null
							|| !file.exists()) {
						Toast.makeText(BaseOpenCompressFileActivity.this, R.string.base_toast_file_uncompress_fail, Toast.LENGTH_SHORT).show();
					}else{
						refreshFileList(file);
					}
				}
			});
		}
	}
	
	private void onCompressZipFile() {
		DialogUtil.getInstance().showProgressDialog(
				BaseOpenCompressFileActivity.this);
		// 解压缩文件
		new Thread() {

			@Override
			public void run() {
				super.run();
				String name = FileUtil.getFileName(filePath);
				String suffix = name.substring(name.lastIndexOf('.') + 1);
				// A path without an archive suffix is listed directly as a folder instead of being
				// extracted.
				if(mapHelperImpl.containsKey(suffix)){
					FileUncompresUtil.onFileUncompresByPath(BaseOpenCompressFileActivity.this, filePath, zipFilePath, listener);
				}else{
					showResult(new File(filePath));
				}
			}
		}.start();
	}
	
	@Override
	public void onBackPressed() {
		// Pops the last saved parent and lists it; only an empty stack lets the activity close.
		if(cache.isEmpty()){
			super.onBackPressed();
		}else{
			filePath = cache.remove(cache.size() - 1);
			refreshFileList(new File(filePath));
		}
	}

}
