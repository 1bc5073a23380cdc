/*
 * Scans QR codes with the camera through QRCodeScanSupport and either returns the raw text to the
 * caller or routes it to a matching handler. When the "unNeedDealResult" extra is true, the text
 * goes back as the "result" extra with RESULT_OK. Otherwise showDialog checks, in order, cached
 * third-party prefixes, authorization and user-card links, app store links and plain web links.
 * The torch state lives in isOpenLight and is reset on every resume, and the screen finishes
 * itself whenever it is paused.
 */
package com.velnevik.icolleague2.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.lanretia.qrcode.zxing.FinderView;
import com.lanretia.qrcode.zxing.QRCodeScanSupport;
import com.velnevik.icolleague2.utils.CacheUtil;
import com.velnevik.icolleague2.utils.DataUtil;
import com.velnevik.icolleague2.utils.cmp.appstore.AppInfoVo;
import com.velnevik.icolleague2.utils.context.ICContext;
import com.velnevik.icolleague2.utils.encrypt.SM4Utils;

import org.json.JSONObject;

public class BaseQRCodeZxingActivity extends BaseActivity{
	private QRCodeScanSupport mQRCodeScanSupport;
	private FinderView finderView;
	private SurfaceView surfaceView;
	private TextView controlLightTv;
	/**
	 * Mirrors the torch state; after each toggle the label names the action the next tap will
	 * perform.
	 */
	private boolean isOpenLight;
	/**
	 * Read from the intent in onCreate; true means scan results are returned to the caller rather
	 * than handled here.
	 */
	private boolean unNeedDealResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while the camera preview runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_base_zxing_scan);
		showBackButton();
		try {
			unNeedDealResult = getIntent().getBooleanExtra("unNeedDealResult", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setTitle(getString(R.string.base_title_scan_qrcode));
		initView();
		initListener();
	}

	private void initListener() {
		mQRCodeScanSupport.setInitCameraListener(new QRCodeScanSupport.OnInitCameraListener() {
			
			@Override
			public void onResult(boolean isOpen) {
				// A camera that fails to open ends the screen, and the toast uses the application
				// context because this activity is already finishing.
				if (!isOpen) {
					finish();
					Toast.makeText(BaseQRCodeZxingActivity.this.getApplicationContext(),
							getString(R.string.base_toast_camera_disable), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		controlLightTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isOpenLight) {
					isOpenLight = false;
					controlLightTv.setText(R.string.base_label_open_light);
					mQRCodeScanSupport.turnLightOff();
				}else{
					isOpenLight = true;
					controlLightTv.setText(R.string.base_label_close_light);
					mQRCodeScanSupport.turnLightOn();
				}
			}
		});
		
		mQRCodeScanSupport.setOnScanResultListener(new QRCodeScanSupport.OnScanResultListener() {
			
			@Override
			public void onScanResult(String notNullResult) {
				if (unNeedDealResult) {
					Intent intent = new Intent();
					intent.putExtra("result", notNullResult);
					BaseQRCodeZxingActivity.this.setResult(RESULT_OK, intent);
					finish();
				}else {
					showDialog(notNullResult);
				} 
			}
		});
	}

	private void initView() {
		finderView = (FinderView) findViewById(R.id.capture_viewfinder_view);
		controlLightTv = (TextView) findViewById(R.id.control_light_tv);
		finderView.setTipText(getString(R.string.base_qrcode_scan_tip));
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview_view);
		// Must be built before initListener attaches its listeners to it.
		mQRCodeScanSupport = new QRCodeScanSupport(surfaceView, finderView,this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mQRCodeScanSupport != null){
			mQRCodeScanSupport.onResume(this);
			// The torch is treated as off after every resume, so the flag and the label are reset
			// to match.
			isOpenLight = false;
			controlLightTv.setText(R.string.base_label_open_light);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, such as leaving for another app or for a handler's screen, closes the
		// scanner.
		finish();
	}
	
	protected void showDialog(String qrCode) {
		if (!TextUtils.isEmpty(qrCode)) {
			boolean flag = false;
			// Semicolon-separated prefixes, e.g. "abc;def", claimed by third-party scanners; a
			// code starting with any of them is passed to the business message controller as
			// {"type":"scanner","data":code}.
			String thirdScannerKey = CacheUtil.getInstance().getAppDataUnClear("ic_scanner_appScannerByThird").trim();
			if (!TextUtils.isEmpty(thirdScannerKey)) {
				String[] arr = thirdScannerKey.split(";");
				for (String key : arr) {
					if (qrCode.startsWith(key)) {
						flag = true;
						break;
					}
				}
			}
			if (flag) {
				if (ICContext.getInstance().getIcBizMessageController() != null) {
					try {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("type", "scanner");
						jsonObject.put("data", qrCode);
						ICContext.getInstance().getIcBizMessageController().processBiz(jsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else {
				String temp = qrCode;
				if (qrCode.lastIndexOf("?") > -1) {
					temp = qrCode.substring(0,qrCode.lastIndexOf("?"));
				}
				if (temp.endsWith("qrcode/auth")) {
					String code = DataUtil.getValueByKeyFromUrl(qrCode, "code");
					if (!TextUtils.isEmpty(code)) {
						BaseAuthLoginActivity.launch(this,code);
						flag = true;
					}
				}else if (temp.endsWith("qrcode/user")) {
					String data = DataUtil.getValueByKeyFromUrl(qrCode, "data");
					// The data parameter holds SM4-encrypted JSON that must carry a userId; any
					// decode or parse failure is only logged and leaves flag false.
					data = SM4Utils.decodeSMS4toString(data);
					try {
						JSONObject jsonObject = new JSONObject(data);
						String id = jsonObject.getString("userId");
						if(!TextUtils.isEmpty(id) && ICContext.getInstance().getMyContactsController() != null)
						{
							ICContext.getInstance().getMyContactsController().openContactDetailActivity(this,id);
							flag = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Reached when no auth or user handler consumed the code; falls back to the app
				// store, a web page or an error toast, then closes the scanner in every case.
				if (!flag) {
					if (qrCode.startsWith("icAppStore://")) {
						final String appCode = DataUtil.getValueByKeyFromUrl(qrCode, "appCode");
						String detailId = DataUtil.getValueByKeyFromUrl(qrCode, "detailId");
						dealAppStore(appCode,detailId);					
					}else if (qrCode.startsWith("http")) {
						if (ICContext.getInstance().getAppStoreController() != null) {
							// openWebActivity only builds the web page's intent; it is started here.
							startActivity(ICContext.getInstance().getAppStoreController().openWebActivity(this, qrCode,""));
						}else {
							Intent intent = new Intent(BaseQRCodeZxingActivity.this, WebViewActivity.class);
							intent.putExtra("icolleague_url", qrCode);
							startActivity(intent);
						}
					}else {
						Toast.makeText(BaseQRCodeZxingActivity.this, R.string.base_toast_qrcode_error, Toast.LENGTH_SHORT).show();
					}	
					finish();
				}
				
			}		
		}
		
	}
	
	private void dealAppStore(String appCode,String detailId) {
		try {
			if (ICContext.getInstance().getAppStoreController() != null) {
				AppInfoVo app = ICContext.getInstance().getAppStoreController().queryAppInfoByCode(appCode);
				String installUrl = app.getInstallUrl();

				if (!TextUtils.isEmpty(detailId)) {
					// Example: detailId "42" appends "#/detail/42" as a fragment of the install
					// URL.
					installUrl += "#/detail/"+detailId;
				}
				Intent intent = null;
				// Without an EMM configuration, or with its open flag "0", the app store's own web
				// intent is used; otherwise the EMM browser intent is used when that controller
				// exists.
				if (emmConfig == null || "0".equals(emmConfig.open)) {
					intent = ICContext.getInstance().getAppStoreController().getWebIntent(BaseQRCodeZxingActivity.this,
							installUrl, app.getAppCode(), app.getAppName(), app.getType().getValue()+"");
				}else if (ICContext.getInstance().getEMMICAppStoreController() != null) {
					intent = ICContext.getInstance().getEMMICAppStoreController().getEMMBrowserIntent(BaseQRCodeZxingActivity.this,
							installUrl, app.getAppName(), app.getAppCode());
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
		} catch (Exception e) {
			// Failures are only logged; no toast is shown and the scanner stays as the caller left
			// it.
			e.printStackTrace();
		}

	}
	
	/**
	 * 启动二维码扫描(不需要处理结果)
	 */
	public static void launch(Context activity) {
	    Intent intent = new Intent(activity, BaseQRCodeZxingActivity.class);
	    // The new-task flag lets a non-Activity context start the scanner.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    activity.startActivity(intent);
	}
}
