/*
 * Lets the user write feedback, attach photos from the camera or the gallery, optionally attach
 * the local log files, and send everything in one request to the configured feedback URL. Two
 * lists are kept side by side: dataList feeds the grid and keeps an "add" placeholder tile last,
 * while mPhotoBeans holds the same pictures without the placeholder, for the full-size viewer.
 * Results from the camera, gallery and viewer come back through onActivityResult, which routes by
 * request code into reFreshImage or into a rebuild from the viewer's list. submit sends the
 * request with this activity as callback, and success or fail close the progress dialog on the UI
 * thread.
 */
package com.velnevik.icolleague2.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.R;
import com.velnevik.icolleague2.adapter.BaseImageListAdapter;
import com.velnevik.icolleague2.base.BaseActivity;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.request.MineFeedbackRequest;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.ConfigUtil;
import com.velnevik.icolleague2.utils.DeviceUtils;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.DisplayUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.PackageUtils;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.log.LogUtil;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import me.nereo.multi_image_selector.bean.Image;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 个人页面的意见反馈页
 */
public class MineFeedbackActivity extends BaseActivity implements NetWorkCallback
{
	private TextView mBackTv;
	private TextView mTitleTv;
	private EditText mOpinionEt;
	private CustomGridView mGridView;
	private CheckBox mCheckBox;
	/**
	 * 网格视图对应的适配器
	 */
	private BaseImageListAdapter mImageAdapter;
	/**
	 * Grid items; the first entry, added in getData, is the null-path "add" tile, and every
	 * picture is inserted before it so that the tile stays last.
	 */
	private List<Image> dataList = new ArrayList<>();

	/** 被选中图片的集合 */
	private ArrayList<BasePhotoBean> mPhotoBeans = new ArrayList<BasePhotoBean>();
	// 在从相册中选择图片后，记录用户是否选择了原图
	private boolean unCompressImage = true;
    //进入查看大图页面 请求码
    public final int LOOK_PIC = 1020;
	//从相册选图的请求码
	public final int SELECT_PIC  = 1010;
	/**
	 * 建言献策页面要展示的小应用信息
	 */
	private AppInfoVo mModuleVo;
	/**
	 * Looks up the header, text box, grid and checkbox before getData runs, because getData uses
	 * mGridView immediately.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_mine_feedback);
		mBackTv = (TextView) this.findViewById(R.id.header_bar_tv_back);
		mBackTv.setVisibility(View.VISIBLE);
		mTitleTv = (TextView) this.findViewById(R.id.header_bar_tv_title);
		mBackTv.setText("返回");
		mTitleTv.setText("意见反馈");
		mOpinionEt = (EditText) this.findViewById(R.id.opinion_et);
		mGridView = (CustomGridView) this.findViewById(R.id.gridview);
		mCheckBox = (CheckBox) findViewById(R.id.upload_log_cb);
		mBackTv.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		MineFeedbackActivity.this.findViewById(R.id.submit_feedback_tv).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				submit();
			}
		});
		getData();
	}

	private void getData()
	{
		// The "add" tile has no path, so submit's isEmpty check skips it and it never becomes an
		// upload.
		Image bean = new Image(null, "add", 1);
		dataList.add(bean);
		mImageAdapter = new BaseImageListAdapter(this, dataList);
		mImageAdapter.setICImageOperationListener(mAdapterOnItemOperte);
		mGridView.setAdapter(mImageAdapter);
		// 监听视图树度量完成事件,在这里面计算图片的宽/高
		mGridView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@TargetApi(16)
			@Override
			public void onGlobalLayout()
			{
				// Columns are as many whole desired-size tiles as fit; the 8dp gaps between them
				// are then taken from the width and the rest is shared out. For example, w=1080, a
				// 200px tile and 8dp=24px give numCount=5 and columnWidth=(1080-4*24)/5=196.
				int w = mGridView.getWidth();// 控件宽
				int desireSize = getResources().getDimensionPixelOffset(R.dimen.mine_image_size);
				int numCount = w / desireSize;
				int mColumnSpace = DisplayUtil.dip2px(MineFeedbackActivity.this, 8);
				int columnWidth = (w - mColumnSpace * (numCount - 1)) / numCount;// 计算列宽,间隔8dp
				mImageAdapter.setItemSize(columnWidth);
				mImageAdapter.notifyDataSetChanged();
				// The listener is removed after its first pass so the size is set only once;
				// removeOnGlobalLayoutListener exists from API 16, and older devices use the
				// deprecated name.
				if (Build.VERSION.SDK_INT >= 16)
				{
					mGridView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
				else
				{
					mGridView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The last position is the "add" tile. Any other position is a picture, and
				// because mPhotoBeans has no placeholder, the same index points at that picture in
				// the viewer's list.
				if(position == dataList.size() - 1){
					showChoice();
				}else{
					Intent intent = new Intent(MineFeedbackActivity.this, LookPicActivity.class);
					intent.putExtra("images", mPhotoBeans);
					intent.putExtra("index", position);
					intent.putExtra("canDelete", false);
					startActivityForResult(intent, LOOK_PIC);
				}
			}
		});
	}

	private void submit()
	{
		// 网络监测
		if (NetWorkUtil.isNetworkConnected(MineFeedbackActivity.this))
		{
			// This dialog is closed only in success or fail, once the request answers.
			DialogUtil.getInstance().showProgressDialog(this, getString(R.string.base_label_uploading));
			String subAppVersion = "";
			String subAppName = "";
			String subAppCode = "";
			// When a module is set, its version, code and name are sent as the subApp fields;
			// otherwise those fields go out as empty strings.
			if (mModuleVo != null)
			{
				subAppVersion = mModuleVo.getVersionName();
				subAppCode = mModuleVo.getAppCode();
				subAppName = mModuleVo.getAppName();
			}
			// DeviceUtils is initialised with this context before getOS is read for the request
			// below.
			DeviceUtils.init(this);
			String url = ConfigUtil.getInst().getFeedBackUrl();
			LinkedHashMap<String, Object> linkedHashMap = new LinkedHashMap<>();
			List<File> list = new ArrayList<>();
			if (dataList != null)
			{
				for (int i = 0; i < dataList.size(); i++)
				{
					String filePath = dataList.get(i).path;
					// Skips the placeholder's null path. When the gallery reported no full-size
					// choice, each picture is swapped for a scaled copy from BitmapUtil before it
					// is added.
					if (!TextUtils.isEmpty(filePath))
					{
						if (!unCompressImage)
						{
							filePath = BitmapUtil.getCompressImageByScaleSize(dataList.get(i).path);
						}
						File file = new File(filePath);
						list.add(file);

					}
				}

			}
			// When the box is ticked, every file under the default log directory joins the same
			// file list; those files are deleted only after the server accepts the feedback.
			if(mCheckBox.isChecked()){
				List<String> filePaths = new ArrayList<>();
				filePaths = FileUtil.getFilesPaths(filePaths, LogUtil.getInstance().getLogConfig().getDefaultLogPath());
				for (int i = 0; i < filePaths.size(); i++)
				{
					list.add(new File(filePaths.get(i)));
				}
			}

			// All attachments, pictures and logs alike, travel under the single key filename, and
			// LinkedHashMap keeps the fields in this insertion order.
			linkedHashMap.put("filename", list);
			linkedHashMap.put("appName", getString(R.string.app_name));
			linkedHashMap.put("appCode", getPackageName());
			linkedHashMap.put("appVersion", PackageUtils.getVersionName(this));
			linkedHashMap.put("content", mOpinionEt.getText().toString().trim());
			linkedHashMap.put("userCode", CacheUtil.getInstance().getUserName());
			linkedHashMap.put("userName", CacheUtil.getInstance().getChineseName());
			linkedHashMap.put("deviceModel", android.os.Build.MODEL);
			linkedHashMap.put("osVersion", android.os.Build.VERSION.RELEASE);
			linkedHashMap.put("osName", DeviceUtils.getOS());
			linkedHashMap.put("subAppVersion", subAppVersion);
			linkedHashMap.put("subAppCode", subAppCode);
			linkedHashMap.put("subAppName", subAppName);
			NetWork.getInstance().sendRequest(new MineFeedbackRequest(linkedHashMap, url), this);
		}
		else
		{
			// 没有网络，弹出toast提示
			Toast.makeText(this, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 展示选择照片还是拍照的Dialog
	 */
	private void showChoice()
	{
		ActionSheet actionSheet = new ActionSheet(this);
		actionSheet.addMenuItem(R.string.base_label_take_a_picture, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoCamera(MineFeedbackActivity.this,null);
			}
		});
		actionSheet.addMenuItem(R.string.base_label_media_libary, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gotoPicImg(MineFeedbackActivity.this);
			}
		});
		actionSheet.show();
	}

	private AdapterOnItemOperate mAdapterOnItemOperte = new AdapterOnItemOperate()
	{
		@Override
		public void onItemOperate(int position)
		{
			// Matching is done by path rather than by index, and only the first entry with that
			// path is removed from each list. This keeps the two lists aligned even though
			// mPhotoBeans lacks the placeholder.
			String path = dataList.get(position).path;
			for (int i = 0; i < mPhotoBeans.size(); i++)
			{
				if (TextUtils.equals(mPhotoBeans.get(i).url,path))
				{
					mPhotoBeans.remove(i);
					break;
				}
			}

			for (int i = 0; i < dataList.size(); i++)
			{
				if (TextUtils.equals(dataList.get(i).path,path))
				{
					dataList.remove(i);
					break;
				}
			}
			
			mImageAdapter.notifyDataSetChanged();
		}

		@Override
		public void onItemClick(String url, Object... args)
		{

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			//来自于拍照
		case 0x06:
		{
			// The camera writes to the file named in EXTRA_OUTPUT, so the path is read back from
			// the cache set in gotoCamera; a cancelled capture gives a non-OK result and nothing
			// is added.
			String file_path = CacheUtil.getInstance().getCameraPhotoPath();
			if (resultCode == RESULT_OK && !TextUtils.isEmpty(file_path))
			{
				ArrayList<String> files = new ArrayList<>();
				files.add(file_path);
				reFreshImage(files);
			}
			break;
		}
			//来自于相册
			case SELECT_PIC:
				if (null != data)
				{
					// select_full_image defaults to true, so pictures are compressed only when the
					// picker returns false. This one flag applies to every picture at submit,
					// camera shots included.
					unCompressImage = data.getBooleanExtra("select_full_image", true);
					ArrayList<String> files = data.getStringArrayListExtra("select_result");// 选择的图片列表
					reFreshImage(files);
				}
				break;
			//来自查看大图页面
		    case LOOK_PIC:
				// The viewer returns the whole remaining list, so the grid is rebuilt from
				// scratch: the placeholder goes in first and each picture is inserted before it,
				// so two returned images give [img0, img1, add].
				if(data != null && data.getBooleanExtra("refresh", false)){
					if(dataList == null){
						dataList = new ArrayList<Image>();
						mImageAdapter.setDataList(dataList);
					}
					dataList.clear();
					Image addBean = new Image(null, "add", 1);
					dataList.add(addBean);
					ArrayList<BasePhotoBean> list = (ArrayList<BasePhotoBean>) data.getSerializableExtra("images");
					if(list != null){
						for (int i = 0; i < list.size(); i++) {
							// Each returned picture's url becomes the Image path and its name the
							// second field, with the current time as the third.
							Image bean =new Image(list.get(i).url, list.get(i).name, System.currentTimeMillis());
							dataList.add(dataList.size() -1, bean);
						}
						mPhotoBeans.clear();
						mPhotoBeans.addAll(list);
						mImageAdapter.notifyDataSetChanged();
					}
				}
				break;
		}
	}

	/**
	 * 刷新当前界面的图片
	 */
	private void reFreshImage(List<String> files){
		if (files != null)
		{
			for (int i = 0; i < files.size(); i++)
			{
				Image bean = new Image(files.get(i), "", System.currentTimeMillis());
				if (dataList == null)
				{
					dataList = new ArrayList<>();
					mImageAdapter.setDataList(dataList);
				}
				// Duplicates are filtered by contains, that is by Image.equals, and inserting at
				// size()-1 keeps the tile last: [add] plus a, then b, gives [a, b, add]. A
				// BasePhotoBean is added only for a new path, so both lists grow together.
				if (!dataList.contains(bean))
				{
					dataList.add(dataList.size() - 1, bean);
					BasePhotoBean photoBean = new BasePhotoBean();
					photoBean.url = files.get(i);
					mPhotoBeans.add(photoBean);
				}
			}
		}
		mImageAdapter.notifyDataSetChanged();
	}


	/**
	 * 跳转到拍照
	 */
	private void gotoCamera(Activity activity,String userHead)
	{
		String picName = "";
		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (TextUtils.isEmpty(userHead))
		{
			// Without a userHead the name is the current time in milliseconds, so each capture
			// gets a fresh file.
			picName = System.currentTimeMillis() + ".jpg";
		}
		else
		{
			picName = userHead +".jpg";
		}

		String S_FILE_PATH = FileUtil.getImageTempPath();
		File photoFile = new File(S_FILE_PATH + picName);
		picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		// 保存拍照文件的绝对路径，拍照返回时从缓存中读取
		CacheUtil.getInstance().setCameraPhotoPath(photoFile.getAbsolutePath());
		activity.startActivityForResult(picIntent, 0x06);
	}

	/**
	 * 跳转到相册选择图片
	 */
	private void gotoPicImg(Activity activity)
	{
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		// whether show camera
		intent.putExtra("show_camera", true);
		// max select image amount
		intent.putExtra("max_select_count", 9);
		// select mode (multi)
		intent.putExtra("select_count_mode", 1);
		// SELECT_PIC routes the picker's result to the gallery branch, which reads select_result
		// and select_full_image.
		activity.startActivityForResult(intent, SELECT_PIC);
	}


	@Override
	public void success(final String responseString, Response response, Object... agrs)
	{
		// The dialog and toast calls are posted to the UI thread through runOnUiThread.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				DialogUtil.getInstance().cancelProgressDialog();
				String showText = getString(R.string.base_toast_send_success);
				JSONObject josn = null;
				try
				{
					josn = new JSONObject(responseString);
					// getString throws when a key is missing, which lands in the catch and shows
					// the failure text. A non-empty message replaces the default text; either code
					// 1000 or result success counts as accepted, and the code check runs first.
					if (!TextUtils.isEmpty(josn.getString("message")))
					{
						showText = josn.getString("message");
					}

					if (TextUtils.equals(josn.getString("code"), "1000") || TextUtils.equals(josn.getString("result"), "success"))
					{
						Toast.makeText(MineFeedbackActivity.this, showText, Toast.LENGTH_SHORT).show();
						// Local logs are deleted only after the server accepted the feedback with them attached.
						if (mCheckBox.isChecked())
						{
							FileUtil.deleteFiles(LogUtil.getInstance().getLogConfig().getDefaultLogPath());
						}
						// finish followed by return skips the toast at the end, so an accepted
						// send shows only the one toast above.
						finish();
						return;
					}

				}
				catch (Exception e)
				{
					e.printStackTrace();
					showText = getString(R.string.base_toast_send_fail);
				}
				Toast.makeText(MineFeedbackActivity.this, showText, Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void fail(final int errorCode, String message, Object... args)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Any request failure just clears the dialog and shows the generic failure toast;
				// the text and pictures stay in place, so the user can send again.
				DialogUtil.getInstance().cancelProgressDialog();
				Toast.makeText(MineFeedbackActivity.this, R.string.base_toast_send_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Starts this screen with no extras; all content is entered on the page itself.
	 */
	public static void launch(Context context)
	{
		Intent intent = new Intent(context, MineFeedbackActivity.class);
		context.startActivity(intent);
	}
}
