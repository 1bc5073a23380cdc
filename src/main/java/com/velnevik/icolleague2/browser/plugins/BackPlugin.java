/*
 * Serves as a Cordova plugin for four web-page actions: dialing a number, closing the hosting
 * WebActivity with a result, choosing files, and picking an image from the camera or the gallery.
 * execute stores the latest callback context, and every later reply goes through it. When the host
 * is a WebActivity, the plugin registers itself as that activity's ICameraCallBack and starts
 * pickers through the activity, so the results reach the activity rather than this plugin's
 * onActivityResult. With other hosts, pickers start through cordova.startActivityForResult, and
 * onActivityResult routes each result by request code 6, 1010 or 1011. Images go back as a
 * two-element array: the path, then the Base64 of the compressed bytes.
 */
package com.velnevik.icolleague2.browser.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.velnevik.icolleague2.browser.activity.WebActivity;
import com.velnevik.icolleague2.browser.util.ICameraCallBack;
import com.velnevik.icolleague2.utils.BitmapUtil;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.FileUtil;
import com.velnevik.ui.pattern.LockCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.iharder.Base64;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackPlugin extends CordovaPlugin implements ICameraCallBack {

    public static final String TAG = "BackPlugin";
    /**
     * Chunk size for reads in inputStreamTOByte.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Overwritten by every execute call, so any pending result is delivered to whichever call came
     * last.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, String args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;

        Activity activity = cordova.getActivity();

        //是否是Fragment的返回
        boolean isFragmentCallBack = true;

        // With any other host the flag stays true, and launches go through cordova so that this
        // plugin receives the result.
        if (activity instanceof WebActivity) {
            ((WebActivity) activity).setCameraCallBack(this);
            isFragmentCallBack = false;
        }

        Intent intent = new Intent();
        switch (action) {
            case "call":
                // args is JSON array text; a first element that is not a String throws out of
                // execute.
                JSONArray json = new JSONArray(args);
                String phone = (String) json.get(0);
                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call.
                intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                cordova.getActivity().startActivity(intent);
                break;
            case "back":
                // Success is sent before finishing, so the page's callback fires first; hosts that
                // are not a WebActivity get only the success.
                callbackContext.success();
                if (activity instanceof WebActivity) {
                    Intent resultIntent = new Intent();
                    // Returns the activity's getBackRereshJsName value to the caller under
                    // "backRereshJsName" with RESULT_OK.
                    resultIntent.putExtra("backRereshJsName", ((WebActivity) activity).getBackRereshJsName());
                    activity.setResult(Activity.RESULT_OK, resultIntent);
                    activity.finish();
                }

                break;
            case "jqChoiceFile":
                // An implicit action prefixed with the app's package name, started with request
                // code 1011.
                intent.setAction(cordova.getActivity().getPackageName() + ".action.CHOICE_FILE_ACTION");
                int maxNum = 1;
                // maxNum comes from args[0].maxNum; malformed or missing input is printed and the
                // count stays 1.
                try {
                    JSONArray choiceFileArr = new JSONArray(args);
                    JSONObject obj = (JSONObject) choiceFileArr.get(0);
                    maxNum = obj.getInt("maxNum");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.putExtra("max_select_count", maxNum);

                if (isFragmentCallBack) {
                    cordova.startActivityForResult(this, intent, 1011);
                } else {
                    cordova.getActivity().startActivityForResult(intent, 1011);
                }
                break;
            case "pickImage":
                // Calls LockCache.setIsSysApp with true for the current lock user id before either
                // picker starts.
                LockCache.setIsSysApp(activity, LockCache.getLockUserId(activity), true);
                JSONArray pickImageArr = new JSONArray(args);
                String type = (String) pickImageArr.get(0);
                String picName = "";
                // The second element is an optional file name; type "camera" opens the camera, and
                // any other type opens the gallery in single mode.
                if (pickImageArr.length() > 1) {
                    picName = (String) pickImageArr.get(1);
                }
                if (TextUtils.equals(type, "camera")) {
                    gotoCamera(picName, isFragmentCallBack);
                } else {
                    gotoPicImg(isFragmentCallBack, false);
                }
                break;
        }

        // Returns true for every action, unknown ones included, so Cordova treats each as handled;
        // an unknown action gets no callback.
        return true;
    }

    private void gotoPicImg(boolean isFragmentCallBack, boolean isMulti) {
        // The in-picker camera is disabled; the only caller passes isMulti false, so single
        // selection is used, and the request code is 1010.
        Intent intent = new Intent(cordova.getActivity(), MultiImageSelectorActivity.class);
        // whether show camera
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false);

        // max select image amount
        if (isMulti) {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 9);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI);
        } else {
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 1);
            intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE,
                    MultiImageSelectorActivity.MODE_SINGLE);
        }

        if (isFragmentCallBack) {
            cordova.startActivityForResult(this, intent, 1010);
        } else {
            cordova.getActivity().startActivityForResult(intent, 1010);
        }
    }

    private void gotoCamera(String picName, boolean isFragmentCallBack) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        String fileName = "";
        // Example: picName "avatar" gives "avatar.jpg", while an empty name gives "<current
        // millis>.jpg".
        if (!TextUtils.isEmpty(picName)) {
            fileName = picName + ".jpg";
        } else {
            fileName = System.currentTimeMillis() + ".jpg";
        }

        String tempPath = FileUtil.getImageTempPath();
        File photoFile = new File(tempPath + fileName);
        // picName comes from the page, so segments such as ".." could resolve outside the temp
        // directory; in that case a timestamp name is used instead.
        if (!isInsideDir(tempPath, photoFile)) {
            photoFile = new File(tempPath + System.currentTimeMillis() + ".jpg");
        }
        // The camera writes the full-size image to this file URI.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        // The path is kept in CacheUtil rather than a field, and case 6 of onActivityResult reads
        // it back from there.
        CacheUtil.getInstance().setCameraPhotoPath(photoFile.getAbsolutePath());

        if (isFragmentCallBack) {
            cordova.startActivityForResult(this, intent, 6);
        } else {
            cordova.getActivity().startActivityForResult(intent, 6);
        }
    }

    private boolean isInsideDir(String basePath, File file) {
        try {
            // An empty base path is treated as the current directory; the trailing separator stops
            // "/a/tmp" from matching "/a/tmpx/...", and an I/O error counts as outside.
            String base = new File(TextUtils.isEmpty(basePath) ? "." : basePath).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads 8192-byte chunks until end of stream and returns all bytes; it does not close the
     * stream.
     */
    private byte[] inputStreamTOByte(InputStream is) throws IOException {
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int len = -1;
        while ((len = is.read(buffer, 0, BUFFER_SIZE)) != -1) {
            outstream.write(buffer, 0, len);
        }
        byte[] data = outstream.toByteArray();
        return data;
    }

    @Override
    public void onCameraCallBack(String path) {
        try {
            // A reply is sent only when a callback exists and compression returns bytes; otherwise
            // the page gets no reply.
            if (mCallbackContext != null) {
                byte[] compressbyte = BitmapUtil.getSmallBitmap(path);
                if (compressbyte != null) {
                    String photo = Base64.encodeBytes(compressbyte);
                    JSONArray jsonArr = new JSONArray();
                    jsonArr.put(path);
                    jsonArr.put(photo);
                    mCallbackContext.success(jsonArr);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileCallBack(String fileStr) {
        try {
            if (mCallbackContext != null) {
                mCallbackContext.success(fileStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        String filePath = "";
        switch (requestCode) {
            // resultCode is not checked; a reply is sent only if a file exists at the stored path,
            // so a capture that writes no file sends nothing.
            case 6:
                filePath = CacheUtil.getInstance().getCameraPhotoPath();
                if (!TextUtils.isEmpty(filePath)) {
                    File photoFile = new File(filePath);
                    if (photoFile.exists()) {
                        onCameraCallBack(filePath);
                    }
                }
                break;
            case 1010:
                if (intent != null) {
                    ArrayList<String> mImages = intent.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT);
                    if (mCallbackContext != null && mImages != null && mImages.size() > 0) {
                        JSONArray arrs = new JSONArray();
                        // Only the first selected image is encoded; if compression fails, an empty
                        // array is still sent as success.
                        for (int i = 0; i < 1; i++) {
                            try {
                                byte[] compressbyte = BitmapUtil.getSmallBitmap(mImages.get(i));
                                if (compressbyte != null) {
                                    String photo = Base64.encodeBytes(compressbyte);
                                    arrs.put(mImages.get(i));
                                    arrs.put(photo);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        mCallbackContext.success(arrs);
                    }
                }
                break;
            case 1011:
                ArrayList<String> choseeFiles = intent != null ? intent.getStringArrayListExtra("SELECT_FILE") : null;
                if (choseeFiles != null && !choseeFiles.isEmpty()) {
                    // Sends the list's toString form, such as "[/a.pdf, /b.doc]", as a single
                    // string.
                    filePath = choseeFiles.toString();
                }
                if (!TextUtils.isEmpty(filePath) && mCallbackContext != null) {
                    mCallbackContext.success(filePath);
                }
                break;
            default:
                break;
        }
    }
}
