/*
 * Handles script-bridge calls by api name: opening a file, picking or shooting pictures, picking
 * or recording videos, choosing files and choosing contacts. execute stores the call in mJSMethod
 * and usually starts an activity with a request code. onActivityResult matches that code and does
 * one of three things with the stored call. It uploads the files when the param has "fileUpload",
 * builds a JSON list of path and optional base64 entries for loadSuccess, or sends file paths or
 * contacts straight to loadSuccess. mJSMethod and needBase64 are single fields shared by execute,
 * the result handlers and background threads, so a new call replaces any pending one; handlers set
 * mJSMethod to null once they have reported.
 */
package com.velnevik.icolleague2.browserplugin.plugin;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.google.gson.Gson;
import com.velnevik.base.tools.JQFileOpenHelper;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.base.LookPicActivity;
import com.velnevik.icolleague2.browserplugin.R;
import com.velnevik.icolleague2.browserplugin.entity.EMMJSMethod;
import com.velnevik.icolleague2.browserplugin.util.ImageUtil;
import com.velnevik.icolleague2.utils.BaseUtil;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DialogUtil;
import com.velnevik.icolleague2.utils.FilePathUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.icolleague2.utils.NetWorkUtil;
import com.velnevik.icolleague2.utils.cmp.mycontacts.ContactVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.net.NetWork;
import com.velnevik.icolleague2.utils.net.NetWorkCallback;
import com.velnevik.icolleague2.utils.net.UploadFileProgressRequest;
import com.velnevik.icolleague2.view.ActionSheet;
import com.velnevik.icolleague2.view.CustomDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取图片插件
 */
public class GetPicturePlugin extends EMMJSPlugin {
	/** 获取到图片*/
	public static final int REQUEST_PICS_CODE = 201;
	/** 打开相机*/
	public static final int REQUEST_CAMERA_CODE = 203;
	/** 获取到文件*/
	public static final int REQUEST_FILE_CODE = 204;
	/** 获取到联系人*/
	public static final int REQUEST_CONTACTS_CODE = 205;
	/**
	 * Non-null while a permission dialog built by showMissingPermissionDialog is up; that method
	 * uses it as a guard so only one such dialog is shown at a time.
	 */
	private CustomDialog.Builder customBuilder;
	/**
	 * Reset to true by every execute call and then possibly overridden by the param; read later by
	 * the result handlers and the compression threads to decide whether a "base64" key is added.
	 */
	public boolean needBase64 = true;

	/**
	 * The call waiting for an activity result; its api name and param decide between upload and
	 * direct reply when the result arrives.
	 */
	private EMMJSMethod mJSMethod;

	/**
	 * Always returns true, even when the param fails to parse; each failure is only printed.
	 */
	@Override
	public boolean execute(EMMJSMethod ejsm) {
		mJSMethod = ejsm;
		String param = ejsm.getParam();
		needBase64 = true;
		try {
			switch (ejsm.getApiname()) { 
			case "jqOpenFile"://打开文件
				// If the param is not JSON or lacks filePath, the path stays empty and the open
				// still runs with it.
				String filepath = "";
				try{
					JSONObject paramJsonObj = new JSONObject(ejsm.getParam());
					if (paramJsonObj.has("filePath")) {
						filepath = paramJsonObj.getString("filePath");
					}
				}catch(JSONException e){

				}
				if(TextUtils.equals(ejsm.getApiname(),"jqOpenFile")){
					if(BaseUtil.isImage(filepath)){
						ArrayList<BasePhotoBean> list = new ArrayList<BasePhotoBean>();
						BasePhotoBean bean = new BasePhotoBean();
						bean.url = filepath;
						bean.isNetResource = bean.url.startsWith("http");
						list.add(bean);

						// Opens the viewer on the one-item list, positioned at index 0.
						LookPicActivity.luanch(mContext, list, 0, true);
					}else{
						JQFileOpenHelper.open(mContext, new File(filepath));
					}
				}

				break;
			// The picture options come nested under "getPicture"; the sibling "fileUpload" key is
			// read later from the same stored param in onActivityResult.
			case "jqImageChoiceUpload"://选取图片并上传
				JSONObject jqImageChoiceUploadObject = new JSONObject(param);
				if(jqImageChoiceUploadObject.has("getPicture")){
					choicImage(jqImageChoiceUploadObject.getJSONObject("getPicture"));
				}
				break;
			case "jqVideoChoiceUpload"://上传视频
				JSONObject jqVideoChoiceUploadObject = new JSONObject(param);
				if (jqVideoChoiceUploadObject.has("needBase64")) {
					// Only needBase64 is read here; whether to upload is decided in dealVedio from
					// the stored param.
					needBase64 = jqVideoChoiceUploadObject.getBoolean("needBase64");
				}
				choicVideo();
				break;
			case "jqChoiceFile"://选取文件
				Intent choiceFileIntent = new Intent();
				// The action is built from the host package name, so the host app must declare an
				// activity for "<package>.action.CHOICE_FILE_ACTION".
				String action = ctx.getActivity().getPackageName() + ".action.CHOICE_FILE_ACTION";
				choiceFileIntent.setAction(action);
				// Stays 1 unless the param is a JSON array whose first element holds maxNum, e.g.
				// [{"maxNum":3}] gives 3.
				int maxCount = 1;
				try {
					JSONArray choiceFileArr = new JSONArray(param);
					JSONObject  json = (JSONObject) choiceFileArr.get(0);
					maxCount = json.getInt("maxNum");
				} catch (Exception e) {
					e.printStackTrace();
				}
				choiceFileIntent.putExtra("max_select_count", maxCount);
				choiceFileIntent.putExtra("sure_label_text", mContext.getString(R.string.base_label_sure));
				ctx.startActivityForResult(GetPicturePlugin.this, choiceFileIntent, GetPicturePlugin.REQUEST_FILE_CODE);
				break;
			case "jqChoiceContacts"://选取联系人
				Intent addIntent = new Intent();
				try {
					JSONObject jsonObject = new JSONObject(param);
					addIntent.putExtra("Mode", 35);
					if(jsonObject.has("isSingleChoice")){
						addIntent.putExtra("isSingleChoice",jsonObject.getBoolean("isSingleChoice"));
					}
					if(jsonObject.has("choiceSelf")){
						addIntent.putExtra("choiceSelf", jsonObject.getBoolean("choiceSelf"));
					}
					// optBoolean yields false when isDept is absent, so member choice is the
					// default action.
					String actionName = jsonObject.optBoolean("isDept") ? ".action.CONTACT_CHOICE_DEPT_ACTION"
							: ".action.CONTACT_CHOICE_MEMBER_ACTION";
					addIntent.setAction(ctx.getActivity().getPackageName() + actionName);
					// Each preselected entry becomes a ContactVo; a key that is missing leaves
					// that field unset rather than failing.
					if (jsonObject.has("list")) {
						ArrayList<ContactVo> contacts = new ArrayList<>();
						JSONArray array = jsonObject.getJSONArray("list");
						for (int i = 0; i < array.length(); i++) {
							ContactVo item = new ContactVo();
							JSONObject itemObject = array.getJSONObject(i);
							if (itemObject.has("fdId")) {
								item.fdId = itemObject.getString("fdId");
							}
							if (itemObject.has("name")) {
								item.contactName = itemObject.getString("name");
							}
							if (itemObject.has("id")) {
								item.contactId = itemObject.getString("id");
							}
							if (itemObject.has("userCode")) {
								item.contactCode = itemObject.getString("userCode");
							}
							if (itemObject.has("deptId")) {
								item.departmentId = itemObject.getString("deptId");
							}
							if (itemObject.has("deptName")) {
								item.department = itemObject.getString("deptName");
							}
							contacts.add(item);
						}
						addIntent.putExtra("list", contacts);
						if(jsonObject.has("unshow")){
							addIntent.putExtra("unshow", jsonObject.getBoolean("unshow"));
						}
					}



					if (jsonObject.has("title")) {
						addIntent.putExtra("title", jsonObject.getString("title"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Started even when parsing failed partway, carrying whatever extras and action
				// were set before the exception.
				ctx.startActivityForResult(GetPicturePlugin.this, addIntent, GetPicturePlugin.REQUEST_CONTACTS_CODE);
				break;	
			// Unlike jqImageChoiceUpload, the whole param is the picture options object.
			case "getPicture":
				JSONObject paramJsonObj = new JSONObject(param);
				choicImage(paramJsonObj);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		return true;
	}
	/***
	 * 上传视频
	 */
	protected void choicVideo() {


		// Two entries: record a video through the message controller (request 53) or pick one from
		// the media library (request 61).
		ActionSheet actionSheet = new ActionSheet(mContext);
		actionSheet.addMenuItem(R.string.base_label_camera, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs both the camera app-op to be allowed and a message controller; if the op
				// is denied, checkAppOps shows the dialog and nothing is launched.
				if (checkAppOps(mContext, AppOpsManager.OPSTR_CAMERA, mContext.getString(R.string.base_dialog_no_camara_permission)) && ICContext.getInstance().getMessageController() != null) {
					try {
						Intent intent = ICContext.getInstance().getMessageController().getVideoIntent(mContext);
						// Code 53 is matched in onActivityResult, which finds the recorded file by
						// the name kept in CacheUtil.
						ctx.startActivityForResult(GetPicturePlugin.this, intent, 53);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		actionSheet.addMenuItem(R.string.base_label_media_libary, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("video/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// Code 61 is matched in onActivityResult, which resolves the returned URI to a
				// path.
				ctx.startActivityForResult(GetPicturePlugin.this, intent, 61);
			}
		});


		actionSheet.show();
	}


	/**
	 * sourceType and maxNum are required ints; if either is missing, getInt throws, the exception
	 * is printed and no activity starts. sourceType 0 opens the gallery picker, 1 the camera, any
	 * other value does nothing.
	 */
	private void choicImage(JSONObject paramJsonObj) {
		try {
			if(paramJsonObj!=null){
				int sourceType = paramJsonObj.getInt("sourceType");
				int maxNum = paramJsonObj.getInt("maxNum");
				if(paramJsonObj.has("needBase64")){
					needBase64 = paramJsonObj.getBoolean("needBase64");
				}
				if(sourceType==0){
					Intent picIntent = ctx.getPictureIntent();
					//图片选择，不显示相机入口
					picIntent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);
					picIntent.putExtra("EXTRA_UNCOMPRESS_IMAGE", true);
					// maxNum 9 gives multi-select of up to 9; any value up to 1, including 0 or
					// negative, gives single-select with a count of 1.
					if(maxNum>1){
						picIntent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
						picIntent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
					}else{
						picIntent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
						picIntent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_SINGLE);
					}


					ctx.startActivityForResult(GetPicturePlugin.this, picIntent, GetPicturePlugin.REQUEST_PICS_CODE);

				}else if(sourceType==1){
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// 这里规定拍照存放的位置
					File dir = new File(FileUtil.getImageTempPath());
					if (!dir.exists()) {
						dir.mkdirs();
					}
					// 照片的命名，目录 + 时间戳
					String picName = System.currentTimeMillis() + ".jpg";

					// The name is appended to the path string directly, so getImageTempPath must
					// end in a separator for the file to land inside dir.
					File photoFile = new File(FileUtil.getImageTempPath() + picName);
					Uri imageUri = Uri.fromFile(photoFile);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					// The camera app writes to EXTRA_OUTPUT and returns no path, so the handler
					// reads this stored path back from CacheUtil.
					CacheUtil.getInstance().setCameraPhotoPath(photoFile.getAbsolutePath());
					ctx.startActivityForResult(GetPicturePlugin.this, cameraIntent, GetPicturePlugin.REQUEST_CAMERA_CODE);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}






	/**
	 * resultCode is checked only for the camera and video codes; the picture, file and contact
	 * cases rely on a non-null intent instead.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case REQUEST_PICS_CODE:
			if(intent!=null){
				final ArrayList<String> pics = intent.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
				if(pics!=null){
					try {
						JSONObject jqImageChoiceUploadObject = new JSONObject(mJSMethod.getParam());
						// Upload only when the call was jqImageChoiceUpload and carries
						// fileUpload; getPicture calls always take the base64 path.
						if (TextUtils.equals(mJSMethod.getApiname(),"jqImageChoiceUpload") && jqImageChoiceUploadObject.has("fileUpload")){
							List<File> list = new ArrayList<File>();
							for(int i=0;i<pics.size();i++) {
								list.add(new File(pics.get(i)));
							}
							uploadFile(mJSMethod.getParam(), list);
						} else {
							// The progress dialog is shown on the UI thread; dealImageCompress
							// then moves the compression to a worker thread, and dealImageCallback
							// closes the dialog.
							this.ctx.getActivity().runOnUiThread(new Runnable() {

								@Override
								public void run() {
									DialogUtil.getInstance().showProgressDialog(mContext);
									dealImageCompress(pics);
								}
							});
						}
					} catch (Exception e) {
					}
				}
			}
			break;
		case REQUEST_FILE_CODE://文件选择
			if (intent != null) {
				ArrayList<String> choseeFiles = intent.getStringArrayListExtra("SELECT_FILE");
				if (choseeFiles != null && !choseeFiles.isEmpty()) {
					// ArrayList.toString gives its bracketed form, so ["/a.txt", "/b.pdf"] is sent
					// as [/a.txt, /b.pdf], with unquoted items.
					String filePath = choseeFiles.toString();
					if (!TextUtils.isEmpty(filePath)) {
						loadSuccess(mJSMethod, filePath);
					}
				}
			}
			break;
		case REQUEST_CONTACTS_CODE://联系人选择
			if (intent != null) {
				ArrayList<ContactVo> nameList = (ArrayList<ContactVo>) intent.getSerializableExtra("NAME_LIST");
				if (nameList != null && nameList.size() > 0) {
					JSONArray array = new JSONArray();
					try {
						for (int i = 0; i < nameList.size(); i++) {
							JSONObject object = new JSONObject();
							// Null fields become "", so every object carries all six keys.
							object.put("fdId", nameList.get(i).getFdId() == null?"": nameList.get(i).getFdId());
							object.put("id", nameList.get(i).getContactId()==null ? "" : nameList.get(i).getContactId());
							object.put("userCode", nameList.get(i).getContactCode()==null ? "" : nameList.get(i).getContactCode());
							object.put("name", nameList.get(i).getContactName() == null ? "" : nameList.get(i).getContactName());
							object.put("deptName", nameList.get(i).department == null?"":nameList.get(i).department);
							object.put("deptId", nameList.get(i).departmentId==null?"":nameList.get(i).departmentId);
							array.put(object);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// If an exception stops the loop, the objects already added are still sent.
					loadSuccess(mJSMethod, array.toString());
				}
			}
			break;

		case REQUEST_CAMERA_CODE:
			// A cancelled capture reports nothing and leaves mJSMethod set.
			if(resultCode==Activity.RESULT_OK){

				try {
					String path = CacheUtil.getInstance().getCameraPhotoPath();
					File file = new File(path);

					JSONObject json = new JSONObject(
							mJSMethod.getParam());
					// The upload branch returns early; if the photo file does not exist, nothing
					// is reported.
					if (TextUtils.equals(mJSMethod.getApiname(),"jqImageChoiceUpload") && json.has("fileUpload")) {
						if (file.exists()) {
							List<File> list = new ArrayList<File>();
							list.add(file);
							uploadFile(mJSMethod.getParam(), list);
						}
						return;
					}
					
					List<Map<String, String>> listPic = new ArrayList<Map<String, String>>();
					if (file.exists()) {
						Map<String, String> pic = new HashMap<String, String>();
						pic.put("path", file.getPath());
						if(needBase64){
							// Camera photos use compressImageByPixel, while gallery picks in
							// getImageBase64 use compressImage.
							pic.put("base64", ImageUtil.compressImageByPixel(file.getPath()));
						}
						listPic.add(pic);
					}
					
					Gson gson = new Gson();

					// A missing file leaves the list empty, so "[]" is sent.
					String str = gson.toJson(listPic);
					
					loadSuccess(mJSMethod, str);
					mJSMethod = null;

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			break;

		case 53://拍摄视频
			if (resultCode == Activity.RESULT_OK) {
				// The recorded file is found as the video directory plus the file name held in
				// CacheUtil.
				String videoName = CacheUtil.getInstance().getVideoFileName();
				String path = FilePathUtil.getInstance().getVideoPath()+videoName;
				dealVedio(path);
			}
			break;
		case 61://手机视频
		    if (resultCode == Activity.RESULT_OK) {
			 	Uri uri = intent.getData();
			//视频的路径
			String path = FileUtil.getFilePathByUri(mContext, uri);
			long videoFileSize =  FileUtil.getFileSize(new File(path));
			// The limit is 50*1024*1024 = 52,428,800 bytes; a larger file shows a toast and
			// reports nothing.
			if(videoFileSize>50*1024*1024){
				Toast.makeText(mContext, R.string.base_toast_file_too_largest, Toast.LENGTH_SHORT).show();
				return;
			}
				dealVedio(path);
			}
			break;

	}

}

	/**
	 * Mirrors the camera branch for video: it uploads when the call was jqVideoChoiceUpload with
	 * fileUpload, and otherwise replies with the path plus, if needBase64, a base64 string from
	 * parseVideoPictureBase64.
	 */
	private void dealVedio(String path) {
		try {
			File file = new File(path);

			JSONObject json = new JSONObject(
					mJSMethod.getParam());
			if (TextUtils.equals(mJSMethod.getApiname(),"jqVideoChoiceUpload") && json.has("fileUpload")) {
				if (file.exists()) {
					List<File> list = new ArrayList<File>();
					list.add(file);
					uploadFile(mJSMethod.getParam(), list);
				}
				return;
			}

			List<Map<String, String>> listPic = new ArrayList<Map<String, String>>();
			if (file.exists()) {
				Map<String, String> pic = new HashMap<String, String>();
				pic.put("path", file.getPath());
				if(needBase64){
					pic.put("base64", BitmapUtil.parseVideoPictureBase64(file.getPath(), 200));
				}
				listPic.add(pic);
			}

			Gson gson = new Gson();

			String str = gson.toJson(listPic);

			loadSuccess(mJSMethod, str);
			mJSMethod = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs getImageBase64 off the UI thread, since compressing several images can be slow; the
	 * reply is posted back through dealImageCallback.
	 */
	private void dealImageCompress(final ArrayList<String> pics) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				String content = getImageBase64(pics);

				dealImageCallback(content);
			}
		}.start();
		
	}
	



	/**
	 * Hops to the UI thread to reply, clear the pending call and close the progress dialog opened
	 * before compression or upload.
	 */
	private void dealImageCallback(final String content) {
		try {
			this.ctx.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadSuccess(mJSMethod, content);
					mJSMethod = null;
					DialogUtil.getInstance().cancelProgressDialog();
				}
			});
		}catch (Exception e){

		}
	}

	/**
	 * Returns "" for a null or empty list; otherwise a JSON array of {path, base64?} for the files
	 * that exist, so missing files are dropped and the result may be "[]".
	 */
	private String getImageBase64(List<String> pics) {
		String content = "";
		if(pics!=null && !pics.isEmpty()){
			
			List<Map<String, String>> listPic = new ArrayList<Map<String, String>>();
			for (String path : pics) {

				File file = new File(path);
				if (file.exists()) {
					Map<String, String> pic = new HashMap<String, String>();
					pic.put("path", path);
					if(needBase64){
						pic.put("base64", ImageUtil.compressImage(path));
					}
					listPic.add(pic);
				}
			}

			Gson gson = new Gson();

			content = gson.toJson(listPic);
		}
		return content;
	}
	
	/**
	 * Runs after a successful upload: it adds a "pics" array to the server's response object and
	 * replies with the whole object, e.g. {"code":"1000",...,"pics":[{"path":"/x.jpg"}]}.
	 */
	private void dealImageCompressByJson(final List<String> pics,final JSONObject jsonObject) {
		new Thread(){
			@Override
			public void run() {
				super.run();
				
				try {
					
				jsonObject.put("pics", getImageBase64Json(pics));
				
				dealImageCallback(jsonObject.toString());
				
				}catch (Exception e) {
					e.printStackTrace();
					((Activity)mContext).runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							DialogUtil.getInstance().cancelProgressDialog();
						}
					});
				}
			}
		}.start();
		
	}
	
	
	private JSONArray getImageBase64Json(List<String> pics) {
		JSONArray jsonArray = new JSONArray();
		if(pics!=null && !pics.isEmpty()){
			try {
				for (String path : pics) {

					File file = new File(path);
					if (file.exists()) {
						JSONObject pic =new JSONObject();
						pic.put("path", path);
						if(needBase64){
							// Video calls get a frame thumbnail as base64, and image calls a
							// compressed image.
							if(TextUtils.equals(mJSMethod.getApiname(), "jqVideoChoiceUpload")){
								pic.put("base64", BitmapUtil.parseVideoPictureBase64(path, 200));
							} else {
								pic.put("base64", ImageUtil.compressImage(path));
							}
							
						}
						jsonArray.put(pic);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return jsonArray;
	}
	
	/**
	 * Reads the fileUpload object: "url" is required, while "requestHeaders" and "requestParam"
	 * are optional. The files go under "filename" as a List<File>, first in the LinkedHashMap's
	 * insertion order, and a requestParam key named "filename" would replace them.
	 */
	private void uploadFile(String param,List<File>list){

		try{
			JSONObject jqImageChoiceUploadObject = new JSONObject(param);
			if(jqImageChoiceUploadObject.has("fileUpload")){
				JSONObject paramJsonObj = jqImageChoiceUploadObject.getJSONObject("fileUpload");
				if (paramJsonObj!=null) {
					Map<String,String> headerMap = new HashMap<String,String>();
					LinkedHashMap<String,Object> paramMap = new LinkedHashMap<String,Object>();
					String url = paramJsonObj.getString("url");
					List<String> pics = new ArrayList<String>();
					if(list!=null&&list.size()>0){
						paramMap.put("filename",list);
						for(int i=0;i<list.size();i++){
							pics.add(list.get(i).getPath());
						}
					}
					
					if(paramJsonObj.has("requestHeaders")){
						JSONObject header = paramJsonObj.getJSONObject("requestHeaders");
						Iterator<String> it = header.keys();
						while (it.hasNext()) {
							String key=it.next();
							String value = header.getString(key);
							headerMap.put(key, value);
						}
					}
			
					if(paramJsonObj.has("requestParam")){
						JSONObject data = paramJsonObj.getJSONObject("requestParam");
						Iterator<String> it = data.keys();
						while (it.hasNext()) {
							String key=it.next();
							String value = data.getString(key);
							paramMap.put(key, value);
						}
					}
					this.uploadFile(url, paramMap,pics);
					
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			loadError(mJSMethod, mContext.getString(R.string.base_toast_upload_fail));
			mJSMethod = null;
			
		}
		
	}

	/**
	 * Without a network only a toast is shown: no reply is sent and mJSMethod stays set.
	 */
	private void uploadFile(String url, LinkedHashMap<String, Object> paramMap,final List<String> pics) {

		if (NetWorkUtil.isNetworkConnected(mContext)) {
			DialogUtil.getInstance().showProgressDialog(mContext);
			NetWork.getInstance().sendRequest(new UploadFileProgressRequest(paramMap,url),
					new NetWorkCallback() {
						@Override
						public void success(String result, Response response, Object... args) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Success requires a "code" equal to "1000"; any other body closes
								// the dialog and replies through loadError.
								if (jsonObject.has("code") && TextUtils.equals(jsonObject.getString("code"), "1000")) {
									
									
									// The progress dialog stays open here; dealImageCallback
									// closes it after "pics" is added.
									dealImageCompressByJson(pics, jsonObject);
									
								}

								else {
									((Activity)mContext).runOnUiThread(new Runnable() {

										@Override
										public void run() {
											DialogUtil.getInstance().cancelProgressDialog();
											loadError(mJSMethod, mContext.getString(R.string.base_toast_upload_fail));
											mJSMethod = null;
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
								loadError(mJSMethod, mContext.getString(R.string.base_toast_server_exception));
								mJSMethod = null;
								((Activity)mContext).runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										DialogUtil.getInstance().cancelProgressDialog();
									}
								});
							}
						}

						@Override
						public void fail(int errorCode, String message, Object... args) {

							try {
								((Activity) mContext).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										DialogUtil.getInstance().cancelProgressDialog();
										Toast.makeText(mContext, R.string.base_toast_upload_fail, Toast.LENGTH_SHORT)
												.show();
										mJSMethod = null;
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					});
		} else {
			
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(mContext, R.string.base_toast_check_network, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
	
	}

	/**
	 * 权限检测，未授权时弹出提示
	 */
	public boolean checkAppOps(Context context, String op, String pername) {
		// Starts as allowed, so below KITKAT, or when the check throws, the op counts as granted.
		int checkOp = AppOpsManager.MODE_ALLOWED;

		// 高于api 19 的使用checkOpNoThrow
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			try {
				AppOpsManager manager = (AppOpsManager) mContext.getSystemService(Context.APP_OPS_SERVICE);
				// Outside an incoming binder call, getCallingUid returns this app's own uid.
				checkOp = manager.checkOpNoThrow(op, Binder.getCallingUid(), context.getPackageName());
			} catch (Exception e) {
			}
		}

		if (checkOp != AppOpsManager.MODE_ALLOWED) {
			showMissingPermissionDialog(pername);
			return false;
		}
		return true;

	}

	/**
	 * Does nothing while a dialog from an earlier denial is still open, because customBuilder is
	 * then non-null.
	 */
	protected void showMissingPermissionDialog(String pername) {
		if (customBuilder == null) {
			customBuilder = new CustomDialog.Builder(mContext);
			customBuilder.setTitle(R.string.base_dialog_warnning);
			customBuilder.setCanceledOnTounchOutside(false);
			customBuilder.setCanceled(false);
			customBuilder.setLayoutId(R.layout.custom_wrap_content_dialog);
			if (TextUtils.isEmpty(pername)) {
				customBuilder.setMessage(R.string.base_dialog_notifyMsg);
			} else {
				// The message is the given permission text followed by the notifyMsg2 resource
				// string.
				customBuilder.setMessage(pername + mContext.getString(R.string.base_dialog_notifyMsg2));
			}
			customBuilder.setPositiveButton(R.string.base_label_sure,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Clearing the builder lets a later denial show the dialog again.
							customBuilder = null;
						}
					}).create().show();
		}
	}

}
