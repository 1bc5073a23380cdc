/*
 * Lets the user pick files to send in a chat, either from two tabbed fragments or through a
 * full-disk chooser, and returns the chosen paths to the caller. Selection state is a map keyed by
 * file path. fileHasChoice queries that map, and choiceFile changes it and then recomputes the
 * button label, the list of images for preview and the total size text. The send button returns
 * the paths under SELECT_FILE with RESULT_OK. The extras max_select_count (default 10) and
 * sure_label_text set the selection limit and switch the labels from "send" to "sure".
 */
package com.velnevik.icolleague2.cmp.message.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.cmp.message.fragment.AppFileChoiceFragment;
import com.velnevik.icolleague2.cmp.message.fragment.LocalFileChoiceFragment;
import com.velnevik.icolleague2.cmp.message.service.bean.FileInfoBean;
import com.velnevik.icolleague2.filechooser.FileChooserActivity;
import com.velnevik.icolleague2.message.R;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DateUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 点对点或者群会话发送文件时选择文件界面
 */
public class MessageChoseFileActivity extends BaseActivity {
	private TextView allFileTv,choseeFileTv;//发送文件
	private RadioGroup radioGroup;
	private Button sendButton,previewButton;
	private RadioButton radioButton ,locatRadioButton;
	private AppFileChoiceFragment appFileChoiceFragment;//应用内部文件
	private LocalFileChoiceFragment localFileChoiceFragment;//本地文件
	/**
	 * Keying by file path means selecting the same path twice keeps only one entry.
	 */
	private Map<String, FileInfoBean> selected = new HashMap<String, FileInfoBean>();
	/**
	 * Rebuilt from selected on every choiceFile call, and used only by the preview button.
	 */
	private List<FileInfoBean> imagePaths = new ArrayList<FileInfoBean>();
	//最多选择数量
	private int maxNum;
	/**
	 * When non-empty, the button labels use the "sure" strings instead of the "send" strings.
	 */
	private String labelText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_choice_file);
		findViews();
		initRadioStyle();
		// The screen opens on the recent tab. The radio style is applied first so the initially
		// checked button is drawn as selected.
		initData(R.id.recent_rbtn);		
	}

	/**
	 * 根据选中的分类显示对应的文件列表
	 */
	private void initData(int checkId){
		// These extras are read again on every tab switch, because initData runs each time.
		maxNum = getIntent().getIntExtra("max_select_count", 10);
		labelText = getIntent().getStringExtra("sure_label_text");
		//设置标识
		if(!TextUtils.isEmpty(labelText)){
			sendButton.setText(R.string.base_label_sure);
		}
		FragmentManager supportFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = supportFragmentManager.beginTransaction();
		// Each fragment is added once and afterwards only shown or hidden, so its state survives
		// tab switches instead of being recreated.
		if(checkId == R.id.recent_rbtn){
			if(appFileChoiceFragment == null){
				appFileChoiceFragment = new AppFileChoiceFragment();
			}
			if(!appFileChoiceFragment.isAdded()){
				transaction.add(R.id.frame_content, appFileChoiceFragment,"appFileChoiceFragment");
			}else{
				transaction.show(appFileChoiceFragment);
				if(localFileChoiceFragment != null){
					transaction.hide(localFileChoiceFragment);
				}
			}
			// The header view that opens the full-disk chooser is visible only on the local tab.
			allFileTv.setVisibility(View.GONE);
		}else if(checkId == R.id.local_rbtn){
			if(localFileChoiceFragment == null){
				localFileChoiceFragment = new LocalFileChoiceFragment();
			}
			if(!localFileChoiceFragment.isAdded()){
				transaction.add(R.id.frame_content, localFileChoiceFragment,"localFileChoiceFragment");
			}else{
				transaction.show(localFileChoiceFragment);
			}
			if(appFileChoiceFragment != null){
				transaction.hide(appFileChoiceFragment);
			}
			allFileTv.setVisibility(View.VISIBLE);
		}		
		// commitAllowingStateLoss lets the switch go through even after state is saved, but the
		// change can be lost if the activity is later restored.
		transaction.commitAllowingStateLoss();
	}
	
	private void findViews(){
		radioGroup = (RadioGroup) findViewById(R.id.radio_group);
		sendButton = (Button)findViewById(R.id.send_btn);
		previewButton = (Button)findViewById(R.id.preview_btn);
		radioButton = (RadioButton) findViewById(R.id.recent_rbtn);
		locatRadioButton = (RadioButton) findViewById(R.id.local_rbtn);
		allFileTv = (TextView)findViewById(R.id.header_bar_tv_back);
		choseeFileTv = (TextView)findViewById(R.id.chosee_file_tv);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				initRadioStyle();
				// A tab change restyles both buttons and then swaps the visible fragment, in that
				// order.
				initData(group.getCheckedRadioButtonId());
			}
		});
		sendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// With nothing selected, the click does nothing and the screen stays open. Paths
				// come out in HashMap iteration order, not in the order they were picked.
				if(selected != null && selected.size() > 0){
					Iterator<Map.Entry<String, FileInfoBean>> iterator = selected.entrySet().iterator();
					ArrayList<String> filePaths = new ArrayList<String>();
					while (iterator.hasNext()) {
						Map.Entry<String, FileInfoBean> next = iterator.next();
						filePaths.add(selected.get(next.getKey()).filePath);
					}
					Intent data = new Intent();
					data.putStringArrayListExtra("SELECT_FILE", filePaths);
					setResult(RESULT_OK, data);
					finish();
				}
			}
		});
		allFileTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageChoseFileActivity.this,FileChooserActivity.class);
				// onActivityResult does not check this request code, so any OK result that carries
				// data is treated as a picked file.
				startActivityForResult(intent, 111);
			}
		});
		previewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//查看大图
				if(imagePaths != null && imagePaths.size() > 0){
					ArrayList<BasePhotoBean> list = new ArrayList<BasePhotoBean>();
					for (int i = 0; i < imagePaths.size(); i++) {
						BasePhotoBean bean = new  BasePhotoBean();
						bean.url = imagePaths.get(i).filePath;
						bean.isNetResource = false;
						list.add(bean);
					}
					Intent intent = new Intent(MessageChoseFileActivity.this, LookPicActivity.class);
					intent.putExtra("images", list);
					startActivity(intent);
				}
			}
		});
		findViewById(R.id.header_bar_tv_more).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Closes without calling setResult, so the caller receives no paths.
				finish();
			}
		});
	}
	
	/**
	 * A null bean gives false. Otherwise the result depends only on whether the file's path is a
	 * key in selected.
	 */
	public boolean fileHasChoice(FileInfoBean fileInfoBean){
		boolean flag = false;
		if(fileInfoBean != null){
			flag = selected.get(fileInfoBean.filePath) != null;
		}
		return flag;
	}
	/****
	 * 
	 * @param fileInfoBean
	 * @param add 是否添加,否则删除
	 */
	public void choiceFile(FileInfoBean fileInfoBean,boolean add){
		//文件大小上限 50M
		if(FileUtil.getFileSize(new File(fileInfoBean.filePath)) > 52428800L){
			Toast.makeText(this, com.velnevik.icolleague2.base.R.string.base_toast_file_too_largest, Toast.LENGTH_SHORT).show();
		}else{
			if(selected == null){
				selected = new HashMap<String, FileInfoBean>();
			}
			if(add){
				//选择上限
				if(selected.size() == maxNum){
					Toast.makeText(this, getString(R.string.base_toast_file_amount_limit,selected.size()), Toast.LENGTH_SHORT).show();
				}else{
					selected.put(fileInfoBean.filePath, fileInfoBean);
				}
			}else{
				selected.remove(fileInfoBean.filePath);
			}
			//选择有修改按钮状态
			if(TextUtils.isEmpty(labelText)){
				if(selected.size() > 0){
					sendButton.setText(getString(R.string.base_label_send_amount, selected.size()));
				}else{
					sendButton.setText(R.string.base_label_send);
				}
			}else{
				if(selected.size() > 0){
					sendButton.setText(getString(R.string.base_label_sure_amount, selected.size()));
				}else{
					sendButton.setText(R.string.base_label_sure);
				}
			}
			if(imagePaths == null){
				imagePaths = new ArrayList<FileInfoBean>();
			}else{
				imagePaths.clear();
			}
			long fileSize = 0;
			//重新添加图片
			for(String key : selected.keySet()){
				FileInfoBean infoBean = selected.get(key);
				// Images are recognised by an exact, case-sensitive match on the extension
				// including its dot, so ".PNG" is not counted.
				if(TextUtils.equals(infoBean.fileExt, ".png") || TextUtils.equals(infoBean.fileExt, ".jpg") ||
						TextUtils.equals(infoBean.fileExt, ".jpeg") || TextUtils.equals(infoBean.fileExt, ".bmp")){
					imagePaths.add(infoBean);
				}
				fileSize=fileSize+ FileUtil.getFileSize(new File(infoBean.filePath));
			}
			//图片预览控制
			if(imagePaths.size()>0){
				previewButton.setVisibility(View.VISIBLE);
			}else{
				previewButton.setVisibility(View.GONE);
			}
			choseeFileTv.setText(getString(R.string.base_label_choice_amount,FileUtil.getFolderSize(fileSize)));

		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//id=111表示获取手机全盘文件操作
		try{
			if (resultCode == RESULT_OK && data != null) {
				// A result without a data URI throws here, and the catch below swallows it.
				String filePath = data.getData().getPath();
				// A path without an extension is rejected before any file details are read.
				if(TextUtils.isEmpty(FileUtil.getExtentionName(filePath))){
					Toast.makeText(this, R.string.base_toast_file_not_support_foormat, Toast.LENGTH_SHORT).show();
				}else{
					if (!TextUtils.isEmpty(filePath)) {
						File file = new File(filePath);
						FileInfoBean bean = new FileInfoBean();
						bean.fileName = file.getName();
						bean.filePath = file.getPath();
						bean.fileSize = file.length();
						bean.fileFormatSize = FileUtil.getFolderSize(file.length());
						bean.fileLastEditTime = file.lastModified();
						bean.fileLastFormatEditTime = DateUtil.getLongTimeToStringResult(file.lastModified());
						bean.groupTitle = DateUtil.getRecentFormatTime(file.lastModified());
						bean.fileExt = FileUtil.getExtentionName(filePath);
						// The size limit is checked here and then again inside choiceFile.
						if(FileUtil.getFileSize(file) > 52428800L){
							Toast.makeText(this, com.velnevik.icolleague2.base.R.string.base_toast_file_too_largest, Toast.LENGTH_SHORT).show();
						}else{
							choiceFile(bean,true);
						}
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * 设置文件分类的按钮样式与消息模块一致
	 */
	@SuppressLint("NewApi")
	private void initRadioStyle() {
		try{
			String topTextColorStr = CacheUtil.getInstance().getAppData("top-text-color");
			String topBgColorStr = CacheUtil.getInstance().getAppData("top-backgroud-color");
			if(Build.VERSION.SDK_INT >= 16 && !TextUtils.isEmpty(topBgColorStr) && !TextUtils.isEmpty(topTextColorStr)){
				int topTextColor = Color.parseColor(topTextColorStr);
				int topBgColor = Color.parseColor(topBgColorStr);
				// The border is 1dp and the outer corners use an 18dp radius.
				int width = DisplayUtil.dip2px(MessageChoseFileActivity.this, 1);
				int radint = DisplayUtil.dip2px(MessageChoseFileActivity.this, 18);
				GradientDrawable gradientDrawable = new  GradientDrawable();
				gradientDrawable.setColor(topTextColor);
				// GradientDrawable radii go top-left, top-right, bottom-right, bottom-left, two
				// values each, so the left button is rounded on its left side and the right button
				// on its right side.
				gradientDrawable.setCornerRadii(new float[]{radint, radint, 0, 0, 0, 0, radint, radint});
				gradientDrawable.setStroke(width, Color.parseColor(topTextColorStr));
				
				GradientDrawable gradientDrawableBg = new  GradientDrawable();
				gradientDrawableBg.setColor(topBgColor);
				gradientDrawableBg.setCornerRadii(new float[]{radint, radint, 0, 0, 0, 0, radint, radint});
				gradientDrawableBg.setStroke(width, Color.parseColor(topTextColorStr));
				
				
				GradientDrawable gradientDrawable1 = new  GradientDrawable();
				gradientDrawable1.setColor(topTextColor);
				gradientDrawable1.setCornerRadii(new float[]{0, 0, radint, radint, radint, radint, 0, 0});
				gradientDrawable1.setStroke(width, Color.parseColor(topTextColorStr));
				
				GradientDrawable gradientDrawableBg1 = new  GradientDrawable();
				gradientDrawableBg1.setColor(topBgColor);
				gradientDrawableBg1.setCornerRadii(new float[]{0, 0, radint, radint, radint, radint, 0, 0});
				gradientDrawableBg1.setStroke(width, Color.parseColor(topTextColorStr));
				
				// The checked button is filled with the text colour and its text uses the
				// background colour. The other button uses the reverse.
				if (radioGroup.getCheckedRadioButtonId() == R.id.recent_rbtn) {// 左侧选中,右侧不选中
					radioButton.setBackground(gradientDrawable);
					locatRadioButton.setBackground(gradientDrawableBg1);
					radioButton.setTextColor(topBgColor);
					locatRadioButton.setTextColor(topTextColor);
				}else{
					radioButton.setBackground(gradientDrawableBg);
					locatRadioButton.setBackground(gradientDrawable1);
					radioButton.setTextColor(topTextColor);
					locatRadioButton.setTextColor(topBgColor);
				}
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
		
	}

	@Override
	protected void onDestroy() {
		// Once selected and imagePaths are nulled, a later choiceFile call would create new empty
		// ones through its null checks.
		super.onDestroy();
		sendButton = null;
		previewButton = null;
		allFileTv = null;
		radioButton = null;
		radioGroup = null;
		locatRadioButton = null;
		selected = null;
		imagePaths = null;
		appFileChoiceFragment = null;
		localFileChoiceFragment = null;
	}
}
